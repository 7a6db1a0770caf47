package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The elements contributed to the Debugger tab through the extension point
 * <code>com.st.stm32cube.ide.mcu.debug.launch.debugConfigElement</code>. Each element is created
 * once and placed at its position 0 to 3 in the tab.
 */
public final class DebugLaunchRegistry {
	private static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.debug.launch.debugConfigElement"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug.launch"; //$NON-NLS-1$

	private static DebugLaunchRegistry instance;

	/**
	 * LinkedHashMap keeps the order the extension registry lists contributions in, so elements at
	 * one position come back in that order.
	 */
	private final Map<IGenericDebugConfigElement, Integer> elements = new LinkedHashMap<>();

	private DebugLaunchRegistry() {
		// Every contribution is instantiated here, once, when the registry is first requested.
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				IGenericDebugConfigElement elem = (IGenericDebugConfigElement) config.createExecutableExtension("class"); //$NON-NLS-1$
				// A missing or non-numeric position makes Integer.valueOf throw
				// NumberFormatException; positions outside 0 to 3 are stored as they are.
				elements.put(elem, Integer.valueOf(config.getAttribute("position"))); //$NON-NLS-1$
			} catch (CoreException | RuntimeException e) {
				MCULoggerPlugin.logException(PLUGIN_ID, e, "Cannot create the debug configuration element " //$NON-NLS-1$
						+ config.getAttribute("class")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the shared registry
	 */
	public static synchronized DebugLaunchRegistry getInstance() {
		if (instance == null) {
			instance = new DebugLaunchRegistry();
		}
		return instance;
	}

	/**
	 * @return every contributed element
	 */
	public IGenericDebugConfigElement[] getCustomDebugConfigElements() {
		return elements.keySet().toArray(new IGenericDebugConfigElement[0]);
	}

	/**
	 * @param position the position in the Debugger tab, 0 to 3
	 * @return the elements contributed at that position
	 */
	public IGenericDebugConfigElement[] getCustomDebugConfigElements(int position) {
		// A position nobody contributed to gives an empty array, never null.
		List<IGenericDebugConfigElement> result = new ArrayList<>();
		for (Map.Entry<IGenericDebugConfigElement, Integer> entry : elements.entrySet()) {
			if (entry.getValue().intValue() == position) {
				result.add(entry.getKey());
			}
		}
		return result.toArray(new IGenericDebugConfigElement[0]);
	}
}
