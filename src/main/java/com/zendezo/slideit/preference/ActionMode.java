package com.zendezo.slideit.preference;

/**
 * What the enter key does; value is the value stored under pref_entermode_key.
 */
public enum ActionMode {
	ACTION_MODE_STANDARD(0),
	ACTION_MODE_ALWAYS_NEWLINE(1),
	ACTION_MODE_STANDARD_MESSAGING_SMILE(2);

	public final int value;

	private ActionMode(int value) {
		this.value = value;
	}
}
