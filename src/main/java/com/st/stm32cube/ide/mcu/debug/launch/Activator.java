package com.st.stm32cube.ide.mcu.debug.launch;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	/**
	 * The constructor, called by the framework.
	 */
	public Activator() {
		// The framework creates the single instance; getDefault() returns null until this
		// constructor has run.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Logs a status to the plug-in's log.
	 *
	 * @param status the status
	 */
	public static void log(IStatus status) {
		// Precondition: the plug-in is already constructed, otherwise getDefault() is null here.
		getDefault().getLog().log(status);
	}
}
