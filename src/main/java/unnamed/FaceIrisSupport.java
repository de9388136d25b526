/*
 * Reports whether the device declares face or iris hardware as a PackageManager feature; an
 * undeclared feature gives false.
 */
package unnamed;

import android.content.pm.PackageManager;

public class FaceIrisSupport {

    public static boolean hasFace(PackageManager pm) {
        return pm.hasSystemFeature(PackageManager.FEATURE_FACE);
    }

    public static boolean hasIris(PackageManager pm) {
        return pm.hasSystemFeature(PackageManager.FEATURE_IRIS);
    }
}
