/*
 * Runs the sliding-keyboard input method service: it sets up preferences and the word engine when
 * created, builds and rebuilds the keyboard view, adapts layout and mode to each editor it
 * attaches to, and on hide frees caches and schedules dictionary and update checks. Process-wide
 * state is kept in the static bit set stateFlags, which the static helpers and the lifecycle
 * callbacks both read and write, and an optional static Handler is told its value after each show
 * and hide. onCreate must run before the other callbacks, because it locks the engine and starts
 * the first-init task that later callbacks check through IEngineLib and EngineTask. Volume keys
 * move the cursor and private commands restart the keyboard or set its window animation.
 */
package com.zendezo.slideit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.zendezo.slideit.access.AccessLicenseChecker;
import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.core.DataOutputUI;
import com.zendezo.slideit.core.EditorManager;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.InputMode;
import com.zendezo.slideit.core.KeyboardManager;
import com.zendezo.slideit.core.LangData;
import com.zendezo.slideit.core.LayoutMode;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.ShiftState;
import com.zendezo.slideit.core.SlideKeyboardView;
import com.zendezo.slideit.core.SpecialKey;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.language.DictionaryLoader;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.AnimationStyle;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.ThemePackInstall;
import com.zendezo.slideit.view.PrivacyPolicyDialog;
import com.zendezo.slideit.vt.lite.R;
import com.zendezo.tutorial.slideit.HorizontalPagerWizard;

public class SlideITIME extends InputMethodService
{
    private final String logTag = "SlideITIME";

    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;

    /**
     * Three days in milliseconds: 3*24*60*60 gives 259,200 as an int, and multiplying by 1000L
     * widens to long, giving 259,200,000. onWindowHidden compares the time since the last
     * dictionary check against this value.
     */
    private final long updateIntervalMs = 3 * 24 * 60 * 60 * 1000L;

    /**
     * Wraps the editor connection for cursor moves and edit counting; it is created together with
     * keyboardEngine and handed to it through setInputWrapper, so the two are replaced as a pair.
     */
    private EditorManager keyRepeater;

    private ViewFrameKeyboard keyboardView = null;
    SlideKeyboardView viewKeyboard = null;
    KeyboardManager keyboardEngine = null;

    /**
     * True only while a password field has switched the mode to ABC_MODE, so the next non-password
     * field can switch it back to SLIDE_MODE; a user who chose ABC_MODE themselves is left alone.
     */
    private boolean abcModeForced = false;
    private boolean passwordField = false;

    /**
     * Bit set of the FLAG_ constants declared at the end of the class. After initializeState it
     * holds 2|128|0x200|0x400 = 1666; the helpers below treat zero or negative values as "no
     * flags".
     */
    public static int stateFlags = 0;

    /**
     * Optional listener that receives stateFlags as the message code; it is used only while
     * FLAG_HANDLER_INSTANCE is also set.
     */
    private static Handler staticHandler = null;
    InputConnection currentInputConnection = null;
    /**
     * Orientation seen last; onConfigurationChanged acts only when it differs, and
     * onEvaluateFullscreenMode reads it.
     */
    private int lastOrientation = 0;
    /**
     * Time of the last dictionary update check, started at service creation and advanced only when
     * the three-day interval elapses on hide.
     */
    private long lastDictCheckTime = 0;

    /**
     * Set when the orientation changes while the window is shown, so that the next
     * onStartInputView within 1.5 seconds keeps the previous input type and only refreshes the
     * view.
     */
    private boolean pendingRestore = false;
    private long restoreTimestamp = 0;

    /**
     * Receives engine task messages (registered in applyEngineState) and the delayed code 3
     * message sent on hide when the dictionary has changed.
     */
    Handler initHandler = new ImeMessageHandler(this);
    private BroadcastReceiver imeBroadcastReceiver = new ImeCommandReceiver(this);

    /**
     * Starts the component check, the language-pack and theme-pack install-check services, then
     * clears the scheduled update checks. Any exception stops the remaining steps without being
     * reported.
     */
    public static void startInstallChecks(Context context)
    {
        try {
            ComponentReceiver.startComponentCheck(context.getApplicationContext(), null);

            // language pack install check
            Intent intent = new Intent(context.getApplicationContext(), LanguagePackInstall.class);
            intent.setAction("actioncheckinstall");
            intent.putExtra("language.install.alert", false);
            context.startService(intent);

            // theme pack install check
            intent = new Intent(context.getApplicationContext(), ThemePackInstall.class);
            intent.setAction("com.zendezo.slideit.checkinstalled.themepack");
            context.startService(intent);

            UpdateManager.clearSchedule(context.getApplicationContext());
        }
        catch(Exception ex) { }
    }

    public static void setStaticHandler(Handler handler)
    {
        SlideITIME.staticHandler = handler;
    }

    /**
     * True only when every bit of flag is set and stateFlags is positive. With stateFlags 1666,
     * isFlagSet(0x200) gives 1666 & 512 = 512 and returns true, while isFlagSet(64) gives 0 and
     * returns false.
     */
    public static boolean isFlagSet(int flag)
    {
        return ((SlideITIME.stateFlags>0) && ((SlideITIME.stateFlags & flag) == flag));
    }

    /**
     * When sending fails, the handler is dropped and its flag cleared, so later calls do nothing
     * until a new handler and the flag are set again.
     */
    public static void sendHandlerMessage()
    {
        try {
            if (SlideITIME.isFlagSet(FLAG_HANDLER_INSTANCE) && SlideITIME.staticHandler!=null)
                SlideITIME.staticHandler.sendEmptyMessage(SlideITIME.stateFlags);
        }
        catch (Exception e) {
            SlideITIME.staticHandler = null;
            SlideITIME.clearFlag(FLAG_HANDLER_INSTANCE);
        }
    }

    public static void setFlag(int flag)
    {
        SlideITIME.stateFlags |= flag;
    }

    /**
     * Does nothing while stateFlags is zero or negative.
     */
    public static void clearFlag(int flag)
    {
        if (SlideITIME.stateFlags>0)
            SlideITIME.stateFlags &= ~flag;
    }

    /**
     * Marks the service as running with a zero stop time, applies preference defaults and raises
     * the four startup flags that applyPendingUpdates and showSetupWizard later consume.
     */
    private void initializeState()
    {
        PreferenceStore preferenceStore = new PreferenceStore();
        preferenceStore.putBoolean(this, "zendezo.slideit_ime_status", true);
        preferenceStore.putLong(this, "zendezo.slideit_time_stopped", 0L);

        Preferences2.setDefaults(this);

        SlideITIME.stateFlags |= FLAG_SETUP_WIZARD | FLAG_ENABLE_CHECK_APP | FLAG_UPDATE_PRIVACY_POPUP | FLAG_UPDATE_ANIMATIONIME;
        this.lastDictCheckTime = System.currentTimeMillis();

        ScreenMetrics.update(getResources().getDisplayMetrics());

        // Validates the current language, stores it in the shared preferences object and keeps it
        // for the init task.
        String language = Preferences2.getOrCreate(this).languageCurrent = LanguageManager.validateLanguage(this, LanguageManager.getCurrentLanguage(this));

        boolean delta = false;
        SlideItUtil.loadPackageInfo(this);
        int versionCode = SlideItUtil.getVersionCode(this);
        // A version code that differs from the stored one, including the first run when 0 is
        // stored, sets delta so the first-init task is told that the app changed.
        if (versionCode != preferenceStore.getInt(this, "zendezo.slideit_versionCode", 0)) {
            preferenceStore.putInt(this, "zendezo.slideit_versionCode", versionCode);
            delta = true;
        }

        EngineTask initTask = EngineTask.create(this, this.initHandler, EngineAction.FIRST_INIT,
            language, delta, 1000L, EngineMode.MODE_FIRST_INIT);
        // The engine lock set in onCreate stays on while the init task starts; if the dictionary
        // is already loaded and no task is running, the lock is released here so input is not
        // blocked.
        if (DictionaryLoader.isNotReady()) {
            initTask.startTask();
        }
        else if (!EngineTask.isAnyRunning()) {
            IEngineLib.setEngineLock(false);
        }

        Preferences2.recordRegistrationQuietly(this);

        Configuration config = getResources().getConfiguration();
        if (config != null) {
            this.lastOrientation = config.orientation;
        }

        Preferences2.setInitialized(this, true);
    }

    /**
     * Reconciles a stale engine lock at each input start: with a task still running, this
     * service's handler is attached and the keyboard is told the task's mode; with none running,
     * the lock is cleared. Exceptions are ignored.
     */
    private void applyEngineState()
    {
        try {
            if (IEngineLib.isEngineLock()) {
                if (EngineTask.isAnyRunning()) {
                    EngineTask.registerHandler(this.initHandler);
                    EngineMode currentMode = EngineTask.getMode();
                    if (this.keyboardEngine != null) {
                        this.keyboardEngine.onEngineModeChange(currentMode);
                    }
                }
                else {
                    IEngineLib.setEngineLock(false);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Called on every hide to drop paint caches, keyboard and view state and cached preferences
     * before requesting garbage collection; failures are ignored so the hide path goes on.
     */
    private void releaseResources()
    {
        try {
            PaintCache.resetPaints();
            if (this.keyboardEngine != null)
                this.keyboardEngine.resetAll();
            if (this.keyboardView != null)
                this.keyboardView.reset();
            Preferences2.reset();
            System.gc();
        }
        catch (Exception e) {
        }
    }

    /**
     * Runs on each show: applies a pending window animation, then shows either the privacy popup
     * or, only when no popup is pending, the setup wizard, so the two never appear together.
     */
    final void applyPendingUpdates()
    {
        try {
            if (SlideITIME.stateFlags > 0) {
                if ((SlideITIME.stateFlags & FLAG_UPDATE_ANIMATIONIME) == FLAG_UPDATE_ANIMATIONIME) {
                    this.applyWindowAnimation();
                }
                if (!showPopupIfNeeded()) {
                    // only if no popup is pending
                    showSetupWizard();
                }
            }
        }
        catch (Exception e) {
        }
    }

    private void applyWindowAnimation()
    {
        try {
            // The flag is cleared before reading the preference, so the animation is applied once
            // per request even if the later steps throw.
            SlideITIME.clearFlag(FLAG_UPDATE_ANIMATIONIME);
            int number = Preferences2.getInt2(this,
                    getResources().getString(R.string.pref_animationime_key), PrefDefaults.animationDefault);

            // A negative index, or one that AnimationStyle.fromIndex does not map, leaves the
            // current window animation unchanged.
            if (number >= 0) {
                AnimationStyle animationStyle = AnimationStyle.fromIndex(number);
                if (animationStyle != null) {
                    getWindow().getWindow().setWindowAnimations(animationStyle.windowAnimations);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns true while the privacy flag is set and either the engine is locked or the policy has
     * not been accepted; the flag is cleared only once acceptance is seen with the engine
     * unlocked. Any exception gives false, so the setup wizard is tried instead.
     */
    private boolean showPopupIfNeeded()
    {
        boolean result = false;

        try {
            if (SlideITIME.stateFlags >= 0 && (SlideITIME.isFlagSet(FLAG_UPDATE_PRIVACY_POPUP))) {
                // pending while the engine is locked or the popup is not yet accepted
                result = true;
                if (!IEngineLib.isEngineLock()) {
                    boolean accepted = PrivacyPolicyDialog.isPolicyAccepted(getApplicationContext());
                    // The dialog needs the keyboard view's window token, so nothing is shown
                    // before the view exists, while the result stays true.
                    if (!accepted && viewKeyboard!=null) {
                        // show the popup
                        new PrivacyPolicyDialog(this, this.viewKeyboard.getWindowToken(), true, false).show();
                    }
                    else if (accepted) {
                        // clear flag
                        SlideITIME.clearFlag(FLAG_UPDATE_PRIVACY_POPUP);
                        result = false;
                    }
                }
            }
        }
        catch (Exception ex) {
            result = false;
        }

        return result;
    }

    public void captureInputConnection()
    {
        this.currentInputConnection = getCurrentInputConnection();
    }

    /**
     * Consumes FLAG_SETUP_WIZARD and starts the tutorial only when the stored tutorial version is
     * empty or differs from the current version name, saving the new version first so it shows
     * once per version.
     */
    public void showSetupWizard()
    {
        try {
            if ((SlideITIME.stateFlags & SlideITIME.FLAG_SETUP_WIZARD) == SlideITIME.FLAG_SETUP_WIZARD) {
                if (!"demomarket".equals("mobiroo") || (new AccessLicenseChecker(this, null)).isLicensed()) {
                    SlideITIME.clearFlag(SlideITIME.FLAG_SETUP_WIZARD);
                    boolean isNewer = true;
                    String version = SlideItUtil.getVersionName(this);
                    UpdateManager updateManager = new UpdateManager(this);
                    String oldVersion = updateManager.getTutorialFeatures();

                    if(!TextUtils.isEmpty(oldVersion)) {
                        try {
                            if (oldVersion.equalsIgnoreCase(version)) {
                                isNewer = false;
                            }
                        }
                        catch(Exception ex) {
                            isNewer = true;
                        }
                    }

                    if(isNewer) {
                        updateManager.saveTutorialFeatures();

                        Intent viewer = new Intent(this, HorizontalPagerWizard.class);
                        // The activity is started from a service context, which Android allows
                        // only with FLAG_ACTIVITY_NEW_TASK.
                        viewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(viewer);
                    }
                }
            }
        }
        catch(Exception ex) {
        }
    }

    @Override
    public void onAppPrivateCommand(String action, Bundle data)
    {
        try {
            if (!TextUtils.isEmpty(action) && (data != null)) {
                // A command is acted on only when its token ID is non-zero and equals the
                // "tokenID" stored in preferences; a missing key reads as 0 and is rejected.
                int tokenID = data.getInt("zendezo.slideit.key.tokenID");
                int localTokenID = Preferences2.getInt2(
                                this, "tokenID", 0);

                if (tokenID != 0 && (tokenID == localTokenID)) {
                    // A restart resets the view and shows letters in slide mode, then returns
                    // without calling the superclass; when no view exists it falls through to the
                    // superclass call.
                    if (action.equalsIgnoreCase("zendezo.slideit.private.command.RestartKBD")) {
                        if (this.keyboardView != null) {
                            this.keyboardView.reset();
                            this.keyboardView.onKeyboardShown(LayoutMode.LETTERS_MODE, InputMode.SLIDE_MODE);
                            this.keyboardView.invalidate();
                            return;
                        }
                    }
                    else if (action.equalsIgnoreCase(ACTION_ANIMATIONIME)) {
                        int animationStyle = data.getInt("animationStyle");
                        // Zero or negative animation resources are skipped, so only the show or
                        // hide step below runs.
                        if (animationStyle > 0) {
                            getWindow().getWindow().setWindowAnimations(animationStyle);
                        }

                        // isDisplay defaults to true; the keyboard is hidden when it is currently
                        // shown (FLAG_ENGINE_EXLOOP) and otherwise forced to show.
                        if (data.getBoolean("isDisplay", true)) {
                            if (SlideITIME.isFlagSet(FLAG_ENGINE_EXLOOP)) {
                                requestHideSelf(0);
                            }
                            else {
                                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.showSoftInputFromInputMethod(getWindow().getWindow().getAttributes().token, InputMethodManager.SHOW_FORCED); 
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        super.onAppPrivateCommand(action, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // All work here is skipped unless the orientation actually changed; for other
        // configuration changes only the superclass runs.
        if (this.lastOrientation != newConfig.orientation) {
            this.lastOrientation = newConfig.orientation;
            ScreenMetrics.update(getResources().getDisplayMetrics());

            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait never shows the extract view; landscape follows the extractViewMode
                // preference, and updateFullscreenMode then re-runs onEvaluateFullscreenMode.
                setExtractViewShown(false);
                updateFullscreenMode();
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Preferences2 mPreferences = Preferences2.getOrCreate(this);
                setExtractViewShown((mPreferences != null ? mPreferences.extractViewMode : false));
                updateFullscreenMode();
            }

            if (this.keyboardView != null) {
                this.keyboardView.onConfigChanged();
                // While the window is visible the change time is recorded so onStartInputView can
                // restore the current keyboard instead of rebuilding it for the editor.
                if (SlideITIME.isFlagSet(FLAG_ENGINE_EXLOOP)) {
                    this.pendingRestore = true;
                    this.restoreTimestamp = System.currentTimeMillis();
                }
                else {
                    this.pendingRestore = false;
                }

                // With speech input active the method returns before the superclass call.
                if (this.keyboardView.isSttActive()) {
                    return;
                }
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The lock must be set before initializeState, which either keeps it for the first-init
        // task or releases it when no task is needed.
        IEngineLib.setEngineLock(true);
        this.initializeState();

        IntentFilter filter = new IntentFilter("com.zendezo.slideit.IMEBroadcast");
        // Only senders holding the given permission can deliver broadcasts to this receiver.
        registerReceiver(this.imeBroadcastReceiver, filter,
                "com.zendezo.slideit.permission.stt.SpeechRecognition", null);
    }

    @Override
    public View onCreateExtractTextView()
    {
        return super.onCreateExtractTextView();
    }

    /**
     * Rebuilds the keyboard while carrying over the previous manager's last output, input type and
     * mode, so a recreated view continues in the same state; input type 0 keeps the new manager's
     * default.
     */
    @Override
    public View onCreateInputView()
    {
        DataOutputUI dataUI = null;
        int inputType = 0;
        InputMode inputMode = InputMode.SLIDE_MODE;

        if (this.keyboardEngine != null) {
            // saved data for engine libs
            dataUI = this.keyboardEngine.getLastOutput();
            inputType = this.keyboardEngine.getInputType();
            inputMode = this.keyboardEngine.getKbdMode();
        }

        this.keyboardEngine = new KeyboardManager(this);

        if(inputType != 0) {
            this.keyboardEngine.setInputType(inputType);
        }

        if (inputMode!=null) {
            this.keyboardEngine.setKbdMode(inputMode);
        }

        this.keyRepeater = new EditorManager(this);
        this.keyboardEngine.setInputWrapper(this.keyRepeater);

        if (this.keyboardView != null) {
            // The old view is reset before being replaced so its state does not linger alongside
            // the new one.
            this.keyboardView.reset();
        }

        this.keyboardView = new ViewFrameKeyboard(this, this.keyboardEngine);
        this.viewKeyboard = this.keyboardView.getViewKeyboard();

        this.keyboardEngine.applyOutput(dataUI);

        return this.keyboardView;
    }

    @Override
    public void onDestroy()
    {
        // Marks the dictionary and engine library as unloaded and stores a stopped status with the
        // current time, the reverse of what initializeState writes.
        DictionaryLoader.setReady(false);
        IEngineLib.setInitLibrary(false);

        LangData.reset();
        PreferenceStore preferenceStore = new PreferenceStore();
        preferenceStore.putBoolean(this, "zendezo.slideit_ime_status", false);
        preferenceStore.putLong(this, "zendezo.slideit_time_stopped", System.currentTimeMillis());

        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // swallowed so shutdown continues.
            if(this.imeBroadcastReceiver != null)
                unregisterReceiver(this.imeBroadcastReceiver);
        }
        catch(Exception ex) {
        }

        IEngineLib.destroy();

        try {
            // The process is killed unless SlideItUtil.keepProcessAlive returns true.
            if(!SlideItUtil.keepProcessAlive(this)) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        catch(Exception ex) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onEvaluateFullscreenMode()
    {
        // Fullscreen requires both ScreenMetrics and the last seen orientation to be landscape,
        // and then follows extractViewMode, which defaults to true when no preferences object is
        // available.
        boolean isFullscreen = (ScreenMetrics.isLandscape() && (this.lastOrientation == Configuration.ORIENTATION_LANDSCAPE));
        if (isFullscreen) {
            Preferences2 mPreference = Preferences2.getOrCreate(this);
            isFullscreen = (mPreference!=null ? mPreference.extractViewMode : true);
        }
        return isFullscreen;
    }

    @Override
    public boolean onExtractTextContextMenuItem(int item)
    {
        return super.onExtractTextContextMenuItem(item);
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy)
    {
        super.onExtractedCursorMovement(dx, dy);
    }

    @Override
    public void onExtractedSelectionChanged(int start, int end)
    {
        super.onExtractedSelectionChanged(start, end);
    }

    @Override
    public void onExtractedTextClicked()
    {
        super.onExtractedTextClicked();
    }

    @Override
    public void onFinishInput()
    {
        super.onFinishInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys are taken over only while the keyboard window is shown and the arrowsVolume
        // preference is on; otherwise they reach the superclass unchanged.
        if (SlideITIME.isFlagSet(FLAG_ENGINE_EXLOOP) &&
                (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
        {
            Preferences2 mPreference = Preferences2.getOrCreate(this);

            if(mPreference!=null && mPreference.arrowsVolume) {
                // Only the first press starts an arrow-key repeat; repeated events are still
                // consumed by returning true so the volume does not change. In right-to-left
                // layouts volume up moves left and volume down moves right.
                if (event.getRepeatCount() == 0) {
                    if (this.keyboardEngine!=null) {
                        boolean rtl = this.keyboardEngine.isRtl();

                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            SpecialKey key = SpecialKey.ARROW_RIGHT_KEY;
                            if (rtl) {
                                key = SpecialKey.ARROW_LEFT_KEY;
                            }

                            this.keyboardEngine.onRepeatKey(key, true);
                        }
                        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            SpecialKey key = SpecialKey.ARROW_LEFT_KEY;
                            if (rtl) {
                                key = SpecialKey.ARROW_RIGHT_KEY;
                            }

                            this.keyboardEngine.onRepeatKey(key, true);
                        }
                    }
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isRtl = false;

        if (SlideITIME.isFlagSet(FLAG_ENGINE_EXLOOP) &&
                (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
        {
            // Releasing the key stops the repeat started in onKeyDown before the single cursor
            // step below.
            if (this.keyboardEngine!=null) {
                this.keyboardEngine.cancelRepeat();
                isRtl = this.keyboardEngine.isRtl();
            }

            Preferences2 mPreference = Preferences2.getOrCreate(this);
            if(mPreference!=null && mPreference.arrowsVolume) {
                // A release with repeat count 0 moves the cursor one more step in the same
                // direction, swapped for right-to-left text as in onKeyDown.
                if (event.getRepeatCount() <= 0 && this.keyRepeater!=null) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if(!isRtl)
                            this.keyRepeater.moveCursorRight();
                        else
                            this.keyRepeater.moveCursorLeft();
                    }
                    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        if(!isRtl)
                            this.keyRepeater.moveCursorLeft();
                        else
                            this.keyRepeater.moveCursorRight();
                    }
                }

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting)
    {
        LayoutMode mLayoutMode;
        InputMode inputMode;
        boolean isSoftKeyboard;

        // A pending sync-up flag from the last hide is cleared here.
        if (SlideITIME.stateFlags>0 && (SlideITIME.stateFlags & FLAG_ENGINE_SYNCUP) == FLAG_ENGINE_SYNCUP) {
            SlideITIME.clearFlag(FLAG_ENGINE_SYNCUP); // clear flag
        }

        applyEngineState();

        // Cached preferences are dropped so the settings are re-read for each new editor.
        Preferences2.reset();

        // The manager, view and editor wrapper are rebuilt together when any one is missing, and
        // any pending orientation restore is dropped because there is no old state to keep.
        if (this.keyboardEngine == null || this.keyboardView==null ||
            this.viewKeyboard==null || this.keyRepeater==null)
        {
            this.keyboardEngine = new KeyboardManager(this);
            this.keyboardView = new ViewFrameKeyboard(this, this.keyboardEngine);
            this.viewKeyboard = this.keyboardView.getViewKeyboard();

            this.keyRepeater = new EditorManager(this);
            this.keyboardEngine.setInputWrapper(this.keyRepeater);

            setInputView(this.keyboardView);

            this.pendingRestore = false;
        }

        if (this.keyRepeater!=null) {
            this.keyRepeater.setInputConnection(getCurrentInputConnection());
        }

        LicenseManager2 licenseManager = LicenseManager2.getInstance(this);
        if(this.keyboardEngine!=null) {
            this.keyboardEngine.setAccessibilityHelper(licenseManager);
        }

        // When the package checked here is installed, an uninstall dialog is shown on every input
        // start.
        if(SlideItUtil.isPackageInstalled(this, "com.zendezo.slideit")) {
            LanguagePackInstall.showUninstallDialog(this,
                    R.string.alert_uninstalldemo_title, R.string.alert_uninstallused_body);
        }

        this.passwordField = false;
        mLayoutMode = LayoutMode.LETTERS_MODE;
        inputMode = this.keyboardEngine.getKbdMode();

        isSoftKeyboard = false;
        // The restore is used at most once. For example, an orientation change at 10,000 ms
        // followed by this call at 10,900 ms gives 900 < 1500 and keeps the old input type; at
        // 11,600 ms it gives 1600 and the editor's own type is used.
        if (this.pendingRestore) {
            this.pendingRestore = false;
            // within 1.5 seconds of orientation change
            isSoftKeyboard = (System.currentTimeMillis() - this.restoreTimestamp) < 1500;
        }

        int inputType = 0;
        if (isSoftKeyboard) {
            inputType = this.keyboardEngine.getInputType();
        }
        else {
            if (attribute!=null) {
                inputType = attribute.inputType;
            }
        }
        // Splits the input type into class, variation and flags; a text password field, 0x81,
        // gives class 1, variation 0x80 and flags 0.
        int cli = inputType & (EditorInfo.TYPE_MASK_CLASS);
        int vli = inputType & (EditorInfo.TYPE_MASK_VARIATION);
        int fi = inputType & (EditorInfo.TYPE_MASK_FLAGS);

        if (isSoftKeyboard == false) {
            if (this.keyboardEngine!=null) this.keyboardEngine.setCaseState(ShiftState.OFF);

            // A forced ABC mode is undone as soon as a field is neither a password nor a visible
            // password.
            if (this.abcModeForced) {
                if ((vli!=InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                        (vli!=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {

                    this.abcModeForced = false;
                    inputMode = InputMode.SLIDE_MODE;
                    this.keyboardEngine.setKbdMode(inputMode);
                }
            }

            // Date, number and phone fields open the symbols layout; text and every other class
            // open letters.
            switch (cli) {
                case EditorInfo.TYPE_CLASS_DATETIME:
                case EditorInfo.TYPE_CLASS_NUMBER:
                case EditorInfo.TYPE_CLASS_PHONE:
                    mLayoutMode = LayoutMode.SYMBOLS_MODE;
                    break;
                case EditorInfo.TYPE_CLASS_TEXT:
                    mLayoutMode = LayoutMode.LETTERS_MODE;
                    if (vli!=0) {
                        if(vli==InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                           vli==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                            this.passwordField = true;
                            // Password fields switch to ABC_MODE; abcModeForced is set only if the
                            // mode was changed here, so the switch can be undone later.
                            if (inputMode!=InputMode.ABC_MODE) {
                                this.abcModeForced = true;
                                inputMode = InputMode.ABC_MODE;
                                this.keyboardEngine.setKbdMode(inputMode);
                            }
                        }
                    }

                    // Only the cap-characters flag changes the case; the state was reset to OFF
                    // above.
                    if(fi!=0) {
                        if ((fi & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) == InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                            this.keyboardEngine.setCaseState(ShiftState.CAPS);
                    }
                    break;
                default:
                    mLayoutMode = LayoutMode.LETTERS_MODE;
            }
        }

        if (this.keyboardEngine!=null) {
            this.keyboardEngine.onStartInput(attribute, cli, vli, fi);
        }

        // The manager is not started while the engine is locked by a running task; it is started
        // otherwise.
        if (IEngineLib.isEngineLock() && EngineTask.isAnyRunning()) {
            licenseManager.setStarted(false);
        }
        else {
            licenseManager.start();
        }

        this.viewKeyboard = this.keyboardView.getViewKeyboard();
        // A restored keyboard is only redrawn; other starts show the layout and mode chosen above.
        if (isSoftKeyboard) {
            this.keyboardView.refreshKeyboard();
        } else {
            this.keyboardView.onKeyboardShown(mLayoutMode, inputMode);
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd)
    {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // A non-empty selection is passed to the engine unless the field is a password or the
        // keyboard is mid-input.
        if (newSelStart != newSelEnd) {
            if (this.viewKeyboard!=null && this.keyboardEngine!=null) {
                if (!this.passwordField) {
                    if(!this.viewKeyboard.isInputActive()) {
                        this.keyboardEngine.onEditorSelected();
                    }
                }
            }
        }
        else if (this.viewKeyboard!=null && this.keyboardEngine!=null) {
            // While the keyboard is entering text, each collapsed-cursor update is counted against
            // its pending edits, and once none remain during a gesture the up timer is cancelled;
            // outside input the cursor move is reported unless the field is a password.
            if (this.viewKeyboard.isInputActive()) {
                if (this.keyRepeater!=null) {
                    this.keyRepeater.decrementEditCount();
                }

                if (this.keyRepeater!=null && this.keyboardEngine.isGestureActive() &&
                        this.keyRepeater.hasNoPendingEdits()) {
                    this.keyboardEngine.cancelUpTimer();
                }
            }
            else if (!this.passwordField) {
                this.keyboardEngine.onCursorMoved();
            }
        }
    }

    @Override
    public void onWindowHidden()
    {
        boolean delta = false;
        LicenseManager2 licenseManager = LicenseManager2.getInstance(this);

        // The manager is stopped on every hide; onStartInputView starts it again.
        if (licenseManager!=null) {
            licenseManager.setStarted(false);
            licenseManager.stop();
        }

        // Dictionary changes are checked only with the engine unlocked and the dictionary loaded,
        // and count only while engine tasks are enabled.
        if (!IEngineLib.isEngineLock() && !DictionaryLoader.isNotReady()) {
            delta = IEngineLib.doHasDictionaryChanged();
            if(delta) {
                delta = EngineTask.isEnabled();
            }
        }

        try {
            if (delta) {
                // A change raises the sync-up flag and asks initHandler with code 3 two seconds
                // later.
                setFlag(FLAG_ENGINE_SYNCUP);
                this.initHandler.sendEmptyMessageDelayed(codeThree, 2000L);
            }
            else {
                long currentTime = System.currentTimeMillis();
                // Math.abs also covers a clock set backwards; with the three-day interval, a hide
                // 72 hours and one millisecond after the last check triggers a dictionary update
                // check.
                if (Math.abs(currentTime - this.lastDictCheckTime) > updateIntervalMs) {
                    this.lastDictCheckTime = currentTime;

                    LanguageRepository.checkDictionaryUpdate(this, false);

                    if (!EngineTask.isEnabled()) {
                        EngineTask.setEnabled(true);
                    }
                }
            }
        }
        catch (Exception e) {
        }

        releaseResources();

        // Update checks are scheduled only when no engine task holds the lock.
        if(!IEngineLib.isEngineLock())
            UpdateManager.scheduleUpdateChecks(this);

        // Clearing the visible flag before notifying lets the static handler see that the keyboard
        // is hidden.
        SlideITIME.clearFlag(FLAG_ENGINE_EXLOOP);
        SlideITIME.sendHandlerMessage();

        super.onWindowHidden();
    }

    @Override
    public void onWindowShown()
    {
        super.onWindowShown();
        // FLAG_ENGINE_EXLOOP marks the window as visible for the key, configuration and command
        // handlers; both flags are set before the pending updates run.
        SlideITIME.setFlag(FLAG_ENGINE_EXLOOP);
        SlideITIME.setFlag(FLAG_ENABLE_CHECK_APP);

        applyPendingUpdates();
        SlideITIME.sendHandlerMessage();

        if (this.keyboardView!=null) {
            // Asks the view to lay itself out again if its layout is out of date.
            this.keyboardView.requestLayoutIfStale();
        }
    }

    /**
     * Bits of stateFlags; each is a distinct power of two so they combine with | and are tested
     * with &.
     */
    private static final int FLAG_SETUP_WIZARD = 2;
    private static final int FLAG_ENGINE_SYNCUP = 4;
    private static final int FLAG_ENGINE_EXLOOP = 32;
    private static final int FLAG_HANDLER_INSTANCE = 64;
    private static final int FLAG_ENABLE_CHECK_APP = 128;

    private static final int FLAG_UPDATE_PRIVACY_POPUP = 0x200;
    private static final int FLAG_UPDATE_ANIMATIONIME = 0x400;

    /**
     * Private command that sets the window animation and shows or hides the keyboard.
     */
    private static final String ACTION_ANIMATIONIME = "zendezo.slideit.private.command.AnimationIME";
}
