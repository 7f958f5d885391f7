/*
 * Builds the notification URL that Notifier queues: the server base plus "/cell/notify", with
 * identity, code and message URL-encoded as i, c and t.
 */
package com.client.request;

import com.client.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NotifyUrlBuilder {
    private AppLogger logger;

    public NotifyUrlBuilder(AppLogger appLogger) {
        this.logger = appLogger;
    }

    /**
     * Checks the code, then the message, then the identity, and throws IllegalArgumentException
     * for the first one that is null or empty; serverIp is not checked and is joined as given.
     */
    public final String buildNotifyUrl(String code, String message, String identity, String serverIp) {
        if (code == null || code.length() == 0) {
            throw new IllegalArgumentException("code cannot be null or empty");
        } else if (message != null && message.length() != 0) {
            if (identity != null && identity.length() != 0) {
                StringBuilder builder = new StringBuilder(serverIp + "/cell/notify");

                try {
                    builder.append("?i=").append(URLEncoder.encode(identity, "UTF-8"));
                    builder.append("&c=").append(URLEncoder.encode(code, "UTF-8"));
                    builder.append("&t=").append(URLEncoder.encode(message, "UTF-8"));
                    if (logger.isLoggable()) {
                        logger.info("notification: " + builder);
                    }
                } catch (UnsupportedEncodingException ex) {
                    if (logger.isLoggable()) {
                        logger.info("UnsupportedEncodingException: UTF-8");
                    }

                    // This only runs if UTF-8 is reported as unsupported, and then null is
                    // returned instead of a URL with some parameters missing.
                    return null;
                }

                return builder.toString();
            } else {
                throw new IllegalArgumentException("uniqueId cannot be null or empty");
            }
        } else {
            throw new IllegalArgumentException("message cannot be null or empty");
        }
    }
}
