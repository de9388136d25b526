/*
 * Pairs an int exception type with a remote exception and gives them value semantics: equality,
 * hashing and text all use both fields.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbki;

public final class VkpStatus {
    public final int exceptionType;
    public final zbki remoteException;

    public VkpStatus(int exceptionType, zbki remoteException) {
        this.exceptionType = exceptionType;
        this.remoteException = remoteException;
    }

    public final boolean equals(Object o) {
        if (o != this) {
            boolean eq = false;
            if (o instanceof VkpStatus) {
                VkpStatus other = (VkpStatus) o;
                // remoteException must be non-null for equals, hashCode and toString to work.
                if (this.exceptionType == other.exceptionType && this.remoteException.equals(other.remoteException)) {
                    return true;
                }
            }
            return eq;
        } else {
            return true;
        }
    }

    public final int hashCode() {
        // Uses the 1000003 multiply-and-xor scheme and lets int overflow wrap. For example,
        // exceptionType 0 gives (1000003 * 1000003) ^ remoteException.hashCode() in 32-bit
        // arithmetic.
        return (1000003 ^ this.exceptionType) * 1000003 ^ this.remoteException.hashCode();
    }

    public final String toString() {
        String remoteText = this.remoteException.toString();
        return "VkpStatus{exceptionType=" + this.exceptionType + ", remoteException=" + remoteText + "}";
    }
}
