/*
 * Checks that DebugLaunchShortcut finds executables in the selected resources and maps a selection
 * to its project. The launch manager is not running in these tests, so the launch test only
 * confirms that launch gets as far as asking for it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.debug.core.executables.Executable;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

import standin.PlatformSetup;
import standin.Workspace;

/**
 * The launch shortcut.
 */
public class LaunchShortcutTest {

	@Test
	public void findsTheProjectsExecutableAndGoesOnToItsLaunchConfigurations() {
		PlatformSetup.start();
		Workspace.setRoot(Fixture.WORKSPACE);
		try {
			// A helpful NullPointerException message names the call that returned null. Seeing
			// DebugPlugin.getLaunchManager() there shows the shortcut got past finding the binary.
			new DebugLaunchShortcut().launch(new StructuredSelection(Workspace.getProject("demo")), "debug");
			fail("the launch manager does not run here");
		} catch (NullPointerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("DebugPlugin.getLaunchManager()"));
		}
	}

	@Test
	public void searchKeepsExecutablesOnly() throws Exception {
		Workspace.setRoot(Fixture.WORKSPACE);
		IProject demo = Workspace.getProject("demo");
		// readme.txt is not ELF, but it leads the search to the demo project. There demo.o is
		// dropped as not executable and demo.elf is kept, while plain, which is no C project, adds
		// nothing.
		List<IBinary> found = new DebugLaunchShortcut().doLookingExecutable(new Object[] { demo.getFile("readme.txt"), Workspace.getProject("plain") }, 2,
				SubMonitor.convert(null));
		assertEquals(1, found.size());
		assertEquals("/demo/Debug/demo.elf", found.get(0).getPath().toString());
		assertEquals("arm", found.get(0).getCPU());
	}

	@Test
	public void launchableResourceIsTheProjectOfTheFirstElement() throws Exception {
		Workspace.setRoot(Fixture.WORKSPACE);
		IProject demo = Workspace.getProject("demo");
		DebugLaunchShortcut shortcut = new DebugLaunchShortcut();
		IBinary bin = new DebugLaunchShortcut().doLookingExecutable(new Object[] { demo }, 1, SubMonitor.convert(null)).get(0);
		// A project, a file, an Executable and a binary must each resolve to demo. Only the first
		// element of the selection matters.
		for (Object element : new Object[] { demo, demo.getFile("readme.txt"), new Executable(demo), bin }) {
			assertEquals(demo, shortcut.getLaunchableResource(new StructuredSelection(new Object[] { element, "second" })));
		}
		assertNull(shortcut.getLaunchableResource(new StructuredSelection("text")));
		assertNull(shortcut.getLaunchableResource((ISelection) () -> false));
	}
}
