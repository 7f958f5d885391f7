/*
 * Stand-in for the gesture engine (the native libSlideITEngine that IEngineLib loads): the Java
 * half that stubs/engine/SlideITEngine.c hands each native call to, in plain values. A plain
 * engine: the layout LanguageTables names for the language (QWERTY, QWERTZ, AZERTY, Dvorak, ...);
 * key centres from setLayoutData; a tap gives the nearest key's letter in the current case; a
 * slide the best-ranked predicted or dictionary word its trail spells and keeps near, else the
 * letters of the keys it passes (repeats folded); auto space, backspace and capitals (shift at the
 * start of the text, a line or a sentence) after the app's settings; the keys
 * and modes below; suggestions from the prediction library (asked by the native side) and from
 * the dictionary; words and shortcuts kept in the language's .dat file (EngineDictionary).
 * Area, key, action and mode numbers are the codes the app's enums use for them.
 */
package com.zendezo.slideit.core.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.zendezo.slideit.LanguageTables;

public final class GestureEngine {
	// Areas (KeyArea)
	private static final int LETTERS_AREA = 2, BACK_SPACE_AREA = 3, SPACE_AREA = 4, RETURN_AREA = 5,
			ADD_SUP_AREA = 6, SHIFT_AREA = 9, SMILEYS_AREA = 13, COMMA_AREA = 14, POINT_AREA = 15,
			ARROW_DOWN_AREA = 16, ARROW_UP_AREA = 17, ARROW_RIGHT_AREA = 18, ARROW_LEFT_AREA = 19,
			KBD_MODE_AREA = 20, LAYOUT_AREA = 25, LANG_AREA = 39, BANNER_AREA = 40, SYMB_SCROLLER = 43,
			SYMB_CUT = 44, SYMB_COPY = 45, SYMB_PASTE = 46, SYMB_OPTIONS_PANNEL = 48, SPEECH_TO_TEXT_AREA = 50;
	// Keys (SpecialKey)
	private static final int RETURN_KEY = 1, SPACE_KEY = 2, BACK_SPACE_KEY = 3, ARROW_UP_KEY = 4,
			ARROW_DOWN_KEY = 5, ARROW_LEFT_KEY = 6, ARROW_RIGHT_KEY = 7, DO_SELECT_ALL = 8,
			DO_INSERT_DATE = 11, DO_INSERT_TIME = 12, DO_CUT = 17, DO_COPY = 18, DO_PASTE = 19,
			DO_INSERT_EMAIL = 21;
	// UI actions (UiAction)
	private static final int OPEN_OPTIONS_PANNEL = 1, CHANGE_LANGUAGE = 2, LANGUAGE_POPUP = 3,
			RESIZE_POPUP = 4, START_STT_SERVICE = 5, RETURN_KEY_LONGPRESS = 6, SWITCH_IME = 7,
			OPEN_BROWSER = 8, OPEN_PHONE_DIAL = 9, OPEN_SMS = 10, OPEN_CAMERA = 11, OPEN_MAIL = 12,
			DISPLAY_SHORTCUT_KEYS = 13, OPEN_STT_PREFERENCE = 14, OPEN_SYMBOLS_LAYOUTS = 15,
			TOGGLE_ARROWS = 16;
	// Modes (LayoutMode, InputMode, ShiftState, ResizeOperation)
	private static final int LETTERS = 0, SYMBOLS = 1, SLIDE = 1, ABC = 2, OFF = 0, SHIFT = 1, CAPS = 2;
	private static final int ICON_RESIZE = 0, ICON_PLUS = 1, ICON_MINUS = 2;
	// Banner messages (BannerMessage)
	private static final int DICTIONARY_WAS_NOT_MODIFIED = 2, WORD_CANNOT_BE_ADDED = 3,
			ONE_WORD_ADDDED_TO_THE_DIC = 10, NON_STUNDARD_CHARACTERS = 12,
			WORD_DELETED = 15, WORD_ADDED = 16, WORDS_ADDED_TO_THE_DIC = 17;
	// Suggestion styles (SuggestionStyle)
	private static final int PLAIN = 0, COMPLETION = 1, DISAMBIGUATION = 2, SHORTCUT = 7, PREDICTION = 10;

	// The English layout: 10, 9 and 7 letter keys, the symbol above each, the row limits of rows of
	// 10, 9 and 7 keys as fractions of the width, and the shortcut action (ShortcutAction code) of
	// each letter.
	private static final String LETTERS_LOWER = "qwertyuiopasdfghjklzxcvbnm";
	private static final String UP_SYMBOLS = "1234567890\"!@#$&?()'+-*/=%";
	private static final int[] PER_LINE = {10, 9, 7};
	private static final float[] ROW_LIMITS = {0.008333334f, 0.9916667f, 0.054166667f, 0.9458333f,
			0.14166667f, 0.85833335f};
	// e-mail, time, smileys, settings, phone / select all, sms, date, camera / cut, copy, paste,
	// browser, mail
	private static final int[] SHORTCUTS = {0, 0, 7, 0, 6, 18, 0, 0, 8, 10, 1, 11, 5, 0, 0, 0, 0, 17, 0,
			0, 3, 2, 4, 9, 0, 12};
	// The letter rows of the layouts LanguageTables names (the first that the language's name
	// contains, else QWERTY): their 26 letters, other letters and signs left out.
	private static final String[][] LAYOUTS = {
			{"[QWERTZ]", "qwertzuiop", "asdfghjkl", "yxcvbnm"},
			{"[AZERTY]", "azertyuiop", "qsdfghjklm", "wxcvbn"},
			{"[Dvorak]", "pyfgcrl", "aoeuidhtns", "qjkxbmwvz"},
			{"[Svorak]", "pyfgcrl", "aoeuidhtns", "qjkxbmwvz"},
			{"[Colemak]", "qwfpgjluy", "arstdhneio", "zxcvbkm"},
			{"[Neo]", "xvlcwkhgfq", "uiaeosnrtdy", "pzbmj"},
			{"[B\u00c9PO]", "bpovdljzw", "auiectsrnm", "yxkqghf"},
			{"[ABC]", "abcdefghij", "klmnopqrs", "tuvwxyz"},
			{"Turkish-F", "fgodrnhpqw", "uieatkmlyx", "jvczsb"},
			{"", "qwertyuiop", "asdfghjkl", "zxcvbnm"}};
	private static final String[] SMILEYS = {":-)", ":-(", ";-)", ":-D", ":-P", ":-O", ":-*", ":'(",
			":-/", ":-|", "B-)", ">:(", "O:-)", ":-[", ":-$", "<3", "</3", ":-X", "8-)", "=)", "XD",
			"^_^", "o_O", "-_-", ":-S", ":-#"};
	// The 26 keys of each symbols layout, by SymbolsLayout code - 1: basic, extra, emoticons,
	// currency, arrows, game, math, useful, Arabic, Hebrew.
	private static final String[] SYMBOL_LAYOUTS = {
			"1234567890\"!@#$&?()'+-*/=%",
			"1234567890`[]{}<>\u00ab\u00bb\u2018\u2019|:;\u201e_",
			"\u263a\u2639\u263b\u2665\u2661\u2605\u2606\u273f\u2740\u266a\u266b\u2600\u2601\u2602\u2603\u260e\u2708\u2709\u270c\u2714\u2718\u2764\u2615\u26bd\u265b\u2655",
			"$\u20ac\u00a3\u00a5\u00a2\u20a9\u20aa\u20b9\u20bd\u20ba\u0e3f\u20ab\u20b1\u20b4\u20a6\u20a1\u20b2\u20b5\u20ad\u00a4\u20b8\u20bc\u20be\u20a0\u20a3\u20a4",
			"\u2190\u2191\u2192\u2193\u2194\u2195\u2196\u2197\u2198\u2199\u21d0\u21d1\u21d2\u21d3\u21d4\u21d5\u2794\u279c\u27a4\u21a9\u21aa\u21ba\u21bb\u21c4\u21c5\u21c6",
			"\u2660\u2663\u2665\u2666\u2664\u2667\u2661\u2662\u2654\u2655\u2656\u2657\u2658\u2659\u265a\u265b\u265c\u265d\u265e\u265f\u2680\u2681\u2682\u2683\u2684\u2685",
			"+\u2212\u00d7\u00f7=\u2260\u2248\u00b1<>\u2264\u2265\u221e\u221a\u2211\u220f\u222b\u2202\u2206\u03c0\u00b0\u2030\u00b9\u00b2\u00b3\u2208",
			"\u00a9\u00ae\u2122\u00a7\u00b6\u2020\u2021\u2022\u2026\u00b0\u2116\u2103\u2109\u00b5\u00bd\u00bc\u00be\u00a1\u00bf\u201c\u201d\u2039\u203a\u2013\u2014\u00b7",
			"\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669\u060c\u061b\u061f\u066a\u066b\u066c\u0640\ufd3e\ufd3f\u064b\u064c\u064d\u064e\u064f\u0650\u0651",
			"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05b9\u05bb\u05bc\u05bf\u05c1\u05c2\u05c7\u05be\u05f3\u05f4\u20aa\u05c0\u05c3\u05c6()-"};

	/** The language pack as LangData's JNI setters take it. */
	public static final class Pack {
		public String langPack;
		public String lower = letters;
		public String upper = letters.toUpperCase(Locale.ROOT);
		public String upSymbols = UP_SYMBOLS;
		public int letterKeys = LETTERS_LOWER.length();
		public int[] lettersPerLine = perLine.clone();
		public int[] symbolsPerLine = PER_LINE.clone();
		public int symbolsPerPage = LETTERS_LOWER.length();
		public float[] rowLimits = limits.clone();
		public int[] shortcuts = letterShortcuts.clone();
		public String[] smileys = SMILEYS.clone();
		public String[] symbolPages;
	}

	private static String dbPath = "";
	private static String language = "eng";
	// The current layout: its letters, row lengths, row limits and the letters' shortcut actions
	private static String letters = LETTERS_LOWER;
	private static int[] perLine = PER_LINE, letterShortcuts = SHORTCUTS;
	private static float[] limits = ROW_LIMITS;
	private static EngineDictionary dictionary = null;
	private static boolean prediction = false;
	private static int[] activeLayouts = {1, 2, 3};
	private static int maxSuggestions = 10;
	// Set while the app allows no sliding (EngineSettings.autoMode): the keys act as in ABC mode
	private static boolean autoMode = false;
	// From the app's EngineSettings: autoSpaceSliding, autoCapitalization, and whether
	// slidingAndBackSpace is DELETE_WHOLE_WORD
	private static boolean autoSpace, autoCap, wholeWord;

	private static int[] letterX, letterY, symbolX, symbolY;
	private static int keySize = 0;

	private static int layoutMode = LETTERS, kbdMode = SLIDE, caseState = OFF, symbolsPage = 0;
	private static boolean smileys = false;

	// The touch in progress: where it went down, the text then, and what it already did
	private static int downArea = -1;
	private static String downBefore = "", downContext = "";
	private static boolean consumed = false, shortcutsShown = false;
	// Delivered with the next after-up result
	private static int pendingAction = 0, pendingBanner = 0;
	private static String pendingBannerText = "";
	// The word before the cursor was slid, and the suggestions last shown for it
	private static boolean slid = false;
	private static List<String> shown = new ArrayList<String>();

	private GestureEngine() {
	}

	// ===========================================================
	// Set-up
	// ===========================================================

	public static synchronized void init(String path) {
		dbPath = path != null ? path : "";
		dictionary = null;
	}

	/** Loads the language's dictionary; false when its .dat file is missing or unreadable. */
	public static synchronized boolean load(String lang) {
		language = lang;
		layout(lang);
		dictionary = EngineDictionary.load(new File(dbPath + lang + ".dat"));
		layoutMode = LETTERS;
		kbdMode = SLIDE;
		caseState = OFF;
		symbolsPage = 0;
		smileys = false;
		slid = false;
		shown.clear();
		return dictionary != null;
	}

	/** Takes the letter rows, row limits and shortcuts of the layout LanguageTables names for lang. */
	private static void layout(String lang) {
		int index = Arrays.asList(LanguageTables.isoCodes3).indexOf(lang);
		String name = index >= 0 ? LanguageTables.displayNames[index] : "";
		int l = 0;
		while (!name.contains(LAYOUTS[l][0]))
			l++;
		letters = LAYOUTS[l][1] + LAYOUTS[l][2] + LAYOUTS[l][3];
		perLine = new int[3];
		limits = new float[6];
		for (int r = 0; r < 3; r++) {
			perLine[r] = LAYOUTS[l][r + 1].length();
			// the limits of the English row of 10, 9 or 7 keys that the row fits
			int like = perLine[r] >= 10 ? 0 : perLine[r] >= 8 ? 1 : 2;
			limits[2 * r] = ROW_LIMITS[2 * like];
			limits[2 * r + 1] = ROW_LIMITS[2 * like + 1];
		}
		// the keyboard puts Svorak's backspace at the end of the first row, its shift before the third
		if (LAYOUTS[l][0].equals("[Svorak]"))
			limits = new float[] {ROW_LIMITS[0], ROW_LIMITS[5], ROW_LIMITS[0], ROW_LIMITS[1], ROW_LIMITS[4],
					ROW_LIMITS[1]};
		letterShortcuts = new int[letters.length()];
		for (int i = 0; i < letters.length(); i++)
			letterShortcuts[i] = SHORTCUTS[LETTERS_LOWER.indexOf(letters.charAt(i))];
	}

	public static synchronized void kill() {
		dictionary = null;
		letterX = letterY = symbolX = symbolY = null;
		shown.clear();
	}

	public static synchronized void settings(int[] layouts, int max, boolean auto, boolean space, boolean cap,
			int backSpace) {
		if (layouts != null && layouts.length > 0)
			activeLayouts = layouts.clone();
		maxSuggestions = Math.max(1, Math.min(max, 10));
		autoMode = auto;
		autoSpace = space;
		autoCap = cap;
		wholeWord = backSpace == 0;
	}

	public static synchronized void setPrediction(boolean enable) {
		prediction = enable;
	}

	public static synchronized Pack langPack() {
		Pack pack = new Pack();
		pack.langPack = language;
		pack.symbolPages = new String[activeLayouts.length];
		for (int i = 0; i < activeLayouts.length; i++)
			pack.symbolPages[i] = symbolsLayout(activeLayouts[i] - 1);
		return pack;
	}

	public static String symbolsLayout(int ordinal) {
		return ordinal >= 0 && ordinal < SYMBOL_LAYOUTS.length ? SYMBOL_LAYOUTS[ordinal] : "";
	}

	public static synchronized void setLayout(int[] lx, int[] ly, int[] sx, int[] sy, int letterSize) {
		letterX = lx;
		letterY = ly;
		symbolX = sx;
		symbolY = sy;
		keySize = letterSize;
	}

	// ===========================================================
	// Touches
	// ===========================================================

	public static synchronized EngineOutput down(int x, int y, int area, String before, String context) {
		downArea = area;
		downBefore = before;
		downContext = context;
		consumed = false;
		shortcutsShown = false;
		pendingAction = 0;
		pendingBanner = 0;
		EngineOutput out = modes(new EngineOutput());
		out.doNothing = true;
		if (area == LETTERS_AREA)
			out.feedbackKey = nearestKey(x, y);
		else
			out.buttonsFeedbackKey = area;
		return out;
	}

	/** A trail slides once it leaves its first point by more than half a key. */
	public static synchronized boolean sliding(int x0, int y0, int x1, int y1) {
		int limit = keySize > 0 ? keySize / 2 : 20;
		return inputMode() == SLIDE && layoutMode == LETTERS && distance2(x0, y0, x1, y1) > limit * limit;
	}

	public static synchronized EngineOutput up(int x, int y, int n, int[] xs, int[] ys, int area, int pointer,
			String selected, String before) {
		EngineOutput out = new EngineOutput();
		String word = currentWord(before);
		boolean afterSlide = slid;
		slid = false;
		if (area == LETTERS_AREA && downArea == LAYOUT_AREA && layoutMode == LETTERS) {
			shortcut(out, nearestKey(x, y));
			consumed = false;
			return modes(out);
		}
		if (consumed) {
			// a long press already acted for this touch
			consumed = false;
			out.doNothing = true;
			return modes(out);
		}
		switch (area) {
			case LETTERS_AREA:
				if (layoutMode == SYMBOLS) {
					int key = nearestKey(x, y);
					out.textToInsert = smileys ? at(SMILEYS, key) : charAt(page(symbolsPage), key);
				} else {
					String keys = trailKeys(xs, ys, n);
					if (inputMode() == SLIDE && keys.length() > 1 && trailLeavesKey(xs, ys, n)) {
						// the word replaces the letters in suggest, once the prediction library spoke
						String space = autoSpace && before.length() > 0
								&& !Character.isWhitespace(before.charAt(before.length() - 1)) ? " " : "";
						String typed = inCase(keys);
						if (caseState == OFF && autoCap && sentenceStart(before + space))
							typed = keys.substring(0, 1).toUpperCase(Locale.ROOT) + keys.substring(1);
						out.textToInsert = space + typed;
						wantSuggestions(out, typed, before + space, "");
						out.predictHints = "";
						out.trailX = Arrays.copyOf(xs, n);
						out.trailY = Arrays.copyOf(ys, n);
						slid = true;
					} else {
						out.textToInsert = inCase(charAt(letters, nearestKey(x, y)));
					}
					if (caseState == SHIFT && out.textToInsert.length() > 0)
						caseState = OFF;
				}
				break;
			case SPACE_AREA:
				out.keyCode = SPACE_KEY;
				break;
			case BACK_SPACE_AREA:
				if (afterSlide && wholeWord && word.length() > 0)
					out.delLastLetters = word.length();
				else
					out.keyCode = BACK_SPACE_KEY;
				break;
			case RETURN_AREA:
				out.keyCode = RETURN_KEY;
				break;
			case COMMA_AREA:
				out.textToInsert = ",";
				break;
			case POINT_AREA:
				out.textToInsert = ".";
				break;
			case ARROW_UP_AREA:
				out.keyCode = ARROW_UP_KEY;
				break;
			case ARROW_DOWN_AREA:
				out.keyCode = ARROW_DOWN_KEY;
				break;
			case ARROW_LEFT_AREA:
				out.keyCode = ARROW_LEFT_KEY;
				break;
			case ARROW_RIGHT_AREA:
				out.keyCode = ARROW_RIGHT_KEY;
				break;
			case SYMB_CUT:
				out.keyCode = DO_CUT;
				break;
			case SYMB_COPY:
				out.keyCode = DO_COPY;
				break;
			case SYMB_PASTE:
				out.keyCode = DO_PASTE;
				break;
			case SHIFT_AREA:
				caseState = (caseState + 1) % 3;
				break;
			case LAYOUT_AREA:
				if (downArea == LAYOUT_AREA && !shortcutsShown) {
					layoutMode = layoutMode == LETTERS ? SYMBOLS : LETTERS;
					symbolsPage = basicPage();
					smileys = false;
				}
				break;
			case SMILEYS_AREA:
				smileys = layoutMode == LETTERS || !smileys;
				layoutMode = SYMBOLS;
				break;
			case SYMB_SCROLLER:
				symbolsPage = (symbolsPage + 1) % activeLayouts.length;
				smileys = false;
				break;
			case KBD_MODE_AREA:
				kbdMode = kbdMode == SLIDE ? ABC : SLIDE;
				break;
			case SYMB_OPTIONS_PANNEL:
				pendingAction = OPEN_OPTIONS_PANNEL;
				break;
			case LANG_AREA:
				pendingAction = CHANGE_LANGUAGE;
				break;
			case SPEECH_TO_TEXT_AREA:
				pendingAction = START_STT_SERVICE;
				break;
			case ADD_SUP_AREA:
				addOrRemove(word, selected);
				break;
			case BANNER_AREA:
				// a tap on the suggestion bar: pointer is the suggestion's index
				if (pointer >= 0 && pointer < shown.size()) {
					out.delLastLetters = word.length();
					out.textToInsert = shown.get(pointer) + " ";
				}
				break;
			default:
				out.doNothing = true;
				break;
		}
		return modes(out);
	}

	public static synchronized EngineOutput afterUp(int area, String before, String after, String context) {
		if (area != SHIFT_AREA)
			autoShift(before);
		EngineOutput out = modes(new EngineOutput());
		out.guiActionCode = pendingAction;
		out.bannerMessageNumber = pendingBanner;
		out.bannerMessageText = pendingBannerText;
		pendingAction = 0;
		pendingBanner = 0;
		pendingBannerText = "";
		String word = currentWord(before);
		if (layoutMode == LETTERS)
			wantSuggestions(out, word, context.trim().length() > 0 ? context : before, after);
		return out;
	}

	public static synchronized EngineOutput longPress(int n, int[] xs, int[] ys, int area) {
		EngineOutput out = new EngineOutput();
		if (area == LETTERS_AREA && layoutMode == LETTERS && n > 0) {
			String keys = trailKeys(xs, ys, n);
			if (keys.length() > 1 && inputMode() == SLIDE) {
				// the slide paused: suggestions for the letters so far
				wantSuggestions(out, keys, downContext.trim().length() > 0 ? downContext + keys : downBefore + keys, "");
				slid = true;
			} else {
				int key = nearestKey(xs[n - 1], ys[n - 1]);
				out.textToInsert = charAt(UP_SYMBOLS, key);
				out.feedbackKey = key;
				consumed = key >= 0;
			}
			return modes(out);
		}
		consumed = true;
		switch (area) {
			case BACK_SPACE_AREA:
				out.repeatKey = BACK_SPACE_KEY;
				break;
			case ARROW_UP_AREA:
				out.repeatKey = ARROW_UP_KEY;
				break;
			case ARROW_DOWN_AREA:
				out.repeatKey = ARROW_DOWN_KEY;
				break;
			case ARROW_LEFT_AREA:
				out.repeatKey = ARROW_LEFT_KEY;
				break;
			case ARROW_RIGHT_AREA:
				out.repeatKey = ARROW_RIGHT_KEY;
				break;
			case POINT_AREA:
				out.textToInsert = ":";
				break;
			case SHIFT_AREA:
				caseState = CAPS;
				break;
			case SPACE_AREA:
				out.guiActionCode = SWITCH_IME;
				break;
			case RETURN_AREA:
				out.guiActionCode = RETURN_KEY_LONGPRESS;
				break;
			case COMMA_AREA:
				out.guiActionCode = TOGGLE_ARROWS;
				break;
			case LANG_AREA:
				out.guiActionCode = LANGUAGE_POPUP;
				break;
			case KBD_MODE_AREA:
				out.guiActionCode = RESIZE_POPUP;
				break;
			case SPEECH_TO_TEXT_AREA:
				out.guiActionCode = OPEN_STT_PREFERENCE;
				break;
			case SYMB_SCROLLER:
				out.guiActionCode = OPEN_SYMBOLS_LAYOUTS;
				break;
			case LAYOUT_AREA:
				// the shortcut labels; the release on a letter picks one
				out.guiActionCode = DISPLAY_SHORTCUT_KEYS;
				shortcutsShown = true;
				consumed = false;
				break;
			default:
				consumed = false;
				out.doNothing = true;
				break;
		}
		return modes(out);
	}

	public static synchronized EngineOutput longPressEnded() {
		EngineOutput out = modes(new EngineOutput());
		shown.clear();
		return out;
	}

	public static synchronized EngineOutput keyboardState(int layout, int kbd, int shift, int symbolsIndex, String before) {
		if (layout != layoutMode) {
			symbolsPage = symbolsIndex >= 0 && symbolsIndex < activeLayouts.length ? symbolsIndex : 0;
			smileys = false;
		}
		layoutMode = layout == LETTERS ? LETTERS : SYMBOLS;
		kbdMode = kbd == SLIDE ? SLIDE : ABC;
		caseState = shift >= OFF && shift <= CAPS ? shift : OFF;
		autoShift(before);
		shown.clear();
		return modes(new EngineOutput());
	}

	/**
	 * Completes out's suggestions for its word: the shortcut's expansion, the dictionary's words,
	 * then what the prediction library gave (predicted, with its AiTypeFeature bits in types).
	 */
	public static synchronized void suggest(EngineOutput out, String[] predicted, int[] types) {
		List<String> words = new ArrayList<String>();
		List<Integer> styles = new ArrayList<Integer>();
		String word = out.word;
		List<String> matches = dictionary != null && word.length() > 0 ? dictionary.match(word, slid)
				: new ArrayList<String>();
		if (dictionary != null && word.length() > 0) {
			addSuggestion(words, styles, dictionary.expansion(word), SHORTCUT, word);
			for (String match : matches)
				addSuggestion(words, styles, recase(match, word), COMPLETION, word);
		}
		for (int i = 0; predicted != null && i < predicted.length; i++) {
			int type = types != null && i < types.length ? types[i] : 0;
			int style = (type & 4) != 0 ? SHORTCUT : (type & 2) != 0 ? DISAMBIGUATION
					: (type & 1) != 0 ? COMPLETION : word.length() == 0 ? PREDICTION : PLAIN;
			addSuggestion(words, styles, recase(predicted[i], word), style, word);
		}
		shown = words;
		String slidWord = out.trailX != null ? slideWord(predicted, matches, out.trailX, out.trailY) : null;
		if (slidWord != null)
			out.textToInsert = out.textToInsert.substring(0, out.textToInsert.length() - word.length())
					+ recase(slidWord, word);
		out.suggestions = words.toArray(new String[0]);
		out.suggestionTypes = new int[styles.size()];
		for (int i = 0; i < styles.size(); i++)
			out.suggestionTypes[i] = styles.get(i);
		out.addSupIconState = dictionary == null || word.length() == 0 ? ICON_RESIZE
				: dictionary.contains(word) ? ICON_MINUS : ICON_PLUS;
	}

	// ===========================================================
	// Dictionary and shortcuts
	// ===========================================================

	public static synchronized int insertBulk(String text) {
		return dictionary != null && text != null ? dictionary.addAll(text) : 0;
	}

	public static synchronized boolean hasChanged() {
		return dictionary != null && dictionary.hasChanged();
	}

	public static synchronized void save() {
		if (dictionary != null)
			dictionary.save();
	}

	public static synchronized boolean isLastVersion(String lang) {
		int version = dictionary != null && language.equals(lang) ? dictionary.getVersion()
				: EngineDictionary.readVersion(new File(dbPath + lang + ".dat"));
		return version == EngineDictionary.VERSION;
	}

	public static synchronized boolean putShortCut(String shortcut, String expansion, boolean update) {
		return dictionary != null && dictionary.putShortCut(shortcut, expansion, update);
	}

	public static synchronized boolean removeShortCut(String shortcut) {
		return dictionary != null && dictionary.removeShortCut(shortcut);
	}

	public static synchronized String[] shortCuts() {
		return dictionary != null ? dictionary.shortCuts() : new String[0];
	}

	// ===========================================================
	// Helpers
	// ===========================================================

	private static EngineOutput modes(EngineOutput out) {
		out.layoutMode = layoutMode;
		out.kbdMode = inputMode();
		out.caseState = caseState;
		out.symbolsLayoutNumber = symbolsPage;
		out.displaySmileys = smileys;
		return out;
	}

	private static int inputMode() {
		return autoMode ? ABC : kbdMode;
	}

	private static void wantSuggestions(EngineOutput out, String word, String sentence, String after) {
		out.wantSuggestions = true;
		out.word = word;
		if (prediction) {
			out.predictSentence = sentence.startsWith("\n") ? sentence.substring(1) : sentence;
			out.predictPrefix = after.trim();
			out.predictHints = hints(word);
		}
	}

	private static void addSuggestion(List<String> words, List<Integer> styles, String word, int style, String typed) {
		if (word == null || word.length() == 0 || words.size() >= maxSuggestions || word.equalsIgnoreCase(typed))
			return;
		for (String w : words) {
			if (w.equalsIgnoreCase(word))
				return;
		}
		words.add(word);
		styles.add(style);
	}

	/** The word as typed: capitalised or all capitals like typed. */
	private static String recase(String word, String typed) {
		if (word == null || typed.length() == 0 || !Character.isUpperCase(typed.charAt(0)))
			return word;
		if (typed.length() > 1 && typed.equals(typed.toUpperCase(Locale.ROOT)))
			return word.toUpperCase(Locale.ROOT);
		return word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
	}

	/** The hint keys of word: per letter, that letter and the letters of the keys next to it. */
	private static String hints(String word) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < word.length(); i++) {
			char c = Character.toLowerCase(word.charAt(i));
			if (i > 0)
				sb.append(';');
			sb.append(c);
			int key = letters.indexOf(c);
			if (key < 0 || letterX == null || key >= letterX.length)
				continue;
			int reach = keySize * 3 / 2;
			for (int k = 0; k < letterX.length && k < letters.length(); k++) {
				if (k != key && distance2(letterX[key], letterY[key], letterX[k], letterY[k]) <= reach * reach)
					sb.append(letters.charAt(k));
			}
		}
		return sb.toString();
	}

	private static void addOrRemove(String word, String selected) {
		if (word.length() == 0 && (selected == null || selected.trim().length() == 0)) {
			// the key shows RESIZE: it opens the resize overlay
			pendingAction = RESIZE_POPUP;
		} else if (dictionary == null) {
			pendingBanner = WORD_CANNOT_BE_ADDED;
		} else if (word.length() > 0) {
			pendingBannerText = word;
			if (!isWord(word))
				pendingBanner = NON_STUNDARD_CHARACTERS;
			else if (dictionary.contains(word))
				pendingBanner = dictionary.remove(word) ? WORD_DELETED : DICTIONARY_WAS_NOT_MODIFIED;
			else
				pendingBanner = dictionary.add(word) ? WORD_ADDED : DICTIONARY_WAS_NOT_MODIFIED;
		} else {
			int added = dictionary.addAll(selected);
			pendingBannerText = selected.trim();
			pendingBanner = added == 0 ? DICTIONARY_WAS_NOT_MODIFIED
					: added == 1 ? ONE_WORD_ADDDED_TO_THE_DIC : WORDS_ADDED_TO_THE_DIC;
		}
	}

	private static boolean isWord(String word) {
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (!Character.isLetter(c) && c != '\'' && c != '-')
				return false;
		}
		return true;
	}

	/** The drag from the layout key ended on letter key: its shortcut action. */
	private static void shortcut(EngineOutput out, int key) {
		int action = key >= 0 && key < letterShortcuts.length ? letterShortcuts[key] : 0;
		switch (action) {
			case 1: out.keyCode = DO_SELECT_ALL; break;
			case 2: out.keyCode = DO_COPY; break;
			case 3: out.keyCode = DO_CUT; break;
			case 4: out.keyCode = DO_PASTE; break;
			case 5: out.keyCode = DO_INSERT_DATE; break;
			case 6: out.keyCode = DO_INSERT_TIME; break;
			case 7: out.keyCode = DO_INSERT_EMAIL; break;
			case 8: pendingAction = OPEN_OPTIONS_PANNEL; break;
			case 9: pendingAction = OPEN_BROWSER; break;
			case 10: pendingAction = OPEN_PHONE_DIAL; break;
			case 11: pendingAction = OPEN_SMS; break;
			case 12: pendingAction = OPEN_MAIL; break;
			case 17: pendingAction = OPEN_CAMERA; break;
			case 18:
				layoutMode = SYMBOLS;
				smileys = true;
				break;
			default:
				out.doNothing = true;
				break;
		}
	}

	/** The text after the last whitespace: the word being typed. */
	private static String currentWord(String before) {
		int i = before.length();
		while (i > 0 && !Character.isWhitespace(before.charAt(i - 1)))
			i--;
		return before.substring(i);
	}

	private static String inCase(String letters) {
		if (caseState == CAPS)
			return letters.toUpperCase(Locale.ROOT);
		if (caseState == SHIFT && letters.length() > 0)
			return letters.substring(0, 1).toUpperCase(Locale.ROOT) + letters.substring(1);
		return letters;
	}

	private static int basicPage() {
		for (int i = 0; i < activeLayouts.length; i++) {
			if (activeLayouts[i] == 1)
				return i;
		}
		return 0;
	}

	private static String page(int index) {
		return index >= 0 && index < activeLayouts.length ? symbolsLayout(activeLayouts[index] - 1) : "";
	}

	private static String charAt(String s, int index) {
		return index >= 0 && index < s.length() ? String.valueOf(s.charAt(index)) : "";
	}

	private static String at(String[] a, int index) {
		return index >= 0 && index < a.length ? a[index] : "";
	}

	private static int distance2(int x0, int y0, int x1, int y1) {
		return (x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0);
	}

	/** The letter or symbol key whose centre is nearest, -1 before the layout is known. */
	private static int nearestKey(int x, int y) {
		int[] xs = layoutMode == LETTERS ? letterX : symbolX;
		int[] ys = layoutMode == LETTERS ? letterY : symbolY;
		int nearest = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; xs != null && ys != null && i < xs.length && i < ys.length; i++) {
			long d = distance2(x, y, xs[i], ys[i]);
			if (d < best) {
				best = d;
				nearest = i;
			}
		}
		return nearest;
	}

	/** The letters of the keys the trail passes, repeats folded. */
	private static String trailKeys(int[] xs, int[] ys, int n) {
		StringBuilder sb = new StringBuilder();
		int last = -1;
		for (int i = 0; xs != null && ys != null && i < n && i < xs.length && i < ys.length; i++) {
			int key = nearestKey(xs[i], ys[i]);
			if (key >= 0 && key != last && key < letters.length())
				sb.append(letters.charAt(key));
			last = key;
		}
		return sb.toString();
	}

	/** True at the start of the text or after a sentence's end and a space. */
	private static boolean sentenceStart(String before) {
		String text = before.trim();
		return text.length() == 0 || ".!?".indexOf(text.charAt(text.length() - 1)) >= 0
				&& Character.isWhitespace(before.charAt(before.length() - 1));
	}

	/** With auto capitals, shift for the next letter at the start of the text or of a sentence. */
	private static void autoShift(String before) {
		if (autoCap && layoutMode == LETTERS && caseState == OFF && sentenceStart(before))
			caseState = SHIFT;
	}

	/**
	 * The first predicted word, else dictionary word (matches, the dictionary's words for the trail),
	 * whose letters lie in order on the trail's keys (first and last included) and that the trail
	 * keeps within half a key of; null if none.
	 */
	private static String slideWord(String[] predicted, List<String> matches, int[] xs, int[] ys) {
		String trail = trailKeys(xs, ys, xs.length);
		List<String> words = new ArrayList<String>(Arrays.asList(predicted != null ? predicted : new String[0]));
		words.addAll(matches);
		for (String w : words) {
			String low = w.toLowerCase(Locale.ROOT);
			if (EngineDictionary.spells(trail, low) && 4 * stray(low, xs, ys) < keySize * keySize)
				return w;
		}
		return null;
	}

	/** The squared distance of the trail point farthest from the lines between word's keys. */
	private static long stray(String word, int[] xs, int[] ys) {
		long worst = 0;
		for (int i = 0; i < xs.length; i++) {
			long best = Long.MAX_VALUE;
			for (int k = 1; k < word.length(); k++) {
				int a = letters.indexOf(word.charAt(k - 1)), b = letters.indexOf(word.charAt(k));
				int dx = letterX[b] - letterX[a], dy = letterY[b] - letterY[a];
				double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1,
						((xs[i] - letterX[a]) * (double) dx + (ys[i] - letterY[a]) * (double) dy) / (dx * dx + dy * dy)));
				best = Math.min(best, distance2(xs[i], ys[i], letterX[a] + (int) (t * dx), letterY[a] + (int) (t * dy)));
			}
			worst = Math.max(worst, best);
		}
		return worst;
	}

	private static boolean trailLeavesKey(int[] xs, int[] ys, int n) {
		for (int i = 1; i < n && i < xs.length && i < ys.length; i++) {
			if (sliding(xs[0], ys[0], xs[i], ys[i]))
				return true;
		}
		return false;
	}
}
