/*
 * Checks that the Main tab shows and applies the dialog's project and program, and that its button
 * row gains a Workspace button in run mode.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import standin.LaunchDialogHost;

/**
 * The Main tab.
 */
public class MainTabTest {

	@Test
	public void showsAndAppliesTheProjectAndProgram() throws Exception {
		LaunchDialogHost host = Fixture.open("debug", "demo", "Debug/demo.elf");
		MainTab tab = Fixture.tab(host, MainTab.class);
		List<Text> texts = Fixture.find(tab.getControl(), Text.class);
		assertEquals("demo", texts.get(0).getText());
		assertEquals("Debug/demo.elf", texts.get(1).getText());
		// The edited program, not the one the dialog opened with, must be what apply writes.
		texts.get(1).setText("Release/demo.elf");
		ILaunchConfigurationWorkingCopy config = host.apply();
		assertEquals("Release/demo.elf", config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertEquals("demo", config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
	}

	@Test
	public void offersTheWorkspaceButtonInRunModeOnly() {
		assertEquals("3 [Search Project..., Browse...]", buttons("debug"));
		assertEquals("4 [Search Project..., Workspace..., Browse...]", buttons("run"));
	}

	/**
	 * Puts the grid's column count before the button labels, so one string checks that the extra
	 * run-mode button also widens the grid from 3 to 4 columns.
	 */
	private static String buttons(String mode) {
		MainTab tab = Fixture.tab(Fixture.open(mode, "demo", null), MainTab.class);
		List<String> texts = Fixture.find(tab.getControl(), Button.class).stream().map(Button::getText).collect(Collectors.toList());
		return ((GridLayout) Fixture.find(tab.getControl(), Text.class).get(1).getParent().getLayout()).numColumns + " " + texts;
	}
}
