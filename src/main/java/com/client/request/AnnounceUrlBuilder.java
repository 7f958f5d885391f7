/*
 * Builds the announcement URL from the configured announcements base URL, with the code, the text
 * and the configured client IP added as UTF-8 URL-encoded query parameters c, t and ip.
 */
package com.client.request;

import com.client.AppLogger;
import com.client.ClientApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class AnnounceUrlBuilder {
    private AppLogger logger;

    public AnnounceUrlBuilder(AppLogger appLogger) {
        this.logger = appLogger;
    }

    /**
     * The code must be non-empty, but the text only has to be non-null, so an empty text still
     * gives a URL with an empty t value.
     */
    public final String buildAnnounceUrl(String code, String text) {
        if (code == null || code.length() == 0) {
            throw new IllegalArgumentException("code cannot be null or empty");
        } else if (text == null) {
            throw new IllegalArgumentException("message cannot be null");
        } else {
            StringBuilder builder = new StringBuilder(ClientApi.getConfig().getAnnouncementsUrl() + "/announce");

            try {
                builder.append("?c=").append(URLEncoder.encode(code, "UTF-8"));
                builder.append("&t=").append(URLEncoder.encode(text, "UTF-8"));
                builder.append("&ip=").append(URLEncoder.encode(ClientApi.getConfig().getClientIp(), "UTF-8"));
                if (logger.isLoggable()) {
                    logger.info("announcement: " + builder);
                }
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform must support UTF-8, so this branch is not expected to run;
                // if it did, the caller would get null.
                if (logger.isLoggable()) {
                    logger.info("UnsupportedEncodingException: UTF-8");
                }

                return null;
            }

            return builder.toString();
        }
    }
}
