/*
 * A stand-in for the GDB servers that the probe plug-ins of the IDE contribute as CDT JTAG
 * devices: a settings panel with the server options, the server's defaults and the MCUs it
 * supports. No server is started.
 */
package standin;

import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A GDB server with a server options field.
 */
public abstract class StandInServer implements IMxUGDBServer {
	private static final String LIVE_EXPR = "com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr"; //$NON-NLS-1$
	private static final String VERIFY_FLASH = "com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download"; //$NON-NLS-1$

	/** Serves MCUs whose name starts with ARMCM, started locally. */
	public static class ProbeA extends StandInServer {
		public ProbeA() {
			super("standin.probeA.options", "ARMCM", "61234", true, "arm-none-eabi-gdb", "--swd --frequency 4000", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}

	/** Serves MCUs whose name starts with RV, on a remote host. */
	public static class ProbeB extends StandInServer {
		public ProbeB() {
			super("standin.probeB.options", "RV", "3333", false, "riscv-none-elf-gdb", "-c gdb_port 3333", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}

	private final String fKey;
	private final String fMcuPrefix;
	private final String fPort;
	private final boolean fAutoStart;
	private final String fGdbClient;
	private final String fDefaultOptions;
	private final boolean fLiveExpr;
	private Composite fControl;
	private Text fOptions;

	StandInServer(String key, String mcuPrefix, String port, boolean autoStart, String gdbClient, String options, boolean liveExpr) {
		fKey = key;
		fMcuPrefix = mcuPrefix;
		fPort = port;
		fAutoStart = autoStart;
		fGdbClient = gdbClient;
		fDefaultOptions = options;
		fLiveExpr = liveExpr;
	}

	@Override
	public void createControl(Composite parent, IDebuggerTab tab) {
		fControl = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(fControl);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fControl);
		new Label(fControl, SWT.NONE).setText("Server options:"); //$NON-NLS-1$
		fOptions = new Text(fControl, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).applyTo(fOptions);
		fOptions.addModifyListener(e -> tab.subPageChanged());
	}

	@Override
	public Control getControl() {
		return fControl;
	}

	@Override
	public void dispose() {
		fControl = null;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(fKey, fDefaultOptions);
		try {
			configuration.setAttribute(LIVE_EXPR, configuration.getAttribute(LIVE_EXPR, fLiveExpr));
			configuration.setAttribute(VERIFY_FLASH, configuration.getAttribute(VERIFY_FLASH, true));
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fOptions.setText(configuration.getAttribute(fKey, fDefaultOptions));
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(fKey, fOptions.getText());
	}

	@Override
	public void doOnApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("standin.serverCommandLine", fGdbClient + " server " + fOptions.getText()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Optional<String> getConfigurationErrorMsg(ILaunchConfiguration configuration) {
		return fOptions.getText().trim().isEmpty() ? Optional.of("Server options are empty") : Optional.empty(); //$NON-NLS-1$
	}

	@Override
	public void connectionModeChanged(boolean autoStart) {
		fOptions.setEnabled(autoStart);
	}

	@Override
	public boolean isDebugTargetSupported(String boardName, String mcuName) {
		return mcuName.startsWith(fMcuPrefix);
	}

	@Override
	public String getDefaultIpAddress() {
		return "localhost"; //$NON-NLS-1$
	}

	@Override
	public String getDefaultPortNumber() {
		return fPort;
	}

	@Override
	public boolean getAutoStartDefault() {
		return fAutoStart;
	}

	@Override
	public String getDefaultGdbClient() {
		return fGdbClient;
	}
}
