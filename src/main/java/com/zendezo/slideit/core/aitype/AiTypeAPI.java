/*
 * Static entry points that forward to AiTypePrediction and absorb every exception, returning a
 * default instead: false for the blacklist calls, null for getPredictions and -1 for
 * setContextPrediction. initAiType decides whether prediction is switched on for a language.
 */
package com.zendezo.slideit.core.aitype;

import android.content.Context;

import com.zendezo.slideit.core.Preferences2;

public class AiTypeAPI {

    public static boolean addToBlackList(String str) {
        boolean isOK = false;
        try {
            isOK = AiTypePrediction.addToBlackList(str);
        } catch (Exception ex) {
        }

        return isOK;
    }

    public static AiTypeSuggestion getPredictions(long predictionId) {
        AiTypeSuggestion aiTypeSuggestion = null;
        try {
            aiTypeSuggestion = AiTypePrediction.getPredictions(predictionId);
        } catch (Exception ex) {
        }

        return aiTypeSuggestion;
    }

    public static void initAiType(Context packageContext, String cName, boolean asynch, Preferences2 prefs){
        try {
            Preferences2 key;
            if(prefs == null) {
                key = Preferences2.getOrCreate(packageContext);
            }
            else{
                key = prefs;
            }
            // Prediction is enabled only when the aiTypeUse preference is on, the language reports
            // INSTALLED and initAPI succeeds; every other path reports false through
            // updateUseAiType.
            if (!key.aiTypeUse) {
                AiTypePrediction.updateUseAiType(asynch, false);
            } else {
                LanguageState aiTypeState = AiTypeLanguageManager.getLanguageState(cName);
                if (aiTypeState != null) {
                    if (aiTypeState == LanguageState.INSTALLED) {
                        AiTypePrediction.updateUseAiType(asynch, AiTypePrediction.initAPI(packageContext, cName));
                    } else {
                        // A language that should be downloaded stays disabled for this call while
                        // the install request starts; turning prediction on takes another
                        // initAiType call once the state reads INSTALLED.
                        if (aiTypeState == LanguageState.SHOULD_DOWNLOAD) {
                            AiTypePrediction.updateUseAiType(asynch, false);
                            AiTypeLanguageManager.installLanguagePackIfNeeded(packageContext);
                        } else {
                            AiTypePrediction.updateUseAiType(asynch, false);
                        }
                    }
                } else {
                    AiTypePrediction.updateUseAiType(asynch, false);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static long setContextPrediction(String sentence, String prefix, String postfix, boolean isQuickPrediction) {
        long predictionId = -1L;
        try {
            predictionId = AiTypePrediction.setContextPrediction(sentence, prefix, postfix, isQuickPrediction);
        } catch (Exception ex) {
        }
        return predictionId;

    }

    public static boolean suppressFromBlackList(String str) {
        boolean isOK = false;
        try {
            isOK = AiTypePrediction.suppressFromBlackList(str);
        } catch (Exception ex) {
        }
        return isOK;
    }
}
