package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Main tab of an MCU launch configuration: the project and the C/C++ application to debug.
 */
public abstract class MCUMainTab extends AbstractLaunchConfigurationTab {

	/**
	 * Protected so that subclasses can set fProgLabel and fProgText in createExeFileGroup.
	 */
	protected Text fProjText;
	protected Label fProgLabel;
	protected Text fProgText;

	/**
	 * @param flags the tab's options
	 */
	public MCUMainTab(int flags) {
		super();
	}

	@Override
	public String getName() {
		return Messages.MainTab_Main;
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		Label projLabel = new Label(comp, SWT.NONE);
		projLabel.setText(Messages.MainTab_Project);
		fProjText = new Text(comp, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fProjText);
		// Every edit of the project name revalidates the dialog.
		fProjText.addModifyListener(e -> updateLaunchConfigurationDialog());

		// initializeFrom, performApply and the Search and Browse handlers all use fProgText, so
		// the group must create it here.
		createExeFileGroup(comp, 1);
		setControl(comp);
	}

	/**
	 * Creates the group of the C/C++ application, which sets fProgLabel and fProgText.
	 *
	 * @param parent the parent composite
	 * @param colSpan the columns the group spans
	 */
	protected abstract void createExeFileGroup(Composite parent, int colSpan);

	/**
	 * Lets the user pick one of the binaries of the C projects.
	 *
	 * @return the project relative path of the selected binary, or null
	 */
	protected abstract String getBinarySelectedFromFilesList();

	/**
	 * Puts the binary the user picks among those of the C projects into the application field.
	 */
	protected void handleSearchButtonSelected() {
		String binary = getBinarySelectedFromFilesList();
		// A cancelled choice returns null and leaves the application field as it was.
		if (binary != null) {
			fProgText.setText(binary);
		}
	}

	/**
	 * Lets the user pick a file of the file system.
	 *
	 * @return the path of the selected file, or null
	 */
	protected String handleBrowseButtonSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
		// The dialog opens with the current application text as its file name.
		dialog.setFileName(fProgText.getText());
		return dialog.open();
	}

	/**
	 * @return the C projects of the workspace
	 * @throws CModelException when the C model cannot be read
	 */
	protected ICProject[] getCProjects() throws CModelException {
		return CoreModel.getDefault().getCModel().getCProjects();
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The project and program are set by whoever creates the configuration.
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// Missing attributes show as empty fields; a read failure is logged and leaves any
			// field not yet set with its earlier text.
			fProjText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			fProgText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e); //$NON-NLS-1$
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Trimmed because configurations are later matched on exact project and program names;
		// "blinky " would never match "blinky".
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, fProjText.getText().trim());
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, fProgText.getText().trim());
	}
}
