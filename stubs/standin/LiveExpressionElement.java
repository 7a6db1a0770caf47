/*
 * A stand-in for an element that another plug-in of the IDE contributes to the Debugger tab: a
 * check box for live expressions.
 */
package standin;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IGenericDebugConfigElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The live expressions check box.
 */
public class LiveExpressionElement implements IGenericDebugConfigElement {
	private static final String LIVE_EXPR = "com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr"; //$NON-NLS-1$

	private Button fButton;

	@Override
	public Control createControl(Composite parent, IDebuggerTab tab) {
		fButton = new Button(parent, SWT.CHECK);
		fButton.setText("Enable live expressions"); //$NON-NLS-1$
		GridDataFactory.swtDefaults().applyTo(fButton);
		fButton.addListener(SWT.Selection, e -> tab.subPageChanged());
		return fButton;
	}

	@Override
	public boolean isLaunchConfigurationSupported(ILaunchConfiguration configuration) {
		return true;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		try {
			configuration.setAttribute(LIVE_EXPR, configuration.getAttribute(LIVE_EXPR, true));
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fButton.setSelection(configuration.getAttribute(LIVE_EXPR, true));
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(LIVE_EXPR, fButton.getSelection());
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		return true;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public String getWarningMessage() {
		return fButton.getSelection() ? null : "Live expressions are off"; //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		fButton.setVisible(visible);
	}

	@Override
	public void dispose() {
		fButton = null;
	}
}
