/*
 * Drives one speech-to-text session for the keyboard. attach creates a SpeechInputView inside the
 * keyboard host, startListening builds a recognizer intent and registers a fresh
 * SpeechResultListener, and that listener calls back into reportError, commitResult and onAbort. A
 * committed result or an abort calls reset, which destroys the recognizer, closes the audio
 * buffer, hides the speech view and drops the keyboard and view references, so the next session
 * needs attach again to get a view. onDone restarts listening with the last language while the
 * view is kept.
 */
package com.zendezo.slideit.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.zendezo.slideit.SpeechToText;
import com.zendezo.slideit.core.EditorManager;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.ShiftState;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.view.SpeechInputView;
import com.zendezo.slideit.vt.lite.R;

import java.util.List;

public class SpeechController
        implements SyncCallback {
    /**
     * Host keyboard set by attach; the listener also calls requestLayout on it when it shows
     * result choices.
     */
    ViewFrameKeyboard keyboard;
    private final String tag;
    private Context context;
    private EditorManager inputConnector;
    Preferences2 settings;
    /**
     * Listener for the current recognizer run; startListening replaces it each time after closing
     * its buffer.
     */
    private SpeechResultListener listener;
    /**
     * Created on the first startListening and reused until reset or onCancel destroys it.
     */
    private SpeechRecognizer recognizer;
    SpeechInputView view;
    /**
     * Last language passed to startListening, reused by onDone to listen again.
     */
    private String language;
    /**
     * Language label shown while listening; rebuilt by every buildIntent call.
     */
    private String languageHint;
    ShiftState capsMode;
    /**
     * Set true when listening starts, even if no recognizer could be made; cleared by reset and
     * onCancel.
     */
    public boolean listening;

    public SpeechController(Context context, EditorManager inputConnector, Preferences2 settings, ShiftState capsMode) {
        tag = "ControllerSTT";
        this.inputConnector = null;
        this.settings = null;
        listener = null;
        recognizer = null;
        view = null;
        language = null;
        languageHint = "";
        this.capsMode = null;
        listening = false;
        this.context = context;
        this.inputConnector = inputConnector;
        this.settings = settings;
        this.capsMode = capsMode;
    }

    /**
     * Maps a SpeechRecognizer error code to a message key; codes outside the listed ones give
     * VOICE_ERROR.
     */
    private MessageKey toVoiceError(int errorCode, boolean speechEnded) {
        MessageKey error;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                // A network timeout after speech ended counts as a network error; before the end
                // it is reported as too much speech.
                error = speechEnded ? MessageKey.VOICE_NETWORK_ERROR : MessageKey.VOICE_TOOMUCH_SPEECH;
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                error = MessageKey.VOICE_NETWORK_ERROR;
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                error = MessageKey.VOICE_AUDIO_ERROR;
                break;
            case SpeechRecognizer.ERROR_SERVER:
                error = MessageKey.VOICE_SERVER_ERROR;
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                error = MessageKey.VOICE_NOT_INSTALLED;
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                error = MessageKey.VOICE_SPEECH_TIMEOUT;
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                error = MessageKey.VOICE_NO_MATCH;
                break;
            default:
                error = MessageKey.VOICE_ERROR;
                break;
        }
        return error;
    }

    final void reportError(int errorCode, boolean speechEnded) {
        // Any exception here, including one from a view that is not attached, is swallowed.
        try {
            MessageKey errorKey = toVoiceError(errorCode, speechEnded);
            String msg = TextFormatter.getTranslation(errorKey);
            view.showError(msg);
        } catch (Exception e) {
        }
    }

    private Intent buildIntent(String lang) {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        // The result count comes from SpeechToText.resolveSttMode applied to the settings.
        intent.putExtra("android.speech.extra.MAX_RESULTS", SpeechToText.resolveSttMode(settings));
        intent.putExtra("calling_package", context.getPackageName());
        languageHint = "";
        String lid = SpeechToText.translateText(context, lang);
        // With a recognizer language id, the hint is the language's display name with brackets
        // stripped; otherwise no language extra is set and the hint is filled only when the stored
        // STT language preference is "langdefault".
        if (!TextUtils.isEmpty(lid)) {
            languageHint = SlideItUtil.getLanguageDisplayName(lang);
            languageHint = LanguageManager.stripBrackets(languageHint);
            intent.putExtra("android.speech.extra.LANGUAGE", lid);
        } else {
            Resources res = context.getResources();
            String sttLanguage = Preferences2.getString2(context, res.getString(R.string.pref_sttlanguage_key));

            if (!TextUtils.isEmpty(sttLanguage) && sttLanguage.equals("langdefault")) {
                languageHint = res.getString(R.string.sttlang_summary_default);
            }
        }
        return intent;
    }

    /**
     * Synchronized, so concurrent calls commit one at a time.
     */
    final synchronized void commitResult(String result) {
        try {
            if (inputConnector != null) {
                if (!TextUtils.isEmpty(result)) {

                    // A trailing space is always added and a leading one only when the cursor is
                    // not at a word boundary: "hello" becomes " hello " mid-word and "hello " at a
                    // boundary.
                    String fixed = result + " ";
                    // add space before word if needed
                    String before = "";
                    if (!inputConnector.isAtWordBoundary())
                        before = " ";
                    fixed = before + fixed;
                    inputConnector.commitText(fixed);
                }
            }
        } catch (Exception e) {
        } finally {
            // The session ends here even for an empty result or a failed commit.
            reset();
        }
    }

    /**
     * Returns null if the package query fails.
     */
    public List queryRecognitionServices(Context context) {
        List<ResolveInfo> services = null;
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("android.speech.RecognitionService");
            services = pm.queryIntentServices(intent, 0);
        } catch (Exception e) {
        }
        return services;
    }

    @Override
    public void onAbort() {
        reset();
    }

    public void attach(ViewFrameKeyboard host) {
        keyboard = host;
        view = new SpeechInputView(context, this);
        keyboard.showSttView(view);
    }

    @Override
    public void onStatus(String result) {
        commitResult(result);
    }

    @Override
    public void onDone() {
        // Only with an attached view: it goes back into mode 1 and listening restarts with the
        // remembered language.
        if (view != null) {
            view.setMode(1, null);
            view.invalidate();
            startListening(language);
        }
    }

    public void startListening(String language) {
        listening = true;


        try {
            // A configured recognizer service is used when findRecognizerComponent finds one;
            // otherwise the system default recognizer is created.
            if (recognizer == null) {
                ComponentName componentName = findRecognizerComponent();
                if (componentName != null) {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(context, componentName);
                } else {
                    recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                }
            }
            if (recognizer == null)
                return;

            this.language = language;
            Intent intent = buildIntent(language);
            // The previous listener's audio buffer is closed before a new listener takes over.
            if (listener != null)
                listener.closeBuffer();

            listener = new SpeechResultListener(this);
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(intent);
            view.showListening(languageHint);
        } catch (Exception e) {
        }
    }

    /**
     * Like reset, but it does not hide the speech view on the keyboard.
     */
    @Override
    public void onCancel() {
        try {
            listening = false;
            try {
                if (recognizer != null)
                    recognizer.destroy();
                if (listener != null)
                    listener.closeBuffer();
            } catch (Exception e) {
            } finally {
                recognizer = null;
                listener = null;
                keyboard = null;
                view = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onError() {
        try {
            if (inputConnector != null)
                inputConnector.hideKeyboard();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when there is no setting, when it is "defaultstt", when nothing matches or on
     * any failure, which makes startListening fall back to the default recognizer. Otherwise the
     * first service whose package name equals the setting, ignoring case, is returned with its
     * class name.
     */
    public ComponentName findRecognizerComponent() {
        try {
            String sttPackage = "";
            if (settings != null)
                sttPackage = settings.sttComponent;
            if (!TextUtils.isEmpty(sttPackage)) {
                if (sttPackage.equals("defaultstt"))
                    return null;
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent("android.speech.RecognitionService");
                List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
                if (services != null && services.size() > 0) {
                    int len = services.size();
                    for (int i = 0; i < len; i++) {
                        ResolveInfo info = services.get(i);
                        if (info != null) {
                            String packageName = info.serviceInfo.packageName;
                            String className = info.serviceInfo.name;
                            if (!TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase(sttPackage))
                                return new ComponentName(packageName, className);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public KeyboardLayout getLayout() {
        if (keyboard != null)
            return keyboard.getLayoutKeyboard();
        return null;
    }

    public void clearView() {
        try {
            if (view != null)
                view.start();
        } catch (Exception e) {
        }
    }

    /**
     * Ends the session whatever its state; failures while destroying the recognizer or closing the
     * buffer are ignored.
     */
    public void reset() {
        listening = false;
        try {
            if (recognizer != null)
                recognizer.destroy();
            if (listener != null)
                listener.closeBuffer();
        } catch (Exception e) {
        } finally {
            // Hiding the speech view has its own try, so a failure there still lets the references
            // below be cleared.
            try {
                if (keyboard != null)
                    keyboard.hideSttView();
            } catch (Exception e) {
            }

            recognizer = null;
            listener = null;
            keyboard = null;
            view = null;
        }
    }

}
