/*
 * Builds the Startup tab of a debug launch configuration dialog and moves its values to and from
 * launch configuration attributes. The values cover GDB init commands, the load list, a
 * start-address override, stop-at, exception options and run commands. createControl must run
 * first, because every other method uses the widgets it creates. initializeFrom copies attributes
 * into the widgets, performApply writes them back, doSetDefaults seeds new configurations and
 * isValid checks the hex addresses and the stop symbol. Other code can push values through the
 * IMxUStartupTab setters, and tri-state Boolean fields record whether each value came from a
 * setter, the user or the configuration, so initializeFrom does not overwrite it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.ui.GDBJtagImages;
import com.st.stm32cube.ide.mcu.debug.launch.ui.HexTextVerifyListener;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.LoadListWidget;

import java.io.File;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.gdbjtag.core.IGDBJtagConstants;
import org.eclipse.cdt.debug.gdbjtag.ui.Messages;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Mostly a copy of GDBJtagStartupTab with a custom implementation of the load image part
 */
public class MCUStartupTab extends AbstractLaunchConfigurationTab implements IMxUStartupTab {
	private static final String TAB_NAME = "Startup"; //$NON-NLS-1$
	private static final String TAB_ID = "org.eclipse.cdt.debug.gdbjtag.ui.startuptab"; //$NON-NLS-1$

	/**
	 * Defaults for the stop-at symbol, its checkbox and the resume checkbox. They are used when a
	 * configuration lacks these attributes and when a new configuration is seeded.
	 */
	public static final String DEFAULT_STOP_AT = "main"; //$NON-NLS-1$
	public static final boolean DEFAULT_SET_STOP_AT = true;
	public static final boolean DEFAULT_SET_RESUME = true;

	/**
	 * Content of the scrolled composite made in createControl; resizeScrolledComposite casts its
	 * parent back to ScrolledComposite, so it must stay a direct child of it.
	 */
	protected Composite fMainComp;
	/**
	 * Empty composite added at the end of fMainComp, disposed and rebuilt by
	 * updateWizardFromConfig on each initializeFrom.
	 */
	protected Composite fTabComp;

	protected Button fOverrideStartAddressModeDefault;
	protected Button fOverrideStartAddressModePc;
	protected Button fOverrideStartAddressModeVector;
	protected Button fSetExceptionOnDivBy0;
	protected Button fSetExceptionOnUnaligned;
	protected Button fSetHaltOnException;
	protected Button fSetStopAt;
	protected Button fSetResume;
	protected Text fInitCommands;
	/**
	 * Holds the images to load; performApply copies its items into a LoadListInfo and stores them
	 * as JSON.
	 */
	protected LoadListWidget fLoadListWidget;
	protected Text fPcRegister;
	protected Text fVectorTable;
	protected Text fStopAt;
	protected Group fRunGroup;
	protected Text fRunCommands;
	/**
	 * Tri-state source markers shared by the listeners, initializeFrom and the IMxUStartupTab
	 * setters. false means the value may be reloaded from the configuration. true means a setter
	 * supplied it, so initializeFrom leaves it alone. null means the user edited the control, so
	 * from then on neither initializeFrom nor the setter replaces it.
	 */
	private Boolean fForeignInitCommands=false;
	private Boolean fForeignStopAt=false;
	private Boolean fForeignExceptionOnDivBy0=false;
	private Boolean fForeignHaltOnException=false;
	private Boolean fForeignExceptionOnUnaligned=false;

	/*
	 * @see ILaunchConfigurationTab#getName()
	 */
	@Override
	public String getName() {
		return TAB_NAME;
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getStartupTabImage();
	}

	/*
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// Both expand flags let the page stretch to fill the dialog; scroll bars appear only when
		// the area is smaller than the minimum size set in resizeScrolledComposite.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		fMainComp = new Composite(sc, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(fMainComp);
		GridDataFactory.fillDefaults().applyTo(fMainComp);
		// Groups stack top to bottom in call order; the start-address controls are built inside
		// createRunOptionGroup rather than here.
		createInitGroup(fMainComp);
		createLoadGroup(fMainComp);
		createRunOptionGroup(fMainComp);
		createRunGroup(fMainComp);
		sc.setContent(fMainComp);
		setControl(sc);
	}


	/**
	 * Multi-line text for GDB init commands; the height hint of 60 gives room for a few visible
	 * lines before it scrolls.
	 */
	protected void createInitGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		group.setText(Messages.getString("GDBJtagStartupTab.initGroup_Text")); //$NON-NLS-1$

		fInitCommands = new Text(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 60;
		fInitCommands.setLayoutData(gd);
		fInitCommands.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				scheduleUpdateJob();
				// Null stops both initializeFrom and setInitCommands from replacing the text. A
				// programmatic setText also reaches this listener, which is why those callers
				// reassign the marker right after calling it.
				fForeignInitCommands=null;
			}
		});
	}

	protected void createLoadGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(Messages.getString("GDBJtagStartupTab.loadGroup_Text")); //$NON-NLS-1$
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);

		createLoadImageControl(group);
	}

	protected void createLoadImageControl(Composite parent) {
		// Passing updateLaunchConfigurationDialog as the callback lets edits to the load list
		// refresh the dialog's validity and buttons at once.
		fLoadListWidget = new LoadListWidget(parent, false, this::updateLaunchConfigurationDialog);
	}

	protected void createOverrideStartAddressGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		// Two columns: the Default radio spans both, while the Pc and Vector radios each sit
		// beside their own address field.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(group);
		GridDataFactory.swtDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(group);
		group.setText(UIMessages.MCUStartupCpuTab_StartAddress);

		fOverrideStartAddressModeDefault = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().span(2, 1).applyTo(fOverrideStartAddressModeDefault);
		fOverrideStartAddressModeDefault.setText(UIMessages.MCUStartupCpuTab_StartAddressMode_Default);
		fOverrideStartAddressModeDefault.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				overrideStartAddressChanged();
				scheduleUpdateJob();
			}
		});

		fOverrideStartAddressModePc = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(fOverrideStartAddressModePc);
		fOverrideStartAddressModePc.setText(UIMessages.MCUStartupCpuTab_StartAddressMode_Pc);
		fOverrideStartAddressModePc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				overrideStartAddressChanged();
				scheduleUpdateJob();
			}
		});

		fPcRegister = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(fPcRegister);
		// The verify listener filters what is typed, but isValid still checks the whole value
		// before a launch is allowed.
		fPcRegister.addVerifyListener(new HexTextVerifyListener());
		fPcRegister.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				scheduleUpdateJob();
			}
		});

		fOverrideStartAddressModeVector = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(fOverrideStartAddressModeVector);
		fOverrideStartAddressModeVector.setText(UIMessages.MCUStartupCpuTab_StartAddressMode_Vector);
		fOverrideStartAddressModeVector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				overrideStartAddressChanged();
				scheduleUpdateJob();
			}
		});

		fVectorTable = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(fVectorTable);
		fVectorTable.addVerifyListener(new HexTextVerifyListener());
		fVectorTable.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				scheduleUpdateJob();
			}
		});

		// Runs before any radio is selected, so both address fields start disabled. The
		// programmatic selection of Default fires no SWT selection event, so nothing enables them
		// again.
		overrideStartAddressChanged();
		fOverrideStartAddressModeDefault.setSelection(true);
	}

	protected void createRunOptionGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		layout.numColumns = 2;

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		group.setLayoutData(gd);

		group.setText(Messages.getString("GDBJtagStartupTab.runOptionGroup_Text")); //$NON-NLS-1$

		// Placed first in the run-options group and spanning its two columns, above the
		// checkboxes.
		createOverrideStartAddressGroup(group);

		// The stop-at checkbox and its symbol field share one row of the two-column grid; the
		// checkboxes after them span both columns.
		fSetStopAt = new Button(group, SWT.CHECK);
		fSetStopAt.setText(Messages.getString("GDBJtagStartupTab.setStopAt_Text")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 1;
		fSetStopAt.setLayoutData(gd);
		fSetStopAt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				stopAtChanged();
				updateLaunchConfigurationDialog();
				// Only real clicks reach this listener, because SWT setSelection fires no
				// selection event. So null here reliably marks a user choice that neither
				// initializeFrom nor setStopAt will overwrite.
				fForeignStopAt=null;
			}
		});

		fStopAt = new Text(group, SWT.BORDER);
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.widthHint = 100;
		fStopAt.setLayoutData(gd);
		fStopAt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Typing goes through scheduleUpdateJob, which defers the dialog refresh, while
				// checkbox clicks call updateLaunchConfigurationDialog at once.
				scheduleUpdateJob();
			}
		});

		fSetExceptionOnDivBy0 = new Button(group, SWT.CHECK);
		fSetExceptionOnDivBy0.setText(UIMessages.MCUStartupCpuTab_ExceptionOnDivBy0);
		gd = new GridData();
		gd.horizontalSpan = 2;
		fSetExceptionOnDivBy0.setLayoutData(gd);
		fSetExceptionOnDivBy0.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exceptionOnDivBy0();
				updateLaunchConfigurationDialog();
				// Marks the divide-by-zero choice as user-owned, following the same rule as
				// stop-at.
				fForeignExceptionOnDivBy0=null;
			}
		});

		fSetExceptionOnUnaligned = new Button(group, SWT.CHECK);
		fSetExceptionOnUnaligned.setText(UIMessages.MCUStartupCpuTab_ExceptionOnUnaligned);
		gd = new GridData();
		gd.horizontalSpan = 2;
		fSetExceptionOnUnaligned.setLayoutData(gd);
		fSetExceptionOnUnaligned.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exceptionOnUnaligned();
				updateLaunchConfigurationDialog();
				// Marks the unaligned-access choice as user-owned, following the same rule as
				// stop-at.
				fForeignExceptionOnUnaligned=null;
			}
		});

		fSetHaltOnException = new Button(group, SWT.CHECK);
		fSetHaltOnException.setText(UIMessages.MCUStartupCpuTab_HaltOnException);
		gd = new GridData();
		gd.horizontalSpan = 2;
		fSetHaltOnException.setLayoutData(gd);
		fSetHaltOnException.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				haltOnExceptionChanged();
				updateLaunchConfigurationDialog();
				// Marks the halt-on-exception choice as user-owned, following the same rule as
				// stop-at.
				fForeignHaltOnException=null;
			}
		});

		// Resume has no source marker, so initializeFrom always reloads it from the configuration.
		fSetResume = new Button(group, SWT.CHECK);
		fSetResume.setText(Messages.getString("GDBJtagStartupTab.setResume_Text")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		fSetResume.setLayoutData(gd);
		fSetResume.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resumeChanged();
				updateLaunchConfigurationDialog();
			}
		});
	}

	/**
	 * Enables each address field only while its own radio is selected; with Default selected both
	 * fields are disabled.
	 */
	protected void overrideStartAddressChanged() {
		fPcRegister.setEnabled(fOverrideStartAddressModePc.getSelection());
		fVectorTable.setEnabled(fOverrideStartAddressModeVector.getSelection());
	}

	protected void stopAtChanged() {
		// Called after each change to the checkbox, and also from initializeFrom and setStopAt, to
		// keep the symbol field's enabled state matching the checkbox.
		fStopAt.setEnabled(fSetStopAt.getSelection());
	}

	protected void resumeChanged() {
		fSetResume.getSelection();
	}

	protected void haltOnExceptionChanged() {
		fSetHaltOnException.getSelection();
	}

	protected void exceptionOnDivBy0() {
		fSetExceptionOnDivBy0.getSelection();
	}

	protected void exceptionOnUnaligned() {
		fSetExceptionOnUnaligned.getSelection();
	}

	protected void createRunGroup(Composite parent) {
		fRunGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		fRunGroup.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		fRunGroup.setLayoutData(gd);
		fRunGroup.setText(Messages.getString("GDBJtagStartupTab.runGroup_Text")); //$NON-NLS-1$

		// Run commands use the same multi-line layout as the init commands; in run mode
		// initializeFrom disables them together with their group.
		fRunCommands = new Text(fRunGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 60;
		fRunCommands.setLayoutData(gd);
		fRunCommands.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				scheduleUpdateJob();
			}
		});
	}

	/*
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Rebuilds the spare composite and recomputes the scroll minimum before any field is
		// filled.
		updateWizardFromConfig(configuration);
		try {
			String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			// Null when the configuration names no program; the unsubstituted path is what the
			// load list widget receives.
			String programPath = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, (String) null);
			String programName = programPath;
			if (programName != null) {
				programName = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(programName);
				int lastSlash = programName.indexOf('\\');
				if (lastSlash >= 0) {
					programName = programName.substring(lastSlash + 1);
				}
				lastSlash = programName.indexOf('/');
				if (lastSlash >= 0) {
					programName = programName.substring(lastSlash + 1);
				}
			}

			// Reloads only while the marker is false, that is, when neither a setter nor the user
			// has supplied the text.
			if (fForeignInitCommands != null && !fForeignInitCommands) {
				fInitCommands.setText(configuration.getAttribute(IGDBJtagConstants.ATTR_INIT, "")); //$NON-NLS-1$
				// setText fires the modify listener, but this reload is not a user edit.
				fForeignInitCommands = false;
			}

			fLoadListWidget.initializeFrom(configuration, programPath, projectName);

			// An explicit mode attribute wins; configurations without it fall back to the older
			// set-PC flag in the else branch.
			if (configuration.getAttributes().containsKey("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode")) { //$NON-NLS-1$
				String mode = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", //$NON-NLS-1$
														 "default"); //$NON-NLS-1$

				// The comparisons are case-sensitive, so a mode such as "PC" matches no radio; it
				// is then logged and Default is forced.
				fOverrideStartAddressModeDefault.setSelection("default".equals(mode)); //$NON-NLS-1$
				fOverrideStartAddressModePc.setSelection("pc".equals(mode)); //$NON-NLS-1$
				fOverrideStartAddressModeVector.setSelection("vector_table".equals(mode)); //$NON-NLS-1$

				if (!fOverrideStartAddressModeDefault.getSelection()
					&& !fOverrideStartAddressModePc.getSelection()
					&& !fOverrideStartAddressModeVector.getSelection()) {
					MCULoggerPlugin.logWarningMessage("com.st.stm32cube.ide.mcu.debug.launch", "Invalid override start address mode detected: " + mode); //$NON-NLS-1$ //$NON-NLS-2$
					fOverrideStartAddressModeDefault.setSelection(true);
				}
			} else {
				// Not set yet or old stuff
				final boolean setPc = configuration.getAttribute(IGDBJtagConstants.ATTR_SET_PC_REGISTER, false);

				// Legacy mapping: a set-PC flag of true selects Pc and false selects Default;
				// Vector is never chosen for such configurations.
				fOverrideStartAddressModeDefault.setSelection(!setPc);
				fOverrideStartAddressModePc.setSelection(setPc);
				fOverrideStartAddressModeVector.setSelection(false);
			}
			// Stored addresses carry no prefix, and one is added for display: "8000000" shows as
			// "0x8000000", and an empty value stays empty.
			fPcRegister.setText(addHexPrefixIfNotEmpty(configuration.getAttribute(IGDBJtagConstants.ATTR_PC_REGISTER, ""))); //$NON-NLS-1$
			fVectorTable.setText(addHexPrefixIfNotEmpty(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.vector_table", ""))); //$NON-NLS-1$ //$NON-NLS-2$

			// Each exception checkbox reloads only while its marker is false. The fallbacks match
			// doSetDefaults: divide-by-zero on, unaligned off, halt on.
			if (fForeignExceptionOnDivBy0 != null && !fForeignExceptionOnDivBy0) {
				fSetExceptionOnDivBy0.setSelection(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.divby0", true)); //$NON-NLS-1$
			}

			if (fForeignExceptionOnUnaligned != null && !fForeignExceptionOnUnaligned) {
				fSetExceptionOnUnaligned.setSelection(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.unaligned", false)); //$NON-NLS-1$
			}

			if (fForeignHaltOnException != null && !fForeignHaltOnException) {
				fSetHaltOnException.setSelection(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.haltonexception", true)); //$NON-NLS-1$
			}

			if (fForeignStopAt != null && !fForeignStopAt) {
				fSetStopAt.setSelection(configuration.getAttribute(IGDBJtagConstants.ATTR_SET_STOP_AT, DEFAULT_SET_STOP_AT));
			}
			// The symbol, resume and run commands have no markers, so they always follow the
			// configuration.
			fStopAt.setText(configuration.getAttribute(IGDBJtagConstants.ATTR_STOP_AT, DEFAULT_STOP_AT));
			fSetResume.setSelection(configuration.getAttribute(IGDBJtagConstants.ATTR_SET_RESUME, DEFAULT_SET_RESUME));
			fRunCommands.setText(configuration.getAttribute(IGDBJtagConstants.ATTR_RUN_CMDS, "")); //$NON-NLS-1$

			// Re-derives the enabled state of the address and symbol fields from the selections
			// just loaded.
			overrideStartAddressChanged();
			stopAtChanged();
			resumeChanged();

			// In run mode the debug-only options are disabled. This must come after stopAtChanged,
			// which would otherwise enable the symbol field again.
			if (getLaunchConfigurationDialog().getMode().equals("run")) { //$NON-NLS-1$
				fSetExceptionOnDivBy0.setEnabled(false);
				fSetExceptionOnUnaligned.setEnabled(false);
				fSetHaltOnException.setEnabled(false);
				fSetStopAt.setEnabled(false);
				fStopAt.setEnabled(false);
				fSetResume.setEnabled(false);
				fRunGroup.setEnabled(false);
				fRunCommands.setEnabled(false);
			}
		} catch (CoreException e) {
			// A failed attribute read is logged, and controls not yet filled keep their previous
			// contents.
			Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Each call disposes the previous spare composite and adds a fresh empty one, so repeated
	 * initializeFrom calls do not pile up composites.
	 */
	protected void updateWizardFromConfig(ILaunchConfiguration config) {

		if (fTabComp != null) {
			fTabComp.dispose();
		}
		fTabComp = new Composite(fMainComp, SWT.NONE);
		final GridLayout tabLayout = new GridLayout();
		fTabComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		fTabComp.setLayout(tabLayout);

		// The scroll minimum follows the whole page, the freshly built composite included, so this
		// must come after its layout is set.
		resizeScrolledComposite();
	}

	/*
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Reset and halt are always written false, whatever the configuration held before.
		configuration.setAttribute(IGDBJtagConstants.ATTR_DO_RESET, false);
		configuration.setAttribute(IGDBJtagConstants.ATTR_DO_HALT, false);
		configuration.setAttribute(IGDBJtagConstants.ATTR_INIT, fInitCommands.getText());

		// load list
		LoadListInfo loadListInfo = new LoadListInfo();
		loadListInfo.getInternalItems().addAll(fLoadListWidget.getInternalLoadListItems());
		// update already existing item corresponding to the file in Main Tab with its value
		for (LoadListInfo.LoadListItem item : loadListInfo.getInternalItems()) {
			// Only one main-tab item is updated: break ends the loop after the first successful
			// update, while a read failure is logged and the search moves on to later items.
			if (item.isFromMainTab()) {
				try {
					final String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$

					final String programPath = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, (String) null);
					item.setPath(programPath);
					item.setProjectName(projectName);
				} catch (CoreException e) {
					Activator.log(new Status(IStatus.ERROR, "com.st.stm32cube.ide.mcu.debug.launch", IStatus.ERROR, e.getMessage(), e)); //$NON-NLS-1$
					continue;
				}
				break;
			}
		}
		// The whole load list is stored as a single JSON string attribute.
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.loadList", loadListInfo.asJSON()); //$NON-NLS-1$

		// Written false first so that only Pc mode ends with the legacy flag true. Vector and
		// Default both leave it false, which initializeFrom's fallback reads as Default.
		configuration.setAttribute(IGDBJtagConstants.ATTR_SET_PC_REGISTER, false); // false by default
		if (fOverrideStartAddressModePc.getSelection()) {
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", "pc"); //$NON-NLS-1$ //$NON-NLS-2$
			configuration.setAttribute(IGDBJtagConstants.ATTR_SET_PC_REGISTER, true);
		} else if (fOverrideStartAddressModeVector.getSelection()) {
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", "vector_table"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", "default"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Prefixes are stripped before storing, so "0x8000000" is saved as "8000000";
		// initializeFrom adds the prefix again for display.
		configuration.setAttribute(IGDBJtagConstants.ATTR_PC_REGISTER, removeHexPrefix(fPcRegister.getText()));
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.vector_table", removeHexPrefix(fVectorTable.getText())); //$NON-NLS-1$
		configuration.setAttribute(IGDBJtagConstants.ATTR_SET_STOP_AT, fSetStopAt.getSelection());
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.divby0", fSetExceptionOnDivBy0.getSelection()); //$NON-NLS-1$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.unaligned", fSetExceptionOnUnaligned.getSelection()); //$NON-NLS-1$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.haltonexception", fSetHaltOnException.getSelection()); //$NON-NLS-1$
		configuration.setAttribute(IGDBJtagConstants.ATTR_STOP_AT, fStopAt.getText());
		// The same stop-at choice and symbol are also written to the CDT stop-at-main attributes.
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, fSetStopAt.getSelection());
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL, fStopAt.getText());
		configuration.setAttribute(IGDBJtagConstants.ATTR_SET_RESUME, fSetResume.getSelection());
		configuration.setAttribute(IGDBJtagConstants.ATTR_RUN_CMDS, fRunCommands.getText());
	}

	/*
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		doSetDefaults( configuration);
	}

	/**
	 * Init commands, the stop-at flag and the stop symbol keep any existing value, because each is
	 * read and written back. The start-address, exception, resume and run-command attributes are
	 * reset. A failed read skips its write, leaving that attribute as it was.
	 */
	public void doSetDefaults(ILaunchConfigurationWorkingCopy configuration) {
		try {
			configuration.setAttribute(IGDBJtagConstants.ATTR_INIT, configuration.getAttribute(IGDBJtagConstants.ATTR_INIT, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			// ignore this exception.
		}

		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.override_start_address_mode", "default"); //$NON-NLS-1$ //$NON-NLS-2$
		// False, which matches the "default" mode written above.
		configuration.setAttribute(IGDBJtagConstants.ATTR_SET_PC_REGISTER, false);
		configuration.setAttribute(IGDBJtagConstants.ATTR_PC_REGISTER, ""); //$NON-NLS-1$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.vector_table", ""); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.divby0", true); //$NON-NLS-1$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.exception.unaligned", false); //$NON-NLS-1$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startuptab.haltonexception", true); //$NON-NLS-1$
		configuration.setAttribute(IGDBJtagConstants.ATTR_SET_RESUME, DEFAULT_SET_RESUME);

		try {
			configuration.setAttribute(IGDBJtagConstants.ATTR_SET_STOP_AT,
									   configuration.getAttribute(IGDBJtagConstants.ATTR_SET_STOP_AT, DEFAULT_SET_STOP_AT));
			configuration.setAttribute(IGDBJtagConstants.ATTR_STOP_AT, configuration.getAttribute(IGDBJtagConstants.ATTR_STOP_AT, DEFAULT_STOP_AT));
		}catch(CoreException e) {
			// ignore this exception.
		}

		configuration.setAttribute(IGDBJtagConstants.ATTR_RUN_CMDS, ""); //$NON-NLS-1$
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Messages are cleared only after the base check passes. The first failing rule below sets
		// the error and returns, checked in the order PC address, vector table, stop symbol.
		if (!super.isValid(launchConfig))
			return false;

		setErrorMessage(null);
		setWarningMessage(null);
		setMessage(null);

		// An address is checked only for the selected mode, so a bad value in a disabled field
		// does not block the launch.
		if (fOverrideStartAddressModePc.getSelection() && !isValidHex(fPcRegister.getText())) {
			setErrorMessage(Messages.getString("GDBJtagStartupTab.pcRegister_not_specified")); //$NON-NLS-1$
			return false;
		}

		if (fOverrideStartAddressModeVector.getSelection() && !isValidHex(fVectorTable.getText())) {
			setErrorMessage(UIMessages.MCUStartupCpuTab_StartAddress_VectorNotSpecified);
			return false;
		}

		// A symbol made only of spaces counts as empty.
		if (fSetStopAt.getSelection() && fStopAt.getText().trim().length() == 0) {
			setErrorMessage(Messages.getString("GDBJtagStartupTab.stopAt_not_specified")); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Null fails. Otherwise prefixes are stripped and any non-empty unsigned 32-bit hex value
	 * passes: "0x1FFF" and "FFFFFFFF" pass, "100000000" overflows and fails, and "0x" strips to
	 * empty and fails.
	 */
	private boolean isValidHex(String address) {
		if (address != null) {
			address = removeHexPrefix(address);
			try {
				if (address.isEmpty()) {
					return false;
				}
				Integer.parseUnsignedInt(address, 16);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Null and blank values are returned unchanged, so empty fields never show a bare "0x".
	 */
	private String addHexPrefixIfNotEmpty(String value) {
		if (value == null || value.trim().isEmpty()) {
			return value;
		}

		return "0x" + value; //$NON-NLS-1$
	}

	/**
	 * Removes every "0x" and then every remaining "x" anywhere in the string, so "0x8000" gives
	 * "8000"; an uppercase "X" is kept. The value must not be null.
	 */
	private String removeHexPrefix(String value) {
		return value.replace("0x", "").replace("x", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getId() {
		return TAB_ID;
	}

	@Override
	public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab() {
		return this;
	}

	/**
	 * Requires createControl to have run, since it casts fMainComp's parent to the
	 * ScrolledComposite made there. The minimum is the page's preferred size, below which scroll
	 * bars appear.
	 */
	@Override
	public void resizeScrolledComposite() {
		((ScrolledComposite) fMainComp.getParent()).setMinSize(fMainComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Starts the file dialog in the folder part of the current text when that text contains a
	 * separator; cancelling returns null and leaves the text unchanged.
	 */
	protected void browseButtonSelected(String title, Text text) {
		FileDialog dialog = new FileDialog(getShell(), SWT.NULL);
		dialog.setText(title);
		String path = text.getText().trim();
		int lastSep = path.lastIndexOf(File.separator);
		if (lastSep != -1) {
			dialog.setFilterPath(path.substring(0, lastSep));
		}
		path = dialog.open();
		if (path != null) {
			text.setText(path);
		}
	}

	/**
	 * Stores the picked workspace resource as a workspace_loc variable expression, so the path is
	 * resolved when the launch runs rather than fixed now.
	 */
	protected void browseWsButtonSelected(String title, Text text) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage(Messages.getString("GDBJtagStartupTab.FileBrowseWs_Message")); //$NON-NLS-1$
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		if (dialog.open() == IDialogConstants.OK_ID) {
			IResource resource = (IResource) dialog.getFirstResult();
			String argn = resource.getFullPath().toOSString();
			String varPath = VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression("workspace_loc", argn); //$NON-NLS-1$
			text.setText(varPath);
		}
	}

	/**
	 * The overrides from here to the setters only delegate to the base class; most of them widen a
	 * protected base method to public.
	 */
	@Override
	public void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}

	@Override
	public void scheduleUpdateJob() {
		super.scheduleUpdateJob();
	}

	@Override
	public Button createPushButton(Composite parent, String label, Image image) {
		return super.createPushButton(parent, label, image);
	}

	@Override
	public Shell getShell() {
		return super.getShell();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		super.setErrorMessage(errorMessage);

	}

	@Override
	public void setWarningMessage(String warningMessage) {
		super.setWarningMessage(warningMessage);
	}

	/**
	 * Applies the outside text unless the user has edited it (marker null). setText fires the
	 * modify listener, which nulls the marker, so the marker is set to true only afterwards to
	 * shield the value from initializeFrom.
	 */
	@Override
	public void setInitCommands(String commands) {
		if(fForeignInitCommands != null){
			fInitCommands.setText(commands);
			fForeignInitCommands=true;
		}
	}

	/**
	 * Same rule for the stop-at checkbox; stopAtChanged then brings the symbol field's enabled
	 * state in line with the new selection.
	 */
	@Override
	public void setStopAt(Boolean stopAt) {
		if(fForeignStopAt != null){
			fSetStopAt.setSelection(stopAt);
			fForeignStopAt=true;
			stopAtChanged();
		}
	}

	/**
	 * Changes only whether the checkbox can be clicked; its selection and marker stay as they are.
	 */
	@Override
	public void setStopAtEnabled(boolean enabled) {
		fSetStopAt.setEnabled(enabled);

	}

	/**
	 * Applies the outside value unless the user has chosen one, and marks it as setter-supplied so
	 * initializeFrom keeps it.
	 */
	@Override
	public void setExceptionOnDivBy0(Boolean ExceptionOnDivBy0) {
		if(fForeignExceptionOnDivBy0 != null){
			fSetExceptionOnDivBy0.setSelection(ExceptionOnDivBy0);
			fForeignExceptionOnDivBy0=true;
			stopAtChanged();
		}

	}

	@Override
	public void setExceptionOnDivBy0Enabled(boolean enabled) {
		fSetExceptionOnDivBy0.setEnabled(enabled);
	}

	/**
	 * Applies the outside value unless the user has chosen one, and marks it as setter-supplied so
	 * initializeFrom keeps it.
	 */
	@Override
	public void setHaltOnException(Boolean HaltOnException) {
		if(fForeignHaltOnException != null){
			fSetHaltOnException.setSelection(HaltOnException);
			fForeignHaltOnException=true;
			stopAtChanged();
		}
	}

	@Override
	public void setHaltOnExceptionEnabled(boolean enabled) {
		fSetHaltOnException.setEnabled(enabled);
	}

	/**
	 * Applies the outside value unless the user has chosen one, and marks it as setter-supplied so
	 * initializeFrom keeps it.
	 */
	@Override
	public void setExceptionOnUnaligned(Boolean ExceptionOnUnaligned) {
		if(fForeignExceptionOnUnaligned != null){
			fSetExceptionOnUnaligned.setSelection(ExceptionOnUnaligned);
			fForeignExceptionOnUnaligned=true;
			stopAtChanged();
		}
	}

	@Override
	public void setExceptionOnUnalignedEnabled(boolean enabled) {
		fSetExceptionOnUnaligned.setEnabled(enabled);
	}
}
