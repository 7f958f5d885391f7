/*
 * Maps an integer code to the letters or symbols layout.
 */
package com.zendezo.slideit.core;

public enum LayoutMode {
	LETTERS_MODE(0, 0),
	SYMBOLS_MODE(1, 1);

	public final int code;
	public final int secondaryCode;
	
	private LayoutMode(int code, int secondaryCode) {
		this.code = code;
		this.secondaryCode = secondaryCode;
	}
	
	public static LayoutMode fromCode(int code) {
		// Only 0 gives LETTERS_MODE; every other code, such as -1 or 7, gives SYMBOLS_MODE.
		return LETTERS_MODE.code == code ? LETTERS_MODE : SYMBOLS_MODE;
	}
}
