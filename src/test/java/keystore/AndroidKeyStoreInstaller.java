/*
 * Robolectric calls this hook while it prepares each test's application state.
 */
package keystore;

import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Does for the app under Robolectric what the system does in a device's app process: installs the
 * "AndroidKeyStore" provider (the stand-in in stubs/java/keystore), a fresh one for each test's
 * application, before any app code runs.
 */
public class AndroidKeyStoreInstaller implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Removal comes first because Security.addProvider does nothing and returns -1 when a
        // provider of that name is already installed.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }
}
