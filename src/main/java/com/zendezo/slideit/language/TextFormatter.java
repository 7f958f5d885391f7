/*
 * Turns message keys and banner commands into on-screen strings through one static translation
 * map, and fits text into a pixel width. loadTranslations or reloadTranslations fill the map and
 * set the dictionary name, the locale and the right-to-left placeholder flag. loadTranslationsOnce
 * then adds the voice strings for that dictionary and locale. formatText can shape and reverse
 * right-to-left text before formatForDisplay either ellipsizes a suggestion or looks up a banner
 * message and inserts the input into its placeholder. After clearCache, lookups return null or
 * empty strings until the map is filled again.
 */
package com.zendezo.slideit.language;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.BannerMessage;

import java.util.HashMap;

/**
 * Holds one static translation table for the UI. It is keyed by MessageKey keys and
 * BannerMessage text.
 */
public class TextFormatter {
	// ===========================================================
	// Fields
	// ===========================================================

	private static HashMap translations = null;
	
	/**
	 * Set to true once the voice strings are added; each full load clears it so they are added
	 * again.
	 */
	private static boolean loaded = false;
	private static String locale = "en";
	private static String dictName = "eng";
	/**
	 * True when the loaded dictionary is right-to-left; it allows fitMessageText to use the
	 * TXETGSM placeholder.
	 */
	private static boolean useTxetGsm = false;
	
	// ===========================================================
	// Methods
	// ===========================================================
	private static String ellipsizeText(String src, String text, String replacement, boolean shouldReduce, Paint paint, int maxLength, float minTextSize, boolean continuous, boolean fromEnd) {
		//------Ellipsize the section needs translation-------
		if (paint != null && maxLength > 0 && text.length() > 7) {
			// Text of seven characters or fewer, a null paint or a non-positive width is returned
			// unchanged. ellipsisLength is the width of the message around the placeholder,
			// measured only when shrinking is requested.
			float ellipsisLength = 0;
			if (shouldReduce) {								
				final String meta = src.replace(replacement, "");
				ellipsisLength = paint.measureText(meta);
				int reductionRetry = 0;
				float textSize = paint.getTextSize();
				// Each step is half the gap to minTextSize, so at most two steps reach it: size 30
				// with a minimum of 20 tries 25, then 20. The paint keeps the reduced size
				// afterwards.
				float shrinkStep = (paint.getTextSize() - minTextSize)/2f;
				if (shrinkStep > 0) {
					// shrink the text size at most twice
					while ((ellipsisLength + paint.measureText(text)) > maxLength) {
						textSize -= shrinkStep;
						paint.setTextSize(textSize);
						ellipsisLength = paint.measureText(meta);
						if (++reductionRetry == 2)
							break;
					}
				}
			}

			// Ellipsize the text.
			if ((ellipsisLength + paint.measureText(text)) > maxLength) {
				if (continuous && fromEnd) { //ellipsize from the start
					// Measuring backwards gives how many trailing characters fit, and three more
					// are dropped to make room for the dots. With 20 characters and 12 fitting, i
					// is 11 and "..." plus the last 9 characters remain.
					int count = paint.breakText(text, false, (maxLength - ellipsisLength), null);
					final int i = text.length() - count + 3;
					if (count > 5 && i >= 0 && i < text.length() ) //ellipsize only if it has 5 remaining chars.
						text = "..." + text.substring(i, text.length());
				} else {
					// Keeps count minus 3 leading characters plus the dots, so 12 fitting
					// characters leave 9. When 5 or fewer fit, the text stays whole.
					int count = paint.breakText(text, true,	(maxLength - ellipsisLength), null);
					if (count > 5) //ellipsize only if it has 5 remaining chars.
						text = text.substring(0, count - 3) + "..."; 							
				}
			}
		}
		//------Ellipsize the section needs translation - end -------
		return text;
	}
	
	/**
	 * Replaces the map with the main strings for languageName. components[0] is the dictionary
	 * name and components[1] the locale. If anything throws, the new map may be empty or partly
	 * filled while the earlier names remain.
	 */
	public static void loadTranslations(Context context, String languageName) {
		try {
			loaded = false;
			final int initialCapacity = 50;
			translations = new HashMap(initialCapacity);
			Preferences2 prefs = Preferences2.getOrCreate(context);
			LocalizedTextLoader tl = new LocalizedTextLoader(context.getResources());
			final String[] components = tl.loadMainStrings(prefs, languageName, translations);
			dictName = components[0];
			locale = components[1];
			useTxetGsm = LanguageManager.isRightToLeft(dictName);
		} catch (Exception ex) {
		}
	}

	public static void reloadTranslations(Resources res) {
		try {
			// Loads the default strings only if the map is missing, empty or lacks the abc layout
			// label; otherwise the current translations are kept.
			boolean load = (translations == null);
			load = load || (translations.isEmpty()); //Language change?
			load = load || TextUtils.isEmpty(getTranslation(MessageKey.LAYOUT_ABC)); //Corrupted language file?
			if (load) {
				loaded = false;
				final int initialCapacity = 50;
				translations = new HashMap(initialCapacity);
				LocalizedTextLoader tl = new LocalizedTextLoader(res);
				final String[] components = tl.loadDefaultStrings(translations);
				dictName = components[0];
				locale = components[1];
				useTxetGsm = LanguageManager.isRightToLeft(dictName);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns null if the map is not loaded, the key is null or the key has no entry.
	 */
	public static String getTranslation(MessageKey key) {
		String out = null;
		if (translations != null && key != null)
			out = (String) translations.get(key.key);
		return out;
	}
	
	/**
	 * Load the translations of all voice messages, only once.
	 */
	public static void loadTranslationsOnce(Context context, String languageName) {
		try {
			// Uses dictName and locale from the last full load, so it has to follow
			// loadTranslations or reloadTranslations; the languageName argument is not read.
			if (!loaded) {
				LocalizedTextLoader tl = new LocalizedTextLoader(context .getResources());
				tl.loadVoiceStrings(dictName, locale, translations);
				
				loaded = true;
			}
		} catch (Exception ex) {
		}
	}
	

	/**
	 * Formats a text before showing it on screen:
	 * depending on passed parameters it converts text to correct language, then converts it to correct size.
	 * 
	 */
	public static String formatText(BannerMessage command, String strToFormat,
			Resources extRes, boolean isRtL, boolean shape, boolean reverse,
			boolean repair, Paint paint, int widthAvailable, float minTextSize) {
		String strOut = "";
		try {
			if (extRes != null) {
				String strProcessed = "";
				if (!TextUtils.isEmpty(strToFormat)) {
					// Right-to-left text is shaped only when shape is true and repair is false,
					// and any reversal is applied to the shaped result.
					strProcessed = isRtL ? 
							!shape || repair ? strToFormat : ArabicTextPreprocessor.getInstance().process(strToFormat)
							: strToFormat;
					if (isRtL && reverse) strProcessed = reverseString(strProcessed);	//Reverse text at this level.
				}
				// Runs even for empty input, because banner messages come from the map rather than
				// from strToFormat.
				strOut = formatForDisplay(command, strProcessed, paint, widthAvailable, minTextSize, isRtL, reverse);
			}
		} catch (Exception e) {
		}
		return strOut;
	}
	
	private static String formatForDisplay(BannerMessage command, String strToFormat, Paint paint, int widthAvailable, float minTextSize, boolean isRtL, boolean reverse) {
		String strOut = "";
		if (translations != null) {
			// A best suggestion shows the processed word itself, fitted to the width without
			// translation. Other commands return their translated text: the five word and edit
			// messages get the input placed into their placeholder, and FULL_LANG_NAME always
			// gives an empty string.
			if (command == BannerMessage.DISPLAY_BEST_SUGGESTION) {
				strOut = ellipsizeText(null, strToFormat, null, false, paint, widthAvailable, minTextSize, isRtL, reverse);
			} else {
				String dataToPick = "";
				// A null command looks up the empty key.
				if (command != null)
					dataToPick = command.text;
				strOut = (String) translations.get(dataToPick);
				// ...And some post processing
				if (command == BannerMessage.PRESS_PLUS_TO_ADD_TEXT || command == BannerMessage.PRESS_MINUS_TO_DELETE_TEXT || 
					command == BannerMessage.WORD_DELETED || command == BannerMessage.WORD_ADDED || command == BannerMessage.WORDS_ADDED_TO_THE_DIC) {
					strOut = fitMessageText(strOut, strToFormat, paint, widthAvailable, minTextSize, isRtL, reverse);
				} else if (command == BannerMessage.FULL_LANG_NAME) {
					strOut = "";
				}
			}
		} else {
			strOut = "";
		}
		return strOut;
	}

	public static String reorderText(String strToformat) {
		try {
			strToformat = com.zendezo.slideit.language.ArabicTextPreprocessor.getInstance().process(strToformat);
		} catch (Exception e) {
		}
		return strToformat;
	}

	/**
	 * If processing throws, the input is returned unchanged.
	 */
	public static String convertText(String strToFormat) {
		try {
			StringBuffer sb = new StringBuffer();
			ArabicTextPreprocessor.getInstance().process(strToFormat, sb);
			strToFormat = sb.toString();
		} catch (Exception e) {
		}
		return strToFormat;
	}
	
	public static String[] getTranslationParts(String messageFormat, String data, Resources extRes) {
		// Stays null if the loader throws.
		String[] parts = null;
		try {
			LocalizedTextLoader textLoader = new LocalizedTextLoader(
					extRes);
			parts = textLoader.resolveLanguage(messageFormat, data);
		} catch (Exception e) {
		}
		return parts;
	}
	
	public static String getFirstTranslation(String messageFormat, String data, Resources extRes) {
		// Gives the first resolved part, or an empty string when there are none.
		String out = "";
		try {
			final String[] parts = getTranslationParts(messageFormat, data, extRes);
			if (parts != null)
				out = parts[0];
		} catch (Exception e) {
		}
		return out;
	}
	
	/**
	 * Replaces the placeholder in a message with the given text.
	 */
	public static String replaceMessage(String message, String replacement) {
		// With no paint, ellipsizeText leaves the replacement whole, so this is plain
		// substitution: "MSGTEXT added" with "cat" gives "cat added".
		return fitMessageText(message, replacement, null, 0, 0, false, false);
	}
	
	public static String fitMessageText(String strOut, String input, Paint paint,
			int widthAvailable, float minTextSize, boolean isRtL, boolean reverse) {
		String result = "";
		try {
			// An empty or null message gives an empty string; a null input counts as empty.
			if (!TextUtils.isEmpty(strOut)) {
				if (input == null) input = "";
				// default options
				String key = "MSGTEXT";
				
				// right-to-left options have priority
				if (useTxetGsm && strOut.contains("TXETGSM")) {
					// Both the width check and the substitution use this same placeholder key.
					key = "TXETGSM";
				}
				// The input is fitted so that the message and the input together stay within
				// widthAvailable; String.replace then fills in every occurrence of the key.
				input = ellipsizeText(strOut, input, key, true, paint,	widthAvailable, minTextSize, isRtL, reverse);
				result = strOut.replace(key, input);
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	public static void clearCache() {
		try {
			// loaded is left set, so voice strings are not added again until the next full load
			// clears it.
			if (translations != null)
				translations.clear();
			translations = null;
		} catch (Exception e) {
		}
	}

	public static String reverseString(String strRight) {
		String out = null;
		// Null or empty input gives null; otherwise the characters are returned in reverse order,
		// e.g. "abc" becomes "cba".
		if (TextUtils.isEmpty(strRight)) {
			out = null;
		} else {
			int len = strRight.length();
			if (len > 1) {
				StringBuilder stringBuilder = new StringBuilder();
				len--;
				for (int i = len; i >= 0; --i) {
					stringBuilder.append(strRight.charAt(i));
				}
				out = stringBuilder.toString();
			} else {
				out = strRight;
			}
		}
		return out;
	}
}
