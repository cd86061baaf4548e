/*
 * The Robolectric runner of the host (tests and start command). The app's HTTP library is left to
 * the class path (httpclient 4.5) instead of the old partial copies of org.apache.http inside
 * android-all, which break https connections.
 */
package townhost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import javax.net.ssl.SSLContext;

public class HostRunner extends RobolectricTestRunner {

	static {
		// The JDK's TLS reads its table of EC curves once, from the first provider that has EC.
		// Robolectric puts Conscrypt first in each test, which refuses some of them and would break
		// the JDK's TLS for the whole JVM (the server replacement's https, townserver.CellLocator);
		// read now, the table comes from the JDK's own providers.
		try {
			SSLContext.getDefault().createSSLEngine();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
