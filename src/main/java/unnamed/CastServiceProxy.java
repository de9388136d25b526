/*
 * Wraps a binder and an interface string by passing both to its superclass.
 */
package unnamed;

import android.os.IBinder;

import com.google.android.gms.internal.cast.zza;

public final class CastServiceProxy extends zza {
    public CastServiceProxy(final IBinder binder, final String s) {
        super(binder, s);
    }
}
