/*
 * Wraps a BinderHolder as a FeatureSupport value whose equality depends on the identity of the
 * held group. The hash and string form are taken from that group as well.
 */
package unnamed;

public final class SupportedFeature implements FeatureSupport {
   public final BinderHolder resolvedGroup;

   public SupportedFeature(BinderHolder resolvedGroup) {
      this.resolvedGroup = resolvedGroup;
   }

   @Override
   public final boolean equals(Object o) {
      boolean result;
      // Breaking out of this labelled block means a match and yields true, the same result as
      // comparing an instance with itself.
      matched: {
         if (this != o) {
            if (o instanceof SupportedFeature) {
               SupportedFeature other = (SupportedFeature)o;
               // Reference comparison, so two distinct holders never match even if their own
               // equals would say they do; hashCode stays consistent because matching instances
               // hold the very same object.
               if (this.resolvedGroup == other.resolvedGroup) {
                  break matched;
               }
            }

            result = false;
            return result;
         }

         result = true;
         return result;
      }

      result = true;
      return result;
   }

   @Override
   public final int hashCode() {
      return this.resolvedGroup.hashCode();
   }

   @Override
   public final String toString() {
      BinderHolder group = this.resolvedGroup;
      return "Supported(resolvedFeatureGroup=" + group + ")";
   }
}
