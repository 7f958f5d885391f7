/*
 * Builds the login URL for a server by adding "/cell/login" and the URL-encoded device id, OS name
 * and OS version as query parameters d, o and v.
 */
package com.client.request;

import com.client.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class LoginUrlBuilder {
    private AppLogger logger;

    public LoginUrlBuilder(AppLogger appLogger) {
        this.logger = appLogger;
    }

    /**
     * Unlike the other builders, this one checks no argument first, and currentServer is joined as
     * given, so a null server yields a URL that starts with "null".
     */
    public final String buildLoginUrl(String deviceId, String os, String osVersion, String currentServer) {
        StringBuilder builder;
        try {
            builder = new StringBuilder(currentServer + "/cell/login");
            builder.append("?d=").append(URLEncoder.encode(deviceId, "UTF-8"));
            builder.append("&o=").append(URLEncoder.encode(os, "UTF-8"));
            builder.append("&v=").append(URLEncoder.encode(osVersion, "UTF-8"));
            if (logger.isLoggable()) {
                logger.info("identificationRequest: " + builder);
            }
        } catch (UnsupportedEncodingException ex) {
            if (logger.isLoggable()) {
                logger.info("UnsupportedEncodingException: UTF-8");
            }

            return null;
        }

        return builder.toString();
    }
}
