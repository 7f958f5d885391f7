/*
 * Names UI actions by code. fromCode maps codes through a SparseArray built on first use, and
 * returns NO_UI_ACTION when no action matches.
 */
package com.zendezo.slideit.core;

import android.util.SparseArray;

public enum UiAction {
	NO_UI_ACTION(0),
	OPEN_OPTIONS_PANNEL(1),
	CHANGE_LANGUAGE(2),
	LANGUAGE_POPUP(3),
	RESIZE_POPUP(4),
	START_STT_SERVICE(5),
	RETURN_KEY_LONGPRESS(6),
	SWITCH_IME(7),
	OPEN_BROWSER(8),
	OPEN_PHONE_DIAL(9),
	OPEN_SMS(10),
	OPEN_CAMERA(11),
	OPEN_MAIL(12),
	DISPLAY_SHORTCUT_KEYS(13),
	OPEN_STT_PREFERENCE(14),
	OPEN_SYMBOLS_LAYOUTS(15),
	TOGGLE_ARROWS(16);
	
	public final int code;
	
	private UiAction(int code) {
		this.code = code;
	}
	
	/**
	 * Created on the first fromCode call and reused after that.
	 */
	private static SparseArray lt = null;
	
	public static UiAction fromCode(int code) {
		if (UiAction.lt == null) {
			UiAction.initLookup();
		}
		
		UiAction out = (UiAction) UiAction.lt.get(code);
		// For example, 17 or -1 have no entry and give NO_UI_ACTION.
		return out != null ? out : NO_UI_ACTION;
	}
	
	private static void initLookup() {
		UiAction.lt = new SparseArray(UiAction.values().length);
		for(UiAction e : UiAction.values()) UiAction.lt.put(e.code, e);
	}
	
}
