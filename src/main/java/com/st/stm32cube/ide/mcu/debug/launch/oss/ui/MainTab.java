package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.ui.MCUMainTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Main tab with search, workspace and browse selection of the C application binary.
 *
 */
@SuppressWarnings("restriction")
public class MainTab extends MCUMainTab {

	/**
	 * Keyed by project relative path, so binaries with the same name in different folders are
	 * listed apart.
	 */
	private Map<String,IResource> binaryFiles;

	public MainTab(int flags) {
		super(flags);
	}

	/**
	 * Creates the C application group with search and browse buttons,
	 * plus a workspace button in run mode.
	 */
	@Override
	protected void createExeFileGroup(Composite parent, int colSpan) {

		boolean isRunMode = false;
		// Assumes a launch configuration dialog is currently visible; otherwise dialog would be
		// null here.
		ILaunchConfigurationDialog dialog = LaunchConfigurationsDialog.getCurrentlyVisibleLaunchConfigurationDialog();
		String launchMode = dialog.getMode();
		if(launchMode.equals("run")) //$NON-NLS-1$
			isRunMode = true;
		Composite CApplicationComposite = new Composite(parent, SWT.NONE);
		// Run mode needs a fourth column for the extra Workspace button.
		if(isRunMode) {
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(CApplicationComposite);
		}else {
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(CApplicationComposite);
		}
		GridDataFactory.fillDefaults().applyTo(CApplicationComposite);
		fProgLabel = new Label(CApplicationComposite, SWT.NONE);
		fProgLabel.setText(Messages.MainTab_C_Application);
		GridData gd = new GridData();
		// The label spans the full grid row so the text field and the buttons share the row below
		// it.
		gd.horizontalSpan = getNumColumns(CApplicationComposite);
		fProgLabel.setLayoutData(gd);
		fProgText = new Text(CApplicationComposite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fProgText.setLayoutData(gd);
		fProgText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});
		//Create the C Application Search button
		Button appSearchButton = createPushButton(CApplicationComposite, Messages.MainTab_Search, null);
		appSearchButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleSearchButtonSelected();
				updateLaunchConfigurationDialog();
			}	
		});

		//Create the C Application Workspace button only in run mode
		if (isRunMode) {
			Button appWorkspaceButton = createPushButton(CApplicationComposite, Messages.MainTab_Workspace, null);
			appWorkspaceButton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent evt) {
					String binaryFile=getBinarySelectedFromWorkspace();
					if(binaryFile != null)
						fProgText.setText(binaryFile);
					updateLaunchConfigurationDialog();
				}	
			});
		}

		//Create the C Application Browse button
		Button appBrowseButton = createPushButton(CApplicationComposite, Messages.MainTab_Browse, null);
		appBrowseButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent evt) {
				String file = handleBrowseButtonSelected();
				if (file != null) {
					fProgText.setText(file);
				}
				updateLaunchConfigurationDialog();
			}	
		});
	}

	/**
	 * Lets the user pick a resource from the workspace tree.
	 *
	 * @return the project relative path of the selected resource, or null
	 */
	protected String getBinarySelectedFromWorkspace() {
		String binaryPath=null;
		ElementTreeSelectionDialog workspaceExplorer;
		workspaceExplorer = new ElementTreeSelectionDialog(getShell(),new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		workspaceExplorer.setTitle(Messages.MainTab_Workspace_Dialog_Title);
		workspaceExplorer.setMessage(Messages.MainTab_Workspace_Dialog_Message);
		workspaceExplorer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		workspaceExplorer.setAllowMultiple(false);
		if(workspaceExplorer.open() == Window.OK){
			IResource selectedResource = (IResource) workspaceExplorer.getFirstResult();
			// Only the project relative path is kept, so the project the resource belongs to is
			// lost.
			if(selectedResource != null)
				binaryPath=selectedResource.getProjectRelativePath().toString();
		}			
		return binaryPath;
	}

	/**
	 * Lets the user pick one of the binary files found in the C projects.
	 *
	 * @return the project relative path of the selected binary, or null
	 */
	protected String getBinarySelectedFromFilesList() {
		// Rebuilt on every call so stale entries from an earlier scan don't remain.
		binaryFiles = new HashMap<String,IResource>();
		String binaryPath=null;
		try {
			for(ICProject cProject : getCProjects()) {
				String name = cProject.getResource().getName();
				// The project is looked up by name in the workspace root so its folders can be
				// walked as containers.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
				binariesListExtraction(project);
			}
			ElementListSelectionDialog binaryFilesExplorer;
			binaryFilesExplorer = new ElementListSelectionDialog(getShell(), new LabelProvider());
			binaryFilesExplorer.setTitle(Messages.MainTab_Workspace_Dialog_Title);
			binaryFilesExplorer.setMessage(Messages.MainTab_Workspace_Dialog_Message);
			binaryFilesExplorer.setElements(binaryFiles.keySet().toArray());
			if(binaryFilesExplorer.open() == Window.OK){
				String selectedFile = (String) binaryFilesExplorer.getFirstResult();
				if(selectedFile != null){
					IResource selectedResource = binaryFiles.get(selectedFile);
					// The chosen path maps back to its resource.
					binaryPath=selectedResource.getProjectRelativePath().toString();
				}
			}
		} catch (CModelException ex) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch.oss", ex, ex.getMessage());
		}
		return binaryPath;
	}

	/**
	 * Binary files extraction from the project
	 *
	 * @param container
	 */
	private void binariesListExtraction(IContainer container) {
		try {
			for(IResource member : container.members()) {
				if(member instanceof IContainer) {
					// Recurses through every subfolder, so large output trees are walked in full.
					binariesListExtraction((IContainer)member);
				}
				else if (member instanceof IFile) {
					String name = member.getName();
					if(name.endsWith(Messages.MainTab_Elf_File_Extension) || name.endsWith(Messages.MainTab_Bin_File_Extension)) {
						binaryFiles.put(member.getProjectRelativePath().toString(), member);
					}
				}
			}
		} catch (CoreException ex) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch.oss", ex, ex.getMessage());
		}
	}

	/**
	 * Returns the grid's column count, or 3 when the layout is not a GridLayout.
	 */
	private int getNumColumns(Composite parent) {
		//Retrieve the layout
		Layout layout = parent.getLayout();
		//Variable to calculate and return the number of columns in the layout
		int numColumns = 3;
		//Check the granted layout
		if(layout instanceof GridLayout){
			GridLayout gl = (GridLayout)layout;
			numColumns = gl.numColumns;
		}
		return numColumns;
	}

}
