/*
 * Builds and runs the Debugger tab of an Eclipse launch configuration dialog. The tab holds the
 * GDB connection settings (auto-start a local server or connect to a remote one, with host and
 * port), a probe combo listing each GDB server contribution, one settings panel per server
 * contribution, and registry-contributed elements inserted at four positions. initializeFrom loads
 * a configuration into the widgets with listeners detached, selects the saved probe or the first
 * one that supports the target, and hands panel loading to the selected server. performApply
 * writes the widgets back, and setDefaults picks a default probe without touching any widget. The
 * current server is always resolved from the combo text, and createControl must run before any
 * method that touches widgets or listener fields.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.DebugLaunchRegistry;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.ui.GDBJtagImages;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;
import com.st.stm32cube.ide.mcu.debug.launch.ui.Messages;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Display debugger tab.
 */
@SuppressWarnings("restriction")
public class DebuggerTab extends AbstractLaunchConfigurationTab implements IDebuggerTab {

	/**
	 * Fallback for absent attributes; savedJtagDevice holds this value until initializeFrom or
	 * performApply replaces it.
	 */
	private static final String EMPTY_STRING = "";//$NON-NLS-1$
	private static final String TAB_NAME = Messages.DebuggerTab_debuggerTabName;
	/**
	 * Port stored when a port string does not parse as an integer; for example, an emptied port
	 * field makes performApply store 12345.
	 */
	private static final Integer DEFAULT_PORT_NUMBER = Integer.valueOf(12345);

	/**
	 * This scrolled composite contains all the tab elements of the page
	 */
	private ScrolledComposite fScrolledComposite;
	
	/**
	 * This composite contains all the tab elements of the page
	 */
	private Composite fDebuggerTabComposite;
	
	/**
	 * Editable only in remote mode; in auto-start mode it is disabled and forced to "localhost",
	 * and performApply copies it to ip_address_local only while it is enabled.
	 */
	private Text ipAddress;

	/**
	 * Typed input is limited to digits by portNumberListener; text set while listeners are
	 * detached does not pass through that filter.
	 */
	private Text portNumber;

	/**
	 * Device id, not display name, of the probe last read by initializeFrom or written by
	 * performApply. debugHardwareChanged compares against it to decide whether to reset server
	 * defaults, and updateProbeList gives it priority when choosing the selection.
	 */
	private String savedJtagDevice = EMPTY_STRING; // captured in performApply

	/**
	 * Its text is the only record of the current probe: getCurrentServer looks the display name up
	 * again on every call.
	 */
	private Combo dbgHwCombo;

	private Button autoStartServerBtn;

	private Button remoteConnectBtn;

	/**
	 * Configuration last passed to initializeFrom; null until then. debugHardwareChanged edits and
	 * saves a working copy of it, and startServerChanged reads the remembered remote host from it.
	 */
	private ILaunchConfiguration activeLaunchConfig;


	/**
	 * One child composite per server contribution lives here; showDebugHardwareGUI hides all but
	 * the current one.
	 */
	private Group settings_group;

	/**
	 * Kept in fields so disconnectListeners and connectListeners remove and re-add the same
	 * instances; null until createListeners runs in createControl.
	 */
	private SelectionAdapter dbgHwComboListener = null;
	private SelectionAdapter autoStartServerBtnListener = null;
	private SelectionAdapter remoteConnectBtnListener = null;
	private ModifyListener ipAddressListener = null;
	private VerifyListener portNumberListener = null;
	private ModifyListener portNumberModifyListener = null;

	/**
	 * While false, updateLaunchConfigurationDialog does nothing, so callers can batch changes and
	 * refresh once.
	 */
	private boolean fPerformPageUpdate = true;

	/**
	 * Keys are every custom element known to the registry at construction; values start as null
	 * and are filled by createCustomControl. initializeFrom calls methods on each value, so it
	 * relies on createControl having replaced every null.
	 */
	private Map<IGenericDebugConfigElement, Control> contributedControls = new HashMap<>();

	/**
	 * Seeds the map with null placeholders, so dispose, isValid, performApply and setDefaults
	 * iterate over all registry elements even if createControl never ran.
	 */
	public DebuggerTab() {
		// Register the controls, place holder for the controls
		DebugLaunchRegistry dbgRegistry = DebugLaunchRegistry.getInstance();
		for (IGenericDebugConfigElement elem: dbgRegistry.getCustomDebugConfigElements()) {
			contributedControls.put(elem, null);
		}
	}

	@Override
	public String getName() {
		return TAB_NAME;
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getDebuggerTabImage();
	}

	/**
	 * Casts parent to ScrolledComposite, so the dialog must supply one. Sections are built top to
	 * bottom: registry elements for position 0, connection group, position 1, probe combo,
	 * position 2, server settings group, position 3. Listeners are only created here; they are
	 * first attached by connectListeners in initializeFrom's finally block, so widget events
	 * before the first initializeFrom trigger nothing.
	 */
	@Override
	public void createControl(Composite parent) {
		// Main container
		fScrolledComposite = (ScrolledComposite) parent;

		// Main tab contains the different parts to be displayed sequentially
		fDebuggerTabComposite = new Composite(fScrolledComposite, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(fDebuggerTabComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fDebuggerTabComposite);


		DebugLaunchRegistry dbgRegistry = DebugLaunchRegistry.getInstance();

		//Display the contributions interfaces added before the connection settings
		createCustomControl(fDebuggerTabComposite, dbgRegistry.getCustomDebugConfigElements(0));

		//Display connection settings interface
		createConnSettControl(fDebuggerTabComposite);

		//Display the contributions interfaces added between connection settings and debug probe selection
		createCustomControl(fDebuggerTabComposite, dbgRegistry.getCustomDebugConfigElements(1));

		//Display debug probe selection interface
		createDbgHwControl(fDebuggerTabComposite);

		//Display the contributions interfaces added between debug probe selection and GDB server settings
		createCustomControl(fDebuggerTabComposite, dbgRegistry.getCustomDebugConfigElements(2));

		//Display GDB server settings interface
		createDetailSettControl(fDebuggerTabComposite);

		//Display the contributions interfaces added at the end of the Debugger tab
		createCustomControl(fDebuggerTabComposite, dbgRegistry.getCustomDebugConfigElements(3));

		createListeners();

		setControl(fDebuggerTabComposite);
	}

	/**
	 * Disposes every registry element, then every server-type contribution device, before the
	 * superclass cleanup.
	 */
	@Override
	public void dispose() {
		for (IGenericDebugConfigElement elem: contributedControls.keySet()) {
			elem.dispose();
		}
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			IGDBJtagDevice dev = contribution.getDevice();
			if (dev instanceof IMxUGDBServer) {
                ((IMxUGDBServer)dev).dispose();
				}
			}
		super.dispose();
	}

	/**
	 * Shows the panel of the server matching the combo and hides the others with exclude set to
	 * true so they take no layout space; when no server matches, every panel is hidden.
	 * getCurrentServer is re-evaluated for each contribution.
	 */
	private void showDebugHardwareGUI() {
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			IGDBJtagDevice dev = contribution.getDevice();
			if (dev instanceof IMxUGDBServer) {
				if (dev == getCurrentServer()) {
					((IMxUGDBServer) dev).getControl().setVisible(true);
					((GridData)((IMxUGDBServer) dev).getControl().getLayoutData()).exclude = false;
				}else {
					((IMxUGDBServer) dev).getControl().setVisible(false);
					((GridData)((IMxUGDBServer) dev).getControl().getLayoutData()).exclude = true;
				}
            }
		}
		// The group is laid out before resizing so computeSize sees the new exclusions.
		settings_group.layout();
		resizeScrolledComposite();
	}

	/**
	 * Fills the combo in contribution order; updateProbeList later rebuilds the same list and
	 * chooses the selection.
	 */
	private void createDbgHwControl(Composite parent) {
		// Create a combo box with all available probes
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(comp);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(comp);

		// Debug hardware label
		Label label = new Label(comp, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		label.setText(Messages.DebuggerTab_debugProbe);

		// Debug hardware combo box
		dbgHwCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().applyTo(dbgHwCombo);
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
					dbgHwCombo.add(contribution.getDeviceName());
		}
	}

	/**
	 * Create the control to set the connection settings of the GDB server
	 *
	 * @param parent
	 *            the Composite where the control is created
	 */
	private void createConnSettControl(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(group);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(group);
		group.setText(Messages.DebuggerTab_gdbConnectionSettings);

		// create Start GDB server
		autoStartServerBtn = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(autoStartServerBtn);
		autoStartServerBtn.setText(Messages.DebuggerTab_autostartLocalGdbServer);
		Label label = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		label.setText(Messages.DebuggerTab_hostnameOrIpAdress);
		ipAddress = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(ipAddress);

		// Connect to server
		remoteConnectBtn = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(remoteConnectBtn);
		remoteConnectBtn.setText(Messages.DebuggerTab_connectToRemoteGdbServer);
		label = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		label.setText(Messages.DebuggerTab_portNumber);
		portNumber = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(portNumber);
	}

	/**
	 * Display the custom part of the GUI for each debugging hardware.
	 *
	 * @param parent
	 *            the Composite where the control is created
	 */
	private void createDetailSettControl(Composite parent) {
		settings_group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(settings_group);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(settings_group);
		settings_group.setText(Messages.DebuggerTab_gdbServerCommandLineOption);

		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			IGDBJtagDevice dev = contribution.getDevice();
			if (dev instanceof IMxUGDBServer) {
				Composite settings_comp = new Composite(settings_group, SWT.NONE);
				GridLayoutFactory.swtDefaults().applyTo(settings_comp);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(settings_comp);
				((IMxUGDBServer) dev).createControl(settings_comp, this);
			} else {
				MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
						"Wrong type for the contribution"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Create the elements of the part dedicated to potential contribution to this debug configuration
	 *
	 * @param parent
	 *            the Composite where the control is created
	 */	
	private void createCustomControl(Composite parent, IGenericDebugConfigElement[] elements) {
		for (IGenericDebugConfigElement elem: elements) {
			Control c = elem.createControl(parent, this);
			contributedControls.put(elem, c);
		}
	}

	/**
	 * Returns null when the combo is empty, the name is unknown, or the device is not an
	 * IMxUGDBServer.
	 */
	private IMxUGDBServer getCurrentServer() {
		String name = dbgHwCombo.getText();
		GDBJtagDeviceContribution contrib = GDBServerContributionFactory.findByName(name);
		if (contrib != null) {
			IGDBJtagDevice dev = contrib.getDevice();
			if (dev instanceof IMxUGDBServer) {
				return (IMxUGDBServer) dev;
			}
		}
		return null;
	}


	/**
	 * Runs on a user selection in the combo. Listeners stay detached throughout, so this method's
	 * own setText and setSelection calls trigger no handlers, and the finally block reattaches
	 * them even on early return or exception. For a new probe it may warn, clears two attributes
	 * and saves, has the server apply and load its defaults, then resets host, port and mode
	 * radios to that server's defaults.
	 */
	private void debugHardwareChanged(String newProbe) {
		disconnectListeners();
		boolean ok = true;
		try {
			// get the id from the name from the combobox
			GDBJtagDeviceContribution contribution = GDBServerContributionFactory.findByName(dbgHwCombo.getText());
			
			// This compares device ids, not combo names. Reselecting the probe that was last
			// loaded or applied only shows its panel again, so its stored settings are not reset
			// to the server defaults.
			if (savedJtagDevice.equals(contribution.getDeviceId())) {
				showDebugHardwareGUI();
				updateLaunchConfigurationDialog();
				return;
			}
			
			if (ok) {
				// The warning is advisory; the selection change still goes ahead.
				if (!(isDebugTargetSupportedByServer(activeLaunchConfig, newProbe))) {
					String title = "Debug probe support information";
					String message = "The selected Debug probe or the bundled GDB-server may not fully support the selected target device. "
							+ "Some fine tuning in the configuration may be required. "
							+ "For more information, check Known problems section in the Release Notes.";
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, message); 
				}
							
				try {
					ILaunchConfigurationWorkingCopy activeLaunchConfigWorkingCopy = activeLaunchConfig.getWorkingCopy();
					// Both attributes are removed and the removal saved before setDefaults runs,
					// so the new server starts from a configuration without them.
					activeLaunchConfigWorkingCopy.removeAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr"); //$NON-NLS-1$
					activeLaunchConfigWorkingCopy.removeAttribute("com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download"); //$NON-NLS-1$
					activeLaunchConfigWorkingCopy.doSave();
					// setDefaults runs before initializeFrom, so the server panel shows the
					// freshly written defaults.
					getCurrentServer().setDefaults(activeLaunchConfigWorkingCopy);
					getCurrentServer().initializeFrom(activeLaunchConfigWorkingCopy);	
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				} catch (CoreException e) {
					// Note well: the save operation may throw an exception 
					e.printStackTrace();
				}	
				showDebugHardwareGUI();

				// The widget listener calls startServerChanged right after this method, so in
				// remote mode this default host is then replaced by any stored ip_address_local.
				if (remoteConnectBtn.getSelection()) {
					ipAddress.setText(getCurrentServer().getDefaultIpAddress());
					ipAddress.setEnabled(true);
				} else {
					ipAddress.setEnabled(false);
					ipAddress.setText("localhost"); //$NON-NLS-1$
				}
				// Set verbatim from the server default; the text is parsed only in performApply,
				// falling back to 12345.
				portNumber.setText(getCurrentServer().getDefaultPortNumber());
				// The mode radios follow the server's auto-start default; both are set because
				// programmatic selection of one radio does not clear the other.
				boolean startServerAttr = getCurrentServer().getAutoStartDefault();
				if (startServerAttr) {
					autoStartServerBtn.setSelection(true);
					remoteConnectBtn.setSelection(false);
				} else {
					autoStartServerBtn.setSelection(false);
					remoteConnectBtn.setSelection(true);
				}
				updateLaunchConfigurationDialog();
			} else {
				// restore the combo box in case the user canceled it
				dbgHwCombo.setText(contribution.getDeviceName());		
			}
		} finally{
			connectListeners();
		}
	}

	/**
	 * This method allows to disable the call to this page schedule update job method
	 * In some instances the method is called many times but each page update is too time consuming
	 * so this permits to disable the call and then update the page by itself once all update is made
	 * @param enableUpdate
	 */
	public void setPerformPageUpdate(boolean enableUpdate) {
		this.fPerformPageUpdate = enableUpdate;
	}

	@Override
	public void updateLaunchConfigurationDialog() {
		if (fPerformPageUpdate) {
			super.updateLaunchConfigurationDialog();
		}
	}

	/**
	 * Return the launch config dialog
	 *
	 * @return the associated launch configuration dialog
	 */
	@Override
	public ILaunchConfigurationDialog getLaunchConfigurationDialog() {
		// Widens the protected superclass method to public without changing its behavior.
		return super.getLaunchConfigurationDialog();
	}

	/**
	 * Method called when the GDB server connection mode was changed
	 */
	private void startServerChanged() {
		getCurrentServer().connectionModeChanged(autoStartServerBtn.getSelection());

		if (!autoStartServerBtn.getSelection()) {
			String ipAddressAttr = getCurrentServer().getDefaultIpAddress();
			try {
				ipAddressAttr = activeLaunchConfig.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.ip_address_local", //$NON-NLS-1$
						getCurrentServer().getDefaultIpAddress());
			} catch (CoreException e) {
				Activator.getDefault().getLog().log(e.getStatus());
			}
			ipAddress.setText(ipAddressAttr);
			ipAddress.setEnabled(true);
		} else {
			ipAddress.setEnabled(false);
			ipAddress.setText("localhost"); //$NON-NLS-1$
		}
	}

	@Override
	public void subPageChanged() {
		updateLaunchConfigurationDialog();
	}

	/**
	 * Update list of debugging probes. do not break, keep a running counter
	 */
	private void updateProbeList(ILaunchConfiguration configuration) {
		List<GDBJtagDeviceContribution> gdbServerContributions = GDBServerContributionFactory.getGDBServerContributions();

		dbgHwCombo.removeAll();

		// collect debugging probes and pick the one to select
		int index = -1;
		for (int i = 0; i < gdbServerContributions.size(); i++) {
			GDBJtagDeviceContribution contribution = gdbServerContributions.get(i);

			if (contribution.getDeviceId().equals(savedJtagDevice)) {
				index = i;
			} else if (index < 0) { // give priority to the saved jtag device
				if (isDebugTargetSupportedByServer(configuration, contribution.getDeviceName())) {
					index = i;
				}
			}
			dbgHwCombo.add(contribution.getDeviceName());
		}
		// Combo.select sends no selection event, so debugHardwareChanged is not triggered here.
		dbgHwCombo.select(index < 0 ? 0 : index);
		
		if (index < 0) {
			String title = "Debug probe support information";
			String message = "The selected Debug probe or the bundled GDB-server may not fully support the selected target device. "
					+ "Some fine tuning in the configuration may be required. "
					+ "For more information, check Known problems section in the Release Notes.";
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), title, message); 
		}
	}

	
	/**
	 * Returns true when the configuration is null, or when the server is an IMxUGDBServer and
	 * either no MCU name is found (no C project, project or board) or the server accepts the board
	 * and MCU. For example, a project without a board is reported as supported by every
	 * IMxUGDBServer. It returns false for an unknown name, another device type, a refusal, or a
	 * logged BuildException or CoreException.
	 */
	private boolean isDebugTargetSupportedByServer(ILaunchConfiguration configuration, String serverName) {
		// Some contributions may require information which is not available in the configuration.
		if(configuration == null) {
			return true;
		}
		
		try {
			ICProject cProject = LaunchUtils.getCProject(configuration);
			String boardName = null;
			String mcuName = null;
			if (cProject != null) {
				IProject project = cProject.getProject();
				if (project != null) {
					Board board = TargetHelper.getBoard(project);
					if (board != null) {
						mcuName = board.getMcu().getName();
						boardName = board.getName();
						}
					}
				}
			// The lookup happens after board resolution, so an exception there returns false even
			// for a known server name.
			GDBJtagDeviceContribution contrib = GDBServerContributionFactory.findByName(serverName);
			if (contrib == null) {
				return false;
			}
			IGDBJtagDevice dev = contrib.getDevice();
            if (dev instanceof IMxUGDBServer) {
                if(mcuName == null || ((IMxUGDBServer)dev).isDebugTargetSupported(boardName, mcuName)) {
                	return true;
	            }
			}
		} catch (BuildException | CoreException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e); //$NON-NLS-1$
		}
		return false;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		activeLaunchConfig = configuration;

		//migrate launch config here if needed
		if (configuration instanceof ILaunchConfigurationWorkingCopy) {
			ILaunchConfigurationWorkingCopy wc = (ILaunchConfigurationWorkingCopy) configuration;
			try {
				String TOOLCHAIN_PATH = "${TOOLCHAIN_PATH}/"; //$NON-NLS-1$
				String debugName = wc.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", EMPTY_STRING); //$NON-NLS-1$
				if (debugName.startsWith(TOOLCHAIN_PATH)) {
					wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", //$NON-NLS-1$
							debugName.substring(TOOLCHAIN_PATH.length()));
					MCULoggerPlugin.logInfoMessage("com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
							"Successfully migrated launch configuration " + configuration.getName()); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, //$NON-NLS-1$
						"Failed to do automatic migration of launch configuration " //$NON-NLS-1$
						+ configuration.getName());
			}
		}

		try {
			disconnectListeners();

			savedJtagDevice = HardwareDebugUtil.getServerId(configuration).orElse(EMPTY_STRING);

			updateProbeList(configuration);
			showDebugHardwareGUI();

			// delegate the initialization to the sub page

			if (getCurrentServer() == null) {
				return;
			}

            // The fallback is the server's default port parsed; if that fails to parse, 12345.
            int portNumberAttr = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", //$NON-NLS-1$
            		getInteger(getCurrentServer().getDefaultPortNumber()).orElse(DEFAULT_PORT_NUMBER));
			portNumber.setText(String.valueOf(portNumberAttr));

			boolean startServerAttr = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.startServer", //$NON-NLS-1$
					getCurrentServer().getAutoStartDefault());
			if (startServerAttr) {
				autoStartServerBtn.setSelection(true);
				remoteConnectBtn.setSelection(false);
			} else {
				autoStartServerBtn.setSelection(false);
				remoteConnectBtn.setSelection(true);
			}
			getCurrentServer().initializeFrom(configuration);

			// Supported elements are shown and initialized; unsupported ones are hidden with
			// exclude and are not initialized. The parent is laid out after each element.
			for (IGenericDebugConfigElement elem: contributedControls.keySet()) {
				Control control = contributedControls.get(elem);
				if (elem.isLaunchConfigurationSupported(configuration)) {
					control.setVisible(true);
					((GridData)control.getLayoutData()).exclude = false;
					elem.initializeFrom(configuration);
					elem.setVisible(true);
				} else {
					control.setVisible(false);
					((GridData)control.getLayoutData()).exclude = true;
					elem.setVisible(false);
				}
				control.getParent().layout(true);
				control.getParent().update();
			}

			// Runs last so the host field matches the final radio state; listeners are still
			// detached, so no refresh fires here.
			startServerChanged();

		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		} finally {
			connectListeners();
		}


	}

	/**
	 * Returns empty and logs for any NumberFormatException, including null, empty text and
	 * overflow; for example, "99999999999" exceeds the int range and yields empty.
	 */
	private Optional<Integer> getInteger(String numberString) {
		try {
			return Optional.of(Integer.parseInt(numberString));
		} catch (NumberFormatException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.debug.launch", e, //$NON-NLS-1$
					"Failed to convert number: " + numberString); //$NON-NLS-1$
			return Optional.empty();
		}
	}

        
	/**
	 * Only builds the listener objects; connectListeners attaches them.
	 */
	private void createListeners() {

		// Action on Debugging hardware changed
		dbgHwComboListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// startServerChanged runs after debugHardwareChanged has reattached listeners, so
				// its host update fires ipAddressListener and refreshes the dialog.
				debugHardwareChanged(dbgHwCombo.getText());
				startServerChanged();
			}
		};

		// Action on auto start of local GDB server selected
		autoStartServerBtnListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// SWT sends selection events to both the newly selected and the deselected radio,
				// so one click can run these handlers twice.
				startServerChanged();
				updateLaunchConfigurationDialog();
			}
		};

		// Action on connect to server changed
		remoteConnectBtnListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				startServerChanged();
				updateLaunchConfigurationDialog();
			}
		};

		// Action on IP address edition
		ipAddressListener = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		};

		// Only digits and control characters are accepted in the port field
		portNumberListener = new VerifyListener() {
			@Override
			public void verifyText(final VerifyEvent e) {
				// Control characters such as backspace and delete pass, so the field can still be
				// edited.
				e.doit = (Character.isDigit(e.character) || Character.isISOControl(e.character));
			}
		};

		// Action on port field edition
		portNumberModifyListener = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		};

	}

	/**
	 * Each call is paired with connectListeners in a finally block, so each listener stays
	 * registered at most once; removing a listener that is not registered does nothing in SWT.
	 */
	private void disconnectListeners() {
		dbgHwCombo.removeSelectionListener(dbgHwComboListener);
		autoStartServerBtn.removeSelectionListener(autoStartServerBtnListener);
		remoteConnectBtn.removeSelectionListener(remoteConnectBtnListener);
		ipAddress.removeModifyListener(ipAddressListener);
		portNumber.removeVerifyListener(portNumberListener);
		portNumber.removeModifyListener(portNumberModifyListener);
	}

	private void connectListeners() {
		dbgHwCombo.addSelectionListener(dbgHwComboListener);
		autoStartServerBtn.addSelectionListener(autoStartServerBtnListener);
		remoteConnectBtn.addSelectionListener(remoteConnectBtnListener);
		ipAddress.addModifyListener(ipAddressListener);
		portNumber.addVerifyListener(portNumberListener);
		portNumber.addModifyListener(portNumberModifyListener);
	}

	/**
	 * The server check comes first. Supported elements are then checked in HashMap order, which is
	 * unspecified, and the first invalid one sets the error and stops. Each supported element
	 * overwrites the warning, so only the last one's warning, possibly null, remains.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {

		String msg = getCurrentServer().getConfigurationErrorMsg(launchConfig).orElse(null);
		// Passing null clears any previous error when the server reports none.
		setErrorMessage(msg);
		if (msg != null) {
			return false;
		}

		for (IGenericDebugConfigElement c: contributedControls.keySet()) {
			if (c.isLaunchConfigurationSupported(launchConfig)) {
				if (!c.isValid(launchConfig)) {
					setErrorMessage(c.getErrorMessage());
					return false;
				}
				setWarningMessage(c.getWarningMessage());
			}
		}

		return super.isValid(launchConfig);
		
	}

	/**
	 * Delegates to whichever server the combo selects at the time of the call.
	 */
	@Override
	public void doOnApply(ILaunchConfigurationWorkingCopy configuration) {
		getCurrentServer().doOnApply(configuration);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", getCurrentServer().getDefaultGdbClient()); //$NON-NLS-1$
        
        savedJtagDevice = GDBServerContributionFactory.findByName(dbgHwCombo.getText()).getDeviceId();
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", savedJtagDevice); //$NON-NLS-1$

        // The host is trimmed; ip_address_local is written only in remote mode, so auto-start's
        // "localhost" never overwrites the remembered remote host, while the CDT ipAddress
        // attribute is always written.
        final String ipAddressAttr = ipAddress.getText().trim();
        if (ipAddress.getEnabled()) {
        	configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.ip_address_local", ipAddressAttr); //$NON-NLS-1$
        }
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", ipAddressAttr); //$NON-NLS-1$
        // For example, "4242" stores 4242, and empty or non-numeric text stores 12345.
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", //$NON-NLS-1$
        		getInteger(portNumber.getText().trim()).orElse(DEFAULT_PORT_NUMBER));

        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startServer", autoStartServerBtn.getSelection()); //$NON-NLS-1$

        getCurrentServer().performApply(configuration);

		for (IGenericDebugConfigElement elem: contributedControls.keySet()) {
			if (elem.isLaunchConfigurationSupported(configuration)) {
				elem.performApply(configuration);
	        }
		}
	}

	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.formatVersion", 2); //$NON-NLS-1$
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.useRemoteTarget", true); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", false); //$NON-NLS-1$
		
		GDBJtagDeviceContribution defaultProbe = null;
		
		List<GDBJtagDeviceContribution> gdbServerContributions = GDBServerContributionFactory.getGDBServerContributions();
		if (gdbServerContributions.isEmpty()) {
			MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
					"No contribution found!"); //$NON-NLS-1$
			return;
		}
		
		for (GDBJtagDeviceContribution contrib : gdbServerContributions) {
			if (isDebugTargetSupportedByServer(configuration, contrib.getDeviceName())) {
				defaultProbe = contrib;
				break;
			}
		}
		
		if (defaultProbe == null) {
			defaultProbe = gdbServerContributions.get(0);
		}

		IGDBJtagDevice defaultDevice = defaultProbe.getDevice();
		if (defaultDevice instanceof IMxUGDBServer) {
			IMxUGDBServer defaultServer = (IMxUGDBServer)defaultDevice;
	        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", defaultServer.getDefaultGdbClient()); //$NON-NLS-1$
	        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", defaultProbe.getDeviceId()); //$NON-NLS-1$
	       	configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", defaultServer.getDefaultIpAddress()); //$NON-NLS-1$
	       	configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.ip_address_local", defaultServer.getDefaultIpAddress()); //$NON-NLS-1$
	       	configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", getInteger(defaultServer.getDefaultPortNumber()).orElse(DEFAULT_PORT_NUMBER)); //$NON-NLS-1$
	        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startServer", defaultServer.getAutoStartDefault()); //$NON-NLS-1$

	        defaultServer.setDefaults(configuration);

			for (IGenericDebugConfigElement elem: contributedControls.keySet()) {
				if (elem.isLaunchConfigurationSupported(configuration)) {
					elem.setDefaults(configuration);
		        }
			}
		} else {
			MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mcu.debug.launch", //$NON-NLS-1$
					"Wrong type for the contribution"); //$NON-NLS-1$
		}
	}

	/**
	 * Raw field text, unparsed; it may be empty.
	 */
	public String getPortNumber() {
		return portNumber.getText();
	}

	@Override
	public void scheduleUpdateJob() {
		super.scheduleUpdateJob();
	}

	@Override
	public Shell getShell() {
		// Widens the protected superclass method to public without changing its behavior.
		return super.getShell();
	}

	@Override
	public void setControl(Control control) {
		// Widens the protected superclass method to public without changing its behavior.
		super.setControl(control);
	}
        
	/**
     * This method is used to resize the scrolled content of the GDBServer tab composite 
     * since the GDB Server controls and Debugger tab contributions controls
     * have been added and removed from several layouts it is better to invoke 
     * a layout on all components before getting the new size of the composite
     */    
	public void resizeScrolledComposite() {
		// The preferred size at default hints becomes the scroll minimum; showDebugHardwareGUI
		// calls this after each panel switch.
		fDebuggerTabComposite.layout();
		fScrolledComposite.setMinSize(fDebuggerTabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}        


}
