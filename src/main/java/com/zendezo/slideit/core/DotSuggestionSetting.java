/*
 * Maps a stored integer code to whether dot suggestions are used.
 */
package com.zendezo.slideit.core;

public enum DotSuggestionSetting { 
	NEVER_USE_DOT_SUGGESTIONS(0),
	ALWAYS_USE_DOT_SUGGESTIONS(1);
	
	public final int code;
	
	private DotSuggestionSetting(int code) {
		this.code = code;
	}
	
	public static DotSuggestionSetting fromCode(int code) {
		DotSuggestionSetting [] list = values();
		// Any code other than 0 or 1, for example 5, gives NEVER_USE_DOT_SUGGESTIONS; valid codes
		// equal ordinals.
		if (code < 0 || code >= list.length) {
			return NEVER_USE_DOT_SUGGESTIONS;
		} else {
			return list[code];
		}
	}
}
