package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * "Debug As" shortcut of MCU applications: finds the binary of the selection, then finds or
 * creates its launch configuration.
 */
public abstract class MCUDebugLaunchShortcut implements ILaunchShortcut2 {

	/**
	 * The launch configuration type of MCU debugging.
	 */
	public static final String LAUNCH_CONFIGURATION_TYPE_ID = "com.st.stm32cube.ide.mcu.debug.launch.launchConfigurationType"; //$NON-NLS-1$

	@Override
	public void launch(ISelection selection, String mode) {
		// Any other kind of selection launches nothing.
		if (selection instanceof IStructuredSelection) {
			searchAndLaunch(((IStructuredSelection) selection).toArray(), mode);
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		// getAdapter gives null for an input that is not a workspace resource, so searchAndLaunch
		// may get an array holding a single null.
		searchAndLaunch(new Object[] { editor.getEditorInput().getAdapter(IResource.class) }, mode);
	}

	@Override
	public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection) {
		return null;
	}

	@Override
	public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editor) {
		return null;
	}

	@Override
	public IResource getLaunchableResource(IEditorPart editor) {
		IResource resource = editor.getEditorInput().getAdapter(IResource.class);
		// Null when the edited input is not a workspace resource.
		return resource == null ? null : resource.getProject();
	}

	/**
	 * Finds the binaries of the elements and launches the one chosen.
	 *
	 * @param elements the selected elements
	 * @param mode the launch mode
	 */
	protected abstract void searchAndLaunch(Object[] elements, String mode);

	/**
	 * @param bin the binary
	 * @param mode the launch mode
	 * @return the MCU launch configurations of the binary's project and program
	 */
	protected List<ILaunchConfiguration> findLaunchConfigurations(IBinary bin, String mode) {
		List<ILaunchConfiguration> result = new ArrayList<>();
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		IResource resource = bin.getResource();
		// Configurations are matched on names, not on resource objects.
		String projectName = resource.getProject().getName();
		// Relative to the project, for example "Debug/app.elf" for a binary in the project's Debug
		// folder.
		String programName = resource.getProjectRelativePath().toString();
		try {
			for (ILaunchConfiguration config : manager.getLaunchConfigurations(manager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE_ID))) {
				// Both project and program must match exactly; a configuration missing either
				// attribute reads as "" and never matches.
				if (projectName.equals(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")) //$NON-NLS-1$
						&& programName.equals(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""))) { //$NON-NLS-1$
					result.add(config);
				}
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Creates and saves a launch configuration of the binary's project and program.
	 *
	 * @param bin the binary
	 * @param mode the launch mode
	 * @return true when the configuration was created
	 */
	protected boolean createConfiguration(IBinary bin, String mode) {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		IResource resource = bin.getResource();
		try {
			ILaunchConfigurationType type = manager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE_ID);
			// A null container keeps the configuration in the workspace metadata; the generated
			// name gets a suffix when "<project> <binary>" is already taken.
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null,
					manager.generateLaunchConfigurationName(resource.getProject().getName() + " " + resource.getName())); //$NON-NLS-1$
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, resource.getProject().getName());
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, resource.getProjectRelativePath().toString());
			// Nothing is saved when any step throws; the exception is logged and false returned.
			wc.doSave();
			return true;
		} catch (CoreException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * @return the active shell
	 */
	protected Shell getShell() {
		// Null when no shell of the display is active.
		return Display.getDefault().getActiveShell();
	}
}
