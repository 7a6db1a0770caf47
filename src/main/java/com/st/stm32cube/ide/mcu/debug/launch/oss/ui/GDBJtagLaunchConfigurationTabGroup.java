package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * <p>
 * This class is responsible of creating the debug tabs that will be visible in the launch configuration.
 * </p>
 */
public class GDBJtagLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	private DebuggerTab fDebuggerTab;

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		fDebuggerTab = new DebuggerTab();

		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[]{
				new MainTab(8),
				fDebuggerTab ,
				new MCUStartupTab() ,
				new SourceLookupTab() ,
				new MCUCommonTab()
		};
		setTabs(tabs);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {


		/*
		 * Only let the debugger tab apply its settings for MCU projects.
		 */
		if (MCUDebugPlugin.isMCUProject(configuration)) {
			// Applies the debugger tab's own settings before the standard per-tab apply below.
			fDebuggerTab.doOnApply(configuration);
		}

		// The superclass applies every tab, the debugger tab included, whatever the project type.
		super.performApply(configuration);
	}

}
