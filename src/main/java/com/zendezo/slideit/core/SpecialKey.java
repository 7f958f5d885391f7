/*
 * Names special keys and editing commands by code. fromCode resolves codes through a SparseArray
 * built on first use, and returns NO_KEY for unknown ones.
 */
package com.zendezo.slideit.core;

import android.util.SparseArray;

public enum SpecialKey {
	NO_KEY(0),
	RETURN_KEY(1),
	SPACE_KEY(2),
	BACK_SPACE_KEY(3),
	ARROW_UP_KEY(4),
	ARROW_DOWN_KEY(5),
	ARROW_LEFT_KEY(6),
	ARROW_RIGHT_KEY(7),
	DO_SELECT_ALL(8),
	DO_REDO(9),
	DO_UNDO(10),
	DO_INSERT_DATE(11),
	DO_INSERT_TIME(12),
	DO_TAB(13),
	DO_BOLD(14),
	DO_ITALIC(15),
	DO_UNDERLINE(16),
	DO_CUT(17),
	DO_COPY(18),
	DO_PASTE(19),
	DO_SELECT_LAST_WORD(20),
	DO_INSERT_EMAIL(21),
	MOVE_CURSOR_BACK(22),
	ARROW_MENU(100);
	
	public final int code;
	
	private SpecialKey(int code) {
		this.code = code;
	}
	
	/**
	 * Keyed by code because ARROW_MENU's 100 breaks the run of codes that match ordinals.
	 */
	private static SparseArray lt = null;
	
	public static SpecialKey fromCode(int code) {
		if (SpecialKey.lt == null) {
			SpecialKey.initLookup();
		}
		
		SpecialKey out = (SpecialKey) SpecialKey.lt.get(code);
		// Unmapped codes such as 23 or 99 give NO_KEY.
		return out != null ? out : NO_KEY;
	}
	
	private static void initLookup() {
		SpecialKey.lt = new SparseArray(SpecialKey.values().length);
		for(SpecialKey e : SpecialKey.values()) SpecialKey.lt.put(e.code, e);
	}
}
