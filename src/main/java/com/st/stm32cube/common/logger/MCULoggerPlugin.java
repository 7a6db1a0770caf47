package com.st.stm32cube.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers of the MCU plug-ins. Each message goes to the logger named by the plug-in id.
 */
public final class MCULoggerPlugin {

	private MCULoggerPlugin() {
	}

	/**
	 * Logs an exception with its own message.
	 *
	 * @param id the plug-in id
	 * @param e the exception
	 */
	public static void logException(String id, Throwable e) {
		// An exception without a message passes null as the message; the record still carries the
		// exception and its stack trace.
		logException(id, e, e.getMessage());
	}

	/**
	 * Logs an exception with a message.
	 *
	 * @param id the plug-in id
	 * @param e the exception
	 * @param message the message
	 */
	public static void logException(String id, Throwable e, String message) {
		// Logger.getLogger returns the same logger for the same name, so all messages of one
		// plug-in id share its level and handlers.
		Logger.getLogger(id).log(Level.SEVERE, message, e);
	}

	/**
	 * Logs an error message.
	 *
	 * @param id the plug-in id
	 * @param message the message
	 */
	public static void logErrorMessage(String id, String message) {
		Logger.getLogger(id).severe(message);
	}

	/**
	 * Logs a warning message.
	 *
	 * @param id the plug-in id
	 * @param message the message
	 */
	public static void logWarningMessage(String id, String message) {
		Logger.getLogger(id).warning(message);
	}

	/**
	 * Logs an information message.
	 *
	 * @param id the plug-in id
	 * @param message the message
	 */
	public static void logInfoMessage(String id, String message) {
		Logger.getLogger(id).info(message);
	}
}
