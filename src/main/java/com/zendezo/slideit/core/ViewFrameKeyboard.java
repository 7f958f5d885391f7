package com.zendezo.slideit.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.preference.ArrowPadMode;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.preference.SttButtonPosition;
import com.zendezo.slideit.theme.ArrowType;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.view.ArrowPadModeDialog;
import com.zendezo.slideit.view.ArrowPadView;
import com.zendezo.slideit.view.BorderView;
import com.zendezo.slideit.view.KeyboardResizeView;
import com.zendezo.slideit.view.SpeechInputView;
import com.zendezo.slideit.view.ToastView;
import com.zendezo.slideit.vt.lite.R;

/**
 * Frame holding the keyboard view, the suggestion bar, the decorative
 * borders, the arrow pad and the overlay views (resize, speech input,
 * init).
 * 
 * <p>The background of the whole frame is pre-rendered into a bitmap,
 * which is drawn around the keyboard area on demand.</p>
 */
public class ViewFrameKeyboard extends FrameLayout {
    /** Log tag */
    private final String tag = "ViewFrameKeyboard";

    // === View Components ===
    /** Main keyboard container that holds all keys */
    private SlideKeyboardView viewKeyboard;
    
    /** Suggestion bar view displaying candidate suggestions */
    private SuggestionBarView viewSolution;
    
    /** Arrow pad view for cursor navigation */
    private ArrowPadView arrowPad;
    
    /** Left decorative border view */
    private BorderView leftBorder = null;
    
    /** Right decorative border view */
    private BorderView rightBorder = null;

    // === Core Dependencies ===
    /** Manages keyboard state and input processing */
    private KeyboardManager keyboardManager = null;
    
    /** Current theme for styling keyboard elements */
    private Theme theme = null;
    
    /** Keyboard layout configuration for current mode */
    private KeyboardLayout layoutKeyboardCache = null;

    // === State Flags ===
    /** True when in keyboard resize mode */
    private boolean resizing = false;
    
    /** True when speech-to-text panel is active */
    private boolean sttActive = false;
    
    /** True when initialization view is showing */
    private boolean initActive = false;

    // === Bitmap Caching ===
    /** Pre-rendered full keyboard background image */
    private Bitmap backgroundBitmap = null;
    
    // === Performance Optimization ===
    /** Timestamp of last onMeasure call */
    private long lastMeasureTime = 0;

    /**
     * Flag to indicate decide if the whole background need to be
     * redraw or just the bands beside the keyboard.
     */
    private boolean redrawAll = false;
    
    /** Flag to indicate that the full redraw ends after the next draw */
    private boolean redrawPending = false;

    // === Drawing Helpers (avoid allocation during onDraw) ===
    /** Reusable rect for canvas clip bounds query */
    private Rect clipBounds = new Rect();
    
    /** Reusable rect for source bitmap region */
    private Rect srcRect;
    
    /** Reusable rect for destination canvas position */
    private Rect dstRect;

    /**
     * Create a new Keyboard Window for the Keyboard View
     * 
     * @param context
     * @param kbdManager
     */
    public ViewFrameKeyboard(Context context, KeyboardManager kbdManager) {
        // Extending FrameLayout, with the keyboard view, suggestion bar, borders, arrow pad and
        // overlays added as children by tag, and the background bitmap drawn in onDraw.
        super(context);

        keyboardManager = kbdManager;

        // Setup the FrameLayout
        setWillNotDraw(false);
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and onDraw
        // paints the background bitmap around the keyboard.
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // Create each individual view
        rebuildViews();
    }

    /**
     * Remove a child view from this FrameLayout by its tag and
     * call release() on it if implemented.
     * @param tag the tag of the view to remove
     */
    private void removeViewByTag(final String tag) {
        // Exceptions are swallowed, so a missing view or a failing release never reaches the
        // caller. release() runs only after the view is detached.
        try {
            View view = findViewWithTag(tag);
            if (view != null) {
                removeView(view);
                if (view instanceof Releasable) {
                    ((Releasable) view).release();
                }
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Force exit resize mode. This will set resizing to false 
     * which will allow the keyboard to be drawn to the surface.
     * @param force true to force exit resize mode
     */
    private synchronized void exitResize(final boolean force) {
        // Does nothing unless resize mode is active, so the engine lock is released only once for
        // each enterResize.
        if (resizing && force) {
            resizing = false;
            redrawAll = false;
            // Release the engine lock taken when the resize mode started
            IEngineLib.setEngineLock(false);

            // Remove the Resize view
            removeViewByTag("RESIZE");

            viewKeyboard.setResizeMode(false); // Reset the resize indicators (to hidden)
            viewKeyboard.setDrawSurface(true);
        }
    }

    /**
     * Release the current views and create all of them again.
     */
    private void rebuildViews() {
        // Reset all components and views.
        reset();

        // Remove all existing views
        removeAllViews();

        Theme kbd_theme = getTheme();
        KeyboardLayout layout = getLayoutKeyboard();

        // Create the Keyboard View
        viewKeyboard = new SlideKeyboardView(getContext(), keyboardManager, layout, kbd_theme, this);
        // The manager must know the new keyboard view before the suggestion bar, which takes that
        // view, is created.
        keyboardManager.setKeyboardView(viewKeyboard);
        addView(viewKeyboard);

        // Create the View for Solution candidate
        viewSolution = new SuggestionBarView(getContext(), viewKeyboard, layout, kbd_theme);
        addView(viewSolution);

        // Set the SolutionView in the Keyboard View
        viewKeyboard.setViewSolution(viewSolution);

        // Pre-build the background bitmap (full keyboard background)
        buildBackground();
        
        // Update the borders
        updateBorders();
    }

    /**
     * Notify the keyboard and the suggestion bar before they are rebuilt
     */
    private void refreshViews() {
        try {
            if (viewKeyboard != null) {
                viewKeyboard.restartKeyboard();
            }

            if (viewSolution != null) {
                viewSolution.onSuspend();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Check screen mode and if necessary display help
     */
    private void updateScreenMode() {
        try {
            boolean isLandscape = ScreenMetrics.isLandscape();
            Preferences2 prefs = Preferences2.getOrCreate(getContext()); 
            int mode = isLandscape ? prefs.arrowPadModeLandscape : prefs.arrowPadModePortrait;
            if (mode == ArrowPadMode.SCREEN.code) {
                if (!SlideITIME.isFlagSet(2048)) {
                    viewKeyboard.showHelpOverlay();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Build the background bitmap image. This consists of
     * the arrow pad surface (if any) plus the keyboard
     * background provided in the theme.
     */
    private void buildBackground() {
        if (backgroundBitmap != null) {
            PaintCache.recycleBitmap(backgroundBitmap);
            backgroundBitmap = null;
        }

        Theme theme = getTheme();
        KeyboardLayout layout = getLayoutKeyboard();
        KeyTheme bg_theme = theme.getBackground();

        int bitmap_width = ScreenMetrics.screenWidth;
        int bitmap_height = layout.anchorX;

        // The bitmap is screen wide, not keyboard wide, so the side bands beside a narrower
        // keyboard can be copied from it. The previous bitmap is recycled first so two never
        // coexist.
        backgroundBitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);

        // Get theme resources (to load the background images) and keyboard size
        Resources resources = getResources();
        int top = 0;
        int height = layout.anchorX;

        // Section 1. Draw the arrow pad surface if any
        //
        int mode = layout.rowIndex;
        boolean surface_drawn = false;
        if (mode > 0 && mode != ArrowPadMode.SCREEN.code) {
            int arrow_height = layout.getExtraHeight();
            int arrow_pad_top = layout.extraWidth;
            // The keyboard background starts below the arrow pad only when the pad is on top
            top = mode == ArrowPadMode.TOP.code ? arrow_pad_top + arrow_height : 0;
            height = layout.baseWidth;

            // Load the surface
            ThemeBackgroundData data = theme.getTextResource(ArrowType.ARROW_SURFACE_BACKGROUND.value);
            if (data != null) {
                surface_drawn = data.drawBackground(resources, canvas, theme, arrow_pad_top, // Top
                        0, // Left of the background
                        bitmap_width, // Width of the background
                        arrow_height, // Height of the background
                        true); // Stretch
            }

            // Draw a surface (light effects)
            if (!surface_drawn && bg_theme != null && bg_theme.showPreview) {
                Drawable drawable = resources.getDrawable(R.drawable.bg_surface_arrows);
                if (drawable != null) {
                    drawable.setBounds(0, arrow_pad_top, bitmap_width, arrow_pad_top + arrow_height);
                    drawable.draw(canvas);
                    surface_drawn = true;
                }
            }
        }
        
        // Section 2. Draw the background for the keyboard portion,
        // over the whole height if no surface was drawn.
        if (!surface_drawn) {
            top = 0;
            height = layout.anchorX;
        }

        if (bg_theme != null && bg_theme.background != null) {
            int bg_top = surface_drawn ? top : 0;

            boolean success = bg_theme.background.drawBackground(resources, canvas, theme, bg_top, 0, // Left
                    bitmap_width, // Width
                    height, false); // No stretch

            if (!success) {
                // Fill with the background color
                Paint paint = PaintCache.getSolidPaint(bg_theme.index);
                paint.setColor(bg_theme.index);

                canvas.drawRect(0, bg_top, bitmap_width, bg_top + height, paint);
            }
        }

        // Initialise some drawing helpers
        clipBounds = new Rect();
        // Rebuilt on every background build so onDraw's partial edits to srcRect always start from
        // the full current size.
        srcRect = new Rect(0, 0, ScreenMetrics.screenWidth, layout.anchorX);
        dstRect = new Rect(0, 0, ScreenMetrics.screenWidth, layout.anchorX);

    }

    /**
     * Update the borders. It will add, remove or
     * update the arrow pad and the decorative borders
     * according to the current keyboard layout. If a
     * border already exists, it will be updated
     * (attach to layout again)
     */
    private void updateBorders() {
        KeyboardLayout layout = getLayoutKeyboard();

        boolean is_left_border_needed = layout.hasPrevious;
        boolean is_right_border_needed = layout.hasNext;
        int op_mode = layout.rowIndex;

        View arrow_pad_view = findViewWithTag("ARROW_PAD");

        // 0. Arrow Pad
        if (op_mode > 0 && op_mode != ArrowPadMode.SCREEN.code) {
            if (arrow_pad_view == null) {
                arrowPad = new ArrowPadView(getContext(), this, "ARROW_PAD", op_mode);
                addView(arrowPad);
            } else {
                // Reuses the existing pad and assumes the arrowPad field still refers to the view
                // tagged ARROW_PAD.
                arrowPad.setLayout(op_mode);
            }
        } else if ((op_mode <= 0 || op_mode == ArrowPadMode.SCREEN.code) && arrow_pad_view != null) {
            removeViewByTag("ARROW_PAD");
        }

        // 1. Left Border
        View border_view = findViewWithTag("BORDER_LEFT");
        if (is_left_border_needed && border_view == null) {
            leftBorder = new BorderView(getContext(), this, layout, "BORDER_LEFT", false);
            leftBorder.attach(this, layout);
            addView(leftBorder);
        } else if (!is_left_border_needed && border_view != null) {
            removeViewByTag("BORDER_LEFT");
            leftBorder = null;
        } else if (is_left_border_needed && leftBorder != null) {
            leftBorder.attach(this, layout);
        }

        // 2. Right Border
        border_view = findViewWithTag("BORDER_RIGHT");
        if (is_right_border_needed && border_view == null) {
            rightBorder = new BorderView(getContext(), this, layout, "BORDER_RIGHT", true);
            rightBorder.attach(this, layout);
            addView(rightBorder);
        } else if (!is_right_border_needed && border_view != null) {
            removeViewByTag("BORDER_RIGHT");
            rightBorder = null;
        } else if (is_right_border_needed && rightBorder != null) {
            rightBorder.attach(this, layout);
        }
    }

    /**
     * Request a layout if the last measure is older than 3 seconds
     */
    public void requestLayoutIfStale() {
        // 3000 ms since the last onMeasure. Layout is only requested when nothing has measured the
        // frame recently.
        if (System.currentTimeMillis() - lastMeasureTime > 3000) {
            requestLayout();
        }
    }

    /**
     * Apply a new arrow pad mode and refresh the layout.
     * @param mode an ArrowPadMode code
     */
    public void setLayoutMode(int mode) {
        try {
            KeyboardLayout layout = getLayoutKeyboard();
            int oldmode = layout.rowIndex;
            if (oldmode != mode) {
                // Apply the new mode
                int applied = ArrowPadModeDialog.applyMode(getContext(), oldmode, mode);

                // Hide the help overlay
                viewKeyboard.hideHelpOverlay();

                // Refresh the layout and background
                refreshLayout();

                if (applied == ArrowPadMode.SCREEN.code) {
                    viewKeyboard.showHelpOverlay();
                }
            }
        } catch (Exception ex) {
        }
    }

    public synchronized void onSizeChanged(final int h, final int w, final int oldWidth, final boolean newSize) {
        // Calls with zero or negative sizes are ignored.
        if (w > 0 && h > 0) {
            if (viewKeyboard == null || viewSolution == null) {
                // Regenerate all views if one of them is missing
                rebuildViews();
            } else {
                if (newSize) {
                    // A new size drops the cached layout so the next getLayoutKeyboard rebuilds
                    // keys for the new dimensions. Otherwise the existing layout is only re-fitted
                    // to w and h.
                    releaseLayoutKeyboard(); // Regenerate the new keyboard and layout
                    viewKeyboard.resetState(false);
                    viewKeyboard.rebuildLayoutCache();
                } else {
                    KeyboardLayout layout = getLayoutKeyboard();
                    layout.assignFromKey(Preferences2.getOrCreate(getContext()), w, h);
                    viewKeyboard.setKeyboardSize(layout.keyWidth, layout.baseWidth);
                }

                // The background is only rebuilt here if it is missing. Its size follows
                // totalHeight, so callers that change the height rebuild it themselves.
                if (backgroundBitmap == null) {
                    buildBackground();
                }

                View resizeView = findViewWithTag("RESIZE");
                if (resizeView != null && resizeView instanceof KeyboardResizeView) {
                    ((KeyboardResizeView) resizeView).onLayoutChanged();
                }

                // Update borders
                updateBorders();
                
                // Request the layout again
                requestLayout();
            }

        }
    }

    /**
     * Show a temporary view while the IME is initialising.
     * 
     * @param engineState is the state of the IME
     * @param word
     */
    public void showInitView(EngineMode engineState, final String word) {
        if (!initActive) {
            initActive = true;

            ToastView initView = new ToastView(getContext(), engineState, word);

            initView.setTag("INIT");
            addView(initView); // Add this on the top
            requestLayout();
        }
    }

    /**
     * Add a new Input Panel for the SpeechInput
     * 
     * @param sttView
     */
    public void showSttView(SpeechInputView sttView) {
        if (sttView != null) {
            sttActive = true;
            sttView.setTag("STT_SERVICE");
            addView(sttView); // Add this on the top
            requestLayout();
        }
    }

    public boolean isSttActive() {
        return sttActive;
    }

    /**
     * The keyboard is shown.
     * - Prepare the views.
     * - Pass the keyboard mode to the keyboard manager.
     * 
     * @param mode the keyboard mode to show
     * @param info passed on to the keyboard manager
     */
    public void onKeyboardShown(LayoutMode mode, InputMode info) {
        if (viewKeyboard != null && viewSolution != null) {
            exitResize(true);

            viewKeyboard.setViewFrameKeyboard(this);
            // The timestamp is set one second ahead of now.
            viewKeyboard.setLastTimeMouseReleased(SystemClock.uptimeMillis() + 1000L);
            viewKeyboard.resetState(true);

            // Reload the background
            buildBackground();
            viewKeyboard.rebuildLayoutCache();

            updateBorders();

            // Passes true as the third argument only for SYMBOLS_MODE.
            keyboardManager.setKeyboardState(mode, info, mode == LayoutMode.SYMBOLS_MODE, false);

            updateScreenMode();
        } else {
            rebuildViews();
        }
    }

    /**
     * Prepare the views again and redraw the keyboard.
     */
    public void refreshKeyboard() {
        if (viewKeyboard != null && viewSolution != null) {
            exitResize(true);

            viewKeyboard.setViewFrameKeyboard(this);
            viewKeyboard.setLastTimeMouseReleased(SystemClock.uptimeMillis() + 1000L);

            // Reload the background
            buildBackground();
            viewKeyboard.rebuildLayoutCache();

            updateBorders();
            invalidate(); // Force a redraw

            updateScreenMode();
        }
    }

    /**
     * Need to reset so to recalculate the layout,
     * the key size and key text size.
     * <p>The theme and layout are released and built again;
     * if a view is missing, all views are recreated.
     */
    public synchronized void onConfigChanged() {
        // Theme and layout are dropped first so every later getter reloads them for the new
        // configuration.
        releaseTheme();
        releaseLayoutKeyboard();
        
        // Exit resize
        exitResize(true);

        // Without both views only a rebuild from scratch is possible
        if (viewKeyboard != null && viewSolution != null) {
            // The remaining steps need both views. Without them only a full rebuild through
            // rebuildViews is possible.
            viewKeyboard.resetAndReload();
            
            updateBorders();
            buildBackground();
            viewKeyboard.rebuildLayoutCache();
            
            // Stop speech
            if (keyboardManager != null) {
                keyboardManager.stopSpeech();
            }
            
            requestLayout();
        } else {
            // Some member is null. We can only recreate all from scratch
            refreshViews();
            rebuildViews();
            keyboardManager.reloadLayout();
        }
    }

    public void hideSttView() {
        sttActive = false;
        removeViewByTag("STT_SERVICE");

        if (keyboardManager != null) {
            keyboardManager.clearSpeechEngine();
        }

        requestLayout();
    }

    /**
     * Refresh the current layout. When the layout needs to change this will
     * force to recompute all new sizes.
     */
    public void refreshLayout() {
        try {
            redrawAll = true; // Indicate all the background need to be redrawn
            redrawPending = true;   // End the full redraw after the next draw
            releaseLayoutKeyboard();
            buildBackground();
    
            viewKeyboard.resetState(false);
            viewKeyboard.rebuildLayoutCache();
    
            relayout();
        } catch (Exception ex) {
        }
    }

    /**
     * Enter resize mode, show the resize overlay
     * and lock the engine.
     */
    public void enterResize() {
        resizing = true;
        // Lock the engine processing while resizing
        IEngineLib.setEngineLock(true);

        // Remove arrow pad
        removeViewByTag("ARROW_PAD");

        // Create the resize overlay
        KeyboardResizeView resize_view = new KeyboardResizeView(getContext());
        resize_view.attach("RESIZE", this);
        addView(resize_view);

        // Show the surface only (force layout to CLOSE)
        getLayoutKeyboard().rowIndex = ArrowPadMode.CLOSE.code;
        buildBackground();
        redrawAll = true;
        // False keeps the full background redraw active for the whole resize, not just one frame.
        redrawPending = false;

        viewKeyboard.resetState(false);
        viewKeyboard.setDrawSurface(false);
        viewKeyboard.rebuildLayoutCache();
        requestLayout();
    }

    public Bitmap getBackgroundBitmap() {
        if (backgroundBitmap == null) {
            buildBackground();
        }

        return backgroundBitmap;
    }

    public KeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    /**
     * Cached until releaseLayoutKeyboard, reset or onConfigChanged clears it. Every call after
     * that rebuilds the layout and its keys from the current preferences, orientation and theme.
     */
    public synchronized KeyboardLayout getLayoutKeyboard() {
        if (layoutKeyboardCache != null) {
            return layoutKeyboardCache;
        } else {
            Theme theme = getTheme();
            final String language = keyboardManager.getLanguage();

            final boolean rtl = keyboardManager.isRtl();

            // Get preferences from the KBD and STT
            SttButtonPosition sttPosition = SttButtonPosition.DISABLE;
            Preferences2 prefs = Preferences2.getOrCreate(getContext());
            final boolean sttInstalled = prefs.sttInstalled && prefs.sttShowButton;
            if (sttInstalled) {
                sttPosition = SttButtonPosition.RIGHT;
                if (prefs.sttButtonPosition == SttButtonPosition.LEFT.code) {
                    sttPosition = SttButtonPosition.LEFT;
                }
            }
            
            // Apply proper settings for the current orientation
            boolean isLandscape = ScreenMetrics.isLandscape();
            int kbdWidth      = prefs.kbdWidthPortrait;
            int kbdWidthLand  = prefs.kbdWidthLandscape;
            int position      = prefs.kbdPositionPortrait;
            int positionLand  = prefs.kbdPositionLandscape;
            int arrowPad      = isLandscape ? prefs.arrowPadModeLandscape : prefs.arrowPadModePortrait;
            if (!ArrowPadMode.isValidCode(arrowPad)) {
                arrowPad = ArrowPadModeDialog.loadMode(getContext(), isLandscape);
            }
            // Resize mode always builds the layout with the arrow pad closed, so the resize
            // overlay sees only the keyboard.
            if (resizing) {
                arrowPad = ArrowPadMode.CLOSE.code;
            }

            // Force a minimum of 240 pixel keyboard; in portrait the defaults are stored again
            if (kbdWidth < 240 || (!isLandscape && kbdWidth > (ScreenMetrics.getSmallerSide()))) {
                kbdWidth = ScreenMetrics.getSmallerSide();
                if (!isLandscape) {
                    kbdWidth = ScreenMetrics.getKeyboardWidth();
                    prefs.kbdWidthPortrait  = kbdWidth;
                    Resources res = getResources();
                    String key = res.getString(R.string.pref_kbdwidthportrait_key);
                    Preferences2.putInt(getContext(), key, kbdWidth);
                    
                    // Also fix other pref that it uses
                    prefs.kbdHeightPortrait = ScreenMetrics.getFontScale();
                    key = res.getString(R.string.pref_kbdheightportrait_key);
                    Preferences2.putFloat(getContext(), key, prefs.kbdHeightPortrait);
                    position = KeyLayoutBase.computeOffset(kbdWidth);
                    prefs.kbdPositionPortrait = position;
                    key = res.getString(R.string.pref_kbdpositionportrait_key);
                    Preferences2.putInt(getContext(), key, position);
                }
            }

            // Landscape width must lie between 240 pixels and the larger screen side
             if (isLandscape && (kbdWidthLand < 240 || kbdWidthLand > (ScreenMetrics.getLargerSide()))) {
                Resources res = getResources();
                kbdWidthLand  = ScreenMetrics.getBarHeight();
                prefs.kbdWidthLandscape  = kbdWidthLand;
                String key = res.getString(R.string.pref_kbdwidthlandscape_key);
                Preferences2.putInt(getContext(), key, kbdWidthLand);

                // Also fix other pref it uses
                prefs.kbdHeightLandscape = ScreenMetrics.getRowScale();
                key = res.getString(R.string.pref_kbdheightlandscape_key);
                Preferences2.putFloat(getContext(), key, prefs.kbdHeightLandscape);
                positionLand = KeyLayoutBase.computeOffset(kbdWidthLand);
                prefs.kbdPositionLandscape = positionLand;
                key = res.getString(R.string.pref_kbdpositionlandscape_key);
                Preferences2.putInt(getContext(), key, positionLand);
            }
            
            // Portrait and landscape values are both passed; the layout picks the set for the
            // current orientation.
            layoutKeyboardCache = new KeyboardLayout(language, rtl, theme, 
                    kbdWidth, prefs.kbdHeightPortrait, position, 
                    kbdWidthLand, prefs.kbdHeightLandscape, positionLand, 
                    arrowPad);
                        
            // Build the main keys to be added inside the keyboard
            layoutKeyboardCache.buildKeys(getResources(), theme, keyboardManager.getMetaState(), sttPosition, prefs.langButton);
            layoutKeyboardCache.applyTheme(theme, getResources());
        }

        return layoutKeyboardCache;
    }

    public Theme getTheme() {
        if (theme == null) {
            theme = new ThemeManager(getContext()).loadCurrentTheme(ScreenMetrics.isLandscape());
        }
        return theme;
    }

    public SlideKeyboardView getViewKeyboard() {
        return viewKeyboard;
    }

    /**
     * Exit the resize mode by removing the RESIZE
     * view and show the full keyboard again
     */
    public void finishResize() {
        resizing = false;
        redrawAll = false;
        
        // Release the engine lock taken when the resize mode started
        IEngineLib.setEngineLock(false);
        removeViewByTag("RESIZE");

        viewKeyboard.setResizeMode(false); // Reset the resize indicators (to hidden)
        viewKeyboard.resetState(true);
        viewKeyboard.setDrawSurface(true);
        
        buildBackground();
        viewKeyboard.rebuildLayoutCache();
        updateBorders();
        
        requestLayout(); // Force to call measure()/layout()
    }

    public void hideInitView() {
        initActive = false;
        removeViewByTag("INIT");
    }

    public void pauseKeyboard() {
        redrawAll = true; // Indicate all the background need to be redrawn
        redrawPending = false;
        // Full redraw stays on while paused, because redrawPending is false, until resumeKeyboard
        // clears redrawAll.
        viewKeyboard.releaseBitmaps();
        
        // Turn off drawsurface while paused
        viewKeyboard.setDrawSurface(false);
        viewKeyboard.rebuildLayoutCache();
        viewKeyboard.hideSuggestionPopup();
        
        // Force redrawing the window
        requestLayout();
    }

    public void resumeKeyboard() {
        redrawAll = false;
        viewKeyboard.releaseBitmaps();
        viewKeyboard.setDrawSurface(true);
        viewKeyboard.rebuildLayoutCache();
        viewKeyboard.hideSuggestionPopup();
        
        // Force redrawing the window
        requestLayout();
    }

    public void relayout() {
        updateBorders();
        requestLayout();    // Force redrawing the window
        invalidate();
    }

    public void releaseLayoutKeyboard()
    {
        try
        {
            if (layoutKeyboardCache != null) {
                layoutKeyboardCache.onRecycle();
            }
        } catch (Exception ex) {
            // ignore
        }
        layoutKeyboardCache = null;
    }

    public void releaseTheme() {
        try {
            if (theme != null) {
                theme.clearCaches();
            }
        } catch (Exception ex) {
        }

        theme = null;
    }

    /**
     * Views are released before the layout and theme caches they draw from. Failures in either
     * group are ignored so the state fields are still reset.
     */
    public void reset() {
        // Release the bitmaps held by each of the views
        try {
            if (viewKeyboard != null) {
                viewKeyboard.destroyKeyboard();
            }
            if (viewSolution != null) {
                viewSolution.release();
            }
            if (leftBorder != null) {
                leftBorder.release();
            }
            if (rightBorder != null) {
                rightBorder.release();
            }
        } catch (Exception ex) {
            // ignore
        }

        try {
            if (layoutKeyboardCache != null) {
                layoutKeyboardCache.onRecycle();
            }
            if (theme != null) {
                theme.clearCaches();
            }
        } catch (Exception ex) {
        }
        
        if (sttActive) {
            removeViewByTag("STT_SERVICE");
            sttActive = false;
        }

        theme = null;
        layoutKeyboardCache = null;

        PaintCache.recycleBitmap(backgroundBitmap);
        backgroundBitmap = null;

        redrawAll = false;
        redrawPending = false;

        // Leave the resize mode if still active
        exitResize(true);
        
        // Remove the init view unless the engine is still locked
        if (initActive && !IEngineLib.isEngineLock()) {
            removeViewByTag("INIT");
            initActive = false;
        }
    }

    /**
     * Draw the background bitmap: the whole image on a full
     * redraw, otherwise only the bands left and right of
     * the keyboard area.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        KeyboardLayout layout = getLayoutKeyboard();
        if (layout != null) {
            int left = layout.offsetStart; // The width of the left non-keyboard area
            
            // Full redraw mode. When redrawPending is set, the whole image is drawn once and the
            // frame drops back to side bands. enterResize and pauseKeyboard leave redrawPending
            // false, so the full redraw repeats until finishResize or resumeKeyboard clear
            // redrawAll.
            if (redrawAll) {
                // Draw the whole image
                dstRect.set(0, 0, ScreenMetrics.screenWidth, layout.anchorX);
                if (backgroundBitmap != null) {
                    canvas.drawBitmap(backgroundBitmap, null, dstRect, null);
                    
                    // The redraw should be completely done here
                    if (redrawPending) {
                        redrawAll = false;
                        redrawPending = false;
                    }
                }
            } else {
                // Only draw the sides when the clip area is not exactly the keyboard area
                canvas.getClipBounds(clipBounds);
                // When the clip spans exactly the keyboard columns, the child views cover that
                // area and no band needs copying. Example: left 40, keyboardWidth 400, screen 480
                // gives a left band 0..40 and a right band 440..480.
                if (clipBounds.left != left || clipBounds.right != layout.keyWidth + left) {
                    int area_width = layout.keyWidth;
                    int height = layout.anchorX;

                    // Copy the area on the left of the drawn area
                    if (left > 0) {
                        dstRect.set(0, 0, left, height);
                        // Only left and right change here. Top and bottom stay at 0 and
                        // totalHeight as set in buildBackground, so source and destination match
                        // pixel for pixel and nothing is scaled.
                        srcRect.left   = 0;
                        srcRect.right  = left;
                        if (backgroundBitmap != null) {
                            canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, null);
                        }
                    }

                    // Copy the area on the right of the drawn area
                    if ((left + area_width) < ScreenMetrics.screenWidth) {
                        dstRect.set(left + area_width, 0, ScreenMetrics.screenWidth, height);
                        srcRect.left   = dstRect.left;
                        srcRect.right  = dstRect.right;
                        if (backgroundBitmap != null) {
                            canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        KeyboardLayout layout = getLayoutKeyboard();

        int left = layout.offsetStart;
        int top = layout.extraPadding;
        int bottom = layout.initialPosition; // The bottom of the actual keyboard box
        int opTop = layout.extraWidth;
        int opHeight = layout.getExtraHeight();
        int mode = layout.rowIndex;
        int bdTop = layout.extraPadding;
        int bdBottom = layout.initialPosition;
        
        // Without hints the borders span the whole height
        if (!layout.isHintEnabled()) {
            // With hints disabled the borders run from 0 to totalHeight instead of the keyboard
            // box.
            bdTop = 0;
            bdBottom = layout.anchorX;
        }
        
        // Position the different elements. Left and Right border are
        // only set if required (they can be null otherwise)
        if (layout.hasPrevious && leftBorder != null) {
            leftBorder.layout(0, bdTop, left, bdBottom);
        }
        if (layout.hasNext && rightBorder != null) {
            rightBorder.layout(layout.keyWidth + left, bdTop, ScreenMetrics.screenWidth, bdBottom);
        }
        
        if (viewKeyboard != null) {
            viewKeyboard.layout(left, top, left + layout.keyWidth, bottom);
        }
        if (viewSolution != null) {
            // The suggestion bar lies over the top key row of the keyboard view. It is added after
            // the keyboard, so it is drawn above it.
            viewSolution.layout(left, top, left + layout.keyWidth, top + layout.keyHeight);
        }

        if (mode > 0 && mode != ArrowPadMode.SCREEN.code) {
            if (arrowPad != null) {
                arrowPad.layout(left, opTop, left + layout.keyWidth, opTop + opHeight);
            }
        }

        if (resizing) {
            View resize = findViewWithTag("RESIZE");
            if (resize != null) {
                // Resize is confined to the keyboard only
                resize.layout(left, 0, left + layout.keyWidth, layout.anchorX);
            }
        }

        if (sttActive) {
            View vsttinput = findViewWithTag("STT_SERVICE");
            if (vsttinput != null) {
                vsttinput.layout(left, top, left + layout.keyWidth, bottom);
            }
        }

        if (initActive) {
            View initview = findViewWithTag("INIT");
            if (initview != null) {
                initview.layout(left, 0, left + layout.keyWidth, layout.anchorX);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Remember the time of the last measure
        lastMeasureTime = System.currentTimeMillis();
        
        KeyboardLayout layout = getLayoutKeyboard();

        int width = ScreenMetrics.screenWidth;
        int height = layout.anchorX;
        
        // Always screen width by total layout height, whatever the parent's specs.
        setMeasuredDimension(width, height);

        // Only the speech panel is measured here. Other children are placed directly in onLayout.
        if (sttActive) {
            // Get the dimension of the internal view that is on the top
            View vsttinput = findViewWithTag("STT_SERVICE");
            if (vsttinput != null) {
                vsttinput.measure(MeasureSpec.makeMeasureSpec(layout.keyWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(layout.baseWidth, MeasureSpec.EXACTLY));
            }
        }
    }

}
