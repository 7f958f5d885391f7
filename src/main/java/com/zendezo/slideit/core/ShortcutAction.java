/*
 * Lists shortcut actions, each with a code, an alternate code and an icon drawable resource, where
 * -1 marks no icon. fromCode finds an action by indexing the cached values by ordinal.
 */
package com.zendezo.slideit.core;

import com.zendezo.slideit.vt.lite.R;

public enum ShortcutAction {
	NON_ACTION(0, 0, -1),
	SELECT_ALL(1, 1, R.drawable.shortcut_selectall),
	COPY(2, 2, R.drawable.shortcut_copy),
	CUT(3, 3, R.drawable.shortcut_cut),
	PASTE(4, 4, R.drawable.shortcut_paste),
	INSERT_DATE(5, 5, R.drawable.shortcut_cal),
	INSERT_TIME(6, 6, R.drawable.shortcut_time),
	INSERT_EMAIL(7, 7, R.drawable.shortcut_email_address),
	OPEN_KBD_SETTING(8, 8, R.drawable.shortcut_settings),
	OPEN_BROWSER(9, 9, R.drawable.shortcut_browser),
	OPEN_PHONE_DIAL(10, 10, R.drawable.shortcut_dial),
	OPEN_SMS(11, 11, R.drawable.shortcut_sms),
	OPEN_MAIL(12, 12, R.drawable.shortcut_mail),
	OPEN_FILE(13, 13, -1),
	SAVE(14, 14, -1),
	REDO(15, 15, -1),
	UNDO(16, 16, -1),
	OPEN_CAMERA(17, 17, R.drawable.shortcut_camera),
	OPEN_SMILEYS_LAYOUT(18, 18, R.drawable.shortcut_smiley);
	
	public final int code;
	public final int altCode;
	public final int iconRes;
	
	/**
	 * The values() array, cached on the first fromCode call so later calls don't copy it again.
	 */
	private static ShortcutAction [] valuesCache = null;
	
	private ShortcutAction(int code, int altCode, int iconRes) {
		this.code = code;
		this.altCode = altCode;
		this.iconRes = iconRes;
	}
	
	public static ShortcutAction fromCode(int code) {
		if (valuesCache == null) valuesCache = values();
		ShortcutAction action = null;
		
		try {
			// Codes outside 0 to 18 throw and the exception is swallowed, so this returns null
			// rather than NON_ACTION; callers must check for null.
			action = valuesCache[code];
		} catch (Exception e) {}
		
		return action;
	}
}
