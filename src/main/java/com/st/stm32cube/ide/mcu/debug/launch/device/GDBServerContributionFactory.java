package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContributionFactory;

/**
 * The JTAG device contributions that are GDB servers of the Debugger tab.
 */
public final class GDBServerContributionFactory {

	private GDBServerContributionFactory() {
	}

	/**
	 * @return the contributions whose device is an IMxUGDBServer, in contribution order
	 */
	public static List<GDBJtagDeviceContribution> getGDBServerContributions() {
		List<GDBJtagDeviceContribution> servers = new ArrayList<>();
		// The device registry is queried anew on each call; devices that are not IMxUGDBServer are
		// left out.
		for (GDBJtagDeviceContribution contribution : GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution()) {
			if (contribution.getDevice() instanceof IMxUGDBServer) {
				servers.add(contribution);
			}
		}
		return servers;
	}

	/**
	 * @param name the device name
	 * @return the GDB server contribution of that name, or null
	 */
	public static GDBJtagDeviceContribution findByName(String name) {
		// The first contribution with that exact, case-sensitive name wins; a null name matches
		// none.
		for (GDBJtagDeviceContribution contribution : getGDBServerContributions()) {
			if (contribution.getDeviceName().equals(name)) {
				return contribution;
			}
		}
		return null;
	}
}
