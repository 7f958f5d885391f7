/*
 * Runs next-word prediction through a shared Predictor and hands results from its callbacks to
 * callers that wait for them. initAPI does one-time library setup, selects the language and
 * creates the single listener instance and a shared AiTypeSuggestion. setContextPrediction clears
 * that shared result and starts a request whose id it returns; the predictor then calls
 * onPrediction or one of the exception and discard callbacks, which fill or empty the shared
 * result and notify lockPrediction. getPredictions blocks on the same lock for a bounded time
 * until the shared result carries the requested id. The blacklist, request and fetch calls do
 * nothing while useAiType is false or no instance exists.
 */
package com.zendezo.slideit.core.aitype;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.aitype.AddonRegistry;
import com.zendezo.slideit.aitype.AiTypeManager;
import com.client.AppLogger;
import com.zendezo.slideit.aitype.DeviceInfo;
import com.zendezo.slideit.aitype.HttpFetcher;
import com.zendezo.slideit.aitype.LogcatLogger;
import com.zendezo.slideit.aitype.PrefsHelper;
import com.zendezo.slideit.core.IEngineLib;
import com.a.c.language.LanguageManager;
import com.a.c.token.SuggestionRequest;
import com.client.ClientApi;
import com.app.client.feature.FeatureManager;
import com.dorleza.client.prediction.Blacklist;
import com.dorleza.client.prediction.PredictionListener;
import com.dorleza.client.prediction.Predictor;
import com.app.client.model.Prediction;

public class AiTypePrediction implements PredictionListener {
    private static final int NUM_QUICK_SOLUTIONS = 5;
    private static final int NUM_SOLUTIONS = 100;
    private static final long MAX_TIMEOUT_PREDICTION = 200L;
    /**
     * 400 ms; getPredictions uses it when the last request was quick and 200 ms otherwise.
     */
    private static final long MAX_TIMEOUT_QUICK_PREDICTION = MAX_TIMEOUT_PREDICTION + MAX_TIMEOUT_PREDICTION;

    private static final String TAG = "AiTypePrediction";
    private final static Object lockPrediction = new Object();
    private static boolean useAiType = false;
    private static boolean isQuick = false;
    private static boolean isInit = false;
    /**
     * Id of the newest request, written by predict and raised by onPrediction; callbacks carrying
     * a lower id are stale.
     */
    private volatile long mPredictionId;
    private boolean isGetResult = false;
    private Predictor mPredictor;
    private static AiTypePrediction sInstance;
    private static AiTypeSuggestion sAiTypeSuggestion;

    private AiTypePrediction() {
    }

    private void handlePredictionException(long predictionId) {
        try {
            synchronized (lockPrediction) {
                // For a failure at least as new as the latest request, the shared result is
                // emptied and stamped with the id, so a waiting getPredictions sees a matching id
                // and returns an empty result (getCount -1) rather than timing out.
                if (predictionId >= mPredictionId) {
                    sAiTypeSuggestion.reset();
                    sAiTypeSuggestion.mPredictionId = predictionId;
                }
                if (predictionId == mPredictionId) {
                    lockPrediction.notify();
                }
            }
        } catch (Exception ex) {
        }
    }

    public static boolean addToBlackList(String str) {
        boolean isOK = false;
        if (useAiType && sInstance != null) {
            Blacklist.add(str);
            isOK = true;
        }

        return isOK;
    }

    public static void clean() {
        try {
            // useAiType is cleared first so the static calls stop using the instance; the shared
            // result is nulled under the lock so it cannot change while a callback holds the lock.
            useAiType = false;
            if (sInstance != null) {
                sInstance.mPredictor = null;
            }

            sInstance = null;
            synchronized (lockPrediction) {
                sAiTypeSuggestion = null;
            }
        } catch (Exception ex) {
        }
    }


    public static AiTypeSuggestion getPredictions(long predictionId) {
        AiTypeSuggestion aiTypeSuggestion = null;
        if (useAiType && sInstance != null) {
            // A negative id, as returned when no request started, yields null without waiting.
            if (predictionId >= 0) {
                synchronized (lockPrediction) {
                    if (predictionId == sAiTypeSuggestion.mPredictionId) {
                        aiTypeSuggestion = sAiTypeSuggestion;
                    } else {
                        try {
                            if (isQuick) {
                                // wait releases lockPrediction so a callback can enter and notify;
                                // the id is checked once afterwards, and a timeout or a result for
                                // another id yields null. Example: asking for id 7 while the
                                // shared result holds 6 waits up to 200 ms, and if onPrediction(7)
                                // stores words and notifies meanwhile, that result is returned.
                                lockPrediction.wait(MAX_TIMEOUT_QUICK_PREDICTION);
                            } else {
                                lockPrediction.wait(MAX_TIMEOUT_PREDICTION);
                            }
                        } catch (InterruptedException ex) {
                        } catch (Exception ex) {
                        }

                        if (predictionId == sAiTypeSuggestion.mPredictionId) {
                            aiTypeSuggestion = sAiTypeSuggestion;
                        }
                    }
                }
            }
        }

        return aiTypeSuggestion;
    }

    public static boolean initAPI(Context context, String language) {
        boolean isOK = true;
        try {
            // Library setup runs once unless it failed, in which case isInit is reset below and
            // the next call repeats it. The managers start with a fixed "en", and the requested
            // language is then applied only when it differs, ignoring case.
            if (!isInit) {
                AppLogger appLogger = new LogcatLogger(context);
                FeatureManager.initialize("com.zendezo.slideit", appLogger);
                PrefsHelper.init(context, appLogger);
                AddonRegistry.loadPackages(context);
                DeviceInfo deviceInfo = new DeviceInfo(context.getContentResolver(), context);
                AiTypeManager.init(context, "en", new HttpFetcher(), deviceInfo, appLogger);
                isInit = true;
            }
            String currentLanguage = LanguageManager.getInstance().getLanguage();
            if (TextUtils.isEmpty(currentLanguage) || !currentLanguage.equalsIgnoreCase(language)) {
                LanguageManager.getInstance().setLanguage(language, true);
            }

            // Each successful call replaces the listener instance and the shared result, so ids
            // and results from earlier requests are dropped.
            sInstance = new AiTypePrediction();
            sInstance.mPredictor = ClientApi.getApi();
            sAiTypeSuggestion = new AiTypeSuggestion();
        } catch (Exception ex) {
            isInit = false;
            isOK = false;
            Log.e(TAG, "Fail initAPI " + ex.getMessage());
        }
        return isOK;
    }

    public static boolean isUseAiType() {
        return useAiType;
    }

    public static long setContextPrediction(String sentence, String prefix, String postfix, boolean isQuickPrediction) {
        String mSentence = "";
        long predictionId = -1L;
        if (!TextUtils.isEmpty(sentence)) {
            // A period is put before each line break, so a line ending in "hi" is sent as "hi."
            // followed by the break.
            mSentence = sentence.replaceAll("\n", ".\n");
        }
        // isQuick is stored even when prediction is off; getPredictions reads it later to pick its
        // timeout, so it reflects the most recent call here.
        isQuick = isQuickPrediction;
        int numSolutions = isQuick ? NUM_QUICK_SOLUTIONS : NUM_SOLUTIONS;
        if (useAiType && sInstance != null) {
            sAiTypeSuggestion.reset();
            predictionId = sInstance.predict(mSentence, prefix, postfix, numSolutions);
        }

        return predictionId;
    }

    public static boolean suppressFromBlackList(String str) {
        boolean isOK = false;
        if (useAiType && sInstance != null) {
            int timeOut = 5;
            // Pre-decrementing from 5 allows at most four recordHit calls while the string is
            // still blocked; true is returned whether or not it is still blocked afterwards.
            while (--timeOut > 0 && Blacklist.isBlocked(str)) {
                Blacklist.recordHit(str);
            }
            isOK = true;
        }

        return isOK;
    }

    public static void updateUseAiType(boolean asynch, boolean isUseTheAiType) {
        useAiType = isUseTheAiType;
        if (asynch) {
            // asynch picks which of the two IEngineLib toggles receives the value just stored.
            IEngineLib.doToogleNextWordPrediction(useAiType);
        } else {
            IEngineLib.toogleNextWordPrediction(useAiType);
        }
    }

    @Override
    public void onDiscardedPrediction(Predictor predictor, long predictionId,
                                      Prediction prediction) {
        // A discarded prediction is handled the same way as a failed one.
        handlePredictionException(predictionId);
    }

    @Override
    public void onDiscardedPredictionException(Predictor predictor, long predictionId,
                                               Exception exception) {
        handlePredictionException(predictionId);
    }

    @Override
    public void onPrediction(Predictor predictor, long predictionId, Prediction prediction) {
        // The latest id only moves forward. A result for an older id is dropped and leaves the
        // shared result untouched.
        synchronized (lockPrediction) {
            if (predictionId > mPredictionId) {
                mPredictionId = predictionId;
            }
            if (sAiTypeSuggestion == null || predictionId < mPredictionId) {
                return;
            }
            if (prediction == null || predictionId != mPredictionId
                    || prediction.getSuggestions() == null || prediction.getSuggestions().size() == 0) {
                sAiTypeSuggestion.reset();
                sAiTypeSuggestion.mPredictionId = predictionId;
                if (predictionId == mPredictionId) {
                    lockPrediction.notify();
                }
            } else {
                // Words are stored or appended for this id, and a waiter is woken once the shared
                // result carries the latest id.
                sAiTypeSuggestion.setWords(prediction.getSuggestions(), predictionId);
                if (mPredictionId == sAiTypeSuggestion.mPredictionId) {
                    lockPrediction.notify();
                }
            }
        }
    }

    @Override
    public void onPredictionException(Predictor predictor, long predictionId, Exception exception) {
        handlePredictionException(predictionId);
    }

    public long predict(String sentence, String prefix, String postfix, int numSolutions) {
        long predictionId = -1L;
        try {
            SuggestionRequest request = new SuggestionRequest(sentence, prefix, postfix, this,
                    false, numSolutions);
            // The id the predictor returns becomes the latest; on exception -1 is returned and
            // mPredictionId keeps its prior value.
            mPredictionId = mPredictor.predict(request);
            predictionId = mPredictionId;
        } catch (Exception ex) {
        }
        return predictionId;
    }
}
