/*
 * A Robolectric lifecycle plugin that, when each test's application is set up, clears DBHelper's
 * static instance field by reflection so that the next getInstance builds a new helper.
 */
package tw.com.quariren.QUAVIVEL.dao;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each Robolectric test is a new app process: DBHelper's one instance of the process must not
 * carry the last test's database (and rows encrypted with its key) into the next test.
 */
public class FreshDatabase implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            // plugins are not loaded in the test's sandbox: reach its DBHelper through the sandbox's class loader
            Field instance = Class.forName(DBHelper.class.getName(), true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredField("instance");
            instance.setAccessible(true);
            // For a static field the first argument of set is ignored; null is written into
            // instance.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure, such as a renamed field, stops the setup instead of letting
            // tests share a database.
            throw new IllegalStateException(e);
        }
    }
}
