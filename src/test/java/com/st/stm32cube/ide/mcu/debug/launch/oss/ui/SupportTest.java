/*
 * Checks the pieces the tabs build on: the load list widget and its JSON form, TargetHelper
 * reading the target from a .cproject, MCUDebugPlugin's MCU-project check, and the registry of
 * contributed debug elements.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.DebugLaunchRegistry;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo.LoadListItem;
import com.st.stm32cube.ide.mcu.debug.launch.ui.LoadListWidget;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import standin.LaunchConfiguration;
import standin.PlatformSetup;
import standin.Workspace;

/**
 * The rules the tabs rest on: load list, target, contributed elements.
 */
public class SupportTest {

	@Test
	public void loadListShowsTheMainTabProgramOnceAndRoundTripsAsJson() throws Exception {
		// The Main tab's program and project become the widget's first item, marked fromMainTab.
		LoadListWidget widget = new LoadListWidget(new Shell(), true, () -> { });
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		widget.initializeFrom(config, "Debug/demo.elf", "demo");
		LoadListInfo info = new LoadListInfo();
		info.getInternalItems().addAll(widget.getInternalLoadListItems());
		// A second item with no project and not from the Main tab is added before the list is
		// saved as JSON.
		info.getInternalItems().add(new LoadListItem("/tmp/boot.elf", "", false));
		config.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.loadList", info.asJSON());

		// Reading back with another Main tab program must keep the saved Debug/demo.elf as the
		// single Main tab item. That gives 2 items, not 3.
		widget.initializeFrom(config, "Debug/other.elf", "demo");
		assertEquals(2, widget.getInternalLoadListItems().size());
		LoadListItem main = widget.getInternalLoadListItems().get(0);
		assertEquals("Debug/demo.elf demo true", main.getPath() + " " + main.getProjectName() + " " + main.isFromMainTab());
		assertFalse(widget.getInternalLoadListItems().get(1).isFromMainTab());
	}

	@Test
	public void targetComesFromTheCprojectOptions() throws Exception {
		Workspace.setRoot(Fixture.WORKSPACE);
		Board board = TargetHelper.getBoard(Workspace.getProject("demo"));
		// The names come from the target_board and target_mcu options, matched by the ending of
		// superClass. In demo's .cproject the board option comes before the MCU option.
		assertEquals("Board1 ARMCM4", board.getName() + " " + board.getMcu().getName());
		// plain has no .cproject and nomcu names a board without an MCU, so both give null. A
		// .cproject that is not well-formed XML makes the parse fail, which surfaces as
		// BuildException.
		assertNull(TargetHelper.getBoard(Workspace.getProject("plain")));
		Fixture.write("nomcu/.cproject", "<cproject><option superClass=\"x.target_board\" value=\"B\"/></cproject>".getBytes());
		assertNull(TargetHelper.getBoard(Workspace.getProject("nomcu")));
		Fixture.write("broken/.cproject", "<cproject>".getBytes());
		try {
			TargetHelper.getBoard(Workspace.getProject("broken"));
			fail();
		} catch (BuildException e) {
			// expected
		}
		ILaunchConfigurationWorkingCopy config = LaunchConfiguration.create("c");
		// The check must say no for every way of lacking an MCU: unreadable settings, no MCU
		// option, no .cproject and no project.
		for (String project : new String[] { "broken", "nomcu", "plain", "missing" }) {
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project);
			assertFalse(project, MCUDebugPlugin.isMCUProject(config));
		}
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "demo");
		assertTrue(MCUDebugPlugin.isMCUProject(config));
	}

	@Test
	public void contributedElementsAreCreatedOnceAndPlacedByPosition() {
		PlatformSetup.start();
		DebugLaunchRegistry registry = DebugLaunchRegistry.getInstance();
		// One element is contributed in total, none of it at position 0, and the element found at
		// position 3 is the same one. assertSame shows it is created once, not on each call.
		assertEquals(1, registry.getCustomDebugConfigElements().length);
		assertEquals(0, registry.getCustomDebugConfigElements(0).length);
		assertSame(registry.getCustomDebugConfigElements()[0], registry.getCustomDebugConfigElements(3)[0]);
	}
}
