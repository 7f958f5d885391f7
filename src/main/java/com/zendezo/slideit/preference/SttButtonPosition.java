package com.zendezo.slideit.preference;

/**
 * Side of the speech key on the keyboard; code is the value stored under pref_sttbtnposition_key.
 */
public enum SttButtonPosition {
	DISABLE(0),
	LEFT(1),
	RIGHT(2);

	public final int code;

	private SttButtonPosition(int code) {
		this.code = code;
	}
}
