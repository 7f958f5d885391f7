/*
 * Converts stored integer codes to suggestion levels, with a fallback for invalid codes.
 */
package com.zendezo.slideit.core;

/**
 * Defines the suggestion level of the on-the-fly suggestions
 *
 */
public enum SuggestionLevel {
	NO_ON_THE_FLY_SUGGESTIONS(0),
	PARTIAL_COMPLETION_SUGGESTIONS(1),
	CURRENT_SLIDE_SUGGESTIONS(2),
	FULL_COMPLETION_SUGGESTIONS(3);
	
	public final int code;
	
	private SuggestionLevel(int code) {
		this.code = code;
	}
	
	public static SuggestionLevel fromCode(int code) {
		SuggestionLevel [] idx = values();
		// Codes outside 0 to 3 give PARTIAL_COMPLETION_SUGGESTIONS, not NO_ON_THE_FLY_SUGGESTIONS;
		// valid codes equal ordinals.
		if (code < 0 || code >= idx.length) {
			return PARTIAL_COMPLETION_SUGGESTIONS;
		} else {
			return idx[code];
		}
	}
}
