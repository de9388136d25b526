package unnamed;

import android.content.Context;

public class DisplayIdProvider {

    // the context's device id (API 34 and above)
    public static int displayId(Context context) {
        return context.getDeviceId();
    }
}
