package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A microcontroller of the product database.
 */
public class Mcu {
	private final String fName;

	/**
	 * @param name the MCU name
	 */
	public Mcu(String name) {
		// Stored as given; null and empty names are not rejected.
		fName = name;
	}

	/**
	 * @return the MCU name
	 */
	public String getName() {
		return fName;
	}
}
