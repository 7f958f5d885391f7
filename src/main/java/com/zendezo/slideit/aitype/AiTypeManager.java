/*
 * Sets up the prediction client at startup and reconfigures it at runtime, all through static
 * state. init sets up the client API, the language managers, the blacklist and an ordered list of
 * providers, then ends with prediction disabled. setPredictionActive adds or removes a lazily
 * created fallback predictor. configure then builds a new blender and mux over the current
 * providers and installs it with ClientApi.setApi. init must run first because it creates
 * providers.
 */
package com.zendezo.slideit.aitype;

import android.content.Context;

import com.client.AppLogger;
import com.client.ClientApi;
import com.client.ClientConfig;
import com.client.HttpExecutor;
import com.app.client.feature.Feature;
import com.app.client.feature.FeatureManager;
import com.dorleza.client.prediction.Blacklist;
import com.dorleza.client.prediction.PredictionBlender;
import com.dorleza.client.prediction.PredictionMux;
import com.dorleza.client.prediction.Predictor;
import com.dranetro.resolver.ApostropheCorrector;
import com.dranetro.resolver.SpellingCorrector;
import com.dranetro.resolver.TypoCorrector;
import com.a.c.language.LanguageManager;
import com.a.c.language.user.DefaultModelFactory;
import com.a.c.language.user.UserLanguageArchiver;
import com.a.c.language.user.UserLanguageManager;
import com.a.c.prediction.CorrectorLm;
import com.a.c.prediction.CorrectorUlm;
import com.a.c.prediction.LocalPredictorExecutor;
import com.a.c.prediction.PredictorLm;
import com.a.c.prediction.PredictorUlm;

import java.util.LinkedList;

public class AiTypeManager {

  /**
   * Kept in insertion order and replaced by each init call.
   */
  private static LinkedList providers;
  private static AppLogger appLogger;
  /**
   * Created once and kept across init calls. It is removed from the list on disable and added back
   * on enable.
   */
  private static Predictor fallbackPredictor;
  private static boolean predictionEnabled;

  private static void configure(int maxPredictions, int maxRoundPredictions, boolean exactFilter) {
    // here is our prediction blender
    PredictionBlender blender = new PredictionBlender(appLogger);

    // the actual predictor, built over all providers
    PredictionMux predictor = new PredictionMux(providers, blender, appLogger);
    // init passes 3 and 100 here. Later calls pass whatever limits setPredictionActive receives.
    predictor.setLimits(maxPredictions, maxRoundPredictions);
    predictor.setSuppressed(exactFilter);
    ClientApi.setApi(predictor);
  }

  public static void init(
    Context context, String language, HttpExecutor httpExecutor,
    ClientConfig config, AppLogger logger) {

    ClientApi.init(httpExecutor, config, logger);
    // Taken after ClientApi.init, so it is the logger the client API holds.
    appLogger = ClientApi.getLogger();

    // now we initialize the language manager
    LanguageManager.initialize(language, new AiTypeLoader(context, appLogger), ClientApi.getConfig(), appLogger);

    if (FeatureManager.isSupported(Feature.MYTYPE)) {// now load user class                                          
      DefaultModelFactory modelFactory = new DefaultModelFactory();
      UserLanguageArchiver archiver = new UserLanguageArchiver(modelFactory, ClientApi.getConfig(), appLogger);
      UserLanguageManager.initialize(language, archiver, ClientApi.getConfig(), appLogger);    
      // The archiver takes its channel from the user language manager before loadModel runs.
      archiver.setModelSource(UserLanguageManager.getInstance());      
      UserLanguageManager.getInstance().loadModel();
    }
    
    Blacklist.init(ClientApi.getConfig(), appLogger);

    // local predictors share this executor
    LocalPredictorExecutor executor = new LocalPredictorExecutor(10,20, appLogger);

    providers = new LinkedList();

    // begin predictors

    if (FeatureManager.isSupported(Feature.PREDICTION)) {

      // With both features supported, the list holds PredictorLm, then the typo, apostrophe and
      // spelling correctors, then PredictorUlm and CorrectorUlm: six entries. With only MYTYPE
      // supported, it holds the last two.
      providers.add(new PredictorLm(logger, executor));
      providers.add(new CorrectorLm(new TypoCorrector(appLogger, true), appLogger, executor));
      providers.add(new CorrectorLm(new ApostropheCorrector(appLogger, true), appLogger, executor));
      providers.add(new CorrectorLm(new SpellingCorrector(appLogger, true), appLogger, executor));
    }

    if (FeatureManager.isSupported(Feature.MYTYPE)) {
      providers.add(new PredictorUlm(appLogger, true, executor));
      providers.add(new CorrectorUlm(appLogger, executor));
    }
    // end predictors

    setPredictionActive(false, 3, 100, false);
  }

  /*
   * Adds or removes the fallback predictor and reconfigures the predictor.
   */
  public static void setPredictionActive(boolean enabled, int maxPredictions, int maxPredictionOnFirstRound, boolean exactFilter) {
    
    // The add path runs only on a switch from disabled to enabled. Enabling twice adds nothing the
    // second time but still reconfigures with the new limits. The contains check keeps the
    // fallback from being listed twice. If createApi returns null, nothing is added.
    if (enabled && !predictionEnabled && FeatureManager.isSupported(Feature.PREDICTION)){

      if(fallbackPredictor==null){
        fallbackPredictor = ClientApi.createApi();
      }
      
      if(fallbackPredictor != null && !providers.contains(fallbackPredictor)){
        providers.add(fallbackPredictor);
      }
      
    }else if(fallbackPredictor != null && !enabled){
      // Disabling removes the fallback whatever the previous flag was. After init this does
      // nothing, since the list was just rebuilt without it.
      providers.remove(fallbackPredictor);
    }
    // The flag is stored even when the PREDICTION check stopped the fallback from being added.
    predictionEnabled =  enabled;
    configure(
      maxPredictions, maxPredictionOnFirstRound, exactFilter);
  }
}
