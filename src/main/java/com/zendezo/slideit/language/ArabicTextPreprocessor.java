package com.zendezo.slideit.language;

import android.icu.text.ArabicShaping;

/**
 * Joins Arabic letters for display: the letters are replaced by their presentation forms
 * (isolated, initial, medial, final), as a device that does not shape Arabic itself needs.
 * Text without Arabic letters comes back unchanged.
 */
public class ArabicTextPreprocessor {

	private static ArabicTextPreprocessor instance = null;

	private final ArabicShaping shaper = new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.TEXT_DIRECTION_LOGICAL);

	private final ArabicShaping unshaper = new ArabicShaping(ArabicShaping.LETTERS_UNSHAPE | ArabicShaping.TEXT_DIRECTION_LOGICAL);

	public static synchronized ArabicTextPreprocessor getInstance() {
		if (instance == null)
			instance = new ArabicTextPreprocessor();
		return instance;
	}

	/**
	 * The text with its letters joined; the text itself when it can't be shaped.
	 */
	public String process(String text) {
		if (text == null || text.length() == 0)
			return text;
		try {
			return shaper.shape(text);
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Appends the joined text to out; true when joining changed it.
	 */
	public boolean process(String text, StringBuffer out) {
		String shaped = process(text);
		if (shaped != null)
			out.append(shaped);
		return shaped != null && !shaped.equals(text);
	}

	/**
	 * The text with its letters unjoined (presentation forms back to plain letters).
	 */
	public String prepareText(String text) {
		if (text == null || text.length() == 0)
			return text;
		try {
			return unshaper.shape(text);
		} catch (Exception e) {
		}
		return text;
	}
}
