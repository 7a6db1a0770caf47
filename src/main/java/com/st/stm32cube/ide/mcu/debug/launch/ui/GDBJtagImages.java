package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

/**
 * Images of the debug launch tabs.
 */
public final class GDBJtagImages {
	private static final String DEBUGGER_TAB = "icons/debugger_tab.png"; //$NON-NLS-1$
	private static final String STARTUP_TAB = "icons/startup_tab.png"; //$NON-NLS-1$

	private GDBJtagImages() {
	}

	/**
	 * @return the image of the Debugger tab
	 */
	public static Image getDebuggerTabImage() {
		return getImage(DEBUGGER_TAB);
	}

	/**
	 * @return the image of the Startup tab
	 */
	public static Image getStartupTabImage() {
		return getImage(STARTUP_TAB);
	}

	private static Image getImage(String path) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		// The descriptor is registered once per path; later calls get the image the registry
		// created and owns, so callers should not dispose it.
		if (registry.getDescriptor(path) == null) {
			// The leading slash resolves the path from the class path root, not from this class's
			// package.
			registry.put(path, ImageDescriptor.createFromURL(GDBJtagImages.class.getResource("/" + path))); //$NON-NLS-1$
		}
		return registry.get(path);
	}
}
