/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.debug.core;

/**
 * Launch configuration attributes of C/C++ applications.
 */
public interface ICDTLaunchConfigurationConstants {
	String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	String ATTR_DEBUGGER_STOP_AT_MAIN = "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN"; //$NON-NLS-1$
	String ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL = "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL"; //$NON-NLS-1$
}
