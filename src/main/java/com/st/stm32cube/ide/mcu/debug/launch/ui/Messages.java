/*
 * Gives the UI its translated strings as public static String fields, which the static block fills
 * from the properties bundle named by BUNDLE_NAME. NLS matches each bundle key to the field with
 * the same name.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
public class Messages extends NLS {
	/**
	 * This is the base name of the properties bundle in this package; NLS picks the locale variant
	 * of it at class initialization.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.ui.messages"; //$NON-NLS-1$

	/**
	 * Only the static fields are read, so the class is never instantiated.
	 */
	private Messages() {
	}

	/**
	 * Each field name is also its key in the bundle, so renaming one means renaming the other. NLS
	 * assigns these fields by reflection, so they must stay public, static and non-final.
	 */
	public static String DebuggerTab_autostartLocalGdbServer;
	public static String DebuggerTab_connectToRemoteGdbServer;
	public static String DebuggerTab_debuggerTabName;
	public static String DebuggerTab_debugProbe;
	public static String DebuggerTab_gdbConnectionSettings;
	public static String DebuggerTab_gdbServerCommandLineOption;
	public static String DebuggerTab_hostnameOrIpAdress;
	public static String DebuggerTab_portNumber;
	public static String DebugLaunchShortcut_binaries;
	public static String DebugLaunchShortcut_DIALOG_chooseABinaryToDebug;
	public static String DebugLaunchShortcut_DIALOG_HEADER_embeddedCCppApplication;
	public static String DebugLaunchShortcut_DIALOG_HEADER_launchConfigurationSelection;
	public static String DebugLaunchShortcut_DIALOG_launchConfigurationSelection;
	public static String DebugLaunchShortcut_qualifier;
	public static String LoadListWidget_Add;
	public static String LoadListWidget_File;
	public static String LoadListWidget_Project;
	public static String LoadListWidget_Remove;
	public static String MainTab_Bin_File_Extension;
	public static String MainTab_Browse;
	public static String MainTab_C_Application;
	public static String MainTab_Elf_File_Extension;
	public static String MainTab_Main;
	public static String MainTab_Project;
	public static String MainTab_Search;
	public static String MainTab_Workspace;
	public static String MainTab_Workspace_Dialog_Message;
	public static String MainTab_Workspace_Dialog_Title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
