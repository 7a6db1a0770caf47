/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The device contributions of the extension point org.eclipse.cdt.debug.gdbjtag.core.JTagDevice,
 * read once.
 */
public class GDBJtagDeviceContributionFactory {
	private static GDBJtagDeviceContributionFactory instance;

	private final GDBJtagDeviceContribution[] contributions;

	private GDBJtagDeviceContributionFactory() {
		List<GDBJtagDeviceContribution> list = new ArrayList<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.debug.gdbjtag.core.JTagDevice")) { //$NON-NLS-1$
			if ("device".equals(element.getName())) { //$NON-NLS-1$
				list.add(new GDBJtagDeviceContribution(element));
			}
		}
		contributions = list.toArray(new GDBJtagDeviceContribution[0]);
	}

	public static synchronized GDBJtagDeviceContributionFactory getInstance() {
		if (instance == null) {
			instance = new GDBJtagDeviceContributionFactory();
		}
		return instance;
	}

	public GDBJtagDeviceContribution[] getGDBJtagDeviceContribution() {
		return contributions;
	}
}
