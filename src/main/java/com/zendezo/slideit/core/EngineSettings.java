/*
 * Holds the option values passed to the native engine, built either from fixed defaults or from a
 * Preferences2 snapshot and then adjusted for the focused editor by initByEditorType. The
 * getNative* methods turn enum fields into integer codes, falling back to PrefDefaults codes when
 * a field is null, and turn the mail address into bytes through EngineHelper. setAutoSpaceSliding
 * expands one mode integer into two related booleans. Construct first and call initByEditorType
 * afterwards, because that call switches features off or forces them on and never brings back the
 * earlier values.
 */
package com.zendezo.slideit.core;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.preference.AutoSpaceMode;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.preference.PrefSymbolsLayouts;

public class EngineSettings
{
	/**
	 * Starts as the same array object as the PrefDefaults default; only the Context constructor
	 * replaces it with a parsed array.
	 */
	public int[] activeSymbolsLayouts = PrefDefaults.DEFAULT_SYMBOLS_LAYOUTS;
	/**
	 * Neither constructor assigns this, so it stays 10 unless a caller changes it.
	 */
	public int maxNumOfSuggestions = 10;
	public boolean autoMode = false;
	public boolean autoCorrection;
	public boolean autoSwapSpaceAndPunctuation;
	public boolean autoReviveWord;	
	public boolean autoCapitalization;
	public boolean autoQuickDot;
	
	public boolean autoSpaceSliding;
	public boolean disableAutoSpaceSlidingWithLongPress;
	public boolean autoSpaceTapping ;	
	public boolean doubleClickLetters;
	public DotSuggestionSetting dotSuggestions;
	public SuggestionLevel onTheFlySuggestions;
	public AbbreviationMode shortcutSusggestions;
	public boolean numberSuggestion;
	public boolean slidingContinueTapping;
	public DeleteMode slidingAndBackSpace;
	public boolean removeDiacritics;
	String mailAddress;
	public boolean slideOnSpaceToInsertNextWord;
	public boolean afterTappingSuggestions;
	public boolean afterSlidingSuggestions;
	
	public EngineSettings()
	{
		autoMode = false;
		autoCorrection = true;		
		autoSwapSpaceAndPunctuation = true;
		autoReviveWord = true;	
		autoCapitalization = true;
		autoQuickDot = true;
		
		// If the value matches no AutoSpaceMode, both sliding flags keep their Java default of
		// false.
		setAutoSpaceSliding(PrefDefaults.spaceSlidingDefault);
		autoSpaceTapping = true;
		
		doubleClickLetters = true;
		dotSuggestions = DotSuggestionSetting.fromCode(PrefDefaults.DEFAULT_DOT_SUGGESTIONS);
		onTheFlySuggestions = SuggestionLevel.fromCode(PrefDefaults.solutionsModeDefault);
		shortcutSusggestions = AbbreviationMode.fromCode(PrefDefaults.shortcutOptionDefault);
		numberSuggestion = true;
		slidingContinueTapping = true;	
		slidingAndBackSpace =  DeleteMode.fromCode(PrefDefaults.slidingBackspaceDefault);
		
		removeDiacritics = false;
		mailAddress = "";
		slideOnSpaceToInsertNextWord = true;
		afterTappingSuggestions = true;
		afterSlidingSuggestions = false;
	}
	
	public EngineSettings(Context appCtx, Preferences2 settings)
	{
		autoMode = false;
		autoCorrection = settings.autoCorrection;		
		autoSwapSpaceAndPunctuation = settings.autoSwapSpace;
		autoReviveWord = settings.autoReviveWord;
		autoCapitalization = settings.autoCap;
		autoQuickDot = settings.autoQuickDot;
		
		setAutoSpaceSliding(settings.spaceSliding);

		autoSpaceTapping = settings.spaceTapping;
		doubleClickLetters = settings.doubleClickAbc;
		// Dot suggestions take the default code here as well; no value is read from settings for
		// them.
		dotSuggestions = DotSuggestionSetting.fromCode(PrefDefaults.DEFAULT_DOT_SUGGESTIONS);
		onTheFlySuggestions = SuggestionLevel.fromCode(settings.solutionsMode);
		shortcutSusggestions = AbbreviationMode.fromCode(settings.shortcutOption);
		numberSuggestion = settings.numberSuggestion;
		slidingContinueTapping = settings.continueTapping;
		slidingAndBackSpace =  DeleteMode.fromCode(settings.slidingBackspace);
		
		removeDiacritics = false;				
		// A null user address becomes an empty string, so getNativeMyMailString and toString get
		// no null from this constructor.
		if(settings.emailUser != null)
		    mailAddress = settings.emailUser;
		else
		    mailAddress = "";		
		activeSymbolsLayouts = PrefSymbolsLayouts.parseLayoutsPref(appCtx, settings.symbolsLayouts);
		slideOnSpaceToInsertNextWord = settings.slideOnSpaceForNextWord;
		afterTappingSuggestions = settings.afterTappingSuggestions;
		afterSlidingSuggestions = settings.afterSlidingSuggestions;
	}
	
	/**
	 * Example: MODE_AUTOSPACE_LONGPRESS gives autoSpaceSliding true and
	 * disableAutoSpaceSlidingWithLongPress true, while MODE_DISABLED clears both. An unmatched
	 * value leaves both fields as they were.
	 */
	private void setAutoSpaceSliding(int value)
	{
		if (value == AutoSpaceMode.MODE_ENABLED.value)
		{
			autoSpaceSliding = true;
			disableAutoSpaceSlidingWithLongPress = false;	
		}
		else if (value == AutoSpaceMode.MODE_AUTOSPACE_LONGPRESS.value)
		{			
			autoSpaceSliding = true;
			disableAutoSpaceSlidingWithLongPress = true;
		}
		else if (value == AutoSpaceMode.MODE_DISABLED.value)
		{			
			autoSpaceSliding = false;
			disableAutoSpaceSlidingWithLongPress = false;
		}
	}
	
	
	public int getNativeDotSuggestions()
	{
		// A null setting falls back to the default code, so the engine always receives an int.
		return dotSuggestions != null ? dotSuggestions.code : PrefDefaults.DEFAULT_DOT_SUGGESTIONS;
	}
	
	public byte[] getNativeMyMailString()
	{
		return mailAddress != null ? EngineHelper.getAnsiBytes(mailAddress) : EngineHelper.getAnsiBytes("");
	}
	
	public int getNativeOnTheFlySuggestions()
	{
		return onTheFlySuggestions != null ? onTheFlySuggestions.code : PrefDefaults.solutionsModeDefault;
	}
	
	public int getNativeShortcutSusggestions()
	{
		return shortcutSusggestions != null ? shortcutSusggestions.code : PrefDefaults.shortcutOptionDefault;
	}
	
	public int getNativeSlidingAndBackSpace()
	{
		return slidingAndBackSpace != null ? slidingAndBackSpace.code : PrefDefaults.slidingBackspaceDefault;
	}

	public int getSymbolBasicIndex()
	{
		// Returns 0 when the array is null or holds no BASIC_SYMBOLS entry, the same result as
		// BASIC_SYMBOLS in position 0. On duplicates the first match wins, so {other, BASIC,
		// BASIC} yields 1.
		int index = 0;
		
		if (activeSymbolsLayouts != null)
		{
			int len = activeSymbolsLayouts.length;
			
			for (int i = 0; i < len; i++)
				if (activeSymbolsLayouts[i] == SymbolsLayout.BASIC_SYMBOLS.code)
				{
					index = i;
					break;
				}
		}
		
		return index;
	}
	
	public void initByEditorType(int editorType, int inputType, int imeOptions, boolean removeDiacritics)
	{
		// Assigned on every call, whatever the editor type.
		this.removeDiacritics = removeDiacritics;
		
		switch (editorType)
		{
			case EditorInfo.TYPE_NULL :
				break;
			case EditorInfo.TYPE_CLASS_TEXT:
				// inputType is compared for equality with the variation constants, so a value with
				// any other bits set drops to the default branch and changes nothing.
				switch (inputType)
				{
					case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS :
						// Email fields turn off capitalization and both kinds of auto-space and
						// force dot suggestions. disableAutoSpaceSlidingWithLongPress is left as
						// it was.
						autoCapitalization = false;
						autoSpaceTapping = false;
						autoSpaceSliding = false;
						dotSuggestions = DotSuggestionSetting.ALWAYS_USE_DOT_SUGGESTIONS;
						break;
						
					case EditorInfo.TYPE_TEXT_VARIATION_URI :
						// URI fields also turn off autoCorrection but keep autoSpaceSliding,
						// unlike the email case.
						autoCapitalization = false;
						autoSpaceTapping = false;
						dotSuggestions = DotSuggestionSetting.ALWAYS_USE_DOT_SUGGESTIONS;
						autoCorrection = false;
						break;
						
					default :
						break;
				}
				break;
			
			// Number, phone and datetime classes, and any class not listed, leave every setting
			// unchanged.
			case EditorInfo.TYPE_CLASS_NUMBER:
			case EditorInfo.TYPE_CLASS_PHONE:
			case EditorInfo.TYPE_CLASS_DATETIME:
				break;			
		}
	}
	
	
	@Override
	public String toString()
	{
		// Lists every field except activeSymbolsLayouts, one per line. Enum fields print through
		// their own toString, and a null field prints as "null".
		StringBuilder builder = new StringBuilder();
		
		builder.append("EngineSettings:").append("\n");
		builder.append("maxNumOfSuggestions= ").append(maxNumOfSuggestions).append("\n");
		
		builder.append("autoMode= ").append(autoMode).append("\n");
		builder.append("autoCorrection= ").append(autoCorrection).append("\n");
		builder.append("autoSwapSpaceAndPunctuation= ").append(autoSwapSpaceAndPunctuation).append("\n");
		builder.append("autoReviveWord= ").append(autoReviveWord).append("\n");
		builder.append("autoCapitalization= ").append(autoCapitalization).append("\n");
		builder.append("autoQuickDot= ").append(autoQuickDot).append("\n");
		builder.append("autoSpaceSliding= ").append(autoSpaceSliding).append("\n");
		builder.append("disableAutoSpaceSlidingWithLongPress= ").append(disableAutoSpaceSlidingWithLongPress).append("\n");
		builder.append("autoSpaceTapping= ").append(autoSpaceTapping).append("\n");
		builder.append("dotSuggestions= ").append(dotSuggestions).append("\n");
		builder.append("onTheFlySuggestions= ").append(onTheFlySuggestions).append("\n");
		builder.append("shortcutSusggestions= ").append(shortcutSusggestions).append("\n");
		builder.append("numberSuggestion= ").append(numberSuggestion).append("\n");
		builder.append("slidingContinueTapping= ").append(slidingContinueTapping).append("\n");
		builder.append("slidingAndBackSpace= ").append(slidingAndBackSpace).append("\n");
		builder.append("removeDiacritics= ").append(removeDiacritics).append("\n");
		builder.append("myMail= ").append(mailAddress).append("\n");
		builder.append("slideOnSpaceToInsertNextWord= ").append(slideOnSpaceToInsertNextWord).append("\n");
		builder.append("afterTappingSuggestions= ").append(afterTappingSuggestions).append("\n");
		builder.append("afterSlidingSuggestions= ").append(afterSlidingSuggestions).append("\n");
		
		return builder.toString(); 
	}
		
				
}
