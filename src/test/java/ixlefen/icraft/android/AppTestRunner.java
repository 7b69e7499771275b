package ixlefen.icraft.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for the app: android-all carries old copies of some org.apache.http classes that would
 * shadow httpclient 4.5's, so that package comes from the test class path as it is. Every Robolectric test
 * here runs with it: a sandbox made by the plain runner would be shared with it.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot keeps only org.apache.http and its subpackages with the parent loader.
		// The app then sees httpclient 4.5's classes, not android-all's.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
