/*
 * True only when the device declares the fingerprint feature to PackageManager.
 */
package unnamed;

import android.content.pm.PackageManager;

public class FingerprintSupport {

    public static boolean hasFingerprint(PackageManager pm) {
        return pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
