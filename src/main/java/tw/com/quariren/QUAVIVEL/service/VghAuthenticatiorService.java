/*
 * Bound service that gives the system the binder of a VghAccountAuthenticator. The authenticator
 * is built in onCreate and its binder is returned from every onBind. Start, stop and bind events
 * are logged only when verbose logging is enabled for the tag.
 */
package tw.com.quariren.QUAVIVEL.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import tw.com.quariren.QUAVIVEL.oauth.VghAccountAuthenticator;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */

public class VghAuthenticatiorService extends Service {
    private static final String TAG="VghAuthenteService";
    private VghAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "SampleSyncAdapter Authentication Service started.");
        }
        // Created in onCreate, which the system calls before onBind, so onBind never sees a null
        // authenticator.
        mAuthenticator = new VghAccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "SampleSyncAdapter Authentication Service stopped.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(
                    TAG,
                    "getBinder()...  returning the AccountAuthenticator binder for intent "
                            + intent);
        }
        // Every bind receives the binder of the same authenticator instance.
        return mAuthenticator.getIBinder();
    }
}
