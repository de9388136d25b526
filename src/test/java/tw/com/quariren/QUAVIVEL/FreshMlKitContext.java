/*
 * Before each test's application state is set up, nulls every static field of ML Kit's
 * MlKitContext whose type is that class itself, so that the context from an earlier test is gone
 * and the next app's init provider starts from none.
 */
package tw.com.quariren.QUAVIVEL;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each Robolectric test is a new app process: ML Kit's one context of the process must not carry
 * the last test's app into the next, whose init provider (installed by the hospital server's
 * runner) sets it up again.
 */
public class FreshMlKitContext implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            // plugins are not loaded in the test's sandbox: reach its MlKitContext through the sandbox's class loader
            Class<?> context = Class.forName("com.google.mlkit.common.sdkinternal.MlKitContext", true, Thread.currentThread().getContextClassLoader());
            for (Field field : context.getDeclaredFields()) {
                // Fields are matched by their type and the static modifier, not by name, so every
                // static self-typed field is cleared.
                if (field.getType() == context && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
