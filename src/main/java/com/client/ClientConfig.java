package com.client;

import com.app.storage.StorageException;

import java.io.InputStream;

/**
 * The platform's settings, storage and server addresses as the prediction client sees them.
 */
public interface ClientConfig {
    String getClientId();

    String getSetting(ConfigKey key);

    void setSetting(ConfigKey key, String value);

    void saveObject(Object objectToSave, String fileName) throws StorageException;

    Object loadObject(String fileName) throws StorageException;

    byte[] loadBytes(String fileName) throws StorageException;

    void saveBytes(String fileName, byte[] bytes, int offset, int length) throws StorageException;

    String getClientVersion();

    String getClientIp();

    boolean hasKey(String key);

    String getEngineVersion();

    String getEngineServerListAddress();

    String getServerListUrl();

    String getAnnouncementsUrl();

    InputStream getConfigStream();
}
