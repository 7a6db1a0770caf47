/*
 * Checks MCUStartupTab through its package-visible widgets. Three radio buttons choose how the
 * start address is overridden, and the address fields show a 0x prefix that the configuration
 * stores without; reading a configuration adds it back. Other tests cover validation order,
 * hex-only input, the controls disabled in run mode, the scrolled page, and setters from other
 * plug-ins that hold only until the user edits a control.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import standin.LaunchConfiguration;
import standin.LaunchDialogHost;

/**
 * The Startup tab and its calls for other plug-ins.
 */
public class StartupTabTest {

	/**
	 * Exactly one radio ends up selected. setSelection sends no Selection event in SWT, so only
	 * the button states change, and the tab reads them on apply or validation.
	 */
	private static void select(MCUStartupTab tab, int mode) {
		tab.fOverrideStartAddressModeDefault.setSelection(mode == 0);
		tab.fOverrideStartAddressModePc.setSelection(mode == 1);
		tab.fOverrideStartAddressModeVector.setSelection(mode == 2);
	}

	@Test
	public void appliesTheLoadListAndAProgramCounterWithoutItsPrefix() throws Exception {
		LaunchDialogHost host = Fixture.open("debug", "demo", "Debug/demo.elf");
		MCUStartupTab tab = Fixture.tab(host, MCUStartupTab.class);
		select(tab, 1);
		// The value is typed as 0x8000000 and expected back from the configuration as 8000000.
		tab.fPcRegister.setText("0x8000000");
		// The program is changed on the Main tab, and the same apply must carry it into the
		// Startup tab's load list. There fromMainTab marks the item that mirrors the Main tab.
		Fixture.find(Fixture.tab(host, MainTab.class).getControl(), Text.class).get(1).setText("Release/demo.elf");
		ILaunchConfigurationWorkingCopy config = host.apply();
		assertEquals("[{\"path\":\"Release/demo.elf\",\"projectName\":\"demo\",\"fromMainTab\":true}]",
				config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.loadList", ""));
		assertEquals("pc", config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", ""));
		assertTrue(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", false));
		assertEquals("8000000", config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister", ""));

		// Vector table mode must switch setPcRegister off and store the address without its 0x
		// prefix.
		select(tab, 2);
		tab.fVectorTable.setText("0x20000000");
		config = host.apply();
		assertEquals("vector_table", config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", ""));
		assertFalse(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", true));
		assertEquals("20000000", config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.vector_table", ""));
	}

	@Test
	public void initializeFromReadsTheModeOrTheLegacyProgramCounterFlag() {
		MCUStartupTab tab = Fixture.tab(Fixture.open("debug", "demo", null), MCUStartupTab.class);
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		// With no mode attribute set, only the older setPcRegister flag is present. The tab must
		// read that as pc mode and show the value with 0x added.
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister", true);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister", "8000000");
		tab.initializeFrom(config);
		assertTrue(tab.fOverrideStartAddressModePc.getSelection());
		assertEquals("0x8000000", tab.fPcRegister.getText());
		assertTrue(tab.fPcRegister.getEnabled());

		// An unknown mode must fall back to default mode and disable the PC field, even though
		// setPcRegister is still true. The mode attribute therefore outranks the older flag.
		config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", "bogus");
		tab.initializeFrom(config);
		assertTrue(tab.fOverrideStartAddressModeDefault.getSelection());
		assertFalse(tab.fOverrideStartAddressModePc.getSelection());
		assertFalse(tab.fPcRegister.getEnabled());
	}

	@Test
	public void isValidRefusesMissingAddressesAndStopSymbol() {
		LaunchDialogHost host = Fixture.open("debug", "demo", null);
		MCUStartupTab tab = Fixture.tab(host, MCUStartupTab.class);
		select(tab, 1);
		// A bare 0x counts as no address. 0x100000000 is 4294967296, one past 32 bits, and must
		// also be refused.
		tab.fPcRegister.setText("0x");
		assertFalse(tab.isValid(host.apply()));
		assertEquals("Program counter not specified", tab.getErrorMessage());
		tab.fPcRegister.setText("0x100000000");
		assertFalse(tab.isValid(host.apply()));
		select(tab, 2);
		assertFalse(tab.isValid(host.apply()));
		assertEquals("Vector table address not specified", tab.getErrorMessage());
		// In default mode the empty address fields give no error, so the stop symbol is checked
		// next, and whitespace alone counts as empty.
		select(tab, 0);
		tab.fStopAt.setText("  ");
		assertFalse(tab.isValid(host.apply()));
		assertEquals("Stop symbol not specified", tab.getErrorMessage());
		tab.fStopAt.setText("main");
		assertTrue(tab.isValid(host.apply()));
		// A valid tab leaves no error message, giving null rather than an empty string.
		assertNull(tab.getErrorMessage());
	}

	@Test
	public void scrollsOverTheWholePage() {
		MCUStartupTab tab = Fixture.tab(Fixture.open("debug", "demo", null), MCUStartupTab.class);
		ScrolledComposite sc = (ScrolledComposite) tab.getControl();
		// The scroller's minimum height must equal the page's preferred height, or the bottom of
		// the page could not be scrolled into view.
		assertEquals(tab.fMainComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, sc.getMinHeight());
	}

	@Test
	public void addressFieldsTakeHexDigitsOnly() {
		MCUStartupTab tab = Fixture.tab(Fixture.open("debug", "demo", null), MCUStartupTab.class);
		// g and Z lie outside the hex digits and a space is not a digit, so each keystroke must be
		// vetoed.
		for (char c : new char[] { 'g', 'Z', ' ' }) {
			Event typed = new Event();
			typed.character = c;
			typed.text = String.valueOf(c);
			tab.fVectorTable.notifyListeners(SWT.Verify, typed);
			assertFalse(String.valueOf(c), typed.doit);
		}
	}

	@Test
	public void runModeDisablesTheDebugOnlyControls() {
		MCUStartupTab tab = Fixture.tab(Fixture.open("run", "demo", null), MCUStartupTab.class);
		assertFalse(tab.fSetStopAt.getEnabled());
		assertFalse(tab.fSetExceptionOnDivBy0.getEnabled());
		assertFalse(tab.fSetResume.getEnabled());
		assertFalse(tab.fRunCommands.getEnabled());
		// In run mode only the init commands stay editable; stop-at, the exception options, resume
		// and run commands are for debug mode.
		assertTrue(tab.fInitCommands.getEnabled());
		assertTrue(Fixture.tab(Fixture.open("debug", "demo", null), MCUStartupTab.class).fSetStopAt.getEnabled());
	}

	@Test
	public void otherPluginsSetTheControlsUntilTheUserChangesThem() throws Exception {
		LaunchDialogHost host = Fixture.open("debug", "demo", null);
		MCUStartupTab tab = Fixture.tab(host, MCUStartupTab.class);
		// The setters run before initializeFrom on an empty configuration, and their values must
		// win over the defaults that reading it would give.
		tab.setInitCommands("monitor reset");
		tab.setStopAt(false);
		tab.setExceptionOnDivBy0(false);
		tab.setHaltOnException(false);
		tab.setExceptionOnUnalignedEnabled(false);
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		tab.initializeFrom(config);
		assertEquals("monitor reset", tab.fInitCommands.getText());
		assertFalse(tab.fSetStopAt.getSelection());
		assertFalse(tab.fStopAt.getEnabled());
		assertFalse(tab.fSetExceptionOnDivBy0.getSelection());
		assertFalse(tab.fSetHaltOnException.getSelection());
		// The setter with Enabled in its name controls whether this checkbox can be used, not
		// whether it is checked.
		assertFalse(tab.fSetExceptionOnUnaligned.getEnabled());

		// Selecting the checkbox plus sending the event marks stop-at as the user's choice. For
		// init commands setText is enough, since SWT sends Modify for it.
		tab.fSetStopAt.setSelection(true);
		tab.fSetStopAt.notifyListeners(SWT.Selection, new Event());
		tab.fInitCommands.setText("user");
		// Setter calls made after these user edits must be ignored, and apply must write the
		// user's value.
		tab.setStopAt(false);
		tab.setInitCommands("ignored");
		assertTrue(tab.fSetStopAt.getSelection());
		assertEquals("user", tab.fInitCommands.getText());
		assertEquals("user", host.apply().getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", ""));
	}
}
