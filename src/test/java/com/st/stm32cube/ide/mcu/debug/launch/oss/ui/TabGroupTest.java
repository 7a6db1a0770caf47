/*
 * Checks the tabs the dialog host builds, what apply writes for an MCU project and for one without
 * an MCU, and the Common tab's default container.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.junit.Test;

import standin.LaunchConfiguration;
import standin.Workspace;

/**
 * The tab group and the Common tab.
 */
public class TabGroupTest {

	@Test
	public void createsTheFiveTabsAndAppliesTheServerOnlyForMcuProjects() throws Exception {
		standin.LaunchDialogHost host = Fixture.open("debug", "demo", "Debug/demo.elf");
		// The tab order is checked as well as the tab names.
		assertEquals("Main, Debugger, Startup, Source, Common",
				Arrays.stream(host.getTabs()).map(ILaunchConfigurationTab::getName).collect(Collectors.joining(", ")));
		ILaunchConfigurationWorkingCopy config = host.apply();
		// For demo the server line must combine the gdb client with probe A's options. plain has
		// no MCU, so it gets no server line, yet it still gets the default gdb client.
		assertEquals("arm-none-eabi-gdb server --swd --frequency 4000", config.getAttribute("standin.serverCommandLine", ""));
		assertEquals("Debug/demo.elf", config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertEquals("standin.probeA", config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", ""));
		assertTrue(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", false));

		config = Fixture.open("debug", "plain", null).apply();
		assertFalse(config.hasAttribute("standin.serverCommandLine"));
		assertEquals("arm-none-eabi-gdb", config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
	}

	@Test
	public void commonTabSetsTheContainerToTheProject() {
		Workspace.setRoot(Fixture.WORKSPACE);
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "demo");
		// The container must become the named project for demo, while for plain it stays null.
		new MCUCommonTab().setDefaults(config);
		assertEquals(Workspace.getProject("demo"), LaunchConfiguration.getContainer(config));

		config = LaunchConfiguration.create("c");
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "plain");
		new MCUCommonTab().setDefaults(config);
		assertNull(LaunchConfiguration.getContainer(config));
	}
}
