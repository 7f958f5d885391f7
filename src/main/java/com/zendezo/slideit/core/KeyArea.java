/*
 * Names keyboard touch areas by sparse numeric codes. fromCode maps a code to its area through a
 * SparseArray built on first use, and yields NON_AREA for unknown codes.
 */
package com.zendezo.slideit.core;

import android.util.SparseArray;

public enum KeyArea {
	NON_AREA(-1),
	LETTERS_AREA(2),
	BACK_SPACE_AREA(3),
	SPACE_AREA(4),
	RETURN_AREA(5),
	ADD_SUP_AREA(6),
	SHIFT_AREA(9),
	SMILEYS_AREA(13),
	COMMA_AREA(14),
	POINT_AREA(15),
	ARROW_DOWN_AREA(16),
	ARROW_UP_AREA(17),
	ARROW_RIGHT_AREA(18),
	ARROW_LEFT_AREA(19),
	KBD_MODE_AREA(20),
	LAYOUT_AREA(25),
	LANG_AREA(39),
	BANNER_AREA(40),
	SYMB_SCROLLER(43),
	SYMB_CUT(44),
	SYMB_COPY(45),
	SYMB_PASTE(46),
	SYMB_OPTIONS_PANNEL(48),
	BANNER_RIGHT_SCROLLER_AREA(49),
	SPEECH_TO_TEXT_AREA(50);
	
	public final int code;
	
	private KeyArea(int code) {
		this.code = code;
	}
	
	/**
	 * Keyed by code because the codes have gaps (for example 9, 13, 25) and can't serve as array
	 * indexes.
	 */
	private static SparseArray lt = null;
	
	public static KeyArea fromCode(int code) {
		if (KeyArea.lt == null) {
			KeyArea.initLookup();
		}
		
		KeyArea out = (KeyArea) KeyArea.lt.get(code);
		// Unmapped codes such as 7 give NON_AREA, and so does -1, its own code.
		return out != null ? out : NON_AREA;
	}
	
	private static void initLookup() {
		KeyArea.lt = new SparseArray(KeyArea.values().length);
		for(KeyArea e : KeyArea.values()) KeyArea.lt.put(e.code, e);
	}
}
