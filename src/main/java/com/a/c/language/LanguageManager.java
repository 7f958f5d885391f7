/*
 * Holds one process-wide current language, turns locale strings into short language codes, and
 * decides which language's prediction model to build. initialize must run before getInstance. The
 * constructor and setLanguage both follow the same steps: normalize the locale, let needsReload
 * pick loadedLanguage, build a ThreadedCompleter when a reload is needed, then pass the language
 * to UserLanguageManager if that exists. The ENGLISH_INTERNAL feature and the store's keys choose
 * between the requested language and English. The PREDICTION feature decides whether any model is
 * built at all.
 */
package com.a.c.language;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.app.client.feature.Feature;
import com.app.client.feature.FeatureManager;
import com.welrorel.model.TrieModel;
import com.app.prediction.Predictor;
import com.app.prediction.ResultListener;
import com.app.prediction.ThreadedCompleter;
import com.a.c.language.user.UserLanguageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LanguageManager {
    private static LanguageManager instance;
    private static final List SUPPORTED_LANGUAGES;
    private static final Set cjkLanguages;
    static final Set prioritizedLanguages;
    private static final Set secondaryLanguages;
    private static final Map aliases;
    /**
     * Built by loadPredictor. It is null before that and whenever the PREDICTION feature is off.
     */
    private TrieModel predictor;
    /**
     * Read directly by LanguageManagerListener to log load results.
     */
    AppLogger logger;
    private ClientConfig store;
    private Predictor modelLoader;
    /**
     * Normalized language that was asked for. loadedLanguage is the language the model is actually
     * built for, and it may be "en" instead.
     */
    private String language;
    private String loadedLanguage;
    /**
     * Optional; may be null. LanguageManagerListener forwards elapsed load times to it.
     */
    protected ResultListener listener;
    
    static {
        SUPPORTED_LANGUAGES = new ArrayList(Arrays.asList(new String[] { "ar", "ca", "cs", "da", "de", "el", "en", "en_GB", "es", "es_US", "fa", "fi", "fr", "fr_CA", "fr_CH", "fr_LU", "he", "hu", "it", "iw", "ka", "ko", "lt", "lv", "nb", "nl", "pl", "pt", "pt_PT", "ru", "sr", "sv", "th", "tr", "uk" }));
        cjkLanguages = new CjkLanguageSet();
        prioritizedLanguages = new PrioritizedLanguageSet();
        secondaryLanguages = new SecondaryLanguageSet();
        aliases = new LanguageAliasMap();
    }
    
    protected LanguageManager(final String currentLocale, final Predictor modelLoader, final ClientConfig store, final AppLogger logger, final ResultListener listener) {
        this.logger = logger;
        this.store = store;
        this.modelLoader = modelLoader;
        this.language = normalizeLanguage(currentLocale);
        // Because loadedLanguage starts empty, the first checkLanguageChanged always returns true,
        // so a model is built at construction whether the language is supported or not.
        this.loadedLanguage = "";
        this.listener = listener;
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("LANGUAGE_MANAGER currentLocale=" + currentLocale + " currentLanguage=" + this.language);
        }
        if (this.needsReload()) {
            this.loadPredictor();
        }
        // Forwarded only when UserLanguageManager has already been initialized; otherwise the user
        // model keeps its own language.
        this.setUserLanguage(this.language);
    }
    
    public static LanguageManager getInstance() {
        if (LanguageManager.instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return LanguageManager.instance;
    }
    
    /**
     * Null or empty gives "en". Otherwise the locale is lowercased, cut to its first two
     * characters if it has a '_' or '-', and then mapped through the aliases. Example: "iw_IL"
     * becomes "iw_il", then "iw", then "he"; "EN-gb" becomes "en"; "fr" stays "fr".
     */
    public static String normalizeLanguage(final String locale) {
        String normalizedLocale;
        if (locale == null || locale.length() == 0) {
            normalizedLocale = "en";
        }
        else {
            normalizedLocale = locale.toLowerCase();
            // The separator test uses the original string, but the cut is made on the lowercased
            // copy; both have the same length and positions.
            if (locale.contains("_") || locale.contains("-")) {
                normalizedLocale = normalizedLocale.substring(0, 2);
            }
            if (LanguageManager.aliases.containsKey(normalizedLocale)) {
                normalizedLocale = (String) LanguageManager.aliases.get(normalizedLocale);
            }
        }
        return normalizedLocale;
    }
    
    public static void initialize(final String locale, final Predictor modelLoader, final ClientConfig store, final AppLogger logger) {
        initialize(locale, modelLoader, store, logger, null);
    }
    
    /**
     * Only the first call creates the instance. Later calls are ignored, even when their arguments
     * differ.
     */
    public static void initialize(final String locale, final Predictor modelLoader, final ClientConfig store, final AppLogger logger, final ResultListener listener) {
        if (LanguageManager.instance == null) {
            LanguageManager.instance = new LanguageManager(locale, modelLoader, store, logger, listener);
        }
    }
    
    private void setUserLanguage(final String language) {
        if (UserLanguageManager.isInitialized()) {
            UserLanguageManager.getInstance().setLanguage(language);
        }
    }
    
    /**
     * Without ENGLISH_INTERNAL, loadedLanguage is forced to "en" and a reload is always reported,
     * so every call rebuilds the English model.
     */
    private boolean needsReload() {
        return FeatureManager.isSupported(Feature.ENGLISH_INTERNAL) ? this.checkLanguageChanged() : this.useEnglishFallback();
    }
    
    private boolean useEnglishFallback() {
        this.loadedLanguage = "en";
        return true;
    }
    
    /**
     * Uses the requested language if the store has a key for it, otherwise English. Only "en"
     * already loaded while "en" or an unsupported language is wanted skips the reload. Example:
     * "de" with a key sets loadedLanguage "de" and returns true; "xx" with no key while "en" is
     * loaded returns false.
     */
    private boolean checkLanguageChanged() {
        boolean reload = false;
        if (this.store.hasKey(this.language)) {
            if (this.language.equals("en") && this.loadedLanguage.equals("en")) {
                if (this.logger.isDebugEnabled()) {
                    this.logger.debug("LANGUAGE_MANAGER currentlyLoadedLanguage: " + this.loadedLanguage + ", currentLanguage: " + this.language + ", no need to reload");
                }
            }
            else {
                this.loadedLanguage = this.language;
                reload = true;
            }
        }
        else if (this.loadedLanguage.equals("en")) {
            if (this.logger.isDebugEnabled()) {
                this.logger.debug("LANGUAGE_MANAGER currentLanguage: " + this.language + " not supported, English is already loaded");
            }
        }
        else {
            this.loadedLanguage = "en";
            reload = true;
        }
        return reload;
    }
    
    private void loadPredictor() {
        // Cleared first, so that when PREDICTION is unsupported getPredictor returns null rather
        // than the previous language's model.
        this.predictor = null;
        if (FeatureManager.isSupported(Feature.PREDICTION)) {
            // Built for loadedLanguage, not language, so an unsupported request gets the English
            // model. LanguageManagerListener receives its load time and messages.
            this.predictor = new ThreadedCompleter(this.modelLoader, this.loadedLanguage, new LanguageManagerListener(this));
        }
    }
    
    /**
     * The comparison ignores case. For the same language, forceReload can still rebuild the model
     * through needsReload, but the language is not resent to UserLanguageManager.
     */
    public void setLanguage(final String locale, final boolean forceReload) {
        final String normalized = normalizeLanguage(locale);
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("LANGUAGE_MANAGER languageChange requested, " + this.language + " --> " + normalized);
        }
        if (!this.language.equalsIgnoreCase(normalized)) {
            this.language = normalized;
            if (this.needsReload()) {
                this.loadPredictor();
            }
            this.setUserLanguage(this.language);
        }
        else if (forceReload && this.needsReload()) {
            this.loadPredictor();
        }
    }
    
    public String getLanguage() {
        return this.language;
    }
    
    /**
     * Uses the same store key test that checkLanguageChanged uses to choose between this language
     * and English.
     */
    public boolean isSupported() {
        return this.store.hasKey(this.language);
    }
    
    public boolean isPrioritized() {
        return LanguageManager.prioritizedLanguages.contains(this.language);
    }
    
    public TrieModel getPredictor() {
        return this.predictor;
    }
}
