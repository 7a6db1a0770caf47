package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets through the typed characters of a hex address: hex digits, the x of its prefix and control
 * keys such as backspace.
 */
public class HexTextVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent e) {
		// Character.digit with radix 16 accepts 0 to 9 and a to f in either case; only a lowercase
		// x passes.
		e.doit = Character.digit(e.character, 16) >= 0 || e.character == 'x' || Character.isISOControl(e.character);
	}
}
