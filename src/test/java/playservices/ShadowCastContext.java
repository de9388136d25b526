/*
 * A Robolectric shadow that replaces CastContext.getSharedInstance for the code under test.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services, which hold the Cast module that CastContext
 * loads and which the JVM lacks: as on a device without that module, there is no shared Cast
 * context (null, where the library would throw), the Cast button stays without routes and nothing
 * is cast. Listed in robolectric.properties, so every Robolectric run uses it.
 */
@Implements(CastContext.class)
public class ShadowCastContext {
    @Implementation
    protected static CastContext getSharedInstance(Context context) {
        // Every caller gets null, so app code that reaches Cast must cope with a missing context
        // under test or it fails there.
        return null;
    }
}
