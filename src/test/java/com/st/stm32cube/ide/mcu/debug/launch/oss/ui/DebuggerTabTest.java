/*
 * Drives the Debugger tab inside dialogs opened on the Fixture workspace, checking the probe
 * defaults that follow from a project's MCU, how a saved configuration is read back, and what
 * apply writes. Each test opens its own dialog, and Fixture.open disposes the previous shell, so
 * tests share no widgets. The Text and Combo indexes used here depend on the depth-first order in
 * which Fixture.find walks the tab's controls.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import standin.LaunchConfiguration;
import standin.LaunchDialogHost;

/**
 * The Debugger tab.
 */
public class DebuggerTabTest {

	/**
	 * Starts from a configuration that holds only the project name, then lets a Debugger tab
	 * opened on that same project write its defaults into it.
	 */
	private static ILaunchConfigurationWorkingCopy defaults(String project) {
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project);
		Fixture.tab(Fixture.open("debug", project, null), DebuggerTab.class).setDefaults(config);
		return config;
	}

	/**
	 * The index counts Text widgets in the depth-first order Fixture.find returns. In these tests
	 * 1 is the port field and 2 the server options field.
	 */
	private static Text text(DebuggerTab tab, int index) {
		return Fixture.find(tab.getControl(), Text.class).get(index);
	}

	@Test
	public void defaultsToTheFirstProbeThatSupportsTheMcu() throws Exception {
		// The rv project names RV32I and demo names ARMCM4, so the two calls are expected to
		// default to different probes. With probe B comes port 3333 and no local server start.
		ILaunchConfigurationWorkingCopy config = defaults("rv");
		assertEquals("standin.probeB", config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", ""));
		assertEquals(3333, config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0));
		assertFalse(config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.startServer", true));
		assertEquals("standin.probeA", defaults("demo").getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", ""));
	}

	@Test
	public void initializeFromPicksTheSavedProbeAndMigratesTheGdbClient() throws Exception {
		DebuggerTab tab = Fixture.tab(Fixture.open("debug", "demo", null), DebuggerTab.class);
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "demo");
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", "standin.probeB");
		config.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "${TOOLCHAIN_PATH}/my-gdb");
		tab.initializeFrom(config);
		assertEquals("Stand-in probe B", Fixture.find(tab.getControl(), Combo.class).get(0).getText());
		assertEquals("3333", tab.getPortNumber());
		assertEquals("my-gdb", config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
	}

	@Test
	public void portFallsBackTo12345AndTakesDigitsOnly() throws Exception {
		LaunchDialogHost host = Fixture.open("debug", "demo", null);
		DebuggerTab tab = Fixture.tab(host, DebuggerTab.class);
		Text port = text(tab, 1);
		// An empty port and one beyond the int range (99999999999 > 2147483647) must both fall
		// back to 12345 on apply instead of failing.
		for (String value : new String[] { "", "99999999999" }) {
			port.setText(value);
			assertEquals(12345, host.apply().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0));
		}
		// The letter goes through the Verify listeners, and the tab is expected to clear doit so
		// that non-digits never reach the field.
		Event typed = new Event();
		typed.character = 'a';
		typed.text = "a";
		port.notifyListeners(SWT.Verify, typed);
		assertFalse(typed.doit);
	}

	@Test
	public void reportsTheServerErrorBeforeTheContributions() {
		LaunchDialogHost host = Fixture.open("debug", "demo", null);
		DebuggerTab tab = Fixture.tab(host, DebuggerTab.class);
		// This picks the first check button whose label contains "live". Unchecking it should give
		// a warning while the configuration stays valid.
		Button liveExpr = Fixture.find(tab.getControl(), Button.class).stream().filter(b -> b.getText().contains("live")).findFirst().get();
		liveExpr.setSelection(false);
		assertTrue(tab.isValid(host.apply()));
		assertEquals("Live expressions are off", tab.getWarningMessage());
		// Clearing the server options makes the same tab invalid, and the error message then
		// reports the server problem rather than the earlier warning.
		text(tab, 2).setText("");
		assertFalse(tab.isValid(host.apply()));
		assertEquals("Server options are empty", tab.getErrorMessage());
	}

	@Test
	public void switchingProbesWarnsAndTakesTheNewServerDefaults() throws Exception {
		LaunchDialogHost host = Fixture.open("debug", "demo", null);
		DebuggerTab tab = Fixture.tab(host, DebuggerTab.class);
		Combo combo = Fixture.find(tab.getControl(), Combo.class).get(0);
		// In SWT, select does not fire Selection, so the test sends that event itself.
		combo.select(1);
		// The dialog watcher has to be armed before the event. If the dialog blocks inside
		// notifyListeners, only a timer set beforehand can close it and let the call return.
		StringBuilder warning = Fixture.closeNextDialog();
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals("Debug probe support information", warning.toString());
		List<Text> texts = Fixture.find(tab.getControl(), Text.class);
		assertEquals("3333", tab.getPortNumber());
		assertTrue(texts.get(0).getEnabled());
		ILaunchConfigurationWorkingCopy config = host.apply();
		assertEquals("standin.probeB", config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", ""));
		// Probe B's server options are expected under a key named after its probe id, holding its
		// port.
		assertEquals("-c gdb_port 3333", config.getAttribute("standin.probeB.options", ""));
		assertFalse(config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.startServer", true));
		assertEquals("riscv-none-elf-gdb", config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
	}

	@Test
	public void switchingBackToTheSavedProbeShowsItsPanelAgain() {
		DebuggerTab tab = Fixture.tab(Fixture.open("debug", "demo", null), DebuggerTab.class);
		Combo combo = Fixture.find(tab.getControl(), Combo.class).get(0);
		combo.select(1);
		Fixture.closeNextDialog();
		combo.notifyListeners(SWT.Selection, new Event());
		// Going back to the first probe should show the panel of text 2 again and hide the panel
		// of text 3, one panel per probe.
		combo.select(0);
		combo.notifyListeners(SWT.Selection, new Event());
		assertTrue(text(tab, 2).getParent().getVisible());
		assertFalse(text(tab, 3).getParent().getVisible());
	}
}
