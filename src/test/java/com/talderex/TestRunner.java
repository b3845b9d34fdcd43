/*
 * JUnit runner for the Robolectric tests, selected with @RunWith.
 */
package com.talderex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric runner that leaves httpclient 4.5 to the normal class loader (android-all has its own old org.apache.http). */
public class TestRunner extends RobolectricTestRunner {
    public TestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration for the method and adds only this exclusion, so
        // every other package still goes through Robolectric's class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
