/*
 * Maps a stored integer code to a delete mode.
 */
package com.zendezo.slideit.core;

public enum DeleteMode {
	DELETE_WHOLE_WORD(0),
	DELETE_LAST_LETTER(1);
	
	public final int code;
	
	private DeleteMode(int code) {
		this.code = code;
	}
	
	public static DeleteMode fromCode(int code) {
		DeleteMode [] idx = values();
		// Codes outside 0 to 1 fall back to DELETE_WHOLE_WORD; indexing by ordinal works because
		// each code equals its ordinal.
		if (code < 0 || code >= idx.length) {
			return DELETE_WHOLE_WORD;
		} else {
			return idx[code];
		}
	}
}
