/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

/**
 * A JTAG device contributed through the extension point org.eclipse.cdt.debug.gdbjtag.core.JTagDevice.
 */
public interface IGDBJtagDevice {
}
