/*
 * Keeps track of the server that prediction and notification URLs are built against, and persists
 * it in ClientConfig. A server list URL in the config overrides everything else. Without one,
 * resolveServerUrl asks the Advisor whether to trigger a new selection through the announcer,
 * which reports its choice back through selectServer. selectServer also sends the Goodbye and
 * stats notifications, drains the Advisor and re-identifies. Every collaborator is set through a
 * setter, and getServerUrl needs the advisor and announcer to be set first.
 */
package com.client.service;

import com.client.ClientConfig;
import com.client.ConfigKey;
import com.app.client.exception.ResponseException;
import com.app.client.model.ServerInfo;

public final class ServerSelector2 {
    private ClientConfig settings;
    private String configuredServer;
    private IdentityManager identityProvider;
    private Notifier notifier;
    private ServerSelector announcer;
    private volatile ServerInfo currentServer;
    private Advisor advisor;

    /**
     * Restores the last persisted server; a stored IP with no stored name gets a default name, and
     * no stored IP leaves no current server.
     */
    public ServerSelector2(ClientConfig config) {
        String currentServerIp = config.getSetting(ConfigKey.CURRENT_SERVER);
        String currentServerName;
        if (currentServerIp != null && !currentServerIp.equals("")) {
            currentServerName = config.getSetting(ConfigKey.CURRENT_SERVER_NAME);
            if (currentServerName == null || currentServerName.equals("")) {
                currentServerName = "Example Cloud 17";
            }

            this.currentServer = new ServerInfo(currentServerName, currentServerIp);
        } else {
            this.currentServer = null;
        }

        this.settings = config;
        currentServerName = config.getServerListUrl();
        if (currentServerName != null && currentServerName.length() > 0) {
            this.configuredServer = currentServerName;
        }
    }

    public static String buildPredictUrl(String server, boolean fingerprinting) {
        return fingerprinting ? server + "/cell/spredict" : server + "/cell/predict";
    }

    public final String getServerUrl() throws ResponseException {
        return this.resolveServerUrl(true);
    }

    /**
     * The configured server is returned without consulting the advisor. Otherwise a due
     * reselection is requested first, and once 20 consecutive errors are reached the current
     * server is cleared beforehand. With no current server, null is returned.
     */
    protected final String resolveServerUrl(boolean allowReselect) throws ResponseException {
        String url = null;
        if (configuredServer != null && !configuredServer.equals("")) {
            url = configuredServer;
        } else {
            if (allowReselect && advisor.shouldReselect()) {
                if (advisor.isErrorLimitReached()) {
                    currentServer = null;
                }

                announcer.requestReselect();
            }

            if (currentServer != null) {
                // The volatile field is copied once, so a clear by another thread after the check
                // above either throws here or is not seen at all.
                ServerInfo server = currentServer;
                if (server == null) {
                    throw new ResponseException("No current server");
                }

                url = server.getServerIp();
            }
        }

        return url;
    }

    public final void setAnnouncer(ServerSelector announcer) {
        this.announcer = announcer;
    }

    public final void setIdentityProvider(IdentityManager provider) {
        identityProvider = provider;
    }

    public final void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    public final void setAdvisor(Advisor advisor) {
        this.advisor = advisor;
    }

    /**
     * A Goodbye is sent only when a different IP replaces an existing server. Draining the advisor
     * resets its counters and restarts the hold-off, and the identity is then renewed for the new
     * IP. The IP and name are saved last so that the constructor can restore them.
     */
    public final void selectServer(ServerInfo newServer) {
        if (newServer != null) {
            if (currentServer != null && !currentServer.getServerIp().equals(newServer.getServerIp())) {
                notifier.notifyGoodbye(newServer.getServerIp());
            }

            currentServer = newServer;
            PredictionStats stats = advisor.drainStats();
            if (stats != null) {
                notifier.reportPredictionStats(stats);
            }

            identityProvider.identify(newServer.getServerIp());
            settings.setSetting(ConfigKey.CURRENT_SERVER, currentServer.getServerIp());
            settings.setSetting(ConfigKey.CURRENT_SERVER_NAME, currentServer.getServerName());
        }
    }
}
