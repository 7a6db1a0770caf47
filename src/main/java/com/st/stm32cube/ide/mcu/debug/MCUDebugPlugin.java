package com.st.stm32cube.ide.mcu.debug;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Project helpers of the MCU debug plug-in.
 */
public final class MCUDebugPlugin {
	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug"; //$NON-NLS-1$

	private MCUDebugPlugin() {
	}

	/**
	 * Returns the C project that the launch configuration names.
	 *
	 * @param config the launch configuration
	 * @return the project, or null when none is found
	 */
	public static IProject getProject(ILaunchConfiguration config) {
		// A failure to resolve the C project is logged and reported like a missing project, so
		// callers only ever see null.
		try {
			ICProject cProject = LaunchUtils.getCProject(config);
			if (cProject != null) {
				return cProject.getProject();
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
		}
		return null;
	}

	/**
	 * Tells whether the launch configuration targets an MCU project.
	 *
	 * @param config the launch configuration
	 * @return true when its project names an MCU
	 */
	public static boolean isMCUProject(ILaunchConfiguration config) {
		// No project, including one whose lookup failed, always means false.
		IProject project = getProject(config);
		if (project == null) {
			return false;
		}
		try {
			// Only a non-null board counts as an MCU project; read failures are logged and give
			// false rather than reaching the caller.
			return TargetHelper.getBoard(project) != null;
		} catch (BuildException | CoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
			return false;
		}
	}
}
