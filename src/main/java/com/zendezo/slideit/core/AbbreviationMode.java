/*
 * Maps stored integer codes to abbreviation suggestion modes, with a fallback for codes outside
 * the known range.
 */
package com.zendezo.slideit.core;

public enum AbbreviationMode {
	NO_SHORTCUTS_SUGGESTIONS(0),
	FULL_MEANING_SUGGESTIONS(1),
	ABBREVIATION_SUGGESTIONS(2);
	
	public final int code;
	
	private AbbreviationMode(int code) {
		this.code = code;
	}
	
	public static AbbreviationMode fromCode(int code) {
		AbbreviationMode [] idx = values();
		// Out-of-range codes such as -1 or 3 give FULL_MEANING_SUGGESTIONS; the lookup indexes by
		// ordinal, which equals each code here.
		if (code < 0 || code >= idx.length) {
			return FULL_MEANING_SUGGESTIONS;
		} else {
			return idx[code];
		}
	}
}
