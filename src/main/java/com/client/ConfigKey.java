package com.client;

/**
 * Keys of the client settings kept in ClientConfig.
 */
public enum ConfigKey {
    CURRENT_SERVER("client_current_server"),
    CURRENT_SERVER_NAME("client_current_server_name"),
    CURRENT_USER_MODEL_ID_MAP("client_user_model_id_map");

    private final String storageKey;

    ConfigKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getStorageKey() {
        return storageKey;
    }
}
