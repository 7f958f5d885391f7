/*
 * Builds a prediction query URL for the given server and TextTriple in one of two forms. When a
 * fingerprint id is present, it targets the "spredict" endpoint with parameter f and passes both
 * texts through the QueryCryptor before URL encoding. Otherwise it targets "predict" with the
 * identity as i and sends the texts unchanged. In both forms the two texts then go in as l and t.
 */
package com.client.request;

import com.client.service.ServerSelector2;
import com.client.AppLogger;
import com.client.crypto.QueryCryptor;
import com.app.client.exception.ResponseException;
import com.app.client.model.TextTriple;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class PredictUrlBuilder {
    private QueryCryptor encoder;
    private AppLogger logger;

    public PredictUrlBuilder(QueryCryptor encoder, AppLogger logger) {
        this.logger = logger;
        this.encoder = encoder;
    }

    /**
     * The identity must be non-empty even on the fingerprint path, where it is not put into the
     * URL; an empty identity throws IllegalArgumentException.
     */
    public final String buildPredictUrl(TextTriple predictBoundary, boolean fingerprinting, String identity, String fingerprintId, String serverIp) throws ResponseException {
        if (identity != null && identity.length() != 0) {
            StringBuilder builder = null;

            try {
                String firstQuery;
                String secondQuery;
                // A fingerprint id counts only if it is non-null and has at least one character;
                // an empty string falls through to the identity form.
                if (fingerprintId != null && fingerprintId.length() > 0) {
                    builder = new StringBuilder(ServerSelector2.buildPredictUrl(serverIp, true));
                    builder.append("?f=").append(URLEncoder.encode(fingerprintId, "UTF-8"));
                    firstQuery = this.encoder.encodeQuery(predictBoundary.getFirst());
                    secondQuery = this.encoder.encodeQuery(predictBoundary.getSecond());
                } else {
                    builder = new StringBuilder(ServerSelector2.buildPredictUrl(serverIp, false));
                    builder.append("?i=").append(URLEncoder.encode(identity, "UTF-8"));
                    firstQuery = predictBoundary.getFirst();
                    secondQuery = predictBoundary.getSecond();
                }

                builder.append("&l=").append(URLEncoder.encode(firstQuery, "UTF-8"));
                builder.append("&t=").append(URLEncoder.encode(secondQuery, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                if (logger.isLoggable()) {
                    logger.info("UnsupportedEncodingException: UTF-8");
                }
            }

            return builder.toString();
        } else {
            throw new IllegalArgumentException("uniqueId cannot be null or empty");
        }
    }
}
