/*
 * Maps an integer code to SLIDE_MODE or ABC_MODE.
 */
package com.zendezo.slideit.core;

public enum InputMode {
	SLIDE_MODE(1),
	ABC_MODE(2);
	
	public final int code;
	
	private InputMode(int code) {
		this.code = code;
	}
	
	public static InputMode fromCode(int code) {
		// Only 1 gives SLIDE_MODE; any other value, including 0, gives ABC_MODE.
		return code == 1 ? SLIDE_MODE : ABC_MODE;
	}
}
