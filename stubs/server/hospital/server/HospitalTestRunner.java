/*
 * Unlike RobolectricTestRunner, which loads the test's classes through its sandbox class loader,
 * this runner leaves hospital.server to the JVM's loader, starts HospitalServer on construction
 * and resets it before each test.
 */
package hospital.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Part of the hospital server replacement: the Robolectric runner for tests that reach the
 * hospital's servers. It keeps this package out of Robolectric's sandbox class loaders, so that
 * the server and its store exist once in the JVM and the test sees the same store as the server;
 * it starts the server once and puts back the seed data before each test.
 */
public class HospitalTestRunner extends RobolectricTestRunner {
    public HospitalTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            HospitalServer.start();
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("hospital.server")
                // Robolectric reuses a sandbox whose configuration is equal, and equality leaves out the
                // packages not acquired: naming a class too keeps plain runners' sandboxes apart from ours
                .doNotAcquireClass(HospitalServer.class.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        HospitalServer.reset();
        // the manifest's content providers start with the app, as in a device's app process (ML Kit's init provider)
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
