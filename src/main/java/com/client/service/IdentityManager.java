package com.client.service;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.client.HttpExecutor;
import com.app.client.exception.ClientException;
import com.app.client.parser.UniqueIdValidator;
import com.client.request.LoginUrlBuilder;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Holds the unique id that the selected server gave this device at login.
 */
public final class IdentityManager {
    private HttpExecutor http;
    private ClientConfig config;
    private AppLogger logger;
    private LoginUrlBuilder loginUrlBuilder;
    private volatile String uniqueId;

    public IdentityManager(HttpExecutor http, ClientConfig config, AppLogger logger) {
        this.http = http;
        this.config = config;
        this.logger = logger;
        this.loginUrlBuilder = new LoginUrlBuilder(logger);
    }

    /**
     * Logs in at the server and keeps the id it answers; a failed login leaves no id.
     */
    public void identify(String server) {
        uniqueId = null;
        try {
            String url = loginUrlBuilder.buildLoginUrl(config.getClientId(), "Android", config.getClientVersion(), server);
            uniqueId = UniqueIdValidator.decodeUniqueId(http.fetch(url));
        } catch (ClientException ex) {
            logger.warn("IDENTITY login failed at " + server, ex);
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * MD5 of the unique id in hex, or null without an id.
     */
    public String getHashedId() {
        String id = uniqueId;
        if (id == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception ex) {
            return null;
        }
    }
}
