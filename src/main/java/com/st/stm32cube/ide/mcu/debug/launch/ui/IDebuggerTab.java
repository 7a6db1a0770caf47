package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The Debugger tab, as its GDB servers and contributed elements see it.
 */
public interface IDebuggerTab {

	/**
	 * Tells the tab that a settings panel changed.
	 */
	void subPageChanged();

	/**
	 * Applies the current server's settings of an MCU project before the tabs are applied.
	 *
	 * @param configuration the configuration
	 */
	void doOnApply(ILaunchConfigurationWorkingCopy configuration);

	/**
	 * Updates the buttons and message of the launch configuration dialog.
	 */
	void updateLaunchConfigurationDialog();

	/**
	 * @return the launch configuration dialog
	 */
	ILaunchConfigurationDialog getLaunchConfigurationDialog();

	/**
	 * Schedules an update of the launch configuration dialog.
	 */
	void scheduleUpdateJob();

	/**
	 * @return the shell of the tab
	 */
	Shell getShell();

	/**
	 * @param control the control of the tab
	 */
	void setControl(Control control);
}
