package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.util.Optional;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A GDB server contributed to the Debugger tab, with its own settings panel.
 */
public interface IMxUGDBServer extends IGDBJtagDevice {

	/**
	 * Creates the settings panel. Its control carries GridData layout data.
	 *
	 * @param parent the parent composite
	 * @param tab the Debugger tab
	 */
	void createControl(Composite parent, IDebuggerTab tab);

	/**
	 * @return the settings panel
	 */
	Control getControl();

	/**
	 * Releases the settings panel.
	 */
	void dispose();

	/**
	 * @param configuration the configuration that gets the server's defaults
	 */
	void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	/**
	 * @param configuration the configuration the panel is filled from
	 */
	void initializeFrom(ILaunchConfiguration configuration);

	/**
	 * @param configuration the configuration the panel is written to
	 */
	void performApply(ILaunchConfigurationWorkingCopy configuration);

	/**
	 * Applies the server's settings of an MCU project before the tabs are applied.
	 *
	 * @param configuration the configuration
	 */
	void doOnApply(ILaunchConfigurationWorkingCopy configuration);

	/**
	 * @param configuration the configuration
	 * @return the error of the panel's settings, if any
	 */
	Optional<String> getConfigurationErrorMsg(ILaunchConfiguration configuration);

	/**
	 * @param autoStart true when the server is started locally, false for a remote server
	 */
	void connectionModeChanged(boolean autoStart);

	/**
	 * @param boardName the board name, or null
	 * @param mcuName the MCU name
	 * @return true when the server supports the target
	 */
	boolean isDebugTargetSupported(String boardName, String mcuName);

	/**
	 * @return the default host name or IP address of the server
	 */
	String getDefaultIpAddress();

	/**
	 * @return the default port number of the server
	 */
	String getDefaultPortNumber();

	/**
	 * @return true when the server is started locally by default
	 */
	boolean getAutoStartDefault();

	/**
	 * @return the default GDB client of the server
	 */
	String getDefaultGdbClient();
}
