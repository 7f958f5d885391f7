package com.zendezo.slideit.preference;

/**
 * Where diacritics are used; value is the value stored under pref_diacriticmode_key.
 */
public enum DiacriticMode {
	DISABLE_USE_DIACRITIC_SMS_EDITORS(0),
	DISABLE_USE_DIACRITIC_ALL_EDITORS(1);

	public final int value;

	private DiacriticMode(int value) {
		this.value = value;
	}
}
