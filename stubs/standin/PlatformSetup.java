/*
 * A stand-in for the OSGi framework's start of the platform: installs a non-OSGi extension
 * registry from this plug-in's plugin.xml and the stand-ins' fragment.xml, and creates the
 * variables plug-in.
 */
package standin;

import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Starts the platform once per JVM.
 */
public final class PlatformSetup {
	private static boolean started;

	private PlatformSetup() {
	}

	/**
	 * Installs the extension registry and the variables plug-in, once.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		try {
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			contribute(registry, "/plugin.xml", "com.st.stm32cube.ide.mcu.debug.launch", token); //$NON-NLS-1$ //$NON-NLS-2$
			contribute(registry, "/fragment.xml", "org.eclipse.cdt.debug.gdbjtag.core", token); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the extension registry", e); //$NON-NLS-1$
		}
		new VariablesPlugin();
		started = true;
	}

	private static void contribute(IExtensionRegistry registry, String file, String name, Object token) throws Exception {
		try (InputStream in = PlatformSetup.class.getResourceAsStream(file)) {
			// Not persisted, so the registry is rebuilt from the XML files on every start.
			registry.addContribution(in, ContributorFactorySimple.createContributor(name), false, name, null, token);
		}
	}
}
