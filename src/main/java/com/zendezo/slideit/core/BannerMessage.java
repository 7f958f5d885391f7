/*
 * Lists banner messages, each pairing a numeric code with a text key. fromCode resolves a code
 * through a lookup table that is built on first use, and returns NULL_MESSAGE for any code with no
 * entry.
 */
package com.zendezo.slideit.core;

import android.util.SparseArray;

public enum BannerMessage {
	NULL_MESSAGE(0, ""),
	NOT_SLIDING_IN_ABC_MODE(1, "banner_message_1"),
	DICTIONARY_WAS_NOT_MODIFIED(2, "banner_message_2"),
	WORD_CANNOT_BE_ADDED(3, "banner_message_3"),
	PRESS_PLUS_SELECTED_WORDS(4, "banner_message_4"),
	NO_WORDS_TO_ADD(5, "banner_message_5"),
	SELECTION_TOO_LARGE(6, "banner_message_6"),
	PRESS_PLUS_TO_ADD_TEXT(7, "banner_message_7"),
	PRESS_MINUS_TO_DELETE_TEXT(8, "banner_message_8"),
	TWO_QUESTION_MARKS(9, "banner_message_9"),
	ONE_WORD_ADDDED_TO_THE_DIC(10, "banner_message_10"),
	WORD_IS_TOO_LONG(11, "banner_message_11"),
	NON_STUNDARD_CHARACTERS(12, "banner_message_12"),
	WRONG_SELECTION_DOIT_AGAIN(13, "banner_message_13"),
	FULL_LANG_NAME(14, "banner_message_14"),
	WORD_DELETED(15, "banner_message_15"),
	WORD_ADDED(16, "banner_message_16"),
	WORDS_ADDED_TO_THE_DIC(17, "banner_message_17"),
	THREE_QUESTION_MARKS(18, "banner_message_18"),
	DISPLAY_BEST_SUGGESTION(19, "banner_message_19");
	
	public final int code;
	public final String text;
	
	private BannerMessage(int code, String text) {
		this.code = code;
		this.text = text;
	}
	
	/**
	 * Code-to-constant table, filled on the first fromCode call and reused after that.
	 */
	private static SparseArray lt = null;
	
	public static BannerMessage fromCode(int code) {
		if (BannerMessage.lt == null) {
			BannerMessage.initLookup();
		}
		
		// SparseArray.get gives null for codes with no entry, such as 20 or -1, and that null
		// becomes NULL_MESSAGE.
		BannerMessage out = (BannerMessage) BannerMessage.lt.get(code);
		return out != null ? out : NULL_MESSAGE;
	}
	
	private static void initLookup() {
		BannerMessage.lt = new SparseArray(BannerMessage.values().length);
		// Keys by code rather than by ordinal; codes 0 to 19 are all distinct, so no entry
		// overwrites another.
		for(BannerMessage e : BannerMessage.values()) BannerMessage.lt.put(e.code, e);
	}
}
