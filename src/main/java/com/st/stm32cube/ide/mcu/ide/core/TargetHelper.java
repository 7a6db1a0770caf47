package com.st.stm32cube.ide.mcu.ide.core;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the target of an MCU project from its build settings.
 */
public final class TargetHelper {

	/**
	 * Only static helpers, so no instances are made.
	 */
	private TargetHelper() {
	}

	/**
	 * Returns the board of the project, read from the target_mcu and target_board options of its
	 * .cproject file.
	 *
	 * @param project the project
	 * @return the board, or null when the project names no MCU
	 * @throws BuildException when the build settings cannot be read
	 * @throws CoreException when the project cannot be accessed
	 */
	public static Board getBoard(IProject project) throws BuildException, CoreException {
		IFile file = project.getFile(".cproject"); //$NON-NLS-1$
		// A project without .cproject is treated the same as one that names no MCU.
		if (!file.exists()) {
			return null;
		}
		String mcuName = null;
		String boardName = null;
		try (InputStream in = file.getContents()) {
			// Takes option elements at any depth, in document order.
			NodeList options = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("option"); //$NON-NLS-1$
			for (int i = 0; i < options.getLength(); i++) {
				Element option = (Element) options.item(i);
				String superClass = option.getAttribute("superClass"); //$NON-NLS-1$
				// The first matching option wins, and a later duplicate is ignored. endsWith
				// accepts any prefix, as in "x.target_mcu".
				if (mcuName == null && superClass.endsWith("target_mcu")) { //$NON-NLS-1$
					mcuName = option.getAttribute("value"); //$NON-NLS-1$
				} else if (boardName == null && superClass.endsWith("target_board")) { //$NON-NLS-1$
					boardName = option.getAttribute("value"); //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
			// Parse and read failures alike, such as a truncated "<cproject>", become a
			// BuildException that keeps only the message text.
			throw new BuildException("Cannot read the build settings of " + project.getName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// DOM getAttribute gives "" for a missing value attribute, so an empty name counts as no
		// MCU.
		if (mcuName == null || mcuName.isEmpty()) {
			return null;
		}
		// boardName stays null when no target_board option exists.
		return new Board(boardName, new Mcu(mcuName));
	}
}
