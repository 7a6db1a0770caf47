/*
 * A stand-in for Eclipse's launch configuration dialog and for the workbench's "Debug As" menu,
 * which need the running workbench: the start of this plug-in here.
 */
package standin;

import com.st.stm32cube.ide.mcu.debug.launch.oss.ui.DebugLaunchShortcut;
import com.st.stm32cube.ide.mcu.debug.launch.oss.ui.GDBJtagLaunchConfigurationTabGroup;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTab2;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * <code>LaunchDialogHost &lt;debug|run&gt; &lt;workspace&gt; [&lt;project&gt; [&lt;program&gt;]]</code> opens the
 * dialog on a new configuration; <code>LaunchDialogHost shortcut &lt;debug|run&gt; &lt;workspace&gt;
 * &lt;project&gt;</code> runs "Debug As" on the project.
 */
@SuppressWarnings("restriction")
public class LaunchDialogHost implements ILaunchConfigurationDialog {
	private final String fMode;
	private final ILaunchConfigurationWorkingCopy fConfig = LaunchConfiguration.create("New_configuration"); //$NON-NLS-1$
	private final GDBJtagLaunchConfigurationTabGroup fGroup = new GDBJtagLaunchConfigurationTabGroup();
	private final Shell fShell;
	private final TabFolder fFolder;
	private final Label fMessage;
	private ILaunchConfigurationTab fActiveTab;

	/**
	 * Creates the dialog's tabs on a new configuration, with its defaults.
	 *
	 * @param mode the launch mode
	 * @param project the project name, or null
	 * @param program the program path, or null
	 * @param shell the dialog's shell
	 */
	public LaunchDialogHost(String mode, String project, String program, Shell shell) {
		fMode = mode;
		fShell = shell;
		LaunchConfigurationsDialog.setCurrentlyVisibleLaunchConfigurationDialog(this);
		fShell.setLayout(new GridLayout());
		fMessage = new Label(fShell, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fMessage);
		fFolder = new TabFolder(fShell, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fFolder);
		fGroup.createTabs(this, mode);
		for (ILaunchConfigurationTab tab : getTabs()) {
			tab.setLaunchConfigurationDialog(this);
			TabItem item = new TabItem(fFolder, SWT.NONE);
			item.setText(tab.getName());
			// Unlike Eclipse's dialog, which shows every tab of the group, the source lookup and
			// common tabs get only a placeholder label here, and their controls are never created
			// or initialized from the configuration.
			if (hasPage(tab)) {
				ScrolledComposite sc = new ScrolledComposite(fFolder, SWT.V_SCROLL | SWT.H_SCROLL);
				sc.setExpandHorizontal(true);
				sc.setExpandVertical(true);
				tab.createControl(sc);
				sc.setContent(tab.getControl());
				item.setControl(sc);
			} else {
				Label label = new Label(fFolder, SWT.NONE);
				label.setText("This page needs the workbench, which does not run here."); //$NON-NLS-1$
				item.setControl(label);
			}
		}
		if (project != null) {
			fConfig.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project);
		}
		if (program != null) {
			fConfig.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, program);
		}
		fGroup.setDefaults(fConfig);
		for (ILaunchConfigurationTab tab : getTabs()) {
			if (hasPage(tab)) {
				tab.initializeFrom(fConfig);
			}
		}
		fActiveTab = getTabs()[0];
		fFolder.addListener(SWT.Selection, e -> {
			fActiveTab = getTabs()[fFolder.getSelectionIndex()];
			updateMessage();
		});
		// Stands in for the tabs' update job, which does not run without the workbench.
		Display display = fShell.getDisplay();
		Listener update = e -> display.timerExec(200, () -> {
			if (!fShell.isDisposed()) {
				updateMessage();
			}
		});
		display.addFilter(SWT.Modify, update);
		display.addFilter(SWT.Selection, update);
		fShell.addListener(SWT.Dispose, e -> {
			display.removeFilter(SWT.Modify, update);
			display.removeFilter(SWT.Selection, update);
		});
		Button apply = new Button(fShell, SWT.PUSH);
		apply.setText("Apply"); //$NON-NLS-1$
		apply.addListener(SWT.Selection, e -> apply());
		updateMessage();
	}

	private static boolean hasPage(ILaunchConfigurationTab tab) {
		return !(tab instanceof SourceLookupTab) && !(tab instanceof CommonTab);
	}

	/**
	 * Applies the tab group to the configuration and prints its attributes, sorted.
	 *
	 * @return the configuration
	 */
	public ILaunchConfigurationWorkingCopy apply() {
		try {
			// Unlike Eclipse's Apply, this does not save the working copy. Tabs without a page
			// have no controls, so their performApply can throw; the catch lets the attributes set
			// before that point still print.
			fGroup.performApply(fConfig);
		} catch (RuntimeException e) {
			System.out.println("apply stopped at a tab without a page: " + e); //$NON-NLS-1$
		}
		try {
			for (Map.Entry<String, Object> entry : new TreeMap<>(fConfig.getAttributes()).entrySet()) {
				System.out.println(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$
			}
		} catch (CoreException e) {
			System.out.println("cannot read the attributes: " + e); //$NON-NLS-1$
		}
		System.out.println("container=" + LaunchConfiguration.getContainer(fConfig)); //$NON-NLS-1$
		return fConfig;
	}

	@Override
	public void updateButtons() {
		// The Apply button is always enabled.
	}

	@Override
	public void updateMessage() {
		if (fActiveTab == null || !hasPage(fActiveTab)) {
			fMessage.setText(""); //$NON-NLS-1$
			return;
		}
		String message;
		if (!fActiveTab.isValid(fConfig)) {
			message = fActiveTab.getErrorMessage();
		} else if (((ILaunchConfigurationTab2) fActiveTab).getWarningMessage() != null) {
			message = "Warning: " + ((ILaunchConfigurationTab2) fActiveTab).getWarningMessage(); //$NON-NLS-1$
		} else {
			message = fActiveTab.getMessage();
		}
		fMessage.setText(message == null ? "" : message); //$NON-NLS-1$
	}

	@Override
	public void setName(String name) {
		// The configuration keeps its name.
	}

	@Override
	public String generateName(String name) {
		// Returns the seed as is, unlike Eclipse's dialog, which derives a name that no existing
		// configuration uses.
		return name;
	}

	@Override
	public ILaunchConfigurationTab[] getTabs() {
		return fGroup.getTabs();
	}

	@Override
	public ILaunchConfigurationTab getActiveTab() {
		return fActiveTab;
	}

	@Override
	public String getMode() {
		return fMode;
	}

	@Override
	public void setActiveTab(ILaunchConfigurationTab tab) {
		setActiveTab(Arrays.asList(getTabs()).indexOf(tab));
	}

	@Override
	public void setActiveTab(int index) {
		fFolder.setSelection(index);
		fActiveTab = getTabs()[index];
		updateMessage();
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		// Shows progress in a separate dialog, where Eclipse's dialog shows it in its own progress
		// area.
		new ProgressMonitorDialog(fShell).run(fork, cancelable, runnable);
	}

	/**
	 * The start.
	 *
	 * @param args see the class comment
	 */
	public static void main(String[] args) {
		boolean shortcut = args.length == 4 && "shortcut".equals(args[0]); //$NON-NLS-1$
		if (args.length < 2 || (!shortcut && args.length > 4)) {
			System.err.println("usage: LaunchDialogHost <debug|run> <workspace> [<project> [<program>]]"); //$NON-NLS-1$
			System.err.println("       LaunchDialogHost shortcut <debug|run> <workspace> <project>"); //$NON-NLS-1$
			System.exit(2);
		}
		PlatformSetup.start();
		Display display = Display.getDefault();
		if (shortcut) {
			Workspace.setRoot(new File(args[2]));
			try {
				new DebugLaunchShortcut().launch(new StructuredSelection(Workspace.getProject(args[3])), args[1]);
				System.out.println("shortcut done"); //$NON-NLS-1$
			} catch (RuntimeException e) {
				System.out.println("shortcut stopped: " + e); //$NON-NLS-1$
			}
			display.dispose();
			return;
		}
		Workspace.setRoot(new File(args[1]));
		Shell shell = new Shell(display);
		shell.setText("Debug Configurations (stand-in host)"); //$NON-NLS-1$
		new LaunchDialogHost(args[0], args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null, shell);
		shell.setSize(900, 750);
		shell.open();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (RuntimeException e) {
				System.out.println("error in a handler: " + e); //$NON-NLS-1$
			}
		}
		display.dispose();
	}
}
