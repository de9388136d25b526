/*
 * An immutable pair of a primary and a secondary OutConfig. It has value equality, a combined hash
 * and a readable toString, so pairs can be compared or used as map keys.
 */
package unnamed;

public final class DualOutConfig {
   public final OutConfig primaryOutConfig;
   public final OutConfig secondaryOutConfig;

   public DualOutConfig(OutConfig primaryOutConfig, OutConfig secondaryOutConfig) {
      this.primaryOutConfig = primaryOutConfig;
      this.secondaryOutConfig = secondaryOutConfig;
   }

   @Override
   public final boolean equals(Object o) {
      if (o != this) {
         if (o instanceof DualOutConfig) {
            DualOutConfig other = (DualOutConfig)o;
            // Both parts are compared with equals, so a null part in this instance throws
            // NullPointerException.
            if (this.primaryOutConfig.equals(other.primaryOutConfig) && this.secondaryOutConfig.equals(other.secondaryOutConfig)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // The primary hash is scrambled with the 1000003 multiplier before the secondary is XOR-ed
      // in, so swapping the two configs usually gives a different hash.
      return (this.primaryOutConfig.hashCode() ^ 1000003) * 1000003 ^ this.secondaryOutConfig.hashCode();
   }

   @Override
   public final String toString() {
      return "DualOutConfig{primaryOutConfig=" + this.primaryOutConfig + ", secondaryOutConfig=" + this.secondaryOutConfig + "}";
   }
}
