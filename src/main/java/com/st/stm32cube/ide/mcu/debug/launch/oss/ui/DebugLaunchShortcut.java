/*
 * Turns a selection into one executable binary and starts a debug session for it. searchAndLaunch
 * either takes a selected binary directly or calls search, which scans the C projects of the
 * selected elements for executables inside a cancellable progress dialog. If nothing is found, it
 * builds the first element's project and searches again. When several binaries match, chooseBinary
 * asks the user to pick one. launch then finds or creates launch configurations for that binary
 * and asks the user to pick when more than one matches.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.ui.MCUDebugLaunchShortcut;
import com.st.stm32cube.ide.mcu.debug.launch.ui.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.executables.Executable;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

@SuppressWarnings("restriction")
public class DebugLaunchShortcut extends MCUDebugLaunchShortcut  {


	/**
	 * Find or create a debug configuration and run it.
	 *
	 * @param bin
	 * @param mode
	 */
	private void launch(IBinary bin, String mode) {
		// A configuration is created only when none matches, and the list is queried again so the
		// new one is found. If creation fails, configs stays empty and nothing is launched.
		List<ILaunchConfiguration> configs = findLaunchConfigurations(bin, mode);
		if (configs.isEmpty()) {
			if (createConfiguration(bin, mode)) {
				configs = findLaunchConfigurations(bin, mode);
			}
		}

		ILaunchConfiguration selectedConfig = null;
		// An empty list leaves selectedConfig null, so no launch happens and no message is shown.
		if (configs.size() == 1) {
			selectedConfig = configs.get(0);
		}
		else if (configs.size() > 1) {
			selectedConfig = chooseConfiguration(configs, mode);
		}
		if (selectedConfig != null) {
			DebugUITools.launch(selectedConfig, mode);
		}
	}

	/**
	 * A dialog to let the user choose one of the matching launch configurations.
	 *
	 * @param configList
	 * @param mode
	 * @return the selected configuration, or null if none was chosen
	 */
	private ILaunchConfiguration chooseConfiguration(List<ILaunchConfiguration> configList, String mode) {
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setElements(configList.toArray());
		dialog.setTitle(Messages.DebugLaunchShortcut_DIALOG_HEADER_launchConfigurationSelection);
		dialog.setMessage(Messages.DebugLaunchShortcut_DIALOG_launchConfigurationSelection);
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		// The label provider is disposed as soon as the modal dialog closes, whether the user
		// chose OK or cancelled.
		labelProvider.dispose();
		if (result == Window.OK) {
			return (ILaunchConfiguration) dialog.getFirstResult();
		}
		return null;
	}

	/**
	 * Returns null for null or empty input, for a cancelled search, or after showing an error
	 * dialog for a failure. Otherwise it returns a list that may be empty. searchAndLaunch treats
	 * null as "stop" and an empty list as "build and retry".
	 */
	private List<IBinary> search(final Object[] elements, String mode) {
		if (elements == null || elements.length < 1)
			return null;

		final List<IBinary> results = new ArrayList<>();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor pm) throws InterruptedException {
				// look down from the selection
				int nElements = elements.length;
				// The task has one unit of work per element, and the whole budget is split off for
				// doLookingExecutable.
				SubMonitor subMonitor = SubMonitor.convert(pm, "Looking for executables", nElements);

				List<IBinary> binList = doLookingExecutable(elements, nElements, subMonitor.split(nElements));
				for (IBinary bin : binList) {
					results.add(bin);
				}	
			}
		};


		try {
			// Forked and cancellable, so the search runs off the UI thread while the dialog shows
			// a cancel button. results is read only after run returns.
			dialog.run(true, true, runnable);
		} 
		catch (InterruptedException e) {
			// Do nothing here
			return null;
		} 
		catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Error " , e.getTargetException().toString());
			return null;
		}
		return results;
	}

	/**
	 * Search for the binaries for the given elements and open a
	 * selection dialog if there are multiple possibilities.
	 *
	 * @param elements
	 * @param mode
	 */
	@Override
	protected void searchAndLaunch(final Object[] elements, String mode) {
		if (elements == null || elements.length < 1)
			return;
		IBinary bin = null;

		// A single selected binary is launched as it is, with no search and no build.
		if (elements.length == 1 && elements[0] instanceof IBinary) {
			bin = (IBinary)elements[0];
		}else {
			List<IBinary> results = search(elements, mode);
			if (results != null) {
				int count = results.size();
				if (count == 0) {
					// Only the first element's project is built, even when several elements are
					// selected. After the rebuild, bin is set only if exactly one executable is
					// found; two or more found on the retry open no chooser and leave bin null.
					if (elements[0] instanceof IAdaptable) {
						IResource r = ((IAdaptable) elements[0]).getAdapter(IResource.class);
						if (r != null) {
							IProject  project = r.getProject();
							if (project != null) {
								buildProject(project);
								results = search(elements, mode);
								if (results != null && results.size() == 1) {
									bin = results.get(0);
								}
							}					
						}
					}
				}
				else if (count > 1) {
					// Cancelling the chooser returns null, which ends in the warning below.
					bin = chooseBinary(results, "debug");
				}
				else {
					bin = results.get(0);
				}
			}
		}
		// A null bin covers a cancelled search, a cancelled chooser, an error and finding no
		// binary at all. It is logged as a warning rather than shown to the user.
		if (bin != null)
			launch(bin, mode);
		else
			Activator.getDefault().getLog().log(new Status(Status.WARNING,"com.st.stm32cube.ide.mcu.debug.launch","Won't launch debug session since we failed to locate the binary."));

	}

	@Override
	public IResource getLaunchableResource(ISelection selection) {
		// Only the first selected element counts. Any other type, or a non-structured selection,
		// gives null.
		if (selection instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection)selection).getFirstElement();
			if (o != null) {
				if (o instanceof IProject) {
					return (IProject)o;
				}
				else if (o instanceof IFile) {
					return ((IFile)o).getProject();
				}
				else if (o instanceof Executable) {
					return ((Executable)o).getProject();
				}
				else if (o instanceof IBinary) {
					return ((IBinary)o).getResource().getProject();
				}
			}
		}
		return null;
	}

	/**
	 * Collects the executable binaries of the projects of the given elements.
	 *
	 * @param elements
	 * @param nbElems
	 * @param sbm
	 * @return the executable binaries found
	 */
	protected List<IBinary> doLookingExecutable(final Object[] elements, int nbElems, SubMonitor sbm) throws InterruptedException {
		// Every element whose resource has a C project contributes all its executables; a binary
		// already found through another element of the same project is not added again.
		List<IBinary> results = new ArrayList<>();
		// The loop runs to nbElems rather than elements.length, and search passes elements.length.
		// Cancellation is checked after each element, and the InterruptedException travels back
		// through the progress dialog to search.
		for (int i = 0; i < nbElems; ++i) {
			if (elements[i] instanceof IAdaptable) {
				IResource res = ((IAdaptable) elements[i]).getAdapter(IResource.class);
				if (res != null) {
					// A resource whose project gives no C project contributes nothing. Several
					// elements from one project rescan the same project, which addBinaries
					// tolerates.
					ICProject cproject = CoreModel.getDefault().create(res.getProject());
					if (cproject != null) {
						addBinaries(cproject, results);
					}							
				}
			}
			if (sbm.isCanceled()) {
				throw new InterruptedException();
			}
		}
		return results;
	}

	private void addBinaries(ICProject cproject, List<IBinary> results) {
		try {
			for (IBinary bin : Arrays.asList(cproject.getBinaryContainer().getBinaries())) {
				// Only executables are kept, and contains skips one already collected. For
				// example, two selected source files of a project with one executable yield a
				// one-item list, which is launched without the chooser.
				if (bin.isExecutable() && !results.contains(bin)) {
					results.add(bin);
				}
			}
		} catch (CModelException e) {
			// If reading the binaries fails, the error is only printed and that project adds no
			// further binaries.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the active build configuration of the project.
	 *
	 * @param project
	 */
	protected void buildProject(IProject project) {
		// A one-element array, because Workspace.build takes an array of build configurations and
		// the anonymous runnable needs a final reference.
		final IBuildConfiguration[] configs = new IBuildConfiguration[1];
		try {
			configs[0] = project.getActiveBuildConfig();
		} catch (CoreException e1) {
			// With no active build configuration, nothing is built, and the caller's second search
			// runs on the unbuilt project.
			return;
		}

		ProgressMonitorDialog dialog = new ProgressMonitorDialog (getShell());
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor pm) throws InterruptedException {
				SubMonitor subMonitor = SubMonitor.convert(pm, "Building project...", 100);
				try {
					// An incremental build of this configuration only, with referenced projects
					// not built. Build errors are swallowed so that the caller still retries the
					// search.
					ResourcesPlugin.getWorkspace().build(configs, IncrementalProjectBuilder.INCREMENTAL_BUILD, false, subMonitor.split(100));
				} catch (CoreException e) { 			
				}
				// Cancellation ends the build step. Either way buildProject returns and the caller
				// searches again.
				if (pm.isCanceled()) throw new OperationCanceledException();
			}		
		};

		try {
			dialog.run(true, true, runnable);
		} 
		catch (InterruptedException e) {
			// Do nothing here
		} 
		catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Error " , e.getTargetException().toString());
		}
	}

	/**
	 * Show a selection dialog that allows the user to choose one of the specified binaries. Return the selected binary.
	 *
	 * @param binList
	 * @param mode
	 * @return the selected binary, or null if none was chosen
	 */
	@SuppressWarnings("restriction")
	protected IBinary chooseBinary(List<IBinary> binList, String mode) {
		// The upper pane shows only the file name, so binaries with the same name in different
		// folders share one entry.
		ILabelProvider programLabelProvider= new CElementLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IBinary) {
					IBinary bin = (IBinary)element;
					StringBuffer name = new StringBuffer();
					name.append(bin.getPath().lastSegment());
					return name.toString();
				}
				return super.getText(element);
			}
		};

		// The lower pane tells same-named binaries apart by CPU name followed by "le" or "be",
		// then the binary's full path.
		ILabelProvider qualifierLabelProvider= new CElementLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof IBinary) {
					IBinary bin = (IBinary)element;
					StringBuffer name = new StringBuffer();
					name.append(bin.getCPU() + (bin.isLittleEndian() ? "le" : "be"));
					name.append(" - ");
					name.append(bin.getPath().toString());
					return name.toString();
				}
				return super.getText(element);
			}
		};

		// In the two-pane dialog, picking a name in the upper list shows its qualifiers in the
		// lower list. The selected element is the IBinary itself.
		TwoPaneElementSelector dialog= new TwoPaneElementSelector(getShell(), programLabelProvider, qualifierLabelProvider);
		dialog.setElements(binList.toArray());
		dialog.setTitle(Messages.DebugLaunchShortcut_DIALOG_HEADER_embeddedCCppApplication);
		dialog.setMessage(Messages.DebugLaunchShortcut_DIALOG_chooseABinaryToDebug);
		dialog.setUpperListLabel(Messages.DebugLaunchShortcut_binaries + ":");
		dialog.setLowerListLabel(Messages.DebugLaunchShortcut_qualifier + ":");
		dialog.setMultipleSelection(false);

		// Cancelling, or closing the dialog without a choice, returns null.
		if (dialog.open() == Window.OK) {
			return (IBinary) dialog.getFirstResult();
		}

		return null;
	}

}
