/*
 * Stores and loads the user's language model as byte blocks in ClientConfig, with two slots per
 * channel. write uses the channel's current flip number and read uses the opposite one. saveModel
 * writes through this object and then flips the channel. predict builds a fresh model from the
 * factory and either loads it or registers a new channel. createLoader hands this archiver to a
 * ThreadedPredictor together with a UserModelLoadListener. setModelSource must be called, and
 * UserLanguageModelDirectory initialized, before any read, write, save or predict.
 */
package com.a.c.language.user;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.welrorel.model.EditableModel;
import com.welrorel.model.TrieModel;
import com.app.prediction.Predictor;
import com.app.prediction.ResultListener;
import com.app.prediction.ThreadedPredictor;
import com.app.storage.ByteStore;
import com.app.storage.StorageException;
import com.welrorel.config.ConfigDefaults;

public class UserLanguageArchiver implements ByteStore, Predictor
{
    protected UserModelSource modelSource;
    protected volatile long lastSaveTime;
    /**
     * Cleared by createLoader and set by UserModelLoadListener.onElapsed.
     */
    protected volatile boolean modelLoaded;
    protected ResultListener loadListener;
    protected ClientConfig store;
    protected AppLogger logger;
    protected ModelFactory factory;
    
    public UserLanguageArchiver(final ModelFactory factory, final ClientConfig store, final AppLogger logger) {
        this.store = store;
        this.logger = logger;
        this.factory = factory;
    }
    
    /**
     * Example: flip 2, channel ("en"), name "" gives "ULM2_en_"; flip 1 with ("en","gb") gives
     * "ULM1_en_gb_".
     */
    protected String buildKey(final int flip, final LanguageChannel languageChannel, final String name) {
        final StringBuilder sb = new StringBuilder();
        sb.append("ULM").append(flip).append("_").append(languageChannel).append("_").append(name);
        return sb.toString();
    }
    
    public void setModelSource(final UserModelSource modelSource) {
        this.modelSource = modelSource;
    }
    
    @Override
    public void write(final String name, final byte[] data, final int offset, final int length) throws StorageException {
        // getFlip throws IllegalArgumentException if the channel is not in the directory.
        final LanguageChannel channel = this.modelSource.getChannel();
        final int flip = UserLanguageModelDirectory.getInstance().getFlip(channel);
        this.store.saveBytes(this.buildKey(flip, channel, name), data, offset, length);
    }
    
    public boolean isModelLoaded() {
        return this.modelLoaded;
    }
    
    /**
     * After writing, the model is cleared and the channel flipped, so the next read gets the
     * data just written. lastSaveTime starts at 0, so the first save is not throttled. A throttled
     * call still returns true; false means an exception occurred.
     */
    public synchronized boolean saveModel(final EditableModel editableModel) {
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            // saves are throttled to at most one per minute
            if (currentTimeMillis - this.lastSaveTime > 60000L) {
                final LanguageChannel channel = this.modelSource.getChannel();
                if (this.logger.isDebugEnabled()) {
                    this.logger.debug("USER_LANGUAGE_ARCHIVER saveUserLanguageModel, " + channel);
                }
                // This archiver is passed as the ByteStore, so the model's data goes through write
                // to the current flip's keys.
                editableModel.save(this, "");
                editableModel.clear();
                // If save throws, the clear, the flip and lastSaveTime are all skipped. The
                // previous data stays readable and the next call retries without waiting.
                UserLanguageModelDirectory.getInstance().flipChannel(channel);
                this.lastSaveTime = currentTimeMillis;
            }
            else {
                this.logger.verbose("USER_LANGUAGE_ARCHIVER Waiting to save user language model");
            }
            return true;
        }
        catch (Exception ex) {
            this.logger.warn("USER_LANGUAGE_ARCHIVER Failed to save user language model", ex);
            return false;
        }
    }
    
    @Override
    public byte[] read(final String name) throws StorageException {
        final LanguageChannel channel = this.modelSource.getChannel();
        // Example: with stored flip 1 this reads the "ULM2_…" key, which was written before the
        // last flip to 1.
        final int oppositeFlip = UserLanguageModelDirectory.getInstance().getOppositeFlip(channel);
        return this.store.loadBytes(this.buildKey(oppositeFlip, channel, name));
    }
    
    /**
     * UserLanguageManager keeps the returned model. modelLoaded stays false until the listener
     * reports elapsed time.
     */
    public EditableModel createLoader(final String language) {
        this.modelLoaded = false;
        return new ThreadedPredictor(this, language, new UserModelLoadListener(this));
    }
    
    @Override
    public TrieModel predict(final String language) {
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("USER_LANGUAGE_ARCHIVER loadLanguageModel, channel=" + this.modelSource.getChannel() + " directory=" + UserLanguageModelDirectory.getInstance().toString());
        }
        final EditableModel model = this.factory.createModel(ConfigDefaults.getInstance().getMinWordLength());
        final LanguageChannel channel = this.modelSource.getChannel();
        if (UserLanguageModelDirectory.getInstance().containsChannel(channel)) {
            try {
                // On StorageException the fresh model is returned as it stands, after a warning.
                model.load(this, "");
            }
            catch (StorageException ex) {
                this.logger.warn("USER_LANGUAGE_ARCHIVER Failed loading user model. Starting from scratch", ex);
            }
        }
        else {
            // A new channel starts at flip 1. saveModel then writes the empty model under "ULM1_…"
            // keys and flips to 2, so the next read uses opposite flip 1 and finds those keys.
            // Within 60 s of the last save nothing is written and no flip occurs.
            UserLanguageModelDirectory.getInstance().addChannel(channel);
            this.saveModel(model);
        }
        return model;
    }
    
    @Override
    public String getName() {
        return "ULM Loader";
    }
}
