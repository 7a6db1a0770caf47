/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A device element of the extension point org.eclipse.cdt.debug.gdbjtag.core.JTagDevice. Its
 * device is created once, on first use.
 */
public class GDBJtagDeviceContribution {
	private final IConfigurationElement element;
	private IGDBJtagDevice device;

	GDBJtagDeviceContribution(IConfigurationElement element) {
		this.element = element;
	}

	public String getDeviceId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getDeviceName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	/**
	 * @return the device, or null when its class cannot be created
	 */
	public synchronized IGDBJtagDevice getDevice() {
		if (device == null) {
			try {
				device = (IGDBJtagDevice) element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				return null;
			}
		}
		return device;
	}
}
