/*
 * Holds the single user language model and the LanguageChannel it belongs to, and replaces both
 * when the language changes. setLanguage saves the old model through the archiver, makes a channel
 * for the new language, and gets a new model from the archiver's createLoader. Construction also
 * initializes UserLanguageModelDirectory. As a UserModelSource it exposes the channel, the model
 * and the archiver's loaded flag. LanguageManager calls setLanguage when this has been
 * initialized.
 */
package com.a.c.language.user;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.welrorel.model.EditableModel;
import com.a.c.language.LanguageManager;

public class UserLanguageManager implements UserModelSource
{
    private static UserLanguageManager instance;
    private EditableModel model;
    private AppLogger logger;
    private UserLanguageArchiver archiver;
    private LanguageChannel channel;
    
    /**
     * instance is set here as well as in initialize. The directory is initialized before any model
     * is loaded or saved.
     */
    private UserLanguageManager(final UserLanguageArchiver archiver, final ClientConfig clientConfig, final AppLogger logger) {
        this.logger = logger;
        this.archiver = archiver;
        UserLanguageManager.instance = this;
        UserLanguageModelDirectory.initialize(clientConfig, logger);
    }
    
    private UserLanguageManager(final String locale, final UserLanguageArchiver userLanguageArchiver, final ClientConfig clientConfig, final AppLogger appLogger) {
        this(userLanguageArchiver, clientConfig, appLogger);
        // The starting channel has no properties, and model stays null until loadModel or a
        // language change.
        this.channel = new LanguageChannel(LanguageManager.normalizeLanguage(locale));
    }
    
    public static void initialize(final String locale, final UserLanguageArchiver userLanguageArchiver, final ClientConfig clientConfig, final AppLogger appLogger) {
        if (UserLanguageManager.instance == null) {
            UserLanguageManager.instance = new UserLanguageManager(locale, userLanguageArchiver, clientConfig, appLogger);
        }
    }
    
    public static UserLanguageManager getInstance() {
        if (UserLanguageManager.instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return UserLanguageManager.instance;
    }
    
    public static boolean isInitialized() {
        return UserLanguageManager.instance != null;
    }
    
    /**
     * The comparison ignores case, and an unchanged language does nothing. LanguageManager passes
     * an already normalized code.
     */
    public void setLanguage(final String language) {
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("USER_LANGUAGE_MANAGER languageChange requested, " + this.channel.getLanguage() + " --> " + language);
        }
        if (!this.channel.getLanguage().equalsIgnoreCase(language)) {
            // Order matters: the save runs while channel still names the old language, and only
            // then is the channel switched and the new model loaded.
            this.saveModel();
            this.channel = new LanguageChannel(language);
            this.loadModel();
        }
    }
    
    @Override
    public boolean isReady() {
        // True once the archiver's load listener has reported an elapsed time.
        return this.archiver.isModelLoaded();
    }
    
    @Override
    public EditableModel getModel() {
        return this.model;
    }
    
    @Override
    public LanguageChannel getChannel() {
        return this.channel;
    }
    
    public void loadModel() {
        this.model = this.archiver.createLoader(this.channel.getLanguage());
    }
    
    /**
     * Returns true also when the archiver skips the save under its one-minute throttle; false only
     * on an exception.
     */
    public boolean saveModel() {
        return this.archiver.saveModel(this.model);
    }
}
