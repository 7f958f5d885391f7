package com.zendezo.slideit.preference;

/**
 * Automatic space after sliding; value is the value stored under pref_spacesliding_key.
 */
public enum AutoSpaceMode {
	MODE_ENABLED(0),
	MODE_AUTOSPACE_LONGPRESS(1),
	MODE_DISABLED(2);

	public final int value;

	private AutoSpaceMode(int value) {
		this.value = value;
	}

	/**
	 * Returns null for a value that matches no mode.
	 */
	public static AutoSpaceMode fromValue(int value) {
		for (AutoSpaceMode mode : values()) {
			if (mode.value == value) return mode;
		}
		return null;
	}
}
