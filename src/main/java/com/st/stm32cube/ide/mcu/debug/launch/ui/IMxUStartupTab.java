package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The Startup tab, as other plug-ins and its load list see it.
 */
public interface IMxUStartupTab {

	/**
	 * @return the tab itself
	 */
	AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab();

	/**
	 * Resizes the scrolled content of the tab.
	 */
	void resizeScrolledComposite();

	/**
	 * Updates the buttons and message of the launch configuration dialog.
	 */
	void updateLaunchConfigurationDialog();

	/**
	 * Schedules an update of the launch configuration dialog.
	 */
	void scheduleUpdateJob();

	/**
	 * @param parent the parent composite
	 * @param label the button text
	 * @param image the button image, or null
	 * @return a new push button
	 */
	Button createPushButton(Composite parent, String label, Image image);

	/**
	 * @return the shell of the tab
	 */
	Shell getShell();

	/**
	 * @return the error message, or null
	 */
	String getErrorMessage();

	/**
	 * @param message the message, or null
	 */
	void setMessage(String message);

	/**
	 * @param errorMessage the error message, or null
	 */
	void setErrorMessage(String errorMessage);

	/**
	 * @param warningMessage the warning message, or null
	 */
	void setWarningMessage(String warningMessage);

	/**
	 * Sets the initialization commands unless the user edited them.
	 *
	 * @param commands the commands
	 */
	void setInitCommands(String commands);

	/**
	 * Sets the stop at symbol check box unless the user clicked it.
	 *
	 * @param stopAt the selection
	 */
	void setStopAt(Boolean stopAt);

	/**
	 * @param enabled the enablement of the stop at check box
	 */
	void setStopAtEnabled(boolean enabled);

	/**
	 * Sets the exception on divide by zero check box unless the user clicked it.
	 *
	 * @param exceptionOnDivBy0 the selection
	 */
	void setExceptionOnDivBy0(Boolean exceptionOnDivBy0);

	/**
	 * @param enabled the enablement of the exception on divide by zero check box
	 */
	void setExceptionOnDivBy0Enabled(boolean enabled);

	/**
	 * Sets the halt on exception check box.
	 *
	 * @param haltOnException the selection
	 */
	void setHaltOnException(Boolean haltOnException);

	/**
	 * @param enabled the enablement of the halt on exception check box
	 */
	void setHaltOnExceptionEnabled(boolean enabled);

	/**
	 * Sets the exception on unaligned access check box.
	 *
	 * @param exceptionOnUnaligned the selection
	 */
	void setExceptionOnUnaligned(Boolean exceptionOnUnaligned);

	/**
	 * @param enabled the enablement of the exception on unaligned access check box
	 */
	void setExceptionOnUnalignedEnabled(boolean enabled);
}
