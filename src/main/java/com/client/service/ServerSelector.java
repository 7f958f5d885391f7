package com.client.service;

import com.client.AppLogger;
import com.client.ClientConfig;
import com.client.HttpExecutor;
import com.app.client.exception.ClientException;
import com.app.client.model.ServerInfo;
import com.app.client.parser.ServerListParser;
import com.client.request.AnnounceUrlBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reselects in the background: reads the server list, times one request to each server and selects
 * the fastest, then announces the choice. Until then the selector keeps its current server, so a
 * goodbye sent while selecting still reaches the server being left.
 */
public final class ServerSelector {
    private HttpExecutor http;
    private ClientConfig config;
    private AppLogger logger;
    private ServerSelector2 selector;
    private final AtomicBoolean running = new AtomicBoolean(false);

    public ServerSelector(HttpExecutor http, ClientConfig config, AppLogger logger, ServerSelector2 selector) {
        this.http = http;
        this.config = config;
        this.logger = logger;
        this.selector = selector;
    }

    /**
     * Starts a reselection unless one is running.
     */
    public void requestReselect() {
        if (running.compareAndSet(false, true)) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    reselect();
                }
            }, "ServerSelector");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void reselect() {
        try {
            List servers = new ServerListParser().parseServerList(http.fetch(config.getEngineServerListAddress()));
            for (Iterator it = servers.iterator(); it.hasNext();) {
                ServerInfo server = (ServerInfo) it.next();
                long start = System.currentTimeMillis();
                try {
                    http.send(server.getServerIp());
                    server.setLatency(System.currentTimeMillis() - start);
                } catch (ClientException ex) {
                    logger.debug("SERVER_SELECTOR no answer from " + server);
                }
            }
            ServerInfo best = (ServerInfo) Collections.min(servers);
            selector.selectServer(best);
            http.send(new AnnounceUrlBuilder(logger).buildAnnounceUrl("ServerSelected", best.getServerName()));
        } catch (ClientException ex) {
            logger.warn("SERVER_SELECTOR reselection failed", ex);
        } finally {
            running.set(false);
        }
    }
}
