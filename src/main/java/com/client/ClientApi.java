package com.client;

import com.app.client.parser.PredictionParser;
import com.app.client.parser.ServerErrorParser;
import com.client.crypto.QueryCryptor;
import com.client.request.NotifyUrlBuilder;
import com.client.request.PredictUrlBuilder;
import com.client.service.Advisor;
import com.client.service.IdentityManager;
import com.client.service.Notifier;
import com.client.service.ServerSelector;
import com.client.service.ServerSelector2;
import com.dorleza.client.prediction.PredictorServer;
import com.dorleza.client.prediction.Predictor;

/**
 * Process-wide access to the client's HTTP executor, configuration, logger and current predictor.
 */
public final class ClientApi {
    private static HttpExecutor executor;
    private static ClientConfig config;
    private static AppLogger logger;
    private static volatile Predictor api;

    private ClientApi() {
    }

    public static void init(HttpExecutor httpExecutor, ClientConfig clientConfig, AppLogger appLogger) {
        executor = httpExecutor;
        config = clientConfig;
        logger = appLogger;
    }

    public static AppLogger getLogger() {
        return logger;
    }

    public static ClientConfig getConfig() {
        return config;
    }

    public static void setApi(Predictor predictor) {
        api = predictor;
    }

    public static Predictor getApi() {
        return api;
    }

    /**
     * Builds the server predictor with its server selection, login, statistics and notifications.
     */
    public static Predictor createApi() {
        QueryCryptor cryptor = new QueryCryptor();
        PredictorServer predictor = new PredictorServer(executor, cryptor, logger);
        IdentityManager identity = new IdentityManager(executor, config, logger);
        Advisor advisor = new Advisor(logger, config);
        ServerSelector2 selector = new ServerSelector2(config);
        Notifier notifier = new Notifier(executor);
        notifier.setLogger(logger);
        notifier.setNotifyUrlBuilder(new NotifyUrlBuilder(logger));
        notifier.setIdentityProvider(identity);
        notifier.setServerSelector(selector);
        selector.setAdvisor(advisor);
        selector.setNotifier(notifier);
        selector.setIdentityProvider(identity);
        selector.setAnnouncer(new ServerSelector(executor, config, logger, selector));
        predictor.setIdGenerator(identity);
        predictor.setStats(selector);
        predictor.setTextSource(advisor);
        predictor.setRequestBuilder(new PredictUrlBuilder(cryptor, logger));
        predictor.setResponseParser(new PredictionParser(logger));
        predictor.setResponseFilter(new ServerErrorParser());
        return predictor;
    }
}
