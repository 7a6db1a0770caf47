/*
 * Holds the localized strings for the startup CPU tab. When the class loads, NLS fills each public
 * static field from the key of the same name in the named properties bundle, so every field must
 * match a key there.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class UIMessages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.oss.ui.uimessages"; //$NON-NLS-1$

	private UIMessages() {
	}

	public static String MCUStartupCpuTab_ExceptionOnDivBy0;
	public static String MCUStartupCpuTab_ExceptionOnUnaligned;
	public static String MCUStartupCpuTab_HaltOnException;
	public static String MCUStartupCpuTab_StartAddress;
	public static String MCUStartupCpuTab_StartAddressMode_Pc;
	public static String MCUStartupCpuTab_StartAddressMode_Vector;
	public static String MCUStartupCpuTab_StartAddressMode_Default;
	public static String MCUStartupCpuTab_StartAddress_VectorNotSpecified;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
	}


}
