package com.zendezo.slideit.preference;

/**
 * Arrow pad placement; code is the value stored per orientation. A negative stored value is a
 * closed pad that remembers the mode it reopens to.
 */
public enum ArrowPadMode {
	CLOSE(0),
	SCREEN(1),
	TOP(2),
	BOTTOM(3);

	public final int code;

	private ArrowPadMode(int code) {
		this.code = code;
	}

	public static boolean isValidCode(int code) {
		int abs = Math.abs(code);
		for (ArrowPadMode mode : values()) {
			if (mode.code == abs) return true;
		}
		return false;
	}
}
