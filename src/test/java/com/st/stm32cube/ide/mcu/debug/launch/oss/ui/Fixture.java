/*
 * Builds one temporary workspace per JVM, which every test shares, and opens launch dialogs on it.
 * It also offers helpers to find tabs and widgets, add files and dismiss dialogs. open has to run
 * before any widget work, because it starts the platform and sets the workspace root. It also
 * disposes the previous dialog shell, so only one dialog exists at a time. Files added through
 * write stay on disk for later tests.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import standin.LaunchDialogHost;
import standin.PlatformSetup;
import standin.Workspace;

/**
 * A workspace with an ARMCM4 project "demo", a RV32 project "rv" and a project "plain" that is
 * not a C project, and the stand-in launch dialog on it.
 */
final class Fixture {
	/**
	 * The projects are written when the class initializes, so a test that only reads WORKSPACE,
	 * without calling open, still finds them on disk.
	 */
	static final File WORKSPACE = createWorkspace();
	/**
	 * This is the shell of the most recent dialog; closeNextDialog ignores it when looking for a
	 * new window.
	 */
	private static Shell shell;

	private Fixture() {
	}

	static LaunchDialogHost open(String mode, String project, String program) {
		PlatformSetup.start();
		Workspace.setRoot(WORKSPACE);
		// Disposing the shell also disposes every tab control created on it, so widgets from an
		// earlier open must not be used after the next one.
		if (shell != null) {
			shell.dispose();
		}
		shell = new Shell(Display.getDefault());
		return new LaunchDialogHost(mode, project, program, shell);
	}

	/**
	 * Returns the first tab of that class in the host's order; a missing tab fails the test with
	 * the class name.
	 */
	static <T extends ILaunchConfigurationTab> T tab(LaunchDialogHost host, Class<T> type) {
		for (ILaunchConfigurationTab tab : host.getTabs()) {
			if (type.isInstance(tab)) {
				return type.cast(tab);
			}
		}
		throw new AssertionError(type.getName());
	}

	/**
	 * Visits the root before its children and the children in getChildren order, so list positions
	 * are stable for tests that index into them.
	 */
	static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	/**
	 * Closes the next dialog that opens and gives its title.
	 */
	static StringBuilder closeNextDialog() {
		StringBuilder title = new StringBuilder();
		Display display = Display.getDefault();
		// The one-element array lets the lambda schedule itself again, since a lambda cannot name
		// the variable it is being assigned to.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			// Any visible shell other than the dialog's shell counts as the new dialog. Until one
			// appears, the poll re-arms every 50 ms, and it only runs while something is
			// dispatching the display's events.
			for (Shell s : display.getShells()) {
				if (s != shell && s.isVisible()) {
					title.append(s.getText());
					s.close();
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
		// The builder is returned empty and filled later from the timer, so it should be read only
		// after the dialog has been given a chance to open.
		return title;
	}

	static byte[] elf(int type, int machine) {
		// Builds a 52-byte ELF32 header with the magic, 32-bit class, little-endian data and
		// version 1, then e_type at offset 16 and e_machine at offset 18. elf(2, 40) is an
		// executable, which CoreModel reports as arm, and elf(1, 40) is a relocatable file.
		return ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN).put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1 })
				.putShort(16, (short) type).putShort(18, (short) machine).array();
	}

	static void write(String path, byte[] data) {
		// The path is resolved against WORKSPACE and missing folders are created, so a test can
		// add a whole project such as nomcu after the workspace exists.
		File file = new File(WORKSPACE, path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String cproject(String mcu) {
		return "<cproject><option superClass=\"x.target_board\" value=\"Board1\"/>" //$NON-NLS-1$
				+ "<option superClass=\"x.target_mcu\" value=\"" + mcu + "\"/></cproject>"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static File createWorkspace() {
		try {
			File root = Files.createTempDirectory("ws").toFile(); //$NON-NLS-1$
			// demo gets an executable, an object file with the same machine and a non-ELF file, so
			// the searches must tell these apart. plain gets no .cproject at all.
			Files.write(Files.createDirectories(root.toPath().resolve("demo/Debug")).resolve("demo.elf"), elf(2, 40)); //$NON-NLS-1$ //$NON-NLS-2$
			Files.write(root.toPath().resolve("demo/Debug/demo.o"), elf(1, 40)); //$NON-NLS-1$
			Files.write(root.toPath().resolve("demo/readme.txt"), "text".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
			Files.write(root.toPath().resolve("demo/.cproject"), cproject("ARMCM4").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
			Files.write(Files.createDirectories(root.toPath().resolve("rv")).resolve(".cproject"), cproject("RV32I").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Files.createDirectories(root.toPath().resolve("plain")); //$NON-NLS-1$
			return root;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
