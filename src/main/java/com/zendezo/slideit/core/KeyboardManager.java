/*
 * Passes touch, key and editor events from the keyboard view to the native engine, then applies
 * each returned DataOutputUI. Deletions, inserted text and key actions go to the EditorManager,
 * while input mode, case, banner and GUI actions go to the SlideKeyboardView. A touch-up is
 * handled in two stages: onTouchUp sends the up event and commits its text, then handler message
 * 5, or cancelUpTimer, runs finishTouch, which asks the engine for the after-up action;
 * pendingTouchArea and gestureActive carry the state between the stages. setInputWrapper and
 * setKeyboardView must be called before events arrive, because most paths use both without null
 * checks, and onStartInput must run for each editor to load preferences, language, engine settings
 * and feedback settings. Language switches go through setLanguage, which starts an engine init
 * task, and reloadSettings later clears the switch mode and hides the init view.
 */
package com.zendezo.slideit.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.SpeechToText;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.access.VersionInfo;
import com.zendezo.slideit.core.aitype.AiTypeAPI;
import com.zendezo.slideit.preference.ActionMode;
import com.zendezo.slideit.preference.ArrowPadMode;
import com.zendezo.slideit.preference.DiacriticMode;
import com.zendezo.slideit.preference.PrefEmail;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.engine.KeyCommandHandler;
import com.zendezo.slideit.engine.SpeechController;
import com.zendezo.slideit.language.ActivityLauncher;
import com.zendezo.slideit.language.DictionaryState;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.view.ArrowPadModeDialog;

/**
 * Coordinates the editor ({@link EditorManager}), the keyboard view
 * ({@link SlideKeyboardView}) and the native engine: touches, keys and editor
 * changes are passed to {@link IEngineLib} and the returned
 * {@link DataOutputUI} is applied to the editor and the view.
 */
public class KeyboardManager {
	/**
	 * Log tag.
	 */
	private final String TAG = "KeyboardManager";
	private final int initialCount = 3;
	private final int upDelayMs = 150;
	private final int minDelay = 20;
	/**
	 * Fallback sound volume, used when the stored volume preference is above 1.
	 */
	private final float defaultVolume = 0.1f;

	/**
	 * Also cast to the input method service class in startSpeechToText on old SDK levels, so it
	 * must be that service there.
	 */
	private Context context;
	private Preferences2 preferences;

	/**
	 * Created by startSpeechToText on SDK levels above 7; dropped by clearSpeechEngine and
	 * resetAll.
	 */
	public SpeechController speechEngine = null;
	private Vibrator vibrator;
	private AudioManager audioManager;
	/**
	 * Key that is currently repeated.
	 */
	SpecialKey repeatKey = SpecialKey.NO_KEY;
	/**
	 * Mirrors the input mode last reported by the engine; reloadKeyboard and switchToSymbols send
	 * it back unchanged.
	 */
	private InputMode kbdMode = InputMode.SLIDE_MODE;
	/**
	 * Sent to the engine by setKeyboardStateFull and passed to the speech controller.
	 */
	private ShiftState caseState = ShiftState.OFF;
	/**
	 * Three-letter language code, replaced by the constructor, onStartInput, setLanguage and
	 * reloadSettings.
	 */
	private String languageCode = "eng";
	private EditorManager inputWrapper;
	private SlideKeyboardView keyboardView;
	/**
	 * When null, isSlideEnabled relies on slideEnabled alone and the request methods skip their
	 * license checks.
	 */
	private LicenseManager2 accessibilityHelper = null;
	/**
	 * Built for each editor in onStartInput, or lazily in setAutoMode; its autoMode flag is pushed
	 * to the engine.
	 */
	private EngineSettings engineSettings = null;
	/**
	 * Created lazily by onRepeatKey or onLongPress.
	 */
	KeyCommandHandler keyRepeater = null;
	/**
	 * Non-null only between onTouchUp and finishTouch; finishTouch does nothing while it is null.
	 */
	private KeyArea pendingTouchArea;
	private boolean gestureActive = false; // true from a touch-up until its after-up action has run
	private int metaState = 0; // EditorInfo.imeOptions of the current editor
	private int inputType = 0; // EditorInfo.inputType of the current editor
	/**
	 * Together with hebrewMode, decides whether banner and inserted text are reordered for
	 * right-to-left scripts.
	 */
	private boolean rtl = false;
	private boolean hebrewMode = false;
	/**
	 * While true, onAreaDown skips the license and auto-mode handling; onStartInput clears it.
	 */
	private boolean inputIgnored = false;
	/**
	 * Cleared by onStartInput when the keyboard-mode preference is the KBD_MODE_AREA code and the
	 * current time is past the stored "kbdmt" value.
	 */
	private boolean slideEnabled = true;
	/**
	 * Local record of the auto mode requested here; onAreaDown switches auto mode off again when
	 * sliding is allowed and this is set.
	 */
	private boolean autoModeOn = false;
	private boolean vibrateEnabled;
	private boolean soundEnabled;
	/**
	 * Set by reloadEngine; reloadSettings checks whether it was MODE_CHANGE_LANGUAGE and then
	 * resets it.
	 */
	private EngineMode switchMode = EngineMode.MODE_UNSPECIFIED;
	private DataOutputUI lastOutput = null; // Last output received from the engine.
	private boolean diacriticForced = false; // Set when the editor belongs to the SMS app in smiley return mode.
	/**
	 * Clamped to 10..70 in onStartInput.
	 */
	private int vibrateDuration = 20;
	/**
	 * Derived in onStartInput as 1.8 times vibrateDuration, capped at 80; for example 30 gives 54
	 * and 50 gives 90, which is capped to 80.
	 */
	private int longPressVibrateDuration = 20;
	/**
	 * Set to -1 when the ringer is silent, so playFeedback plays no sound.
	 */
	private float soundVolume = defaultVolume;

	/**
	 * Handler for the delayed key repeat (message 4) and touch-up (message 5) messages.
	 */
	private final Handler handler = new MessageHandler(this);

	/**
	 * Preferences are not loaded here; they are first read in onStartInput.
	 */
	public KeyboardManager(Context context) {
		this.context = context;
		this.languageCode = LanguageManager.validateLanguage(context, LanguageManager.getCurrentLanguage(context));
		// The RTL flags depend on languageCode, so they are computed only after it has been
		// resolved.
		refreshLanguageFlags();
	}

	/**
	 * Used before another activity opens. Exceptions are swallowed so that the launch which
	 * follows still runs.
	 */
	private void dismissPopups() {
		try {
			if (keyboardView != null) {
				keyboardView.resetTouchState();
			}
			if (inputWrapper != null) {
				inputWrapper.hideKeyboard();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns true only when the keyboard was hidden. For example, imeOptions equal to
	 * IME_ACTION_SEND masks to SEND, so the editor gets IME_ACTION_GO and false is returned, which
	 * lets applyUi apply the new state. If the no-enter flag is also set, the masked value is no
	 * longer SEND and the keyboard is hidden instead.
	 */
	private boolean handleReturnLongPress() {
		boolean consumed = false;
		try {
			if (inputWrapper != null) {
				// EditorInfo.IME_MASK_ACTION plus EditorInfo.IME_FLAG_NO_ENTER_ACTION
				final int hasMultipleMetaKeys = 0x400000FF;
				if ((metaState & hasMultipleMetaKeys) == EditorInfo.IME_ACTION_SEND) {
					inputWrapper.performEditorAction(EditorInfo.IME_ACTION_GO);
				} else {
					// Default: dismiss keyboard on long-press.
					inputWrapper.hideKeyboard();
					consumed = true;
				}
			}
		} catch (Exception ignored) {
		}
		return consumed;
	}

	/**
	 * The checks run in order of precedence: the always-newline mode commits a newline, smile mode
	 * switches to the symbols layout, and any other case performs the editor action.
	 */
	private void handleReturnKey() {
		int actionMode = ActionMode.ACTION_MODE_STANDARD.value;
		if (preferences != null) {
			// enterMode holds an ActionMode value, compared through .value.
			actionMode = preferences.enterMode;
		}

		if (actionMode == ActionMode.ACTION_MODE_ALWAYS_NEWLINE.value) {
			inputWrapper.commitText("\n");
			return;
		}

		final LayoutMode mode = (keyboardView != null)
			? keyboardView.getLayoutMode()
			: LayoutMode.LETTERS_MODE;
		if (isSmileMode(mode, actionMode)) {
			switchToSymbols();
			return;
		}

		// metaState holds the whole imeOptions value of the editor, flags included.
		inputWrapper.performEditorAction(metaState);
	}

	/**
	 * Applies the keyboard mode, case state, banner and GUI action of an
	 * engine output to the keyboard view.
	 */
	private synchronized void applyUi(DataOutputUI newUi, boolean animate) {
		// A null or doNothing output leaves every field and the view untouched.
		if (newUi == null || newUi.doNothing) {
			return;
		}

		// The mode and case are recorded before any view call, so getKbdMode reflects this output
		// even if a later step throws.
		this.kbdMode = newUi.kbdMode;
		this.caseState = newUi.caseState;
		// Numbered banner messages take precedence over bannerText; NOT_SLIDING_IN_ABC_MODE is
		// dropped without touching the banner.
		if (newUi.bannerMessageNumber != BannerMessage.NULL_MESSAGE) {
			if (newUi.bannerMessageNumber == BannerMessage.NOT_SLIDING_IN_ABC_MODE) {
				// Not shown in the banner
			} else {
				this.keyboardView.setBannerMessage(newUi.bannerMessageText, true, newUi.bannerMessageNumber);
			}
		} else {
			// Empty bannerText clears the banner, since an empty string is set.
			String txt = "";
			if (!TextUtils.isEmpty(newUi.bannerText)) {
				txt = newUi.bannerText;
				// The letter-joining conversion (not for Hebrew) runs before the optional
				// reversal, so reversal works on the joined form.
				if (rtl) {
					if (preferences.joiningLetters && !hebrewMode) {
						txt = TextFormatter.convertText(txt);
					}
					if (preferences.directionalDrawString) {
						txt = TextFormatter.reverseString(txt);
					}
				}
			}
			this.keyboardView.setBannerText(txt);
		}
		// Short-circuit: handleGuiAction runs only when the output carries an action, and a false
		// result (the action left the keyboard) means the view state is not applied.
		if ((newUi.guiActionCode == UiAction.NO_UI_ACTION) || handleGuiAction(newUi.guiActionCode)) {
			this.keyboardView.applyUiState(newUi, animate);
		}
	}

	/**
	 * layoutMode is not read by any case below.
	 */
	private void handleKeyAction(SpecialKey keyCode, boolean noTextToInsert, LayoutMode layoutMode) {
		switch (keyCode) {
			case RETURN_KEY:
				handleReturnKey();
				break;
			case SPACE_KEY:
				// A space is committed only when this output inserted no text of its own.
				if (noTextToInsert) {
					inputWrapper.commitSpace();
				}
				break;
			case BACK_SPACE_KEY:
				inputWrapper.deleteBackward();
				break;
			case ARROW_UP_KEY:
				inputWrapper.moveCursorUp();
				break;
			case ARROW_DOWN_KEY:
				inputWrapper.moveCursorDown();
				break;
			case ARROW_LEFT_KEY:
				inputWrapper.moveCursorLeft();
				break;
			case ARROW_RIGHT_KEY:
				inputWrapper.moveCursorRight();
				break;
			// "Back" is toward the start of the text, which is to the right in a right-to-left
			// language.
			case MOVE_CURSOR_BACK:
				if (rtl) {
					inputWrapper.moveCursorRight();
				} else {
					inputWrapper.moveCursorLeft();
				}
				break;
			case DO_CUT:
				inputWrapper.cutSelection();
				break;
			case DO_COPY:
				inputWrapper.copySelection();
				break;
			case DO_PASTE:
				inputWrapper.pasteClipboard();
				break;
			case DO_SELECT_ALL:
				inputWrapper.selectAll();
				break;
			// Both the date and time keys only open view popups that are given the editor.
			case DO_INSERT_DATE:
				this.keyboardView.showEditorPopup(this.inputWrapper);
				break;
			case DO_INSERT_TIME:
				this.keyboardView.showSecondPopup(this.inputWrapper);
				break;
			case DO_INSERT_EMAIL:
				String emailAddr = null;
				if (preferences != null) {
					emailAddr = preferences.emailUser;
				}
				if (TextUtils.isEmpty(emailAddr)) { // Email address not set: open its preference screen
					dismissPopups();
					Intent intent = new Intent(PrefEmail.displayTipAction);
					intent.setClass(this.context, PrefEmail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.context.startActivity(intent);
				} else {
					String emailToInsert = emailAddr;
					if (!inputWrapper.isAtWordBoundary()) { // Add leading space if not already there
						emailToInsert = " " + emailAddr;
					}
					inputWrapper.commitText(emailToInsert);
				}
				break;
			case DO_TAB:
				inputWrapper.commitTab();
				break;
			default:
				break;
		}
	}

	/**
	 * Chooses the mode shown by the init view: first-load when only the built-in dictionary exists
	 * or the installed one is not the latest version, and a language change otherwise. The task
	 * starts at once, or is queued behind a running task. If create returns null nothing starts,
	 * but switchMode stays set.
	 */
	private synchronized void reloadEngine(boolean updateGUI, boolean extractDic, DictionaryState dualDicState, boolean dualDicVersionOK, boolean traditionalKeyboardMode) {
		switchMode = EngineMode.MODE_CHANGE_LANGUAGE;
		if ((dualDicState == DictionaryState.DICTIONARY_EXISTS_BUILTIN) || (!dualDicVersionOK)) {
			switchMode = EngineMode.MODE_FIRST_LOAD_LANGUAGE;
		}

		EngineTask loader = EngineTask.create(context, handler, EngineAction.INIT_ENGINE, languageCode, false, 50L, switchMode);
		if (loader != null) {
			// The init view is shown before the task starts or is queued.
			onEngineModeChange(switchMode);
			if (EngineTask.isAnyRunning()) { // Another task is running: queue this one
				EngineTask.enqueue(loader);
			} else {
				loader.startTask();
			}
		}
	}

	/**
	 * In SMS-editor mode, only text-class editors qualify, and only when diacriticForced is set or
	 * the editor's package matches the stored messaging app. In all-editors mode, the result is
	 * always true. Other modes, and any exception, give false. For example, an email field has
	 * class TYPE_CLASS_TEXT and still qualifies.
	 */
	private boolean isDiacriticAllowed(EditorInfo ei) {
		boolean isAllowed = false;
		try {
			int diacriticMode = preferences.diacriticMode;
			if ((preferences != null) && (ei != null) && (diacriticMode == DiacriticMode.DISABLE_USE_DIACRITIC_SMS_EDITORS.value)
					&& ((ei.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)) {

				if (diacriticForced) {
					isAllowed = true;
				} else {
					isAllowed = isMessagingApp(ei);
				}
			} else if (diacriticMode == DiacriticMode.DISABLE_USE_DIACRITIC_ALL_EDITORS.value) {
				isAllowed = true;
			}
		} catch (Exception ignored) {
		}
		return isAllowed;
	}

	/**
	 * Called by {@link #applyUi(DataOutputUI, boolean)} for GUI actions like
	 * opening the settings panel or another app.
	 * @param actionCode The action to be handled
	 * @return true = the new state should be applied to the GUI; false = the
	 * action was handled and the new state is not applied.
	 */
	private boolean handleGuiAction(UiAction actionCode) {
		boolean usual = true;
		try {
			// Actions that open another activity dismiss popups first and return false, so applyUi
			// leaves the view as it was.
			switch (actionCode) {
				case OPEN_OPTIONS_PANNEL:
					dismissPopups();
					ActivityLauncher.openPreferences(context);
					usual = false;
					break;
				case SWITCH_IME:
					ActivityLauncher.showInputMethodPicker2(context);
					break;
				case OPEN_SYMBOLS_LAYOUTS:
					dismissPopups();
					ActivityLauncher.openSymbolsLayoutsPreferences(context);
					usual = false;
					break;
				case LANGUAGE_POPUP: {
					keyboardView.showCandidatePopup();
				}
					break;
				// With another language available, the next language in the list is loaded
				// asynchronously (loadNext is true, so the empty code is ignored); otherwise the
				// candidate popup opens.
				case CHANGE_LANGUAGE: {
					if (LanguageManager.hasOtherLanguage(context, preferences.languageUsing, languageCode)) {
						setLanguage(true, true, true, "");
						usual = true;
						break;
					}
					keyboardView.showCandidatePopup();
				}
				break;
				case START_STT_SERVICE:
					startSpeechToText();
					break;
				case RETURN_KEY_LONGPRESS:
					if (handleReturnLongPress()) { // The keyboard was hidden
						usual = false;
					}
					break;
				case OPEN_CAMERA:
					dismissPopups();
					ActivityLauncher.openCamera(context);
					usual = false;
					break;
				case OPEN_PHONE_DIAL:
					// When the dial preference is off, nothing opens and true is returned.
					if (preferences.componentDial) {
						dismissPopups();
						ActivityLauncher.openDialer(context);
						usual = false;
					}
					break;
				case OPEN_MAIL:
					dismissPopups();
					ActivityLauncher.openMailApp(context);
					usual = false;
					break;
				case OPEN_SMS:
					if (preferences.componentSms) {
						dismissPopups();
						ActivityLauncher.openSmsApp(context);
						usual = false;
					}
					break;
				case OPEN_BROWSER:
					dismissPopups();
					ActivityLauncher.openWebBrowser(context);
					usual = false;
					break;
				case RESIZE_POPUP:
					keyboardView.enterResizeMode();
					usual = false;
					break;
				case DISPLAY_SHORTCUT_KEYS:
					keyboardView.setLocked(true, false);
					break;
				case OPEN_STT_PREFERENCE:
					dismissPopups();
					ActivityLauncher.openScreenPreferences(context);
					usual = false;
					break;
				case TOGGLE_ARROWS:
					// The sign of the stored arrow-pad mode is ignored by the comparison; the
					// screen mode toggles the help overlay, and other modes invert the stored mode
					// and refresh the frame layout.
					if (Math.abs(ArrowPadModeDialog.readMode(context)) == ArrowPadMode.SCREEN.code) { // Arrows on screen
						if (keyboardView != null) {
							keyboardView.toggleHelpOverlay();
						}
					} else {
						ViewFrameKeyboard frame = keyboardView.getViewFrameKeyboard();
						if (frame != null) {
							ArrowPadModeDialog.invertMode(context);
							frame.refreshLayout();
						}
					}
					break;
				default:
					break;
			}
		} catch (Exception ignored) {
		}
		// An exception inside an action returns whatever had been set before it, true by default.
		return usual;
	}

	/**
	 * Builds engineSettings, and preferences if needed, on first use. The engine is updated only
	 * when the value really changes, and the keyboard is reloaded only if updateGui is set. The
	 * return value tells whether anything changed.
	 */
	private boolean setAutoMode(boolean enable, boolean updateGui) {
		boolean autoChanged = false;
		if (this.engineSettings == null) { // Create if null
			if (this.preferences == null) {
				this.preferences = Preferences2.getOrCreate(this.context);
			}

			this.engineSettings = new EngineSettings(this.context, this.preferences);
		}
		final boolean currentAutoMode = engineSettings.autoMode;
		if (currentAutoMode != enable) {
			this.engineSettings.autoMode = enable;
			IEngineLib.doSetEngineSettingData(this.engineSettings);
			if (updateGui) {
				reloadKeyboard(false);
			}
			autoChanged = true;
		}
		return autoChanged;
	}

	/**
	 * The order matters: deletions around the cursor run before the insertion, so a correction
	 * replaces text. For example, delLastLetters 3 with textToInsert "the" removes three
	 * characters before the cursor and commits "the". Callers must pass a non-null output.
	 */
	private synchronized void applyTextOutput(DataOutputUI newUi) {
		if (newUi.doNothing) {
			return;
		}
		if ((newUi.delLastLetters > 0) || (newUi.delAfterLetters > 0)) {
			inputWrapper.deleteSurroundingText(newUi.delLastLetters, newUi.delAfterLetters);
		}

		boolean textToInsertEmpty = false;
		String textToInsert = newUi.textToInsert;
		if (!TextUtils.isEmpty(textToInsert)) {
			String insertText = textToInsert;
			if (rtl && !hebrewMode) {
				// Single characters are committed as they are; only longer text is reordered for
				// joining letters.
				if (preferences.joiningLetters && (textToInsert.length() > 1)) { // Reorder only when joining letters
					insertText = TextFormatter.reorderText(insertText);
				}
			}
			inputWrapper.commitText(insertText);
		} else {
			textToInsertEmpty = true;
		}

		if (newUi.keyCode != SpecialKey.NO_KEY) {
			handleKeyAction(newUi.keyCode, textToInsertEmpty, newUi.layoutMode);
		}
		// Recorded after the key action, so the repeat key reflects this output.
		this.repeatKey = newUi.repeatKey;
	}

	/**
	 * Matches when the editor's package name appears anywhere in the stored messaging-app string;
	 * any exception gives false.
	 */
	private boolean isMessagingApp(EditorInfo ei) {
		try {
			String packageNameInfo = ei.packageName;
			String smsPackagePrefName = Preferences2.getSmsAppInstalled(context);
			if (!TextUtils.isEmpty(packageNameInfo) && !TextUtils.isEmpty(smsPackagePrefName) && smsPackagePrefName.contains(packageNameInfo)) {
				return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	private void onStartEditorInfo(EditorInfo attribute) {
		this.inputType = attribute.inputType;
	}

	/**
	 * Enables auto mode. Uses
	 * {@link #setAutoMode(boolean, boolean)}
	 * @param updateGUI true = reload the keyboard state, false = no GUI
	 * change
	 * @return true = auto mode was enabled, false = auto mode was already
	 * enabled.
	 */
	private boolean enableAutoMode(boolean updateGUI) {
		// Set even when the engine already had auto mode on.
		autoModeOn = true;
		return setAutoMode(true, updateGUI);
	}

	/**
	 * Disables auto mode. Uses {@link #setAutoMode(boolean, boolean)}
	 * @param updateGUI true = reload the keyboard state, false = no GUI
	 * change
	 * @return true = auto mode was disabled, false = auto mode was already
	 * disabled.
	 */
	private boolean disableAutoMode(boolean updateGUI) {
		autoModeOn = false;
		return setAutoMode(false, updateGUI);
	}

	/**
	 * hebrewMode is only ever set to true here; callers that change the language clear it first,
	 * as onStartInput does.
	 */
	private void refreshLanguageFlags() {
		try {
			rtl = LanguageManager.isRightToLeft(languageCode);
			if (rtl && "heb".equals(languageCode)) {
				hebrewMode = true;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reloads the language when the language pack loaded by the engine differs
	 * from the current language and no engine task is running.
	 */
	private void syncLanguage() {
		LangData data = LangData.getInstance();
		if (data != null) {
			String langPack = data.langPack;
			String lang = languageCode;
			boolean languageChanged = false;
			if ((!TextUtils.isEmpty(lang)) && (!lang.equals(langPack))) {
				languageChanged = true;
				// A running engine task may already be loading a language, so no second init is
				// started.
				if (EngineTask.isAnyRunning()) {
					languageChanged = false;
				}
			}
			if (languageChanged) {
				// loadNext is false, so the current languageCode is loaded again into the engine.
				setLanguage(true, true, false, lang);
			}
		}
	}

	private void switchToSymbols() {
		LayoutMode symbolsLayout = LayoutMode.SYMBOLS_MODE;
		// Through setKeyboardState the arguments become sticky true and toggle false.
		setKeyboardState(symbolsLayout, kbdMode, false, true);
	}

	/**
	 * Second stage of a touch-up. It sends the current editor context with the stored area to the
	 * engine, then clears the pending state before applying the result.
	 */
	public synchronized void finishTouch() {
		DataOutputUI newUi;
		if (this.pendingTouchArea != null) { // A touch-up is waiting for its after-up action
			byte[] textBeforeCursor = this.inputWrapper.getTextBeforeCursorBytes();
			byte[] textAfterCursor = this.inputWrapper.getTextAfterCursorBytes();
			byte[] textLastWord = this.inputWrapper.getLastWordContext();
			newUi = IEngineLib.doActionAfterUp(this.pendingTouchArea.code, textBeforeCursor, textAfterCursor,
					textLastWord);
			this.lastOutput = newUi;
			this.pendingTouchArea = null;
			// Cleared before applyUi, so a GUI action triggered by the result sees no gesture in
			// progress.
			this.gestureActive = false;
			this.inputWrapper.resetEditCount();
			this.keyboardView.resetTouchState();
			if ((newUi != null) && !newUi.doNothing) {
				this.applyUi(newUi, true);
			} else {
				// Even with nothing to apply, the view is repainted because its touch state was
				// just reset.
				this.keyboardView.invalidateView();
			}
		}
	}

	/**
	 * Vibrates for vibrateDuration milliseconds, only after onStartInput has obtained the
	 * vibrator.
	 */
	public void vibrate(int duration) {
		try {
			if (this.vibrator != null) {
				this.vibrator.vibrate((long) this.vibrateDuration); // Duration in milliseconds
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Simulates a tap on the banner area at the given position: sends a
	 * touch-down to the engine and then calls
	 * {@link #onTouchUp(int, int, int[], int[], int, KeyArea, int)}.
	 */
	public void onTouchDown(int pointerId, int touchX, int touchY) {
		KeyArea area = KeyArea.BANNER_AREA;
		// Feedback plays before the engine call, as for a real key press.
		playFeedback(area);
		byte[] textBeforeCursor = this.inputWrapper.getTextBeforeCursorBytes();
		byte[] textAfterCursor = this.inputWrapper.getTextAfterCursorBytes();
		byte[] textLastWord = this.inputWrapper.getLastWordContext();
		IEngineLib.doActionDown(touchX, touchY, area.code, pointerId, textBeforeCursor, textAfterCursor, textLastWord);
		// One-point arrays with nPoints 1, so the engine sees a tap at a single position.
		onTouchUp(touchX, touchY, new int[] { touchX }, new int[] { touchY }, 1, area, pointerId);
	}

	/**
	 * Starts a gesture: it handles the license and auto-mode switching, resets the gesture state,
	 * sends the down event, and then either applies a full output or only repaints key feedback.
	 */
	public void onAreaDown(int x, int y, KeyArea area, int pointerId, boolean areaChanged) {
		// While the engine is locked, touches are ignored completely.
		if (IEngineLib.isEngineLock()) {
			return;
		}
		if (!inputIgnored) {
			// Sliding allowed: request the layout-area license check and leave auto mode if it was
			// on. Sliding not allowed: enable auto mode and request the check that matches the
			// touched area.
			if (isSlideEnabled()) {
				requestLayoutArea();
				if (autoModeOn) {
					disableAutoMode(true);
				}
			} else {
				enableAutoMode(true);
				if (area == KeyArea.KBD_MODE_AREA) {
					requestKbdModeArea();
				} else {
					requestLayoutArea();
				}
			}
		}

		// Clearing pendingTouchArea means a still-queued message 5 later finds nothing, so
		// finishTouch does nothing and that after-up action is dropped.
		repeatKey = SpecialKey.NO_KEY;
		this.pendingTouchArea = null;
		this.gestureActive = false;
		this.inputWrapper.resetEditCount();
		byte[] textBeforeCursor = inputWrapper.getTextBeforeCursorBytes();
		byte[] textAfterCursor = inputWrapper.getTextAfterCursorBytes();
		byte[] lastWord = inputWrapper.getLastWordContext();
		DataOutputUI newUi = IEngineLib.doActionDown(x, y, area.code, pointerId, textBeforeCursor, textAfterCursor,
				lastWord);

		// A null output gives no feedback at all.
		if (newUi == null) {
			return;
		}

		// Feedback plays only when the finger entered a new area, so sliding inside one key stays
		// silent.
		if (!newUi.doNothing) {
			if (areaChanged) {
				this.playFeedback(area);
			}
			this.applyUi(newUi, true);
			return;
		}

		// No key to highlight and no button area: nothing to repaint.
		if ((newUi.feedbackKey < 0) && (newUi.buttonsFeedbackKey == KeyArea.NON_AREA)) {
			return;
		}

		if (areaChanged) {
			this.playFeedback(area);
		}

		// The ADD_SUP_AREA button uses a highlight and a full repaint; other feedback marks a
		// dirty rectangle.
		if (newUi.buttonsFeedbackKey == KeyArea.ADD_SUP_AREA) {
			this.keyboardView.setHighlightedKey(newUi.feedbackKey, newUi.buttonsFeedbackKey);
			this.keyboardView.invalidateView();
		} else {
			this.keyboardView.updateInvalidRect(newUi.feedbackKey, newUi.buttonsFeedbackKey);

			// When the area changed, only the dirty rectangle is repainted; otherwise the whole
			// view is.
			if (areaChanged) {
				this.keyboardView.invalidateDirty();
			} else {
				this.keyboardView.invalidateView();
			}

			if (newUi.feedbackKey >= 0) { // Output is for a letter key
				keyboardView.showKeyHint(newUi.feedbackKey, false);
			}
		}
	}

	public synchronized void onTouchUp(int touchX, int touchY, int[] xArray, int[] yArray, int nPoints, KeyArea area, int pointerId) {
		if (IEngineLib.isEngineLock()) {
			return;
		}
		if (!inputIgnored && !isSlideEnabled()) {
		}
		// A touch-up ends any key repeat scheduled by message 4.
		cancelPendingKey();
		// Kept for finishTouch, which sends this area with the after-up request.
		this.pendingTouchArea = area;
		byte[] textBeforeCursor = this.inputWrapper.getTextBeforeCursorBytes();
		byte[] textAfterCursor = this.inputWrapper.getTextAfterCursorBytes();
		byte[] textLastWord = this.inputWrapper.getLastWordContext();
		byte[] textSelected = this.inputWrapper.getSelectedTextBytes();
		DataOutputUI newUi = IEngineLib.doActionUp(touchX, touchY, nPoints, xArray, yArray, this.pendingTouchArea.code,
				pointerId, textSelected, textBeforeCursor, textAfterCursor, textLastWord);

		if (newUi != null) {
			this.applyTextOutput(newUi);
		}
		// Message 5 runs the after-up action later
		this.handler.sendEmptyMessageDelayed(5, 150L);
		this.gestureActive = true;
		// With no edits pending in the editor, cancelUpTimer removes message 5 and runs
		// finishTouch right away instead of waiting 150 ms.
		if (inputWrapper.hasNoPendingEdits()) {
			cancelUpTimer();
		}
	}

	public void onStartInput(EditorInfo attribute, int app, int dm, int cf) {
		try {
			// The per-editor flags are reset first, so settings left from the previous editor do
			// not carry over.
			this.inputIgnored = false;
			this.slideEnabled = true;
			this.autoModeOn = false;
			this.diacriticForced = false;

			if (attribute != null) {
				this.setMetaState(attribute.imeOptions);
				onStartEditorInfo(attribute);
			}

			// Cleared here and recomputed by refreshLanguageFlags once the language for this
			// editor is known.
			rtl = false;
			this.hebrewMode = false;
			if (this.context != null) {
				this.preferences = Preferences2.getOrCreate(this.context);
			}
			if (this.preferences != null) {
				this.languageCode = LanguageManager.resolveLanguage(this.context, this.preferences);
				// The language is synced with the engine before its index sets the charset.
				this.syncLanguage();
				int langIndex = SlideItUtil.findLanguageIndex(this.languageCode);
				EngineHelper.setCharset(langIndex);
				if (this.preferences.enterMode == ActionMode.ACTION_MODE_STANDARD_MESSAGING_SMILE.value) { // Smiley mode
					this.diacriticForced = this.isMessagingApp(attribute);
				}

				// diacriticForced must already be set here, because isDiacriticAllowed reads it.
				final boolean useDiacritic = isDiacriticAllowed(attribute);
				engineSettings = new EngineSettings(this.context, this.preferences);
				engineSettings.initByEditorType(app, dm, cf, useDiacritic);
				// Settings reach the engine before LangData gets a new instance.
				IEngineLib.doSetEngineSettingData(engineSettings);
				LangData.getNewInstance();
				final int commonKbd = this.preferences.keyboardMode;
				if (commonKbd == KeyArea.KBD_MODE_AREA.code) {
					// Once the current time passes the stored "kbdmt" value, sliding is disabled,
					// auto mode is enabled without a GUI reload, and an activation is scheduled
					// unless the engine is locked.
					if (System.currentTimeMillis() > Preferences2.getLong2(this.context, "kbdmt")) {
						this.slideEnabled = false;
						this.enableAutoMode(false);
						if (!IEngineLib.isEngineLock()) {
							UpdateManager.scheduleActivation(context, 30000L, VersionInfo.getLicenseType(context));
						}
					}
				} else if (commonKbd != KeyArea.LAYOUT_AREA.code) {
					SlideItUtil.updateKeyboardMode(this.context);
				}
				this.soundEnabled = this.preferences.notificationSound;
				this.vibrateEnabled = this.preferences.notificationVibrate;

				if (this.soundEnabled) { // Sound allowed only in sound ringer, not in silent mode
					if (this.audioManager == null) {
						this.audioManager = ((AudioManager) this.context.getSystemService("audio"));
					}

					this.soundVolume = this.preferences.soundVolume;
					// Volumes above 1 fall back to defaultVolume, 0.1.
					if (this.soundVolume > 1) {
						this.soundVolume = defaultVolume;
					}
					if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						this.soundVolume = -1;
						this.soundEnabled = false;
					}
				}

				if (this.vibrateEnabled) {
					if (this.vibrator == null) {
						this.vibrator = ((Vibrator) this.context.getSystemService("vibrator"));
					}

					this.vibrateDuration = this.preferences.vibrateDuration;
					// For example, a stored 5 becomes 10 and 100 becomes 70.
					if (this.vibrateDuration < 10) {
						this.vibrateDuration = 10;
					} else if (this.vibrateDuration > 70) {
						this.vibrateDuration = 70;
					}

					// Computed only when vibration is enabled; otherwise the last value stays.
					this.longPressVibrateDuration = Math.min((int) (this.vibrateDuration * 1.8f), 80);
				}
				this.refreshLanguageFlags();
				TextFormatter.loadTranslations(this.context, this.languageCode);
				// langIndex is used directly as an index into LanguageTables.isoCodes2.
				String internalName = LanguageTables.isoCodes2[langIndex];
				AiTypeAPI.initAiType(this.context, internalName, true, this.preferences);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any mode other than MODE_UNSPECIFIED shows the init view with the current language;
	 * MODE_UNSPECIFIED hides it.
	 */
	public synchronized void onEngineModeChange(EngineMode mode) {
		try {
			if (this.keyboardView != null) {
				ViewFrameKeyboard background = this.keyboardView.getViewFrameKeyboard();
				if (background != null) {
					if (mode != EngineMode.MODE_UNSPECIFIED) {
						background.showInitView(mode, this.languageCode);
					} else {
						background.hideInitView();
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void setAccessibilityHelper(LicenseManager2 licenseHelper) {
		this.accessibilityHelper = licenseHelper;
	}

	/**
	 * Re-applies an output without side effects: the GUI action, scroll direction and banner are
	 * cleared first, so no activity opens and no banner appears, and applyUi runs without
	 * animation. The output object itself is changed.
	 */
	public void applyOutput(DataOutputUI newUi) {
		try {
			lastOutput = newUi;
			if (newUi == null) {
				return;
			}
			kbdMode = newUi.kbdMode;
			caseState = newUi.caseState;

			// Clear the GUI action, scroll direction and banner before applying
			newUi.guiActionCode = UiAction.NO_UI_ACTION;
			SlideDirection notSliding = SlideDirection.REWIND;
			newUi.suggestionsScrlDirection = notSliding;
			newUi.bannerMessageNumber = BannerMessage.NULL_MESSAGE;
			newUi.bannerText = "";

			if (keyboardView != null) {
				applyUi(newUi, false);
			}
		} catch (Exception ignored) {
		}
	}

	public void setInputWrapper(EditorManager inputConnection) {
		this.inputWrapper = inputConnection;
	}

	public void setKeyboardView(SlideKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	/**
	 * Vibration and sound are independent. The sound effect depends on the area, and it plays only
	 * with an audio manager and a volume above 0.
	 */
	public void playFeedback(KeyArea area) {
		try {
			if (this.vibrateEnabled && (this.vibrator != null)) {
				this.vibrator.vibrate((long) this.vibrateDuration);
			}
			if (soundEnabled) {
				int code = AudioManager.FX_KEYPRESS_STANDARD;
				if (area != null) {
					switch (area) {
						case BACK_SPACE_AREA :
							code = AudioManager.FX_KEYPRESS_DELETE;
							break;
						case SPACE_AREA :
							code = AudioManager.FX_KEYPRESS_SPACEBAR;
							break;
						case RETURN_AREA :
							code = AudioManager.FX_KEYPRESS_RETURN;
							break;
						default:
							break;
					}
				}
				if ((this.audioManager != null) && (this.soundVolume > 0)) {
					this.audioManager.playSoundEffect(code, this.soundVolume);
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void setCaseState(ShiftState state) {
		this.caseState = state;
	}

	/**
	 * Cancels any earlier repeat, then schedules message 4. For a long press it waits
	 * longPressTime, or 500 ms without preferences; otherwise message 4 is sent at once. NO_KEY
	 * only cancels.
	 */
	public void onRepeatKey(SpecialKey key, boolean longKeyPressed) {
		try {
			cancelPendingKey();
			repeatKey = key;
			if (repeatKey != SpecialKey.NO_KEY) {
				if (this.keyRepeater == null) {
					this.keyRepeater = new KeyCommandHandler();
				}
				keyRepeater.configure(inputWrapper, handler, repeatKey, 2, false);
				if (longKeyPressed) {
					final long longPressDelay = (preferences != null)
						? preferences.longPressTime
						: 500L;
					handler.sendEmptyMessageDelayed(4, longPressDelay);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		} catch (Exception ignored) {
		}
	}

	public void setKbdMode(InputMode mode) {
		this.kbdMode = mode;
	}

	public void vibrateLongPress(KeyArea area) {
		try {
			if (this.vibrateEnabled && (this.vibrator != null)) {
				this.vibrator.vibrate((long) this.longPressVibrateDuration);
			}
		} catch (Exception ignored) {
		}
	}

	public void setMetaState(int metaState) {
		this.metaState = metaState;
	}

	/**
	 * Forwards with toggle and sticky in swapped positions, because setKeyboardStateFull takes
	 * sticky first, and always updates the GUI.
	 */
	public void setKeyboardState(LayoutMode layoutMode, InputMode inputMode, boolean toggle, boolean sticky) {
		setKeyboardStateFull(layoutMode, inputMode, sticky, toggle, true);
	}

	/**
	 * Null modes fall back to letters and slide mode, and a null case state becomes OFF. A toggle
	 * sends the basic symbols index from engineSettings, and 0 otherwise.
	 */
	public void setKeyboardStateFull(LayoutMode layoutMode, InputMode inputMode, boolean sticky, boolean toggle,
									 boolean updateGUI) {
		int layoutModeCode = LayoutMode.LETTERS_MODE.code;
		int kbdModeCode = InputMode.SLIDE_MODE.code;
		if (layoutMode != null) {
			layoutModeCode = layoutMode.code;
		}
		if (inputMode != null) {
			kbdModeCode = inputMode.code;
		}
		byte[] textBefore = inputWrapper.getTextBeforeCursorBytes();
		byte[] textAfter = inputWrapper.getTextAfterCursorBytes();
		byte[] lastWord = inputWrapper.getLastWordContext();
		byte[] selected = inputWrapper.getSelectedTextBytes();

		if (caseState == null) { // No case state yet: use OFF
			caseState = ShiftState.OFF;
		}
		int symbolsIndex = 0;
		if (toggle && (this.engineSettings != null)) {
			symbolsIndex = this.engineSettings.getSymbolBasicIndex();
		}

		DataOutputUI newUi = IEngineLib.doSetKeyboardState(layoutModeCode, kbdModeCode, sticky, caseState.code,
				selected, textBefore, textAfter, lastWord, symbolsIndex);
		// Recorded even when null; the output is applied only when a view is set.
		this.lastOutput = newUi;
		if ((newUi != null) && (this.keyboardView != null)) {
			this.applyUi(newUi, updateGUI);
		}
	}

	/**
	 * The engine is told the long press ended every time, but its suggestions are shown only when
	 * showSuggestions is set and the output has content.
	 */
	public void onLongPressEnded(boolean showSuggestions) {
		DataOutputUI ui = IEngineLib.doActionLongPressEnded();
		if (showSuggestions && (ui != null) && !ui.doNothing) {
			keyboardView.clearBanner(false);
			keyboardView.setSuggestions(ui.suggestionsList, ui.addSupIconState, ui.suggestionsScrlDirection);
			keyboardView.invalidateSuggestions(false);
		}
	}

	/**
	 * Sets the language and starts an {@link EngineAction#INIT_ENGINE} task
	 * that reloads the engine for it.
	 * @param updateGUI true = update GUI
	 * @param retrieveLastSettings not used
	 * @param loadNext true = load next language in the list, false = load
	 * languageToLoad.
	 * @param languageToLoad language code to load when loadNext is false
	 */
	public synchronized void setLanguage(boolean updateGUI, boolean retrieveLastSettings, boolean loadNext,
										 String languageToLoad) {
		try {
			if (this.preferences == null) {
				this.preferences = Preferences2.getOrCreate(this.context);
			}
			if (loadNext) {
				LanguageManager langMgr = new LanguageManager();
				this.languageCode = langMgr.nextLanguage(this.context);
			} else {
				this.languageCode = languageToLoad;
			}
			// This local copy shadows the field and is used for the dictionary checks below.
			final String languageCode = this.languageCode;
			final DictionaryState dualDicState = LanguageRepository.getDictionaryState(this.context, languageCode);
			boolean isCurrentVersion = true;

			// Only an installed, non-built-in dictionary is checked for version; every other state
			// counts as current. For example, DICTIONARY_EXISTS_BUILTIN still leads to first-load
			// mode in reloadEngine.
			if (dualDicState == DictionaryState.DICTIONARY_EXISTS) { // Check that the dictionary is the latest version
				isCurrentVersion = IEngineLib.doIsLastDictionaryVersion(languageCode);
			}

			reloadEngine(updateGUI, false, dualDicState, isCurrentVersion, false);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sends a long press to the engine. It gives vibration and a key hint unless shift was
	 * entered, applies the text output, may turn the first suggestion into a tip, and starts the
	 * key repeater if the output asks for one.
	 */
	public void onLongPress(int[] xArray, int[] yArray, int nPoints, KeyArea area,
			boolean shiftEntered) {
		if (IEngineLib.isEngineLock()) {
			return;
		}
		DataOutputUI newUi = IEngineLib.doActionLongPress(nPoints, xArray, yArray, area.code);

		if (newUi != null) {
			if (!newUi.doNothing) {
				if (!shiftEntered) {
					this.vibrateLongPress(area);
					if (newUi.feedbackKey >= 0) { // Output is for a letter key
						keyboardView.showKeyHint(newUi.feedbackKey, true);
					}
				}
			}
			// applyTextOutput sets the same value again; it is needed earlier for the repeater
			// check below.
			repeatKey = newUi.repeatKey;

			this.applyTextOutput(newUi);
			SuggestionsList suggestionsList = newUi.suggestionsList;
			if ((suggestionsList != null) && (!suggestionsList.isEmpty())) {
				SuggestionStyle candStyle = suggestionsList.getSolutionStyle(0);
				// A DISABLED first solution is removed from the list before applyUi, so it appears
				// only as a tip.
				if (candStyle == SuggestionStyle.DISABLED) { // Show the first solution as a tip instead of a suggestion
					SuggestionEntry sugg = suggestionsList.getSolution(0);
					boolean joining = false;
					if (rtl && !hebrewMode) {
						joining = preferences.joiningLetters;
					}
					String partial = sugg.getDisplayText(rtl, joining, false);
					suggestionsList.removeAt(0);
					keyboardView.showPartialWordTip(partial);
				}
			}
			this.applyUi(newUi, true);
			if (repeatKey != SpecialKey.NO_KEY) {
				if (this.keyRepeater == null) {
					this.keyRepeater = new KeyCommandHandler();
				}
				keyRepeater.begin(inputWrapper, handler, repeatKey, metaState);
			}
		}
	}

	/**
	 * True only in the letters layout with the smile action mode. For example, imeOptions SEND
	 * gives true; in a forced messaging editor any action other than NEXT gives true, while NEXT
	 * gives false.
	 */
	public boolean isSmileMode(LayoutMode mode, int actionText) {
		if (mode == LayoutMode.LETTERS_MODE && actionText == ActionMode.ACTION_MODE_STANDARD_MESSAGING_SMILE.value) {
			int modifierMetaState = metaState & EditorInfo.IME_MASK_ACTION;
			if (modifierMetaState == EditorInfo.IME_ACTION_SEND
					|| (diacriticForced && modifierMetaState != EditorInfo.IME_ACTION_NEXT)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the after-up action now rather than after the delay; when no touch-up is pending,
	 * finishTouch does nothing.
	 */
	public void cancelUpTimer() {
		try {
			handler.removeMessages(5);
			finishTouch();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Re-sends the current layout and input mode to the engine, with sticky and toggle both false.
	 */
	public void reloadKeyboard(boolean updateGUI) {
		InputMode currentInputMode = this.kbdMode;
		LayoutMode currentLayout = LayoutMode.LETTERS_MODE;

		if (keyboardView != null) {
			currentLayout = keyboardView.getLayoutMode();
		}
		setKeyboardStateFull(currentLayout, currentInputMode, false, false, updateGUI);
	}

	/**
	 * Sends the selection and the surrounding text to the engine after the selection changes.
	 * Slide state in the view is cleared before the result is applied.
	 */
	public void onEditorSelected() {
		cancelPendingKey();
		byte[] textSelected = inputWrapper.getSelectedTextBytes();
		byte[] textBefore = inputWrapper.getTextBeforeCursorBytes();
		byte[] textAfter = inputWrapper.getTextAfterCursorBytes();
		byte[] lastWord = inputWrapper.getLastWordContext();
		DataOutputUI newUi = IEngineLib.doEditorSelected(textSelected, textBefore, textAfter, lastWord);
		lastOutput = newUi;
		if (keyboardView != null) {
			keyboardView.clearSlideState();
		}
		applyUi(newUi, true);
	}

	/**
	 * Called by the editor when the cursor position changes.
	 */
	public void onCursorMoved() {
		// A pending repeat is cancelled only while the repeater reports itself enabled.
		if (keyRepeater != null && keyRepeater.getEnabled()) {
			cancelPendingKey();
		}
		DataOutputUI newUi = IEngineLib
				.doEditorCursorMoved(inputWrapper.getTextBeforeCursorBytes(), inputWrapper.getTextAfterCursorBytes(),
						inputWrapper.getLastWordContext());
		lastOutput = newUi;
		if (keyboardView != null) {
			keyboardView.clearSlideState();
		}
		applyUi(newUi, true);
	}

	public void reloadLayout() {
		reloadKeyboard(true);
	}

	/**
	 * Removing message 4 stops a queued repeat or long-press repeat from firing.
	 */
	public void cancelPendingKey() {
		try {
			repeatKey = SpecialKey.NO_KEY;
			if (handler != null) {
				handler.removeMessages(4);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * After cancelling, the repeater is set enabled again, so onCursorMoved can once more cancel
	 * repeats.
	 */
	public void cancelRepeat() {
		try {
			this.cancelPendingKey();
			if (this.keyRepeater != null) {
				this.keyRepeater.setEnabled(true);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * On SDK levels above 7, a SpeechController attached to the keyboard frame listens in the
	 * keyboard. Otherwise the input connection is captured, a separate activity is started with
	 * language and mode extras, and the keyboard hides itself. Failures are logged.
	 */
	public void startSpeechToText() {
		if (this.context != null) {
			try {
				this.playFeedback(KeyArea.SPEECH_TO_TEXT_AREA);
				TextFormatter.loadTranslationsOnce(this.context, this.languageCode);
				final int sdkVersion = SlideItUtil.parseSdkVersion(3);
				if (sdkVersion > 7) { // API level 8 and later
					this.speechEngine = new SpeechController(this.context, this.inputWrapper, this.preferences,
						this.caseState);
					speechEngine.attach(keyboardView.getViewFrameKeyboard());
					if (speechEngine != null) {
						speechEngine.startListening(this.languageCode);
					}
				} else {
					((SlideITIME) this.context).captureInputConnection();
					Intent sttIntent = new Intent(this.context, SpeechToText.class);
					sttIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					final String languageValue = SpeechToText.translateText(this.context, this.languageCode);
					if (!TextUtils.isEmpty(languageValue)) {
						sttIntent.putExtra("com.zendezo.slideit.KeyLanguage", languageValue);
					}
					sttIntent.putExtra("com.zendezo.slideit.KeyResult", SpeechToText.resolveSttMode(this.preferences));
					this.context.startActivity(sttIntent);
					((SlideITIME) this.context).requestHideSelf(0);
				}
			} catch (Exception e) {
				Log.e("KeyboardManager", "Failed startSpeechToText " + e.getMessage());
			}
		}
	}

	public void clearSpeechEngine() {
		speechEngine = null;
	}

	public void stopSpeech() {
		try {
			if ((speechEngine != null) && (speechEngine.listening)) {
				speechEngine.clearView();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Rebuilds preferences from scratch and takes the language from languageCurrent. It records
	 * whether the finished switch was a language change, hides the init view, then refreshes the
	 * RTL flags, translations and typed text.
	 */
	public synchronized void reloadSettings() {
		if (this.keyboardView != null) {
			ViewFrameKeyboard background = this.keyboardView.getViewFrameKeyboard();
			if (background != null) {
				background.refreshKeyboard();
			}
		}

		Preferences2.reset();
		this.preferences = Preferences2.getOrCreate(this.context);
		this.languageCode = this.preferences.languageCurrent;
		boolean reloadLanguage = this.switchMode == EngineMode.MODE_CHANGE_LANGUAGE;
		this.switchMode = EngineMode.MODE_UNSPECIFIED;
		// The task is over: the init view goes.
		onEngineModeChange(this.switchMode);
		hebrewMode = false;
		rtl = LanguageManager.isRightToLeft(this.languageCode);
		if (rtl && "heb".equals(this.languageCode)) {
			hebrewMode = true;
		}
		TextFormatter.loadTranslations(this.context, this.languageCode);
		this.keyboardView.setTypedText(this.languageCode, reloadLanguage);
	}

	public EditorManager getInputWrapper() {
		return inputWrapper;
	}

	/**
	 * Resets internal transient state and pending callbacks and releases the
	 * speech controller.
	 */
	public void resetAll() {
		// Dropping pendingTouchArea and message 5 means no after-up action runs for an interrupted
		// gesture.
		try {
			TextFormatter.clearCache();
			this.cancelPendingKey();
			this.gestureActive = false;
			this.pendingTouchArea = null;
			this.lastOutput = null;
			if (inputWrapper != null) {
				inputWrapper.resetEditCount();
			}
			if (this.handler != null) {
				this.handler.removeMessages(5);
			}
			if (this.speechEngine != null) {
				this.speechEngine.reset();
			}
		} catch (Exception ignored) {
		} finally {
			// In finally, so the controller is dropped even if its reset throws.
			this.speechEngine = null;
		}
	}

	/**
	 * The license is checked on every call; a failed check disables sliding whatever slideEnabled
	 * says.
	 */
	public boolean isSlideEnabled() {
		boolean slideActive = false;
		if (this.accessibilityHelper != null) {
			if (this.accessibilityHelper.checkLicense(false, false)) {
				slideActive = this.slideEnabled;
			} else {
				slideActive = false;
			}
		} else {
			slideActive = this.slideEnabled;
		}
		return slideActive;
	}

	/**
	 * The second argument distinguishes this request from the layout-area one below.
	 */
	public void requestKbdModeArea() {
		if (this.accessibilityHelper != null) {
			this.accessibilityHelper.checkLicense(true, true);
		}
	}

	public void requestLayoutArea() {
		if (this.accessibilityHelper != null) {
			this.accessibilityHelper.checkLicense(true, false);
		}
	}

	public DataOutputUI getLastOutput() {
		return lastOutput;
	}

	/**
	 * Returns the current language code (e.g. "eng", "heb").
	 */
	public String getLanguage() {
		return languageCode;
	}

	/** True when the current language is right-to-left. */
	public boolean isRtl() {
		return rtl;
	}

	/** True when the current language is Hebrew. */
	public boolean isHebrew() {
		return hebrewMode;
	}

	/** True after a touch-up until its after-up action has run. */
	public boolean isGestureActive() {
		return gestureActive;
	}

	public InputMode getKbdMode() {
		return kbdMode;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public int getMetaState() {
		return metaState;
	}

}
