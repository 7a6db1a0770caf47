/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.debug.gdbjtag.core;

/**
 * Launch configuration attributes of GDB hardware debugging.
 */
public interface IGDBJtagConstants {
	String ATTR_INIT = "org.eclipse.cdt.debug.gdbjtag.core.initCommands"; //$NON-NLS-1$
	String ATTR_DO_RESET = "org.eclipse.cdt.debug.gdbjtag.core.doReset"; //$NON-NLS-1$
	String ATTR_DO_HALT = "org.eclipse.cdt.debug.gdbjtag.core.doHalt"; //$NON-NLS-1$
	String ATTR_SET_PC_REGISTER = "org.eclipse.cdt.debug.gdbjtag.core.setPcRegister"; //$NON-NLS-1$
	String ATTR_PC_REGISTER = "org.eclipse.cdt.debug.gdbjtag.core.pcRegister"; //$NON-NLS-1$
	String ATTR_SET_STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.setStopAt"; //$NON-NLS-1$
	String ATTR_STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.stopAt"; //$NON-NLS-1$
	String ATTR_SET_RESUME = "org.eclipse.cdt.debug.gdbjtag.core.setResume"; //$NON-NLS-1$
	String ATTR_RUN_CMDS = "org.eclipse.cdt.debug.gdbjtag.core.runCommands"; //$NON-NLS-1$
}
