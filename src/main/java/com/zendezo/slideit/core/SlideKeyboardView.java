/*
 * Draws an on-screen keyboard as a custom View and turns finger movement into trails that it hands
 * to a KeyboardManager. The static look of each layout (letters, shifted letters, symbols) is
 * drawn once into a cached bitmap by refreshModeCache and createLayerBitmap. onDraw copies the
 * matching bitmap to the screen and then paints live overlays such as the pressed key, the slide
 * trail and banner icons. onTouchEvent sends down, move and up events to handleTouchDown,
 * handleTouchMove and handleTouchUp, which fill the trailXs/trailYs arrays and queue delayed
 * Handler messages. The controller pushes state back through applyUiState, setSuggestions and
 * setBannerMessage, which decide which cache to rebuild and what the suggestion bar shows.
 */
package com.zendezo.slideit.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zendezo.slideit.dataobject.ActionKey;
import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.dataobject.EnterKeyObject;
import com.zendezo.slideit.dataobject.PointData;
import com.zendezo.slideit.dataobject.ShiftKey;
import com.zendezo.slideit.dataobject.SlideObject;
import com.zendezo.slideit.dataobject.SmileyKey;
import com.zendezo.slideit.dataobject.TextKey;
import com.zendezo.slideit.dataobject.TextObject;
import com.zendezo.slideit.dataobject.ThemedDrawItem;
import com.zendezo.slideit.preference.PrefDefaults;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.preference.TrailStyle;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.PreviewStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.view.ArrowPadPopup;
import com.zendezo.slideit.view.DialogWrapper;
import com.zendezo.slideit.view.DatePickerWrapper;
import com.zendezo.slideit.view.LanguageDialog;
import com.zendezo.slideit.view.LetterPopup;
import com.zendezo.slideit.view.TimePickerDialogView;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class SlideKeyboardView extends View
{

	private final int defaultAreaCode = 1;
	private final int letterAreaCode = 1;
	private final int shiftAreaCode = 2;
	private final int spaceAreaCode = 3;
	private final int bannerAreaCode = 4;
	private final int layoutAreaCode = 5;
	/**
	 * Handler message code 6; cancelPendingMessages removes it together with codes 2 and 4, the
	 * timers that scheduleSuggestions queues.
	 */
	private final int msgClearTrail = 0x00000006;
	/**
	 * Minimum number of visible trail points before drawOverlays draws a trail inside the letters
	 * area; also the initial touch-distance threshold until loadSettings replaces it with the
	 * layout's touch radius.
	 */
	private final int slideThreshold = 5;
	private final int initialTrailCapacity = 200;
	private final int bannerDelayLongMs = 3000;
	private final int alertDelayShortMs = 500;
	private final int hintDelayMs = 1000;
	private final int bannerDelayShortMs = alertDelayShortMs;
	private final int trailHideDelayBase = 350;
	/**
	 * Default only; loadSettings replaces it with the stored preference and derives
	 * shortPressDelay as max(longPressDelay / 5, 50), so 550 ms gives 110 ms.
	 */
	private int longPressDelay = 550;
	private int shortPressDelay = 100;
	private final int clearDelayBase = 350;
	/**
	 * Starts at 100 + 350 = 450 ms and is recomputed in loadSettings from the derived short delay,
	 * for example 110 + 350 = 460 ms.
	 */
	private int trailClearDelay = shortPressDelay + trailHideDelayBase;
	private final int kbdStateOne = 1;
	private final int kbdStateTwo = 2;
	private final int kbdStateThree = 3;
	private Theme keyboardTheme = null;
	private DialogWrapper activePopup = null;
	private ArrowPadPopup helpOverlay = null;
	Toast toast = null;
	/**
	 * cancelToastFor dismisses the toast only when its argument equals this token; dismissToast
	 * sets it back to 0.
	 */
	int toastToken = 0;
	private long lastEventTime = 0L;
	private boolean showTipPreference = true;
	private LayoutMode layoutMode = LayoutMode.LETTERS_MODE;
	private InputMode kbdMode = InputMode.SLIDE_MODE;
	/**
	 * OFF selects lettersBitmap in onDraw; any other state selects shiftedLettersBitmap.
	 */
	private ShiftState caseState = ShiftState.OFF;
	private boolean showingSmileys = false;
	private int symbolsPage = 0;
	/**
	 * PLUS and MINUS select the add/sup icon in drawOverlays and the banner calls in
	 * setSuggestions; any other value lets the alert icon be shown.
	 */
	private ResizeOperation addSupIconState = ResizeOperation.RESIZE;
	/**
	 * Index of the highlighted letter or symbol key, or -1 when no key is highlighted.
	 */
	private int pressedKeyIndex = -1;
	private KeyArea pressedArea = KeyArea.NON_AREA;
	private SuggestionsList suggestionsList = null;
	private boolean bannerPending = false;
	private String bannerText = "";
	private BannerMessage bannerMessage = BannerMessage.NULL_MESSAGE;
	private boolean suppressSuggestion = false;
	private boolean predictionEnabled = ScreenMetrics.isLandscape();
	private boolean isTouching = false;
	private boolean trailActive = false;
	private boolean inputActive = false;
	private long lastMouseReleasedTime = 0L;
	private boolean needsRedraw = false;
	private boolean slideGestureDetected = false;
	private final boolean useSlideTrail = true;
	private int touchDownX = 0;
	private int touchDownY = 0;
	/**
	 * Value of trailLength when scheduleSuggestions last ran; handleTouchMove measures from point
	 * trailMarkIndex - 1 to the newest point. It is -1 between gestures.
	 */
	private int trailMarkIndex = -1;
	/**
	 * Set once the trail has been sent to the controller; the next key change in handleTouchMove
	 * clears it and calls onLongPressEnded.
	 */
	private boolean pendingRewind = false;
	/**
	 * Set once the finger leaves the area it went down in; while it is set, scheduleSuggestions
	 * queues nothing more for the gesture.
	 */
	private boolean resetPending = false;
	/**
	 * True when the gesture began outside the typing areas; the trail is then collapsed to its
	 * first point before it is passed on.
	 */
	private boolean sameAreaAsBefore = false;
	private KeyArea currentArea = KeyArea.NON_AREA;
	/**
	 * Parallel arrays holding the trail coordinates; only the first trailLength entries are valid,
	 * and addTrailPoint grows both together.
	 */
	private int[] trailXs;
	private int[] trailYs;
	private int trailLength = 0;
	private int trailStyle = TrailStyle.DEFAULT.code;
	/**
	 * Only the newest trailMaxLength points are drawn, and below 5 handleTouchMove stops extending
	 * trailPath.
	 */
	private int trailMaxLength = 40;
	private boolean suggestionsEnabled = true;
	private boolean hintPopupEnabled = true;
	private boolean onTheFlyDisabled;
	private boolean isTextSecondChoice = false;
	private boolean solutionPunctuation = false;
	private boolean suggestionsPending = false;
	private boolean keyboardLocked = false;
	private SlideObject bannerController = null;
	private int slideDistanceThreshold = slideThreshold;
	private boolean resizeMode = false;
	private LetterPopup suggestionPopup = null;
	private boolean isCompact = false;
	private boolean isLandscape = false;
	/**
	 * Cached layer bitmaps for unshifted letters, shifted letters and the symbols page;
	 * recycleBitmaps clears all three so onDraw rebuilds them.
	 */
	private Bitmap lettersBitmap;
	private Bitmap shiftedLettersBitmap;
	private Bitmap symbolsBitmap = null;
	/**
	 * Copy of the layer taken before the keys are drawn, together with the layout mode it was
	 * taken for, so refreshBackgroundKbd can tell when it is stale.
	 */
	private Bitmap backgroundKbdBitmap = null;
	private LayoutMode backgroundKbdMode = null;
	private KeyboardLayout layoutKeyboard;
	private ViewFrameKeyboard viewFrame;
	/**
	 * Destination rectangle for every cached-bitmap blit in onDraw; setKeyboardSize keeps it at
	 * the layout's size.
	 */
	private Rect keyboardBounds;
	/**
	 * Dirty rectangle set by updateInvalidRect and used by invalidateDirty.
	 */
	private Rect invalidateBounds;
	private boolean drawSurface = true;
	private final Handler handler = new ViewKeyboardHandler(this);
	private Path trailPath;
	KeyboardManager inputController;
	private SuggestionBarView solutionView;
	/**
	 * Key that the current trail segment belongs to; handleTouchMove compares the nearest key
	 * against it to detect a key change.
	 */
	private int currentKeyIndex;

	/**
	 * loadSettings runs last because it reads from both the controller and the frame assigned just
	 * above.
	 */
	public SlideKeyboardView(Context context, KeyboardManager controller, KeyboardLayout layout, Theme theme,
			ViewFrameKeyboard frame)
	{
		super(context);
		inputController = controller;
		layoutKeyboard = layout;
		keyboardTheme = theme;
		viewFrame = frame;
		setDrawingCacheEnabled(false);
		setWillNotCacheDrawing(true);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		loadSettings();
	}

	/**
	 * keyWidth is used as the view width and anchorX as its height here and everywhere else in
	 * this class.
	 */
	public void applyLayoutSize(KeyboardLayout layout) {
		if (layout != null) {
			setKeyboardSize(layout.keyWidth, layout.anchorX);
		}
	}

	/**
	 * Returns null unless a theme is loaded and the layout has a positive size. The background is
	 * drawn with the theme passed in, not with the field.
	 */
	public Bitmap captureThemeBitmap(Theme theme) {
		Bitmap bitmap = null;
		if (keyboardTheme != null && layoutKeyboard != null && layoutKeyboard.keyWidth > 0 && layoutKeyboard.anchorX > 0) {
			bitmap = Bitmap.createBitmap(layoutKeyboard.keyWidth, layoutKeyboard.anchorX, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			bitmap = drawBackgroundAndLayers(canvas, bitmap, theme);
		}

		return bitmap;
	}

	/**
	 * Drops the three gesture timers (2, 4 and 6) so that a new or ended touch cannot fire stale
	 * callbacks; any exception is ignored.
	 */
	private void cancelPendingMessages() {
		try {
			if (handler != null) {
				handler.removeMessages(2);
				handler.removeMessages(4);
				handler.removeMessages(msgClearTrail);
			}
		} catch (Exception e) {
		}
	}

	private void cancelToastFor(int token) {
		if (toastToken == token) {
			this.dismissToast();
		}
	}

	/**
	 * activePopup is cleared even if dismissing it throws, and the letter popup and toast are then
	 * closed as well.
	 */
	private void dismissPopup() {
		try {
			if (activePopup != null) {
				activePopup.dismissDialog();
				activePopup.clearDialog();
			}
		} catch (Exception e) {
		}

		activePopup = null;
		this.dismissPopupIfShowing();
		this.dismissToast();
	}

	/**
	 * Removing message 3 also stops a toast that showPartialWordTip has queued but not yet shown.
	 */
	private void dismissToast() {
		try {
			if (toast != null) {
				handler.removeMessages(3);
				toast.cancel();
			}

			toastToken = 0;
			toast = null;
		} catch (Exception ignored) {
		}

	}

	/**
	 * Paints the frame's background region (offsetStart, extraPadding to keyWidth + offsetStart,
	 * initialPosition), scaled to the full bitmap, then the theme background of the full area.
	 * When there is no themed background, or drawInBounds returns false, the area's plain drawing
	 * is used instead. Letters mode then adds mainArea, and symbols mode adds keyboardArea with
	 * the same fallback. It returns the bitmap it was given.
	 */
	private Bitmap drawBackgroundAndLayers(Canvas canvas, Bitmap bitmap, Theme theme) {
		ThemeBackgroundData letterBackground = null;
		if (drawSurface && viewFrame != null) {
			int leftOffset = layoutKeyboard.offsetStart;
			Rect sourceRect = new Rect(0, 0, layoutKeyboard.keyWidth, layoutKeyboard.anchorX);
			Bitmap backgroundBitmap = viewFrame.getBackgroundBitmap();
			if (backgroundBitmap != null) {
				canvas.drawBitmap(backgroundBitmap, new Rect(leftOffset, layoutKeyboard.extraPadding, layoutKeyboard.keyWidth + leftOffset, layoutKeyboard.initialPosition),
						sourceRect, null);
			}
		}

		Resources resources = this.getResources();
		KeyTheme keyTheme = theme.getBackground();
		ThemeBackgroundData symbolBackground;
		if (keyTheme != null) {
			letterBackground = keyTheme.getBackground(layoutMode);
			symbolBackground = keyTheme.getSymbolBackground(isCompact);
		} else {
			symbolBackground = null;
		}

		AreaRect fullArea = layoutKeyboard.fullArea;
		if (letterBackground == null || !letterBackground.drawInBounds(resources, canvas, theme, fullArea, true)) {
			fullArea.draw(resources, canvas, theme);
		}

		ThemedDrawItem mainArea = layoutKeyboard.mainArea;
		if (layoutMode == LayoutMode.LETTERS_MODE) {
			mainArea.draw(resources, canvas, theme);
		} else if (layoutMode == LayoutMode.SYMBOLS_MODE) {
			AreaRect keyboardArea = layoutKeyboard.keyboardArea;
			if (symbolBackground == null || !symbolBackground.drawInBounds(resources, canvas, theme, keyboardArea, true)) {
				keyboardArea.draw(resources, canvas, theme);
			}
		}

		return bitmap;
	}

	/**
	 * Symbols-mode overlay: the page scroller first, then the pressed symbol and the pressed
	 * functional area on top of the cached layer.
	 */
	private void drawForeground(Canvas canvas) {
		this.drawSymbolsScroller(canvas);
		if (pressedKeyIndex >= 0 && currentArea == KeyArea.LETTERS_AREA) {
			this.drawSymbolKeys(canvas, caseState != ShiftState.OFF, true);
		}

		if (pressedArea != null && pressedArea != KeyArea.NON_AREA) {
			AreaRect area = layoutKeyboard.getKeyByArea(layoutMode, pressedArea);
			if (area != null && area.enabled) {
				area.drawWithTheme(this.getResources(), canvas, keyboardTheme);
			}
		}

	}

	/**
	 * With pressedOnly it draws only the key at index and stops; otherwise it ignores index and
	 * draws every letter key from 0. An index equal to numberOfLetterKeys passes the guard, but
	 * the loop then exits without drawing. If the pressed key has no point, the loop moves on to
	 * the next index that has one.
	 */
	private void drawLetterKeys(Canvas canvas, boolean shifted, boolean pressedOnly, int index) {
		LangData langData = LangData.getInstance();
		int numberOfLetterKeys = langData.numberOfLetterKeys;
		Resources resources = this.getResources();
		TextKey letterBoard = layoutKeyboard.letterBoard;
		if (pressedOnly) {
			if (index < 0 || index > numberOfLetterKeys) {
				return;
			}
		} else {
			index = 0;
		}

		while (true) {
			if (index >= numberOfLetterKeys) {
				break;
			}

			Point point = layoutKeyboard.getLetterPoint(index);
			if (point != null) {
				// Each key gets its case-dependent letter plus the small upper symbol shown with
				// it.
				String letter = langData.getLetter(index, shifted);
				String upSymbol = langData.getUpSymbol(index);
				int pointY = point.y;
				letterBoard.setPosition(point.x, pointY);
				letterBoard.setText(letter, upSymbol);
				letterBoard.draw(resources, canvas, keyboardTheme, pressedOnly);
				if (pressedOnly) {
					break;
				}
			}

			++index;
		}

	}

	/**
	 * Letters-mode overlay, drawn after the cached layer in this order: shift highlight, pressed
	 * key and area, add/sup icon, slide trail, banner, then mode and add/sup icons. Nothing is
	 * drawn while resize mode is on.
	 */
	private void drawOverlays(Canvas canvas) {
		if (!resizeMode) {
			boolean compact = isCompact;
			Resources resources = this.getResources();
			if (caseState != ShiftState.OFF && !compact) {
				AreaRect shiftArea = layoutKeyboard.getKeyByArea(layoutMode, KeyArea.SHIFT_AREA);
				if (shiftArea != null) {
					shiftArea.draw(resources, canvas, keyboardTheme);
				}
			}

			if (isTouching) {
				if (pressedKeyIndex >= 0) {
					drawLetterKeys(canvas, caseState != ShiftState.OFF, true, pressedKeyIndex);
				}

				if (pressedArea != null && pressedArea != KeyArea.NON_AREA) {
					AreaRect pressedAreaRect = layoutKeyboard.getKeyByArea(layoutMode, pressedArea);
					if (pressedAreaRect != null && pressedAreaRect.enabled) {
						pressedAreaRect.drawWithTheme(resources, canvas, keyboardTheme);
					}
				}
			}

			// The alert flag ends up true only when addSupIconState is neither PLUS nor MINUS,
			// including when it is null.
			boolean isDisplayAlertIcon = false;
			int iconId = -1;
			if (addSupIconState != null) {
				if (addSupIconState == ResizeOperation.PLUS) {
					iconId = compact ? 18 : 13;
					isDisplayAlertIcon = false;
				} else if (addSupIconState == ResizeOperation.MINUS) {
					iconId = compact ? 19 : 14;
					isDisplayAlertIcon = false;
				} else {
					isDisplayAlertIcon = true;
				}

				if (iconId > 0) {
					AreaRect addSupArea = layoutKeyboard.getKeyByArea(layoutMode, KeyArea.ADD_SUP_AREA);
					addSupArea.drawResource(resources, canvas, keyboardTheme, iconId);
				}
			} else {
				isDisplayAlertIcon = true;
			}

			// Outside the letters area the whole path is drawn as recorded. Inside it, the path is
			// rebuilt from only the newest visibleLength points, and only after a slide has been
			// detected and more than slideThreshold points are visible. For example, trailLength
			// 60 and trailMaxLength 40 give startIndex 20.
			if (trailActive && !trailPath.isEmpty() && trailStyle != TrailStyle.NON_SLIDETRAIL.code) {
				int count = trailLength;
				int visibleLength = Math.min(count, trailMaxLength);
				if (currentArea != KeyArea.LETTERS_AREA) {
					canvas.drawPath(trailPath, PaintCache.createSlideTrailPaint(keyboardTheme));
				} else if (slideGestureDetected && visibleLength > slideThreshold) {
					trailPath.reset();
					int startIndex = count - visibleLength;
					Paint paint = PaintCache.createSlideTrailPaint(keyboardTheme);
					int prevX = trailXs[startIndex];
					int prevY = trailYs[startIndex];
					int index = startIndex + 1;
					// The oldest third of the visible segments is drawn one line at a time with a
					// stroke that grows from 0.1 and a matching shadow, giving a tapered tail.
					// With 30 visible points and a stroke width of 9, blurSteps is 10 and each
					// step adds 0.9, so the widths run 1.0, 1.9, and so on up to about 9.1.
					if (trailStyle == TrailStyle.BLUR_EFFECT.code) {
						int blurSteps = visibleLength / 3;
						float strokeStep = paint.getStrokeWidth() / blurSteps;
						int shadowColor = PaintCache.withAlpha(paint.getColor());
						float shadowScale = PaintCache.getLineSpacing();
						Paint blurPaint = PaintCache.getCachedPaint("paintBlur", paint);
						blurPaint.setStrokeWidth(0.1F);
						int step = 0;
						float strokeWidth = 0.1F;
						while (index < count && step < blurSteps) {
							if (step > blurSteps - 1) {
								blurPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
							}

							strokeWidth += strokeStep;
							blurPaint.setStrokeWidth(strokeWidth);
							blurPaint.setShadowLayer(strokeWidth * shadowScale, 0.0F, 0.0F, shadowColor);
							int nextX = trailXs[index];
							int nextY = trailYs[index];
							canvas.drawLine(prevX, prevY, nextX, nextY, blurPaint);
							++index;
							++step;
							prevX = nextX;
							prevY = nextY;
						}
					}

					// The solid path starts where the tapered part ended, so the two pieces join.
					trailPath.moveTo(prevX, prevY);

					for (; index < count; ++index) {
						int pointX = trailXs[index];
						int pointY = trailYs[index];
						trailPath.lineTo(pointX, pointY);
					}

					canvas.drawPath(trailPath, paint);
				}
			}

			// Showing suggestions hides both the alert icon and the mode icons drawn below.
			if (suggestionsList != null && !suggestionsList.isEmpty()) {
				isDisplayAlertIcon = false;
			}

			// The banner is drawn when a message or text is set and either there are no
			// suggestions or the banner is pending. The alert flag survives only for the two
			// question-mark messages or plain text of one or two characters; any other banner
			// clears it.
			if ((bannerMessage != BannerMessage.NULL_MESSAGE || !TextUtils.isEmpty(bannerText))
					&& (suggestionsList == null || suggestionsList != null && suggestionsList.isEmpty() || bannerPending)) {
				if (isDisplayAlertIcon
						&& ((bannerMessage != BannerMessage.NULL_MESSAGE || TextUtils.isEmpty(bannerText) || bannerText.length() <= 0 || bannerText.length() > 2)
								&& bannerMessage != BannerMessage.TWO_QUESTION_MARKS
								&& bannerMessage != BannerMessage.THREE_QUESTION_MARKS)) {
					isDisplayAlertIcon = false;
				}

				this.scheduleBannerRedraw(canvas, isDisplayAlertIcon && !isTextSecondChoice);
			}

			// Java precedence groups this as (no second choice and alert flag and no pending
			// suggestions) or (punctuation solution and not suppressed).
			if (!isTextSecondChoice && isDisplayAlertIcon && !suggestionsPending || solutionPunctuation && !suppressSuggestion) {
				AreaRect kbdModeArea = layoutKeyboard.getKeyByArea(layoutMode, KeyArea.KBD_MODE_AREA);
				int kbdIcon = -1;
				if (kbdMode == InputMode.ABC_MODE) {
					kbdIcon = compact ? 16 : 11;
				} else if (kbdMode == InputMode.SLIDE_MODE) {
					kbdIcon = compact ? 17 : 12;
				}

				kbdModeArea.drawResource(resources, canvas, keyboardTheme, kbdIcon);
				AreaRect addSupArea = layoutKeyboard.addSupArea;
				if (addSupArea != null) {
					boolean addSupPressed = pressedArea != null && pressedArea == KeyArea.ADD_SUP_AREA;
					int addSupIcon;
					if (compact) {
						addSupIcon = addSupPressed ? 45 : 20;
					} else {
						addSupIcon = addSupPressed ? 44 : 15;
					}

					addSupArea.drawResource(resources, canvas, keyboardTheme, addSupIcon);
				}
			}

		}
	}

	/**
	 * Draws shortcut markers onto a layer while the keyboard is locked; shortcut keys are set up
	 * on first use from preferences. A key whose action is NON_ACTION gets the feedback
	 * background, and a key with a positive action code gets a preview drawn with its upper-case
	 * letter.
	 */
	private void drawShortcutLabels(Canvas canvas) {
		LangData langData = LangData.getInstance();
		int[] shortcutLetters = langData.shortcutLetters;
		PreviewStyle preview = keyboardTheme.getKeyTheme();
		if (shortcutLetters != null && preview != null) {
			if (!langData.isInitShortcutkeys) {
				langData.initShortcutkeys(Preferences2.getOrCreate(this.getContext()));
			}

			Resources resources = this.getResources();
			int numberOfLetterKeys = langData.numberOfLetterKeys;
			TextKey letterBoard = layoutKeyboard.letterBoard;
			ThemeBackgroundData feedback = preview.feedbackBackground;
			Drawable drawable = null;
			if (feedback != null) {
				drawable = feedback.createDrawableSimple(resources, keyboardTheme, letterBoard.getWidth(), letterBoard.getHeight());
			}

			preview.loadOverlayColor(this.getResources(), keyboardTheme);
			char[] upperKeyboardLetters = langData.upperKeyboardLetters;

			for (int i = 0; i < numberOfLetterKeys; ++i) {
				ShortcutAction shortcutAction = langData.getShortcutAction(i);
				if (shortcutAction != null) {
					Point point = layoutKeyboard.getLetterPoint(i);
					if (point != null) {
						int pointY = point.y;
						int pointX = point.x;
						if (shortcutAction == ShortcutAction.NON_ACTION && feedback != null) {
							letterBoard.setPosition(pointX, pointY);
							feedback.drawInto(canvas, drawable, letterBoard.left, letterBoard.top, letterBoard.right, letterBoard.bottom, true);
						} else if (shortcutAction != null && shortcutAction.code > 0) {
							String keyLabel = String.valueOf(upperKeyboardLetters[i]);
							preview.draw(resources, canvas, keyboardTheme, shortcutAction, pointY, pointX, keyLabel);
						}
					}
				}
			}

		}
	}

	/**
	 * Redraws the enter key from the controller's meta state, the stored enter mode (the default
	 * when there are no preferences) and smile mode; keys that are not EnterKeyObject are left
	 * alone.
	 */
	private void drawSpecialKey(Canvas canvas, AreaRect key) {
		int metaState = inputController.getMetaState();
		int enterMode = PrefDefaults.enterModeDefault;
		Preferences2 prefs = Preferences2.getOrCreate(this.getContext());
		if (prefs != null) {
			enterMode = prefs.enterMode;
		}

		boolean smileMode = inputController.isSmileMode(layoutMode, enterMode);
		if (key != null && key instanceof EnterKeyObject) {
			((EnterKeyObject) key).updateFromImeOptions(this.getResources(), canvas, keyboardTheme, metaState, layoutMode, enterMode, smileMode);
		}

	}

	/**
	 * Walks the rows given by numberOfSymbolsPerLines with one index running across all rows, so
	 * row 2 continues where row 1 stopped. With pressedOnly it starts at pressedKeyIndex and
	 * returns after the first key. Labels come from the smiley list or from the current symbols
	 * page.
	 */
	private void drawSymbolKeys(Canvas canvas, boolean shifted, boolean pressedOnly) {
		LangData langData = LangData.getInstance();
		Resources resources = this.getResources();
		SmileyKey symbolBoard = layoutKeyboard.symbolBoard;
		if (showingSmileys) {
			symbolBoard.fitSmileys(keyboardTheme);
		}

		int index = pressedOnly ? pressedKeyIndex : 0;
		int rows = langData.numberOfSymbolsPerLines.length;

		for (int row = 0; row < rows; ++row) {
			int rowSize = langData.numberOfSymbolsPerLines[row];

			for (int col = 0; col < rowSize; ++col) {
				Point point = layoutKeyboard.getSymbolPoint(index);
				String label = showingSmileys ? langData.getSmiley(index) : langData.getSymbol(symbolsPage, index);
				if (point != null) {
					int pointY = point.y;
					symbolBoard.setPosition(point.x, pointY);
					symbolBoard.setLabel(label);
					symbolBoard.draw(resources, canvas, keyboardTheme, showingSmileys, pressedOnly);
				}

				if (pressedOnly) {
					return;
				}

				++index;
			}
		}

	}

	/**
	 * The scroller shows page/total, so page 0 of 3 shows "1/3"; in smileys mode it shows the
	 * translated layout label and also redraws the smileys key.
	 */
	private void drawSymbolsScroller(Canvas canvas) {
		LangData langData = LangData.getInstance();
		AreaRect scroller = layoutKeyboard.getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SYMB_SCROLLER);
		if (langData != null && scroller != null) {
			Resources resources = this.getResources();
			String label = showingSmileys ? TextFormatter.getTranslation(MessageKey.LAYOUT_SYMBOL) : symbolsPage + 1 + "/" + langData.numberOfSymbolsPages;
			if (scroller != null && scroller instanceof TextObject) {
				TextObject textObject = (TextObject) scroller;
				textObject.setText(label);
				textObject.drawBitmapIfPresent(canvas, keyboardTheme);
				textObject.draw(this.getResources(), canvas, keyboardTheme);
			}

			if (showingSmileys) {
				AreaRect smileysArea = layoutKeyboard.getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SMILEYS_AREA);
				if (smileysArea != null) {
					smileysArea.drawBitmapIfPresent(canvas, keyboardTheme);
					smileysArea.draw(resources, canvas, keyboardTheme);
				}
			}
		}

	}

	/**
	 * Builds one cached layer: background, then every selectable key (enter and shift handled
	 * specially), then the letter or symbol glyphs; letterPass selects the shifted glyphs. When
	 * showIcons is set, the background is copied before the keys are drawn. A zero-sized layout
	 * resets the whole view and returns null.
	 */
	private Bitmap createLayerBitmap(boolean letterPass) {
		if (keyboardTheme == null) {
			loadTheme();
		}

		if (layoutKeyboard == null) {
			layoutKeyboard = viewFrame.getLayoutKeyboard();
		}

		Bitmap bitmap;
		if (layoutKeyboard.keyWidth > 0 && layoutKeyboard.anchorX > 0) {
			bitmap = Bitmap.createBitmap(layoutKeyboard.keyWidth, layoutKeyboard.anchorX, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Resources resources = this.getResources();
			this.applyLayoutSize(layoutKeyboard);
			drawBackgroundAndLayers(canvas, bitmap, keyboardTheme);
			KeyTheme keyTheme = keyboardTheme.getBackground();
			if (keyTheme != null) {
				try {
					if (keyTheme.showIcons) {
						if (backgroundKbdBitmap != null) {
							PaintCache.recycleBitmap(backgroundKbdBitmap);
						}

						backgroundKbdBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						backgroundKbdMode = layoutMode;
					}
				} catch (Exception ignored) {
				}
			}

			int keyCount = layoutKeyboard.getKeyCount(layoutMode);

			for (int i = 0; i < keyCount; ++i) {
				AreaRect keyArea = layoutKeyboard.getKeyByIndex(layoutMode, i);
				if (keyArea.selectable) {
					if (keyArea.parent == KeyArea.RETURN_AREA) {
						drawSpecialKey(canvas, keyArea);
					} else if (keyArea.parent == KeyArea.SHIFT_AREA) {
						if (keyArea instanceof ShiftKey) {
							ShiftKey shiftKey = (ShiftKey) keyArea;
							// The layer always shows shift as OFF; refreshShiftArea then puts the
							// live caseState back on the shared key object so the shift overlay
							// draws the current state.
							shiftKey.setShiftState(ShiftState.OFF);
							shiftKey.draw(resources, canvas, keyboardTheme);
							refreshShiftArea();
						}
					} else {
						keyArea.draw(resources, canvas, keyboardTheme);
					}
				}
			}

			if (layoutMode == LayoutMode.LETTERS_MODE) {
				drawLetterKeys(canvas, letterPass, false, 0);
			} else if (layoutMode == LayoutMode.SYMBOLS_MODE) {
				drawSymbolKeys(canvas, letterPass, false);
			}
		} else {
			resetState(true);
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * The fields are nulled in finally even if recycling throws, so onDraw always rebuilds instead
	 * of drawing a recycled bitmap.
	 */
	private void recycleBitmaps() {
		try {
			PaintCache.recycleBitmap(lettersBitmap);
			PaintCache.recycleBitmap(shiftedLettersBitmap);
			PaintCache.recycleBitmap(symbolsBitmap);
		} catch (Exception ignored) {
		} finally {
			lettersBitmap = null;
			shiftedLettersBitmap = null;
			symbolsBitmap = null;
		}

	}

	/**
	 * Drops theme, layout, bitmaps and paints, then reloads them from the frame and reapplies the
	 * current suggestions. solutionView is used without a null check, so setViewSolution must have
	 * run first.
	 */
	private synchronized void reloadKeyboard() {
		keyboardTheme = null;
		layoutKeyboard = null;
		recycleBitmaps();
		PaintCache.resetPaints();
		resetTouchState();
		bannerController = null;
		PaintCache.init(this.getContext());
		predictionEnabled = ScreenMetrics.isLandscape();
		loadTheme();
		layoutKeyboard = viewFrame.getLayoutKeyboard();
		if (layoutKeyboard != null) {
			setKeyboardSize(layoutKeyboard.keyWidth, layoutKeyboard.anchorX);
		}

		solutionView.bind(this, layoutKeyboard, keyboardTheme);
		setSuggestions(suggestionsList, addSupIconState, SlideDirection.REWIND);
	}

	/**
	 * Reads preferences and derives the press and trail-clear delays from them, then takes theme,
	 * layout, banner area and touch radius from the frame. The layout is dereferenced directly, so
	 * the frame must already provide one. The trail arrays are recreated at 200 entries each and
	 * the letter popup is rebuilt when enabled.
	 */
	private synchronized void loadSettings() {
		PaintCache.init(this.getContext());
		Preferences2 prefs = Preferences2.getOrCreate(this.getContext());
		if (prefs != null) {
			showTipPreference = prefs.displayTip;
			trailStyle = prefs.slideTrailEffect;
			trailMaxLength = prefs.displaySlide;
			longPressDelay = prefs.longPressTime;
			shortPressDelay = Math.max(longPressDelay / 5, 50);
			trailClearDelay = shortPressDelay + trailHideDelayBase;
			suggestionsEnabled = prefs.displayBestSuggestion;
			onTheFlyDisabled = prefs.solutionsMode == SuggestionLevel.NO_ON_THE_FLY_SUGGESTIONS.code ? true : false;
			hintPopupEnabled = prefs.showLetterPopup;
		}

		isCompact = inputController.isRtl();
		isLandscape = inputController.isHebrew();
		loadTheme();
		layoutKeyboard = viewFrame.getLayoutKeyboard();
		bannerController = layoutKeyboard.bannerArea;
		slideDistanceThreshold = layoutKeyboard.getTouchRadius();
		keyboardBounds = new Rect(0, 0, layoutKeyboard.keyWidth, layoutKeyboard.anchorX);
		invalidateBounds = new Rect();
		trailXs = new int[200];
		trailYs = new int[200];
		trailLength = 0;
		predictionEnabled = ScreenMetrics.isLandscape();
		trailPath = new Path();
		trailPath.incReserve(100);
		lastMouseReleasedTime = SystemClock.uptimeMillis();
		if (solutionView != null) {
			solutionView.bind(this, layoutKeyboard, keyboardTheme);
		}

		dismissPopupIfShowing();
		if (hintPopupEnabled) {
			suggestionPopup = new LetterPopup(this, keyboardTheme);
			updateSuggestionPopup();
		}

	}

	/**
	 * Registers this view with the theme it gets from the frame.
	 */
	private void loadTheme() {
		if (viewFrame != null) {
			keyboardTheme = viewFrame.getTheme();
			keyboardTheme.setKeyboardView(this);
		}

	}

	/**
	 * When both arrays are full they grow to trailLength + 100, so a full 200-entry trail becomes
	 * 300 entries.
	 */
	private final void addTrailPoint(int x, int y) {
		if (trailLength >= trailXs.length) {
			int[] grownXs = new int[trailLength + 100];
			int[] grownYs = new int[trailLength + 100];
			System.arraycopy(trailXs, 0, grownXs, 0, trailXs.length);
			System.arraycopy(trailYs, 0, grownYs, 0, trailYs.length);
			trailXs = grownXs;
			trailYs = grownYs;
		}

		trailXs[trailLength] = x;
		trailYs[trailLength] = y;
		++trailLength;
	}

	/**
	 * Does nothing once the finger has left its first area. Otherwise it marks the current trail
	 * length, picks the key (given, or nearest to the point) and replaces the queued timers. A
	 * delayed call queues message 4 after shortPressDelay and message 6 after trailClearDelay; an
	 * immediate call queues message 2 after longPressDelay.
	 */
	private final void scheduleSuggestions(int touchX, int touchY, boolean delayed, int keyIndex) {
		boolean fallback = false;
		pendingRewind = false;
		if (!resetPending) {
			trailMarkIndex = trailLength;
			if (keyIndex != -1) {
				currentKeyIndex = keyIndex;
			} else {
				currentKeyIndex = layoutKeyboard.findNearestKeyIndex(touchX, touchY, layoutMode == LayoutMode.LETTERS_MODE ? true : fallback);
			}

			if (handler != null) {
				this.cancelPendingMessages();
				if (delayed) {
					handler.sendEmptyMessageDelayed(4, shortPressDelay);
					handler.sendEmptyMessageDelayed(msgClearTrail, trailClearDelay);
				} else {
					handler.sendEmptyMessageDelayed(2, longPressDelay);
				}
			}

		}
	}

	/**
	 * Tells the suggestion bar whether to show the banner icon, then requeues message 1. A pending
	 * banner waits 1000 ms, or 500 ms for DISPLAY_BEST_SUGGESTION. A single character in ABC mode
	 * waits 500 ms, and anything else waits 3000 ms.
	 */
	private void scheduleBannerRedraw(Canvas canvas, boolean visible) {
		if (solutionView != null) {
			solutionView.showBanner(visible);
		}

		handler.removeMessages(1);
		if (bannerPending) {
			int delay = bannerMessage != BannerMessage.DISPLAY_BEST_SUGGESTION ? hintDelayMs : bannerDelayShortMs;
			handler.sendEmptyMessageDelayed(1, (long) delay);
		} else if (kbdMode == InputMode.ABC_MODE && !TextUtils.isEmpty(bannerText) && bannerText.length() == 1) {
			handler.sendEmptyMessageDelayed(1, 500L);
		} else {
			handler.sendEmptyMessageDelayed(1, 3000L);
		}

	}

	/**
	 * Acts only while the finger is down and marks the trail as sent. The count passed on is taken
	 * before a non-typing-area trail is cut to one point, so the controller still receives the
	 * full count.
	 */
	synchronized void sendTrailToSuggestions(boolean notifyNow) {
		if (isTouching) {
			pendingRewind = true;
			int trailCount = 0;
			if (trailLength > 0) {
				trailCount = trailLength;
			}

			if (trailCount > 0) {
				if (sameAreaAsBefore) {
					trailLength = 1;
				}

				inputController.onLongPress(trailXs, trailYs, trailCount, currentArea, notifyNow);
			}

		}
	}

	private boolean isTypingArea(KeyArea area) {
		return area == KeyArea.LETTERS_AREA || area == KeyArea.SPACE_AREA || area == KeyArea.BANNER_AREA;
	}

	/**
	 * Starts a gesture by clearing per-gesture state, unlocking (which rebuilds the cache if it
	 * was locked), recording the first point and notifying the controller. It then queues the
	 * long-press timer. A visible trail path starts only in letters layout, inside LETTERS_AREA,
	 * in SLIDE_MODE. handleTouchMove also calls this with notify false to restart on a new key in
	 * ABC mode.
	 */
	private synchronized void handleTouchDown(int touchX, int touchY, boolean notify) {
		trailLength = 0;
		trailPath.reset();
		inputActive = true;
		pendingRewind = false;
		resetPending = false;
		trailActive = false;
		slideGestureDetected = false;
		trailMarkIndex = -1;
		setLocked(false, true);
		KeyArea area = layoutKeyboard.getKeyAreaAt(touchX, touchY, layoutMode, InputViewType.MAIN_INPUT_VIEW, isTextSecondChoice, true);
		currentArea = area;
		int lettersFlag = layoutMode == LayoutMode.LETTERS_MODE ? 1 : 0;
		sameAreaAsBefore = !this.isTypingArea(currentArea);
		addTrailPoint(touchX, touchY);
		inputController.onAreaDown(touchX, touchY, area, -1, notify);
		this.scheduleSuggestions(touchX, touchY, false, -1);
		if (lettersFlag != 0) {
			if (currentArea == KeyArea.LETTERS_AREA && kbdMode == InputMode.SLIDE_MODE && !trailActive) {
				trailPath.moveTo((float) touchX, (float) touchY);
				trailActive = true;
			}
		} else {
			trailActive = false;
		}

	}

	/**
	 * Moving into a different area cancels the pending key, the timers and the popup, and blocks
	 * further scheduling. Moving from LAYOUT_AREA into the letters area locks the keyboard, which
	 * redraws the layer with shortcut labels.
	 */
	private synchronized void handleTouchMove(int touchX, int touchY) {
		if (inputActive && keyboardTheme != null && layoutKeyboard != null) {
			KeyArea area = layoutKeyboard.getKeyAreaAt(touchX, touchY, layoutMode, InputViewType.MAIN_INPUT_VIEW, isTextSecondChoice, true);
			if (currentArea != area) {
				inputController.cancelPendingKey();
				cancelPendingMessages();
				dismissPopupIfShowing();
				resetPending = true;
				sameAreaAsBefore = false;
			}

			boolean inLettersArea = area == KeyArea.LETTERS_AREA;
			if (currentArea == KeyArea.LAYOUT_AREA && inLettersArea && !keyboardLocked) {
				setLocked(true, false);
			}

			int trailCount = trailLength;
			boolean invalidateNeeded;
			// Points are always recorded while there is room, but the visible path grows only for
			// an active trail inside the letters area.
			if (trailActive && trailCount < 998 && inLettersArea) {
				this.addTrailPoint(touchX, touchY);
				invalidateNeeded = false;
				if (trailMaxLength >= 5) {
					trailPath.lineTo((float) touchX, (float) touchY);
					invalidateNeeded = true;
				}
			} else {
				if (!trailActive && trailCount < 998) {
					this.addTrailPoint(touchX, touchY);
					invalidateNeeded = false;
				} else {
					// The trail holds at most 998 points; reaching the limit shows an alert.
					if (trailCount == 998) {
						setBannerText(this.getResources().getString(R.string.alert_trajectory_message));
						invalidate();
						return;
					}

					invalidateNeeded = false;
				}
			}

			boolean isLetterMode = layoutMode == LayoutMode.LETTERS_MODE;
			trailCount = trailLength;
			// The finger counts as still on the same key when the newest point lies within
			// slideDistanceThreshold of the marked point, or when the nearest key is unchanged.
			// With a threshold of 20, a mark at (100,50) and a newest point at (112,59) are 15
			// apart, so the trail is kept.
			if (trailCount > 1) {
				boolean keepTrail = false;
				int nearest = -1;
				int lastIndex = trailCount - 1;
				if (lastIndex >= trailMarkIndex && trailMarkIndex >= 1) {
					int prevX = trailXs[trailMarkIndex - 1];
					int prevY = trailYs[trailMarkIndex - 1];
					int nextX = trailXs[lastIndex];
					int nextY = trailYs[lastIndex];
					if (PointData.getDistance(prevX, prevY, nextX, nextY) < slideDistanceThreshold) {
						keepTrail = true;
					} else {
						nearest = layoutKeyboard.findNearestKeyIndex(nextX, nextY, isLetterMode);
						if (nearest == currentKeyIndex) {
							keepTrail = true;
						}
					}
				}

				// A slide is decided once per gesture from the first and newest points; once
				// detected, any shown suggestions are cleared.
				if (!slideGestureDetected && inLettersArea) {
					slideGestureDetected = IEngineLib.doIsActionSliding(trailXs[0], trailYs[0], trailXs[lastIndex], trailYs[lastIndex]);
					if (slideGestureDetected) {
						invalidateNeeded = true;
						if (suggestionsList != null && !suggestionsList.isEmpty()) {
							suggestionsPending = true;
							suggestionsList.removeAll();
							this.setSuggestions(suggestionsList, ResizeOperation.RESIZE, SlideDirection.REWIND);
						}
					}
				}

				// On a key change inside the letters area, or on leaving the start area, a trail
				// that was already sent ends its long press and any stale suggestions are cleared.
				// Slide mode then restarts the short timers at the new point unless on-the-fly
				// suggestions are off. nearest is -1 when it was not computed, which makes
				// scheduleSuggestions search again.
				if (!keepTrail && inLettersArea || this.currentArea != area) {
					if (pendingRewind) {
						pendingRewind = false;
						if (inLettersArea && (suggestionsList != null && !suggestionsList.isEmpty() || bannerMessage != BannerMessage.NULL_MESSAGE
								|| !TextUtils.isEmpty(bannerText))) {
							invalidateNeeded = false;
							if (suggestionsList != null) {
								suggestionsList.removeAll();
							}
							this.setSuggestions(suggestionsList, ResizeOperation.RESIZE, SlideDirection.REWIND);
						}

						inputController.onLongPressEnded(true);
					}

					if (isLetterMode && kbdMode == InputMode.SLIDE_MODE && !onTheFlyDisabled && inLettersArea) {
						this.scheduleSuggestions(trailXs[lastIndex], trailYs[lastIndex], true, nearest);
					}
				}

				// Slide mode queues message 5 once while the hint popup is showing. ABC mode
				// treats reaching a new nearest key as a new touch. Symbols mode closes the popup
				// after moving more than three letter-key widths from the mark.
				if (isLetterMode) {
					if (kbdMode == InputMode.SLIDE_MODE) {
						if (hintPopupEnabled && suggestionPopup != null && suggestionPopup.isShowing() && !keepTrail && !handler.hasMessages(5)) {
							handler.sendEmptyMessageDelayed(5, longPressDelay);
						}
					} else if (kbdMode == InputMode.ABC_MODE && currentArea == KeyArea.LETTERS_AREA && inLettersArea) {
						int keyIndex = layoutKeyboard.findNearestKeyIndex(touchX, touchY, true);
						if (currentKeyIndex != keyIndex) {
							currentKeyIndex = keyIndex;
							this.handleTouchDown(touchX, touchY, false);
						}
					}
				} else if (layoutMode == LayoutMode.SYMBOLS_MODE && lastIndex >= trailMarkIndex && trailMarkIndex >= 1
						&& PointData.getDistance(trailXs[trailMarkIndex - 1], trailYs[trailMarkIndex - 1], trailXs[lastIndex], trailYs[lastIndex]) > layoutKeyboard.letterBoard
								.getWidth() * 3) {
					this.dismissPopupIfShowing();
				}
			}

			if (invalidateNeeded) {
				invalidate();
			}

		}
	}

	/**
	 * Adds the release point unless it repeats the last recorded point, cuts the trail to one
	 * point when the gesture started and ended in the same non-typing area, and passes the trail
	 * to the controller.
	 */
	private synchronized void handleTouchUp(int touchX, int touchY) {
		if (inputActive && keyboardTheme != null && layoutKeyboard != null) {
			int count = trailLength;
			if (count >= 1) {
				int lastX = trailXs[count - 1];
				count -= 1;
				int lastY = trailYs[count];
				if (touchX != lastX || touchY != lastY) {
					this.addTrailPoint(touchX, touchY);
				}
			}

			KeyArea area = layoutKeyboard.getKeyAreaAt(touchX, touchY, layoutMode, InputViewType.MAIN_INPUT_VIEW, isTextSecondChoice, true);
			if (sameAreaAsBefore && area == currentArea) {
				trailLength = 1;
			}

			inputController.onTouchUp(touchX, touchY, trailXs, trailYs, trailLength, area, -1);
		}
	}

	/**
	 * When the theme shows icons, the background snapshot is rebuilt if it is missing, recycled,
	 * or was taken for another layout mode.
	 */
	private void refreshBackgroundKbd() {
		try {
			if (keyboardTheme != null && keyboardTheme.getBackground().showIcons) {
				boolean needsRefresh = backgroundKbdBitmap == null || backgroundKbdBitmap.isRecycled();
				if (needsRefresh || backgroundKbdMode == null || backgroundKbdMode != layoutMode) {
					PaintCache.recycleBitmap(backgroundKbdBitmap);
					backgroundKbdBitmap = null;
					backgroundKbdBitmap = getBackgroundKBD();
				}
			}

		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies caseState onto the layout's shift key so the overlay shows the current shift state.
	 */
	private void refreshShiftArea() {
		AreaRect area = layoutKeyboard.getKeyByArea(layoutMode, KeyArea.SHIFT_AREA);
		ShiftKey shiftKey = null;
		if (area != null && area instanceof ShiftKey) {
			shiftKey = (ShiftKey) area;
		}

		if (shiftKey != null) {
			shiftKey.setShiftState(caseState);
		}

	}

	/**
	 * Letters mode frees the symbols layer and reuses the layer that matches the case unless
	 * rebuild is set or that layer is missing or recycled. Symbols mode always rebuilds its layer
	 * and falls through to the labelled break, so shortcut labels are added only to letter layers,
	 * and only while locked.
	 */
	private synchronized void refreshModeCache(LayoutMode mode, boolean rebuild) {
		Bitmap layer;
		drawLayer:
		{
			switch (mode) {
				case LETTERS_MODE:
					if (symbolsBitmap != null) {
						PaintCache.recycleBitmap(symbolsBitmap);
						symbolsBitmap = null;
					}

					if (caseState == ShiftState.OFF) {
						if (rebuild || lettersBitmap == null || lettersBitmap.isRecycled()) {
							lettersBitmap = createLayerBitmap(false);
						}

						layer = lettersBitmap;
					} else {
						if (rebuild || shiftedLettersBitmap == null || shiftedLettersBitmap.isRecycled()) {
							shiftedLettersBitmap = createLayerBitmap(true);
						}

						layer = shiftedLettersBitmap;
					}
					break;
				case SYMBOLS_MODE:
					if (symbolsBitmap != null) {
						PaintCache.recycleBitmap(symbolsBitmap);
						symbolsBitmap = null;
					}

					symbolsBitmap = createLayerBitmap(caseState == ShiftState.OFF ? false : true);
				default:
					break drawLayer;
			}

			if (keyboardLocked) {
				drawShortcutLabels(new Canvas(layer));
			}
		}

		refreshBackgroundKbd();
	}

	/**
	 * In letters mode the up symbols are appended after the letters, so entry numberOfLetterKeys +
	 * i is the up symbol of key i; showKeyHint uses the same offset.
	 */
	public void updateSuggestionPopup() {
		ArrayList letters = null;
		AreaRect keyArea = null;
		if (layoutMode == LayoutMode.LETTERS_MODE) {
			letters = LangData.getInstance().getLetters(caseState != ShiftState.OFF);
			letters.addAll(LangData.getInstance().getUpSymbols());
			keyArea = layoutKeyboard.letterBoard;
		} else if (layoutMode == LayoutMode.SYMBOLS_MODE) {
			if (showingSmileys) {
				letters = LangData.getInstance().getSmiley();
			} else {
				letters = LangData.getInstance().getSymbols(symbolsPage);
			}

			keyArea = layoutKeyboard.symbolBoard;
		}

		if (hintPopupEnabled && suggestionPopup != null) {
			suggestionPopup.layoutFor(keyArea, letters);
		}

	}

	/**
	 * Captures the background on first use or after recycling and records which layout mode it
	 * belongs to; it returns null when capture fails.
	 */
	public Bitmap getBackgroundKBD() {
		Bitmap result;
		try {
			if (backgroundKbdBitmap == null || backgroundKbdBitmap.isRecycled()) {
				backgroundKbdBitmap = captureThemeBitmap(keyboardTheme);
				if (backgroundKbdBitmap != null) {
					backgroundKbdMode = layoutMode;
					return backgroundKbdBitmap;
				}

				result = null;
				return result;
			}

			result = backgroundKbdBitmap;
		} catch (Exception ignored) {
			result = null;
		}

		return result;
	}

	/**
	 * A missing layer is rebuilt before it is blitted; each mode then draws its own overlay.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (keyboardTheme == null || layoutKeyboard == null) {
			return;
		}

		switch (layoutMode) {
			case LETTERS_MODE:
				if (caseState == ShiftState.OFF) {
					if (lettersBitmap == null) {
						refreshModeCache(layoutMode, true);
					}

					canvas.drawBitmap(lettersBitmap, null, keyboardBounds, null);
				} else {
					if (shiftedLettersBitmap == null) {
						refreshModeCache(layoutMode, true);
					}

					canvas.drawBitmap(shiftedLettersBitmap, null, keyboardBounds, null);
				}

				drawOverlays(canvas);
				break;
			case SYMBOLS_MODE:
				if (symbolsBitmap == null) {
					refreshModeCache(layoutMode, true);
				}

				canvas.drawBitmap(symbolsBitmap, null, keyboardBounds, null);
				drawForeground(canvas);
				break;
			default:
				break;
		}

	}

	/**
	 * Ignores the measure specs and always asks for exactly the layout's size, loading theme and
	 * layout first if needed.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (layoutKeyboard == null) {
			if (keyboardTheme == null) {
				loadTheme();
			}

			layoutKeyboard = viewFrame.getLayoutKeyboard();
		}

		setMeasuredDimension(layoutKeyboard.keyWidth, layoutKeyboard.anchorX);
	}

	/**
	 * Always consumes the event. A move within one pixel of the last accepted point is dropped, so
	 * from (100,200) a move to (101,199) is ignored. The reference point moves with each accepted
	 * move. On release, a sent trail whose message 6 is still queued ends its long press before
	 * the timers are cleared.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (layoutKeyboard == null) {
					if (viewFrame == null) {
						break;
					}

					layoutKeyboard = viewFrame.getLayoutKeyboard();
				}

				touchDownX = touchX;
				touchDownY = touchY;
				isTouching = true;
				if (hintPopupEnabled) {
					this.dismissPopupIfShowing();
				}

				handleTouchDown(touchX, touchY, true);
				break;
			case MotionEvent.ACTION_UP:
				if (pendingRewind && handler.hasMessages(6)) {
					inputController.onLongPressEnded(false);
				}

				cancelPendingMessages();
				isTouching = false;
				handleTouchUp(touchX, touchY);
				break;
			case MotionEvent.ACTION_CANCEL:
				cancelPendingMessages();
				isTouching = false;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchX >= touchDownX - 1 && touchX <= touchDownX + 1 && touchY >= touchDownY - 1 && touchY <= touchDownY + 1) {
					break;
				}

				touchDownX = touchX;
				touchDownY = touchY;
				handleTouchMove(touchX, touchY);
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Reuses existing layers where possible rather than forcing a redraw.
	 */
	public void rebuildLayoutCache() {
		refreshModeCache(layoutMode, false);
	}

	public void onTouchStarted(int x, int y, int pointerId) {
		inputActive = true;
		inputController.onTouchDown(x, y, pointerId);
	}

	/**
	 * Only stores the highlight; the caller has to invalidate the view.
	 */
	public void setHighlightedKey(int index, KeyArea area) {
		pressedKeyIndex = index;
		pressedArea = area;
	}

	public void setMode(boolean enabled) {
	}

	/**
	 * In letters mode an up-symbol hint shifts the index by numberOfLetterKeys to match the list
	 * built in updateSuggestionPopup. Exceptions from the popup are ignored.
	 */
	public void showKeyHint(int keyIndex, boolean upSymbol) {
		try {
			if (hintPopupEnabled) {
				Point point = null;
				if (layoutMode == LayoutMode.LETTERS_MODE) {
					point = layoutKeyboard.getLetterPoint(keyIndex);
					if (upSymbol) {
						keyIndex += LangData.getInstance().numberOfLetterKeys;
					}
				} else if (layoutMode == LayoutMode.SYMBOLS_MODE) {
					point = layoutKeyboard.getSymbolPoint(keyIndex);
				}

				suggestionPopup.setLetter(keyIndex, point);
				if (!suggestionPopup.isShowing()) {
					suggestionPopup.show();
				} else {
					suggestionPopup.refresh();
				}
			}

		} catch (Exception ignored) {
		}
	}

	/**
	 * Switching between SHIFT and CAPS needs no refresh because both use the shifted layer. A
	 * change of layout, of any other case, of smileys or of symbols page does need one. The
	 * rebuild is forced only when the page changed or symbols mode was entered or toggled. For
	 * example, OFF to SHIFT refreshes without forcing, so an existing shifted layer is reused.
	 */
	public synchronized void applyUiState(DataOutputUI uiState, boolean invalidate) {
		boolean symbolsModeChanged = false;
		boolean forceRebuild = true;
		if (layoutKeyboard == null) {
			if (viewFrame != null) {
				layoutKeyboard = viewFrame.getLayoutKeyboard();
			}

			if (layoutKeyboard == null) {
				return;
			}
		}

		if (keyboardTheme == null) {
			loadTheme();
			if (keyboardTheme == null) {
				return;
			}
		}

		solutionPunctuation = false;
		int needsRefresh;
		if (uiState.layoutMode != layoutMode) {
			layoutMode = uiState.layoutMode;
			if (layoutMode == LayoutMode.SYMBOLS_MODE) {
				symbolsModeChanged = true;
			}

			needsRefresh = 1;
		} else {
			needsRefresh = 0;
		}

		kbdMode = uiState.kbdMode;
		if (caseState != uiState.caseState) {
			ShiftState newCase = uiState.caseState;
			if ((caseState != ShiftState.SHIFT || newCase != ShiftState.CAPS) && (caseState != ShiftState.CAPS || newCase != ShiftState.SHIFT)) {
				needsRefresh = 1;
			}

			caseState = newCase;
			refreshShiftArea();
		}

		if (layoutMode == LayoutMode.SYMBOLS_MODE && showingSmileys != uiState.displaySmileys) {
			setSmileysLayout(uiState.displaySmileys);
			symbolsModeChanged = true;
			needsRefresh = 1;
		}

		if (symbolsPage != uiState.symbolsLayoutNumber) {
			symbolsPage = uiState.symbolsLayoutNumber;
			needsRefresh = 1;
		} else {
			forceRebuild = symbolsModeChanged;
		}

		setSuggestions(uiState.suggestionsList, uiState.addSupIconState, uiState.suggestionsScrlDirection);
		setHighlightedKey(uiState.feedbackKey, uiState.buttonsFeedbackKey);
		if (needsRefresh != 0) {
			refreshModeCache(layoutMode, forceRebuild);
			if (hintPopupEnabled && suggestionPopup != null) {
				updateSuggestionPopup();
			}
		}

		if (invalidate) {
			invalidate();
		}

	}

	/**
	 * Updates the banner area for the add/sup state, then marks non-empty suggestions as the
	 * second choice. A first solution that is punctuation or a prediction switches the banner to
	 * slide mode. An empty list clears the second-choice flag only when no banner text or message
	 * is set.
	 */
	public void setSuggestions(SuggestionsList list, ResizeOperation addSupIconState, SlideDirection suggestionsScrlDirection) {
		suggestionsList = list;
		if (bannerController == null) {
			bannerController = layoutKeyboard.bannerArea;
		}

		solutionPunctuation = false;
		SlideObject banner = bannerController;
		this.addSupIconState = addSupIconState;
		if (this.addSupIconState == ResizeOperation.PLUS) {
			banner.applyAdd();
		} else if (this.addSupIconState == ResizeOperation.MINUS) {
			banner.applyRemove();
		} else {
			banner.applyDefault();
		}

		// The second half is always true once the first holds, so this reduces to a non-null,
		// non-empty list.
		if (suggestionsList != null && (suggestionsList == null || !suggestionsList.isEmpty())) {
			isTextSecondChoice = true;
			suggestionsPending = true;
			SuggestionEntry solution = suggestionsList.getSolution(0);
			if (solution != null && (solution.type == SuggestionStyle.PUNCTUATION_STYLE || solution.type == SuggestionStyle.PREDICTION)) {
				solutionPunctuation = true;
				banner.applySlideMode();
			}
		} else if (TextUtils.isEmpty(bannerText) && bannerMessage == BannerMessage.NULL_MESSAGE) {
			isTextSecondChoice = false;
			banner.applySlideMode();
		}

		if (solutionView != null) {
			solutionView.setSuggestions(suggestionsList, suggestionsScrlDirection);
		}

	}

	/**
	 * Shown only when the tip preference is on; the translated message has the word substituted
	 * into it, and any failure is ignored.
	 */
	public void showPartialWordTip(String word) {
		try {
			if (showTipPreference) {
				String tip = TextFormatter.replaceMessage(TextFormatter.getTranslation(MessageKey.TIP_PARTIAL_WORD), word);
				if (!TextUtils.isEmpty(tip)) {
					// The toast sits the keyboard height plus 10 scaled pixels up: 300 + 10 * 2 = 320 px. It
					// is shown by message 3 after 350 ms.
					toast = Toast.makeText(this.getContext(), tip, Toast.LENGTH_SHORT);
					int offsetY = layoutKeyboard.anchorX + (int) (ScreenMetrics.scaleFactor * 10.0F);
					toast.setGravity(Gravity.BOTTOM, 0, offsetY);
					handler.sendEmptyMessageDelayed(3, 350L);
				}
			}

		} catch (Exception ignored) {
		}
	}

	/**
	 * Fully resets and redraws the keyboard and reloads the controller. With showBanner, the
	 * formatted language name becomes a pending banner and suppresses the suggestion icons. Joined
	 * letters are used only when the preference is on and isLandscape is false.
	 */
	public void setTypedText(String text, boolean showBanner) {
		boolean joinLetters = false;
		this.dismissPopup();
		LangData.reset();
		resetState(false);
		refreshModeCache(layoutMode, true);
		inputController.reloadKeyboard(false);
		if (showBanner) {
			Preferences2 prefs = Preferences2.getOrCreate(this.getContext());
			boolean compact = isCompact;
			boolean joiningLetters = prefs.joiningLetters;
			if (!isLandscape) {
				joinLetters = true;
			}

			String bannerLabel = LanguageManager.formatLanguageName(text, compact, joiningLetters & joinLetters, prefs.directionalDrawString);
			if (!TextUtils.isEmpty(bannerLabel)) {
				this.setBannerMessage(bannerLabel, true, BannerMessage.NULL_MESSAGE);
				suppressSuggestion = true;
				solutionView.setDrawDefaultArea(true);
			}
		}

		invalidate();
	}

	/**
	 * An empty text with NULL_MESSAGE clears the banner, as does DISPLAY_BEST_SUGGESTION while
	 * best suggestions are off. In ABC mode with the hint popup on, text of two characters or
	 * fewer is dropped. An accepted banner is the second choice unless it is a question-mark
	 * message or plain text of one character.
	 */
	public void setBannerMessage(String text, boolean pending, BannerMessage message) {
		if (message == BannerMessage.NULL_MESSAGE && TextUtils.isEmpty(text)) {
			bannerPending = false;
			isTextSecondChoice = false;
			bannerText = "";
			bannerMessage = BannerMessage.NULL_MESSAGE;
		} else if (suggestionsEnabled || message != BannerMessage.DISPLAY_BEST_SUGGESTION) {
			if (!hintPopupEnabled || kbdMode != InputMode.ABC_MODE || text.length() > 2) {
				bannerPending = pending;
				bannerText = text;
				bannerMessage = message;
				isTextSecondChoice = true;
				if (message == BannerMessage.TWO_QUESTION_MARKS || message == BannerMessage.THREE_QUESTION_MARKS
						|| message == BannerMessage.NULL_MESSAGE && !TextUtils.isEmpty(text) && text.length() < 2) {
					isTextSecondChoice = false;
				}

				return;
			}

			bannerPending = false;
			isTextSecondChoice = false;
			bannerText = "";
			bannerMessage = BannerMessage.NULL_MESSAGE;
		} else {
			bannerPending = false;
			isTextSecondChoice = false;
			bannerText = "";
			bannerMessage = BannerMessage.NULL_MESSAGE;
		}

	}

	/**
	 * Clears every gesture, banner and suggestion field, releases the layout (and the theme when
	 * asked) from the frame and frees the cached bitmaps. It then calls loadSettings, which takes
	 * everything from the frame again; viewFrame must not be null.
	 */
	public void resetState(boolean reloadTheme) {
		isTouching = false;
		trailActive = false;
		inputActive = false;
		isTextSecondChoice = false;
		solutionPunctuation = false;
		suggestionsPending = false;
		bannerPending = false;
		suppressSuggestion = false;
		currentArea = KeyArea.NON_AREA;
		trailXs = null;
		trailYs = null;
		trailLength = 0;
		trailPath = null;
		pressedKeyIndex = -1;
		pressedArea = KeyArea.NON_AREA;
		showingSmileys = false;
		touchDownX = 0;
		touchDownY = 0;
		trailMarkIndex = -1;
		pendingRewind = false;
		keyboardLocked = false;
		sameAreaAsBefore = false;
		addSupIconState = ResizeOperation.RESIZE;
		suggestionsList = null;
		bannerText = "";
		bannerMessage = BannerMessage.NULL_MESSAGE;
		isCompact = false;
		isLandscape = false;
		drawSurface = true;
		layoutKeyboard = null;
		bannerController = null;
		viewFrame.releaseLayoutKeyboard();
		recycleBitmaps();
		PaintCache.resetPaints();
		if (reloadTheme) {
			keyboardTheme = null;
			viewFrame.releaseTheme();
		}

		loadSettings();
	}

	/**
	 * Does nothing when the state is unchanged. Locking starts the trail path at the first
	 * recorded point so drawOverlays has something to draw. Unlocking with rebuild frees all
	 * layers before the cache is redrawn.
	 */
	public synchronized void setLocked(boolean locked, boolean rebuild) {
		if (keyboardLocked != locked) {
			keyboardLocked = locked;
			if (locked && !trailActive) {
				trailActive = true;
				if (trailXs != null && trailYs != null) {
					trailPath.moveTo((float) trailXs[0], (float) trailYs[0]);
				}
			}

			if (!locked && rebuild) {
				recycleBitmaps();
			}

			refreshModeCache(layoutMode, rebuild);
		}
	}

	public KeyArea getAreaAt(int x, int y) {
		return layoutKeyboard != null ? layoutKeyboard.getKeyAreaAt(x, y, layoutMode, InputViewType.MAIN_INPUT_VIEW, isTextSecondChoice, true) : KeyArea.NON_AREA;
	}

	public KeyboardLayout getLayoutKeyboard() {
		return layoutKeyboard;
	}

	public void releaseBitmaps() {
		recycleBitmaps();
	}

	/**
	 * Ends any gesture without touching banner or suggestions, unlocks and rebuilds if locked, and
	 * closes toast 1 and the letter popup.
	 */
	public void resetTouchState() {
		trailActive = false;
		currentArea = KeyArea.NON_AREA;
		trailLength = 0;
		inputActive = false;
		slideGestureDetected = false;
		pendingRewind = false;
		resetPending = false;
		sameAreaAsBefore = false;
		suggestionsPending = false;
		trailMarkIndex = -1;
		currentKeyIndex = -1;
		pressedKeyIndex = -1;
		pressedArea = KeyArea.NON_AREA;
		lastMouseReleasedTime = SystemClock.uptimeMillis();
		setLocked(false, true);
		cancelToastFor(1);
		this.dismissPopupIfShowing();
	}

	/**
	 * Lighter than resetTouchState: keeps the recorded trail, the lock and the timers.
	 */
	public void clearSlideState() {
		trailActive = false;
		currentArea = KeyArea.NON_AREA;
		inputActive = false;
		slideGestureDetected = false;
		suggestionsPending = false;
	}

	public void setCaseState(ShiftState state) {
		if (caseState != state) {
			caseState = state;
			refreshShiftArea();
		}
	}

	public void setDrawSurface(boolean draw) {
		drawSurface = draw;
	}

	public void setIsTextSecondChoice(boolean value) {
		isTextSecondChoice = value;
	}

	public void setKBDMode(InputMode mode) {
		kbdMode = mode;
	}

	/**
	 * Non-positive sizes leave the current bounds unchanged.
	 */
	public void setKeyboardSize(int width, int height) {
		if (keyboardBounds == null) {
			keyboardBounds = new Rect();
		}

		if (width > 0 && height > 0) {
			keyboardBounds.set(0, 0, width, height);
		}

	}

	public void setLastTimeMouseReleased(long time) {
		lastMouseReleasedTime = time;
	}

	/**
	 * Does not rebuild the cache; onDraw rebuilds the new mode's layer if it is missing.
	 */
	public void setLayoutKBD(LayoutMode mode) {
		if (layoutMode != mode) {
			layoutMode = mode;
		}

	}

	public void setLayoutKeyboard(KeyboardLayout keyboardLayout) {
		layoutKeyboard = keyboardLayout;
	}

	/**
	 * Entering resize mode ends the touch, clears suggestions and marks them pending so
	 * drawOverlays hides the mode icons.
	 */
	public void setResizeMode(boolean enabled) {
		if (enabled) {
			this.resetTouchState();
			resizeMode = true;
			suggestionsList = null;
			addSupIconState = ResizeOperation.RESIZE;
			this.setSuggestions(suggestionsList, addSupIconState, SlideDirection.REWIND);
			suggestionsPending = true;
			solutionPunctuation = false;
		} else {
			resizeMode = false;
		}

	}

	/**
	 * Sets the smileys key's shifted look and drops the symbols layer reference without recycling
	 * it, so the next draw rebuilds it.
	 */
	public void setSmileysLayout(boolean smileys) {
		if (showingSmileys != smileys) {
			showingSmileys = smileys;
			AreaRect smileysArea = layoutKeyboard.getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SMILEYS_AREA);
			if (smileysArea != null && smileysArea instanceof ActionKey) {
				((ActionKey) smileysArea).setShifted(showingSmileys);
			}

			if (layoutMode == LayoutMode.SYMBOLS_MODE) {
				symbolsBitmap = null;
			}
		}

	}

	/**
	 * Ignored outside symbols mode; otherwise the symbols layer is dropped so the new page is
	 * drawn.
	 */
	public void setSymbolsLayoutNumber(int number) {
		if (layoutMode == LayoutMode.SYMBOLS_MODE) {
			symbolsPage = number;
			if (layoutMode == LayoutMode.SYMBOLS_MODE) {
				symbolsBitmap = null;
			}
		}

	}

	public void setViewFrameKeyboard(ViewFrameKeyboard frame) {
		viewFrame = frame;
	}

	/**
	 * Binding at once lets the bar share this view's layout and theme.
	 */
	public void setViewSolution(SuggestionBarView view) {
		solutionView = view;
		if (solutionView != null) {
			solutionView.bind(this, layoutKeyboard, keyboardTheme);
		}

	}

	/**
	 * Any open dialog, letter popup or toast is closed first; failures to show the dialog are
	 * ignored.
	 */
	public synchronized void showCandidatePopup() {
		this.dismissPopup();

		try {
			activePopup = new LanguageDialog(this.getContext(), inputController, this.getWindowToken(), inputController.getLanguage());
			activePopup.show();
		} catch (Exception ignored) {
		}

	}

	public synchronized void showHelpOverlay() {
		try {
			if (helpOverlay == null || !helpOverlay.isShowing()) {
				helpOverlay = new ArrowPadPopup(this.getContext(), viewFrame);
				helpOverlay.show(this.getContext(), isCompact);
			}

		} catch (Exception ignored) {
		}
	}

	/**
	 * Replaces any open dialog with the date picker for the editor.
	 */
	public synchronized void showEditorPopup(EditorManager editor) {
		try {
			if (activePopup != null) {
				this.dismissPopup();
			}

			activePopup = new DatePickerWrapper(this.getContext(), editor, this.getWindowToken());
			activePopup.show();
		} catch (Exception ignored) {
		}

	}

	public synchronized void showSecondPopup(EditorManager editor) {
		try {
			if (activePopup != null) {
				this.dismissPopup();
			}

			activePopup = new TimePickerDialogView(this.getContext(), editor, this.getWindowToken());
			activePopup.show();
		} catch (Exception ignored) {
		}

	}

	/**
	 * Shows the overlay when it was never created or is hidden, and hides it otherwise.
	 */
	public synchronized void toggleHelpOverlay() {
		try {
			if (helpOverlay != null) {
				if (helpOverlay.isShowing()) {
					hideHelpOverlay();
				} else {
					showHelpOverlay();
				}
			} else {
				showHelpOverlay();
			}

		} catch (Exception ignored) {
		}
	}

	/**
	 * Stores the highlight and computes its dirty rectangle: the key's point plus the board's key
	 * size, or the pressed area's rectangle, or 1x1 at the origin when neither applies.
	 */
	public void updateInvalidRect(int index, KeyArea area) {
		int pointX = 0;
		pressedKeyIndex = index;
		pressedArea = area;
		invalidateBounds.set(0, 0, 1, 1);
		if (pressedKeyIndex >= 0) {
			AreaRect keyArea = null;
			int pointY;
			if (layoutMode == LayoutMode.LETTERS_MODE) {
				keyArea = layoutKeyboard.letterBoard;
				Point point = layoutKeyboard.getLetterPoint(pressedKeyIndex);
				pointY = point.y;
				pointX = point.x;
			} else if (layoutMode == LayoutMode.SYMBOLS_MODE) {
				keyArea = layoutKeyboard.symbolBoard;
				Point point = layoutKeyboard.getSymbolPoint(pressedKeyIndex);
				pointY = point.y;
				pointX = point.x;
			} else {
				pointY = 0;
			}

			if (keyArea != null) {
				invalidateBounds.set(pointX, pointY, pointX + keyArea.getWidth(), pointY + keyArea.getHeight());
			}

		} else if (pressedArea != null && pressedArea != KeyArea.NON_AREA) {
			AreaRect areaRect = layoutKeyboard.getKeyByArea(layoutMode, pressedArea);
			if (areaRect != null) {
				invalidateBounds.set(areaRect.left, areaRect.top, areaRect.right, areaRect.bottom);
			}

		}
	}

	/**
	 * With redrawOnly the bar is redrawn only when it has suggestions or banner text to show.
	 */
	public void invalidateSuggestions(boolean redrawOnly) {
		if (redrawOnly) {
			if ((suggestionsList != null && !suggestionsList.isEmpty() || !TextUtils.isEmpty(bannerText)) && solutionView != null) {
				solutionView.invalidate();
			}
		} else if (solutionView != null) {
			solutionView.invalidate();
		}

	}

	public void invalidateView() {
		invalidate();
	}

	/**
	 * After the banner is cleared, the second-choice flag follows whether suggestions remain;
	 * suggestion icons are allowed again either way.
	 */
	public void clearBanner(boolean draw) {
		if (bannerMessage != BannerMessage.NULL_MESSAGE || !TextUtils.isEmpty(bannerText)) {
			bannerText = "";
			bannerMessage = BannerMessage.NULL_MESSAGE;
			if (suggestionsList != null && !suggestionsList.isEmpty()) {
				isTextSecondChoice = true;
			} else {
				isTextSecondChoice = false;
			}

			bannerPending = false;
		}

		suppressSuggestion = false;
		if (solutionView != null) {
			solutionView.hideBanner(draw);
		}

	}

	public void invalidateDirty() {
		invalidate(invalidateBounds.left, invalidateBounds.top, invalidateBounds.right, invalidateBounds.bottom);
	}

	/**
	 * Closes popups and the help overlay before rebuilding everything from the frame.
	 */
	public void resetAndReload() {
		this.dismissPopup();
		this.hideHelpOverlay();
		reloadKeyboard();
	}

	public synchronized void enterResizeMode() {
		this.dismissPopup();

		try {
			setResizeMode(true);
			viewFrame.enterResize();
		} catch (Exception ignored) {
		}

	}

	/**
	 * Frees all bitmaps, layout, theme and popups. suggestionPopup stays null until loadSettings
	 * creates it again.
	 */
	public void destroyKeyboard() {
		recycleBitmaps();
		this.hideHelpOverlay();
		setResizeMode(false);
		backgroundKbdMode = null;
		resetTouchState();
		LangData.reset();

		try {
			if (backgroundKbdBitmap != null) {
				PaintCache.recycleBitmap(backgroundKbdBitmap);
			}

			backgroundKbdBitmap = null;
		} catch (Exception ignored) {
		}

		layoutKeyboard = null;
		keyboardTheme = null;
		bannerController = null;
		dismissPopup();
		suggestionPopup = null;
	}

	public void hideSuggestionPopup() {
		try {
			if (suggestionPopup != null) {
				suggestionPopup.resetPosition();
			}

		} catch (Exception ignored) {
		}

	}

	public void hideHelpOverlay() {
		try {
			if (helpOverlay != null) {
				helpOverlay.dismiss();
			}

			helpOverlay = null;
		} catch (Exception ignored) {
		}

	}

	public void dismissPopupIfShowing() {
		try {
			if (suggestionPopup != null && suggestionPopup.isShowing()) {
				suggestionPopup.hide();
			}

		} catch (Exception ignored) {
		}

	}

	public ViewFrameKeyboard getViewFrameKeyboard() {
		return viewFrame;
	}

	public boolean isLandscapeLayout() {
		return isLandscape;
	}

	public BannerMessage getBannerMessage() {
		return bannerMessage;
	}

	public String getBannerText() {
		return bannerText;
	}

	public InputMode getKBDMode() {
		return kbdMode;
	}

	public Theme getKeyboardTheme() {
		return keyboardTheme;
	}

	public LayoutMode getLayoutMode() {
		return layoutMode;
	}

	public ResizeOperation getAddSupIconState() {
		return addSupIconState;
	}

	public long getLastTimeMouseReleased() {
		return lastMouseReleasedTime;
	}

	public boolean isInputActive() {
		return inputActive;
	}

	public boolean isCompactLayout() {
		return isCompact;
	}

	/**
	 * Applies the banner action only on a real change, fetching the banner area from the layout if
	 * it was cleared.
	 */
	public void setAddSupIconState(ResizeOperation state) {
		if (addSupIconState != state) {
			addSupIconState = state;
			if (bannerController == null) {
				bannerController = layoutKeyboard.bannerArea;
			}

			if (addSupIconState == ResizeOperation.PLUS) {
				bannerController.applyAdd();
			} else if (addSupIconState == ResizeOperation.MINUS) {
				bannerController.applyRemove();
			} else {
				bannerController.applyDefault();
			}

		}
	}

	/**
	 * Plain text banner that is not pending; setBannerMessage decides whether it is kept.
	 */
	public void setBannerText(String text) {
		setBannerMessage(text, false, BannerMessage.NULL_MESSAGE);
	}

	public void restartKeyboard() {
		destroyKeyboard();
	}

	public SuggestionsList getSuggestionsList() {
		return suggestionsList;
	}

}
