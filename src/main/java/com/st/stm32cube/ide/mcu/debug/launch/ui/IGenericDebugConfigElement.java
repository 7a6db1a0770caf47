package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An element contributed to the Debugger tab.
 */
public interface IGenericDebugConfigElement {

	/**
	 * @param parent the parent composite
	 * @param tab the Debugger tab
	 * @return the element's control, with GridData layout data
	 */
	Control createControl(Composite parent, IDebuggerTab tab);

	/**
	 * @param configuration the configuration
	 * @return true when the element applies to the configuration
	 */
	boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration);

	/**
	 * @param configuration the configuration that gets the element's defaults
	 */
	void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	/**
	 * @param configuration the configuration the element is filled from
	 */
	void initializeFrom(ILaunchConfiguration configuration);

	/**
	 * @param configuration the configuration the element is written to
	 */
	void performApply(ILaunchConfigurationWorkingCopy configuration);

	/**
	 * @param configuration the configuration
	 * @return true when the element's settings are valid
	 */
	boolean isValid(ILaunchConfiguration configuration);

	/**
	 * @return the error message, or null
	 */
	String getErrorMessage();

	/**
	 * @return the warning message, or null
	 */
	String getWarningMessage();

	/**
	 * @param visible true when the element is shown
	 */
	void setVisible(boolean visible);

	/**
	 * Releases the element.
	 */
	void dispose();
}
