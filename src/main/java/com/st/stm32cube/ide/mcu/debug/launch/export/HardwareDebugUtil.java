package com.st.stm32cube.ide.mcu.debug.launch.export;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Reads the hardware debug settings of a launch configuration.
 */
public final class HardwareDebugUtil {

	private HardwareDebugUtil() {
	}

	/**
	 * @param config the launch configuration
	 * @return the id of the GDB server the configuration uses, if any
	 * @throws CoreException when the attribute cannot be read
	 */
	public static Optional<String> getServerId(ILaunchConfiguration config) throws CoreException {
		// The cast picks the String overload; a missing attribute yields the null default, which
		// becomes an empty Optional.
		return Optional.ofNullable(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", (String) null)); //$NON-NLS-1$
	}
}
