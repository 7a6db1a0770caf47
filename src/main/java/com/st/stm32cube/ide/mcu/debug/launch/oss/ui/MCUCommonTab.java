package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.CommonTab;

/**
 * Common tab that sets the container of the launch configuration
 * to the target project.
 */

public class MCUCommonTab extends CommonTab {

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Defaults are set first so that the project container set next is not overwritten.
		super.setDefaults(config);
		/*
		 * Set the container to the target project when one is found.
		 */
		IProject project = MCUDebugPlugin.getProject(config);
		// With no project found, the container from the defaults is kept.
		if(project!=null) {
			config.setContainer(project);
		}
	}


}
