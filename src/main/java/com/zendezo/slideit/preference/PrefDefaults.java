package com.zendezo.slideit.preference;

import com.zendezo.slideit.core.AbbreviationMode;
import com.zendezo.slideit.core.DeleteMode;
import com.zendezo.slideit.core.DotSuggestionSetting;
import com.zendezo.slideit.core.SuggestionLevel;
import com.zendezo.slideit.core.SymbolsLayout;

/**
 * Default values of the int settings, as the codes of their enums.
 */
public class PrefDefaults {
	public static final int solutionsModeDefault = SuggestionLevel.PARTIAL_COMPLETION_SUGGESTIONS.code;
	// The performance trail checkbox defaults to on, so the default trail is an effect.
	public static final int slideTrailEffectDefault = TrailStyle.BLUR_EFFECT.code;
	public static final int animationDefault = AnimationStyle.DEFAULT.code;
	// A closed pad that reopens at the bottom.
	public static final int arrowPadModePortraitDefault = -ArrowPadMode.BOTTOM.code;
	public static final int arrowPadModeLandscapeDefault = -ArrowPadMode.BOTTOM.code;
	public static final int spaceSlidingDefault = AutoSpaceMode.MODE_ENABLED.value;
	public static final int slidingBackspaceDefault = DeleteMode.DELETE_WHOLE_WORD.code;
	public static final int shortcutOptionDefault = AbbreviationMode.FULL_MEANING_SUGGESTIONS.code;
	public static final int enterModeDefault = ActionMode.ACTION_MODE_STANDARD.value;
	public static final int sttButtonPositionDefault = SttButtonPosition.RIGHT.code;
	public static final int diacriticModeDefault = DiacriticMode.DISABLE_USE_DIACRITIC_SMS_EDITORS.value;
	public static final int DEFAULT_DOT_SUGGESTIONS = DotSuggestionSetting.NEVER_USE_DOT_SUGGESTIONS.code;
	public static final int[] DEFAULT_SYMBOLS_LAYOUTS = {
		SymbolsLayout.BASIC_SYMBOLS.code,
		SymbolsLayout.EXTRA_SYMBOLS.code,
		SymbolsLayout.EMOTICAN_SYMBOLS.code
	};
}
