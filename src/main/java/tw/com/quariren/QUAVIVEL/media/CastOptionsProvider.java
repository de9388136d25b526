package tw.com.quariren.QUAVIVEL.media;

import android.content.Context;

import com.google.android.gms.internal.cast.zzhc;
import com.google.android.gms.internal.cast.zzhd;

import java.util.ArrayList;
import java.util.List;

import unnamed.CastLaunchOptions;
import unnamed.CastMediaOptions;
import unnamed.CastOptions;
import unnamed.OptionalAction;
import unnamed.OptionalPolicy;
import unnamed.OptionsProvider;
import unnamed.SessionProvider;

/**
 * Supplies the Cast configuration for this app; the receiver application id passed to CastOptions
 * is the fixed string "CC1AD845".
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        List buttonImages = new ArrayList<>();
        CastLaunchOptions launchOptions = new CastLaunchOptions();
        zzhc absentMediaOptions = zzhc.zzb();
        List secondaryAppIds = new ArrayList<>();
        // Fall back to the default media options
        CastMediaOptions mediaOptions = (CastMediaOptions) absentMediaOptions.zza(CastOptions.L);
        OptionalPolicy optionalPolicy = CastOptions.I;
        // Both checks reject a null policy or action before they are handed to CastOptions.
        zzhd.zza(optionalPolicy, "use Optional.orNull() instead of Optional.or(null)");
        OptionalAction optionalAction = CastOptions.K;
        zzhd.zza(optionalAction, "use Optional.orNull() instead of Optional.or(null)");
        // The 0.05 argument is the volume step as a double, roughly five percent per press.
        return new CastOptions("CC1AD845", buttonImages, false, launchOptions, true, mediaOptions, true,
                0.05000000074505806, false, false, false, secondaryAppIds,
                true, false, optionalPolicy, optionalAction, false, false);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null means no session providers beyond the Cast one are registered.
        return null;
    }
}
