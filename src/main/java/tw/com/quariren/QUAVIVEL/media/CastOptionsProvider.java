/*
 * Supplies the Cast framework with its options: each getCastOptions call builds a CastOptions that
 * carries only a fixed receiver application ID, and getAdditionalSessionProviders returns null
 * instead of extra providers.
 */
package tw.com.quariren.QUAVIVEL.media;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder().setReceiverApplicationId("CC1AD845").build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
