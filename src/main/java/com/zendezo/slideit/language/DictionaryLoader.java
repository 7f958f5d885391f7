/*
 * Starts the native prediction engine and loads a dictionary for a language, falling back to
 * English, and keeps a static flag that records whether loading worked. initEngine updates the
 * screen metrics and prepares the databases directory. It then extracts the English dictionary,
 * and the chosen one if supported, from their archives when they are missing. Next it starts the
 * JNI layer on that directory and hands off to initDictionary. initDictionary retries the engine
 * start through a tries counter and sets the flag only on success; setReady and isNotReady expose
 * the flag.
 */
package com.zendezo.slideit.language;

import android.content.Context;
import android.text.TextUtils;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.core.EngineHelper;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.aitype.AiTypeAPI;
import com.zendezo.slideit.preference.ScreenMetrics;

import java.io.File;

public class DictionaryLoader {
	// ===========================================================
	// Fields
	// ===========================================================
	private static boolean initialized = false;

	// ===========================================================
	// Methods
	// ===========================================================

	public static synchronized void initEngine(Context context, String language) {
		try {
			ScreenMetrics.update(context.getResources().getDisplayMetrics());
			
			final File destPath = context.getDir("databases", 0);
			// Passed to doInitJNI as a directory path ending in a separator.
			final String dbPath = destPath.getPath() + "/";
			LanguageRepository.prepareDirectory(context, destPath.getPath(), true);

			// ensure English exists
			if (!LanguageRepository.hasDatabase(context, "eng"))
				ZipDictionary.extractDictionary(context, "eng");
			// ensure selected language exists when it isn't English
			if (!"eng".equals(language)) {
				if (LanguageManager.isSupportedLanguage(language) && !LanguageRepository.hasDatabase(context, language))
					ZipDictionary.extractDictionary(context, language);
			}

			// Runs only after both dictionaries are in place on disk, so the engine starts against
			// a populated directory.
			IEngineLib.doInitJNI(context, dbPath, "");
			IEngineLib.toogleNextWordPrediction(false);
			initDictionary(context, language, 1);
		} catch (Exception | UnsatisfiedLinkError e) {
		}
	}
	
	public static synchronized void initDictionary(Context context, String language, int tries) {
		if (TextUtils.isEmpty(language))
			language = "eng";
		boolean isInitialized = false;
		
		boolean prepareDictionary = false;
		final DictionaryState dicState = LanguageRepository.getDictionaryState(context, language);
		// A bundled dictionary must be prepared before use. A missing one switches the load to
		// English and prepares that instead. Any other state is loaded as it is.
		if (dicState == DictionaryState.DICTIONARY_EXISTS) 
			prepareDictionary = false; 
		else if (dicState == DictionaryState.DICTIONARY_EXISTS_BUILTIN) 
			prepareDictionary = true;
		else if (dicState == DictionaryState.DICTIONARY_NOT_EXISTS) {
			language = "eng";
			prepareDictionary = true;
		} else
			prepareDictionary = false;

		if (prepareDictionary)
			LanguageRepository.prepareDictionary(context, language);

		new LanguageManager().setCurrentLanguage(context, language);
		// idx selects both the engine charset and the ISO code passed to AiTypeAPI, so the
		// language must be one that findLanguageIndex knows.
		int idx = SlideItUtil.findLanguageIndex(language);
		EngineHelper.setCharset(idx);
		
		isInitialized = IEngineLib.doInitSlideIT(language, context);
		if (isInitialized)
			AiTypeAPI.initAiType(context, LanguageTables.isoCodes2[idx], false, null);
		
		// Retry chain for, say, French: tries 1 and 2 fail and retry French, and tries 3 moves to
		// English at tries 2. English then retries at 3, re-extracts its archive and makes a last
		// attempt at 4. If that fails, nothing more is tried and the flag stays as it was.
		if (isInitialized == false) {
			if (tries < 3) {
				initDictionary(context, language, ++tries);
			} else if (tries == 3) {
				if (language.equals("eng")) {
					//Try to extract English again!
					ZipDictionary.extractDictionary(context, "eng");
					initDictionary(context, "eng", 4); 
				}
				else
					initDictionary(context, "eng", 2); //try init English
			}
		} else {
			initialized = true;
		}
	}
	
	public static void setReady(boolean ready) {
		initialized = ready;
	}

	public static boolean isNotReady() {
		return !initialized;
	}
}
