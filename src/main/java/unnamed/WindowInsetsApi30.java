package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets implementation that reads the platform insets by type, with or without
 * regard to visibility.
 */
public class WindowInsetsApi30 extends WindowInsetsBase {

    /**
     * Shared insets instance that reports everything as already consumed.
     */
    public static final InsetsStore CONSUMED_INSETS = InsetsStore.wrap(null, InsetsConstants.consumed());

    public WindowInsetsApi30(InsetsStore store, WindowInsets windowInsets) {
        super(store, windowInsets);
    }

    /**
     * Intentionally empty on this platform level; the platform insets are used as they are.
     */
    @Override
    public final void consumeRootViewInsets(View view) {
        // Do nothing.
    }

    /**
     * Converts the library type mask to platform types, then wraps the platform result.
     */
    @Override
    public InsetValues getInsets(int typeMask) {
        return InsetValues.fromPlatform(platformInsets.getInsets(InsetTypeMapper.toPlatformTypes(typeMask)));
    }

    /**
     * Like getInsets, but includes insets of bars that are currently hidden.
     */
    @Override
    public InsetValues getInsetsIgnoringVisibility(int typeMask) {
        return InsetValues.fromPlatform(platformInsets.getInsetsIgnoringVisibility(InsetTypeMapper.toPlatformTypes(typeMask)));
    }
}
