/*
 * Lists the symbol layouts, each with a code starting at 1 and a string resource for its name.
 * fromCode searches the constants one by one, and allCodes lists every code.
 */
package com.zendezo.slideit.core;

import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public enum SymbolsLayout {
	BASIC_SYMBOLS(1, R.string.symbolayout_basic),
	EXTRA_SYMBOLS(2, R.string.symbolayout_extra),
	EMOTICAN_SYMBOLS(3, R.string.symbolayout_emoticon),
	CURRENCY_SYMBOLS(4, R.string.symbolayout_currency),
	ARROWS_SYMBOLS(5, R.string.symbolayout_arrows),
	GAME_SYMBOLS(6, R.string.symbolayout_game),
	MATH_SYMBOLS(7, R.string.symbolayout_math),
	USEFUL_SYMBOLS(8, R.string.symbolayout_useful),
	ARABIC_SYMBOLS(9, R.string.symbolayout_arabic),
	HEBREW_SYMBOLS(10, R.string.symbolayout_hebrew);
	
	public final int code;
	public final int stringRes;
	
	private SymbolsLayout(int code, int stringRes) {
		this.code = code;
		this.stringRes = stringRes;
	}
	
	/**
	 * Codes start at 1 rather than 0, so the lookup compares each code instead of indexing by
	 * ordinal.
	 */
	public static SymbolsLayout fromCode(int code) {
		SymbolsLayout [] idx = values();
		for(SymbolsLayout e : idx) {
			if (e.code == code) return e;
		}
		
		// Unknown codes, including 0, fall back to BASIC_SYMBOLS.
		return BASIC_SYMBOLS;
	}
	
	public static ArrayList allCodes() {
		ArrayList list = new ArrayList();
		for(SymbolsLayout e : values()) {
			// Codes are boxed in declaration order, giving 1 through 10.
			list.add(new Integer(e.code));
		}
		
		return list;
	}
}
