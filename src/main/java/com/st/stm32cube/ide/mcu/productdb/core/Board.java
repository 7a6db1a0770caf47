package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A board of the product database and the MCU it carries.
 */
public class Board {
	private final String fName;
	private final Mcu fMcu;

	/**
	 * @param name the board name, null for a bare MCU
	 * @param mcu the MCU of the board
	 */
	public Board(String name, Mcu mcu) {
		// A null name marks a bare MCU; mcu is stored without a check.
		fName = name;
		fMcu = mcu;
	}

	/**
	 * @return the board name, or null
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @return the MCU of the board
	 */
	public Mcu getMcu() {
		return fMcu;
	}
}
