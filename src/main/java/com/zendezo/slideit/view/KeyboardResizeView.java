/*
 * Draws a resize overlay on top of the keyboard and turns touches into a new keyboard width,
 * height and left offset, which it saves to preferences and reports to the attached
 * ViewFrameKeyboard. attach must run first: it stores the listener, reads the current layout size,
 * loads the saved minimize size and builds the icons and hit rectangles. On ACTION_DOWN,
 * onTouchEvent picks a mode from the area touched. ACTION_MOVE steps go through applyDrag into
 * canMove, which checks and saves each step. ACTION_UP fires the close or toggle button, or
 * rebuilds the handles. onLayoutChanged reads the applied size back, repositions the icons and
 * tracks the toggle state.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyLayoutBase;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.Releasable;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.dataobject.ImageObject;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.ButtonPaintStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class KeyboardResizeView extends RelativeLayout implements Releasable {

    /**
     * Smallest width in px that a width or ratio drag accepts. attach also turns the side and
     * corner handles off when this value plus the border area width exceeds the screen width.
     */
    private static final int MIN_DRAGGABLE_WIDTH = 240;

    /**
     * Index of the close icon. findHandleAt reports only icons with a positive index, so only this
     * icon and the toggle icon act as buttons; every other icon is built with -1.
     */
    private static final int KEYBOARD_CLOSE_AREA_ID = 1;
    /**
     * Index of the toggle icon, whose release runs toggleMaximize.
     */
    private static final int KEYBOARD_TOGGLE_AREA_ID = 2;

    // Keyboard dimensions (live during drag)
    private int keyboardWidth, keyboardHeight;
    /**
     * Left offset sent to the listener. canMove resets it to -1 at each step, and only saveOffset
     * sets a real value, so right-side and height steps report -1.
     */
    private int bottomOffset;
    /**
     * Sign applied to the horizontal delta: 1 for left-side handles, -1 for right-side handles. A
     * drag outward then gives a positive dx on either side, e.g. right handle, downX 500, x 530:
     * (500 - 530) * -1 = 30.
     */
    private int direction;

    // Saved minimize settings
    private int minimizedWidth, minimizedHeight;
    /**
     * Left offset to restore when the toggle minimizes.
     */
    private int minimizedPosition;
    /**
     * Set when toggleMaximize leaves MAXIMIZE, so the next onLayoutChanged keeps the minimize
     * values it just stored instead of loading defaults; that pass clears it again.
     */
    private boolean justMaximized;
    /**
     * Action the toggle performs next, which also picks its icon. MAXIMIZE stores the current size
     * and jumps to full width at the default height; MINIMIZE restores the stored size.
     */
    private WindowState windowState;

    /**
     * Button index found on ACTION_DOWN; on ACTION_UP it must match the index under the finger for
     * the button to fire.
     */
    private int pressedHandle;
    /**
     * True when ACTION_DOWN landed in one of the drag areas; ACTION_MOVE is ignored otherwise.
     */
    private boolean resizing;
    /**
     * At most one of these is set per gesture, by ACTION_DOWN.
     */
    private boolean widthResizing, heightResizing, ratioResizing;
    /**
     * Distance in px from the last applied point that a move must exceed before it is applied.
     */
    private int dragThreshold;
    private int snapThreshold; // minimum px delta from last reported size to trigger full redraw
    /**
     * Scaled by ScreenMetrics.scaleFactor in attach to give snapThreshold, e.g. a scale of 2 gives
     * 70 px.
     */
    private final int baseThreshold = 35;

    /**
     * False on screens too narrow for width resizing. Side areas, corner areas and the toggle icon
     * are then never built.
     */
    private boolean widthHandlesEnabled;
    private boolean landscape;

    /**
     * Icons in insertion order. Drawing follows this order, and findHandleAt returns the first
     * match in it.
     */
    private ArrayList<AreaRect> handles;
    /**
     * Rectangle covering the whole keyboard, painted before the icons.
     */
    private AreaRect background;
    /**
     * Kept apart from the list so updateMaximizeIcon can swap its drawable.
     */
    private ImageObject maximizeHandle;

    private ViewFrameKeyboard listener;
    private int downY, downX;

    /**
     * Either a themed three-part background (startCap, middleDrawable, endCap) or a single
     * backgroundDrawable. onDraw loads them lazily, and clearHandles drops them so they are loaded
     * again.
     */
    private Drawable startCap, middleDrawable, endCap, backgroundDrawable;

    /**
     * Margin taken from BorderView that canMove keeps between the keyboard edges and the screen
     * edges.
     */
    private int moveAreaWidth;
    /**
     * Top strip between the corner areas; touching it starts a height drag.
     */
    private Rect moveArea;
    private Rect leftResizeArea, rightResizeArea;
    private Rect topRightRatioArea, topLeftRatioArea;

    /**
     * Size at the last forced redraw, compared against snapThreshold in applyDrag.
     */
    private int lastWidth, lastHeight;
    /**
     * Becomes true only when buildHandles had both a layout and a theme. resetTouch clears it so
     * the next draw or touch rebuilds.
     */
    private boolean handlesBuilt;

    /**
     * Fields start neutral here; attach supplies the listener that building and drawing depend on.
     */
    public KeyboardResizeView(Context context) {
        super(context);
        snapThreshold = baseThreshold;
        dragThreshold = 5;
        moveAreaWidth = 0;

        widthResizing = false;
        heightResizing = false;
        ratioResizing = false;

        direction = 1;

        keyboardHeight = 0;
        keyboardWidth = 0;
        bottomOffset = -1;
        lastWidth = 0;
        lastHeight = 0;

        handlesBuilt = false;
        minimizedWidth = 0;
        minimizedHeight = 0;
        minimizedPosition = 0;
        justMaximized = false;

        startCap = null;
        middleDrawable = null;
        endCap = null;
        backgroundDrawable = null;

        // Sets dragThreshold from the resource, replacing the 5 px set above.
        initView();
    }

    // ---------------------------------------------------------------
    // Window state
    // ---------------------------------------------------------------

    /**
     * Determine current state based on whether keyboard is full width
     * and at default height.
     */
    private WindowState resolveState(int width) {
        // Full width means at least the screen width
        boolean isFullWidth = width >= ScreenMetrics.screenWidth;
        // Widths below the screen width give MAXIMIZE, so the toggle offers full width. At full
        // width, a saved height scale exactly equal to the default key scale gives MINIMIZE, since
        // the keyboard already sits at the maximized size; any other height still gives MAXIMIZE.
        WindowState state = null;
        if (isFullWidth) {
            boolean land = landscape;
            float defaultHeight = ScreenMetrics.getKeyScale(land);
            Preferences2 prefs = Preferences2.getOrCreate(getContext());
            float savedHeight = (land) ? prefs.kbdHeightLandscape : prefs.kbdHeightPortrait;
            // Exact float equality, so a height that is merely close to the default counts as
            // non-default.
            boolean isDefaultHeight = savedHeight == defaultHeight;
            state = (isDefaultHeight) ? WindowState.MINIMIZE : WindowState.MAXIMIZE;
        } else {
            state = WindowState.MAXIMIZE;
        }
        return state;
    }

    /**
     * Returns the action id of the handle at the given point, or -1.
     */
    private int findHandleAt(int x, int y) {
        // Only ImageObjects with a positive index are hit-tested, i.e. the close and toggle
        // buttons. Touches on the resize icons fall through to the area rectangles in
        // onTouchEvent.
        if (handles != null) {
            int size = handles.size();
            for (int i = 0; i < size; i++) {
                AreaRect node = handles.get(i);
                if (node != null && (node instanceof ImageObject)) {
                    ImageObject cap = (ImageObject) node;
                    if (cap.index > 0 && cap.contains(x, y)) {
                        return cap.index;
                    }
                }
            }
        }
        return -1;
    }

    private void initView() {
        setWillNotDraw(false);
        // The dimension resource wins when it lies between 1 and 14 px; otherwise 3 px is used.
        setThresholdResize(3);
        resizing = false;
        widthResizing = false;
        heightResizing = false;
        ratioResizing = false;
    }

    // ---------------------------------------------------------------
    // Resources (recycle old, build new)
    // ---------------------------------------------------------------

    private synchronized void buildHandles() {
        // Rebuilds the icon list and the hit rectangles from the current layout size. Without a
        // layout and a theme the list stays empty and handlesBuilt stays false, so onDraw and
        // onTouchEvent call this again.
        KeyboardLayout layout = null;
        Theme theme = null;
        ButtonPaintStyle paint = null;

        if (listener != null) {
            layout = listener.getLayoutKeyboard();
            theme = listener.getTheme();
            if (theme != null) {
                paint = theme.getButtonPaint();
            }
        }

        if (handles == null) {
            handles = new ArrayList<AreaRect>(5);
        }
        handles.clear();

        if (layout != null && theme != null) {
            moveAreaWidth = BorderView.getMoveAreaWidth();
            Resources res = getResources();
            final int[] locxy = new int[2];
            float baseIconSize = KeyboardLayout.getCommandKeyWidth();
            // anchorX serves as the keyboard height and keyWidth as its width throughout this
            // class.
            int layoutHeight = layout.anchorX;
            int layoutWidth = layout.keyWidth;
            float heightRatio = 0.3f;
            float widthRatio = 0.3f;
            // Cap for side pad widths at 30% of the width, e.g. width 1080 gives 324.
            int maxWidthRatio = (int) (layoutWidth * widthRatio);

            // Background
            background = new AreaRect(0, 0,
                    layoutHeight, layoutWidth,
                    KeyArea.NON_AREA, -1, null, true);

            // Height handle (top, drag up/down)
            final ImageObject capHeight = new ImageObject(
                    true, false, false, false, true, false,
                    KeyArea.NON_AREA, R.drawable.ic_resizeheight, paint.heightName,
                    -1, null, true);
            capHeight.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
            handles.add(capHeight);

            // Width/ratio handles derived from capHeight bounds
            int maxHeightRatio = (int) (layoutHeight * heightRatio);
            // Height of the top strip: 1.5 times the height icon, capped at 30% of the layout
            // height. E.g. icon 60 and layout 600 give min(90, 180) = 90.
            int compactHeight = Math.min((int) (capHeight.getHeight() * 1.5f), maxHeightRatio);

            // Width and ratio handles, only when width resizing is available
            int movePaddingLeft = 0;
            int movePaddingRight = 0;
            if (widthHandlesEnabled) {
                // Only changes anything when compactHeight hit its 30% cap. The side areas then
                // start at 1.1 times that height, e.g. 180 becomes 198, so they always start below
                // the top strip.
                maxHeightRatio = Math.max(maxHeightRatio, (int) (compactHeight * 1.1f));

                // Left width arrow
                final ImageObject capLeft = new ImageObject(
                        false, false, true, false, false, true,
                        KeyArea.NON_AREA, R.drawable.ic_resizewidth_l, paint.widthLeftName,
                        -1, null, true);
                capLeft.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
                handles.add(capLeft);
                int maxLeftPad = Math.min((int) (capLeft.getWidth() * 1.5f), maxWidthRatio);
                // Left column from below the top strip down to the bottom, 1.5 icon widths wide
                // but never more than 30% of the width.
                leftResizeArea = new Rect(0, maxHeightRatio, maxLeftPad, layoutHeight);

                // Right width arrow
                final ImageObject capRight = new ImageObject(
                        false, false, false, true, false, true,
                        KeyArea.NON_AREA, R.drawable.ic_resizewidth_r, paint.widthRightName,
                        -1, null, true);
                capRight.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
                handles.add(capRight);
                int maxWidthPad = Math.min((int) (capRight.getWidth() * 1.5f), maxWidthRatio);
                // Mirror of the left column, anchored to the right edge.
                rightResizeArea = new Rect(layoutWidth - maxWidthPad, maxHeightRatio, layoutWidth, layoutHeight);

                // Top left ratio arrow (diagonal)
                final ImageObject leftRatio = new ImageObject(
                        true, false, true, false, false, false,
                        KeyArea.NON_AREA, R.drawable.ic_resizeratio_l, paint.ratioLeftName,
                        -1, null, true);
                leftRatio.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
                handles.add(leftRatio);
                int maxLeftRatioPad = Math.min((int) (leftRatio.getWidth() * 1.5f), maxWidthRatio);
                // Top-left corner sharing the top strip's band, 0 to compactHeight.
                topLeftRatioArea = new Rect(0, 0, maxLeftRatioPad, compactHeight);

                // Top right ratio arrow (diagonal)
                final ImageObject rightRatio = new ImageObject(
                        true, false, false, true, false, false,
                        KeyArea.NON_AREA, R.drawable.ic_resizeratio_r, paint.ratioRightName,
                        -1, null, true);
                rightRatio.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
                handles.add(rightRatio);
                int maxRatioPad = Math.min((int) (rightRatio.getWidth() * 1.5f), maxWidthRatio);
                topRightRatioArea = new Rect(layoutWidth - maxRatioPad, 0, layoutWidth, compactHeight);

                // The move strip starts and ends at the wider pad on each side, so it never
                // overlaps a corner area in the same band.
                movePaddingLeft = Math.max(maxLeftPad, maxLeftRatioPad);
                movePaddingRight = Math.max(maxWidthPad, maxRatioPad);
            }

            // Without width handles both pads are 0 and the strip spans the full width.
            moveArea = new Rect(movePaddingLeft, 0, layoutWidth - movePaddingRight, compactHeight);

            // Close button
            final ImageObject capClose = new ImageObject(
                    false, false, false, false, true, true,
                    KeyArea.NON_AREA, R.drawable.ic_resize_close, paint.closeName,
                    KEYBOARD_CLOSE_AREA_ID, null, true);
            // Carries KEYBOARD_CLOSE_AREA_ID, so findHandleAt reports it as a button.
            capClose.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
            handles.add(capClose);

            // Toggle button, only when width resizing is available
            if (widthHandlesEnabled) {
                // Toggle state is taken from the layout width at build time; onLayoutChanged keeps
                // it current afterwards.
                windowState = resolveState(layoutWidth);
                // Inset of 3 scaled units, e.g. scaleFactor 2 gives 6 px.
                int handleTopInset = (int) (3 * ScreenMetrics.scaleFactor);
                float enabledRatio = 0.35f;
                // Height fraction for the toggle icon: 0.35 minus twice the inset over
                // candidateHeight. E.g. inset 6 and candidateHeight 120 give 0.35 - 0.1 = 0.25.
                final float heightRatioAfterClose = enabledRatio - ((float) (handleTopInset * 2) / ScreenMetrics.candidateHeight);

                maximizeHandle = new ImageObject(
                        false, true, false, false, true, false,
                        KeyArea.NON_AREA, R.drawable.ic_resize_maximize, paint.maximizeName,
                        KEYBOARD_TOGGLE_AREA_ID, null, true);
                // Negative offset lifts the icon by the inset.
                maximizeHandle.offsetY = handleTopInset * -1;
                maximizeHandle.maxHeightRatio = heightRatioAfterClose;
                // The icon matching windowState is set before loadSize runs on it.
                updateMaximizeIcon();
                maximizeHandle.loadSize(res, theme, locxy, baseIconSize, layoutWidth, layoutHeight);
                handles.add(maximizeHandle);
            }

            // This is the only place handlesBuilt becomes true.
            handlesBuilt = true;
        }
    }

    // ---------------------------------------------------------------
    // Resize logic
    // ---------------------------------------------------------------

    private synchronized void applyDrag(int y, int x) {
        // Deltas are measured from the last accepted point. The anchor moves only when canMove
        // accepts the step, so rejected movement keeps adding up from the old anchor. E.g. downY
        // 500, y 480 gives dy 20, and the keyboard grows 20 px taller.
        boolean sizeChanged = false;
        int dy = downY - y;
        int dx = downX - x;
        dx *= direction;
        if (listener != null && canMove(dy, dx, (direction > 0))) {
            downY = y;
            downX = x;

            // Full redraw only when size changed enough to matter
            int deltaW = Math.abs(lastWidth - keyboardWidth);
            int deltaH = Math.abs(lastHeight - keyboardHeight);
            // The forced redraw fires only past snapThreshold. E.g. threshold 70 and last width
            // 800: at 860 the delta is 60, so no forced redraw; at 880 it is 80, so lastWidth
            // becomes 880 and sizeChanged is true.
            if (deltaW > snapThreshold || deltaH > snapThreshold) {
                lastWidth = keyboardWidth;
                lastHeight = keyboardHeight;
                sizeChanged = true;
            }

            // Reports every accepted step; keyboardWidth, keyboardHeight and bottomOffset were
            // just set by canMove.
            listener.onSizeChanged(keyboardHeight, keyboardWidth,
                    bottomOffset, sizeChanged);
        }
    }

    /**
     * Inclusive range from MIN_DRAGGABLE_WIDTH to the screen width.
     */
    private boolean isValidWidth(int width) {
        return (width >= MIN_DRAGGABLE_WIDTH && width <= ScreenMetrics.screenWidth);
    }

    /**
     * Exclusive range: strictly above the candidate height and strictly below
     * ScreenMetrics.keyboardHeight.
     */
    private boolean isValidHeight(int height) {
        return (height > ScreenMetrics.candidateHeight
                && height < ScreenMetrics.keyboardHeight);
    }

    /**
     * Updates the field, the in-memory preference and the persisted value under the key for the
     * given orientation.
     */
    private void saveWidth(Resources res, Preferences2 prefs, int newWidth, boolean land) {
        keyboardWidth = newWidth;
        String key = null;
        if (land) {
            key = res.getString(R.string.pref_kbdwidthlandscape_key);
            prefs.kbdWidthLandscape = newWidth;
        } else {
            key = res.getString(R.string.pref_kbdwidthportrait_key);
            prefs.kbdWidthPortrait = newWidth;
        }
        Preferences2.putInt(getContext(), key, newWidth);
    }

    private void applyKeyboardHeight(Resources res, Preferences2 prefs,
                                     int newHeight, boolean land) {
        keyboardHeight = newHeight;
        // Height is persisted as a relative key scale, not as pixels.
        float newKeyScale = KeyboardLayout.toRelativeScale(newHeight);
        saveHeight(res, prefs, newKeyScale, land);
    }

    private void saveHeight(Resources res, Preferences2 prefs,
                            float newKeyScale, boolean land) {
        String key = null;
        if (land) {
            prefs.kbdHeightLandscape = newKeyScale;
            key = res.getString(R.string.pref_kbdheightlandscape_key);
        } else {
            prefs.kbdHeightPortrait = newKeyScale;
            key = res.getString(R.string.pref_kbdheightportrait_key);
        }
        Preferences2.putFloat(getContext(), key, newKeyScale);
    }

    /**
     * Persists through BorderView.savePosition and mirrors the value into bottomOffset for the
     * next report.
     */
    private void saveOffset(int newOffset) {
        BorderView.savePosition(getContext(), newOffset);
        bottomOffset = newOffset;
    }

    /**
     * Also empties the icon list and drops the drawables, so the next draw or touch rebuilds them.
     */
    private void resetTouch() {
        handlesBuilt = false;
        resizing = false;
        widthResizing = false;
        heightResizing = false;
        ratioResizing = false;
        pressedHandle = -1;
        clearHandles();
    }

    // ---------------------------------------------------------------
    // Maximize toggle
    // ---------------------------------------------------------------

    /**
     * Update the toggle icon for the current window state.
     */
    private void updateMaximizeIcon() {
        // Does nothing until the toggle icon, a state, the listener and a button paint all exist.
        if (maximizeHandle == null || windowState == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        ButtonPaintStyle paint = listener.getTheme().getButtonPaint();
        if (paint == null) {
            return;
        }
        int icon = R.drawable.ic_resize_maximize;
        String description = paint.maximizeName;
        // MINIMIZE shows the minimize icon because that is what the next press will do.
        if (windowState == WindowState.MINIMIZE) {
            icon = R.drawable.ic_resize_minimize;
            description = paint.minimizeName;
        }
        maximizeHandle.setDrawable(icon, description);
    }

    /**
     * Load saved minimize settings, or compute defaults if missing.
     */
    private void loadMinimizeSettings() {
        // Reads the minimize size for the current orientation, with the height stored as a scale.
        Resources res = getResources();
        String keyWidth, keyHeight, keyPosition;
        if (landscape) {
            keyWidth = res.getString(R.string.pref_minimizewidthlandscape_key);
            keyHeight = res.getString(R.string.pref_minimizeheightlandscape_key);
            keyPosition = res.getString(R.string.pref_minimizepositionlandscape_key);
        } else {
            keyWidth = res.getString(R.string.pref_minimizewidthportrait_key);
            keyHeight = res.getString(R.string.pref_minimizeheightportrait_key);
            keyPosition = res.getString(R.string.pref_minimizepositionportrait_key);
        }

        Context ct = getContext();
        int savedWidth = Preferences2.getInt2(ct, keyWidth, 0);
        float savedHeightScale = Preferences2.getFloat2(ct, keyHeight, 0.0f);
        int savedPosition = Preferences2.getInt2(ct, keyPosition, 0);

        // Both width and height scale must be positive to count as saved; a saved position of 0 is
        // accepted as is.
        boolean hasSaved = (savedWidth > 0 && savedHeightScale > 0);
        if (hasSaved) {
            minimizedWidth = savedWidth;
            // Converts the stored scale back to pixels for minimizedHeight.
            minimizedHeight = KeyLayoutBase.computeWidth(savedHeightScale);
            minimizedPosition = savedPosition;
        } else {
            loadDefaultMinimize();
        }
    }

    /**
     * Compute default minimized dimensions based on current screen settings.
     */
    private void loadDefaultMinimize() {
        // Defaults come from ScreenMetrics, and the position is derived from the default width.
        boolean land = landscape;
        minimizedWidth = ScreenMetrics.getScaledWidth(land);
        minimizedHeight = KeyLayoutBase.computeWidth(ScreenMetrics.getHeightScale(land));
        minimizedPosition = KeyLayoutBase.computeOffset(minimizedWidth);
    }

    /**
     * Save current minimized dimensions as the minimize defaults.
     */
    private void saveMinimizeSettings() {
        // Skipped while the minimize size is 0 or -1, as after dismissResize. Heights are written
        // as a relative scale to match loadMinimizeSettings. Exceptions are swallowed.
        try{
            if (minimizedWidth > 0 && minimizedHeight > 0) {
                Resources res = getResources();
                String keyWidth, keyHeight, keyPosition;
                if (landscape) {
                    keyWidth = res.getString(R.string.pref_minimizewidthlandscape_key);
                    keyHeight = res.getString(R.string.pref_minimizeheightlandscape_key);
                    keyPosition = res.getString(R.string.pref_minimizepositionlandscape_key);
                } else {
                    keyWidth = res.getString(R.string.pref_minimizewidthportrait_key);
                    keyHeight = res.getString(R.string.pref_minimizeheightportrait_key);
                    keyPosition = res.getString(R.string.pref_minimizepositionportrait_key);
                }
                Context ct = getContext();
                Preferences2.putInt(ct, keyWidth, minimizedWidth);
                Preferences2.putFloat(ct, keyHeight, KeyboardLayout.toRelativeScale(minimizedHeight));
                Preferences2.putInt(ct, keyPosition, minimizedPosition);
            }
        }catch(Exception ex){}
    }

    /**
     * Toggle between maximize and minimize.
     */
    private synchronized void toggleMaximize() {
        // From MAXIMIZE, stores the current layout as the size to restore and targets full screen
        // width, offset 0 and the default key scale. From MINIMIZE, targets the stored size and
        // position. The target is saved before it is reported with a forced redraw;
        // onLayoutChanged then updates windowState. Exceptions are swallowed.
        try{
            int originalHeight = keyboardHeight;
            boolean land = landscape;

            boolean changed = false;
            int targetWidth = ScreenMetrics.screenWidth;
            int targetHeight = originalHeight;
            int targetPosition = 0;
            float targetHeightScale = 1f;

            if (windowState == WindowState.MAXIMIZE) {
                // Save current keyboard dimensions as the minimized state
                KeyboardLayout layout = listener.getLayoutKeyboard();
                minimizedWidth = layout.keyWidth;
                minimizedHeight = layout.anchorX;
                minimizedPosition = layout.getOffset();

                // Use full screen width and the default key height
                float defaultHeightScale = ScreenMetrics.getKeyScale(land);
                targetHeightScale = defaultHeightScale;
                targetHeight = KeyLayoutBase.computeWidth(defaultHeightScale);

                // Makes the next onLayoutChanged keep the minimize values stored above.
                justMaximized = true;
                changed = true;

            } else if (windowState == WindowState.MINIMIZE) {
                // Restore the saved minimized size and position
                targetWidth = minimizedWidth;
                targetHeightScale = KeyboardLayout.toRelativeScale(minimizedHeight);
                targetHeight = minimizedHeight;
                targetPosition = minimizedPosition;
                changed = true;
            }

            if (changed) {
                Resources res = getResources();
                Preferences2 prefs = Preferences2.getOrCreate(getContext());

                saveWidth(res, prefs, targetWidth, land);
                saveHeight(res, prefs, targetHeightScale, land);
                saveOffset(targetPosition);

                // Makes the next drag's snap comparison start from the toggled size.
                lastWidth = targetWidth;
                lastHeight = targetHeight;

                listener.onSizeChanged(targetHeight, targetWidth,
                        targetPosition, true);
            }
        }catch(Exception ex){
        }
    }

    /**
     * Saves the minimize size, then marks it -1 so the save in release is skipped, and asks the
     * listener to end resizing.
     */
    private void dismissResize() {
        try{
            saveMinimizeSettings();
            minimizedWidth = -1;
            minimizedHeight = -1;

            if (listener != null) {
                listener.finishResize();
            }
        }catch(Exception ex){

        }
    }

    // ---------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------

    private void clearHandles() {
        // Clears caches only on selectable ImageObjects, then empties the list and drops the
        // background drawables so onDraw loads them again.
        try {
            if (handles != null) {
                int size = handles.size();
                for (int i = 0; i < size; i++) {
                    AreaRect node = handles.get(i);
                    if (node != null && node.selectable && (node instanceof ImageObject)) {
                        ImageObject cap = (ImageObject) node;
                        cap.clearCache();
                    }
                }
                handles.clear();
            }

            // Drop the background drawable references
            startCap = null;
            middleDrawable = null;
            endCap = null;
            backgroundDrawable = null;

        } catch (Exception ignored) {
        }
    }

    @Override
    public void release() {
        // Persists the minimize size before dropping the icons; afterwards handles is null.
        try {
            saveMinimizeSettings();
            clearHandles();
            background = null;
            handles = null;
        } catch(Exception ex){}
    }

    /**
     * The listener is stored first because loadMinimizeSettings and buildHandles read the layout
     * and theme through it.
     */
    public void attach(String tag, ViewFrameKeyboard listener) {
        setTag(tag);
        this.listener = listener;
        handles = new ArrayList<AreaRect>(5);
        landscape = ScreenMetrics.isLandscape();
        int borderWidth = BorderView.areaWidthFor(getResources());
        widthHandlesEnabled = true;
        final int extra = (MIN_DRAGGABLE_WIDTH + borderWidth);
        // Disables width handles when the minimum width plus the border area exceeds the screen,
        // e.g. border 40 gives 280, which exceeds a 270 px screen.
        widthHandlesEnabled = !(extra > ScreenMetrics.screenWidth);
        snapThreshold = (int) (baseThreshold * ScreenMetrics.scaleFactor);
        if (this.listener != null) {
            KeyboardLayout kl = listener.getLayoutKeyboard();
            if (kl != null) {
                keyboardHeight = kl.anchorX;
                keyboardWidth = kl.keyWidth;
                bottomOffset = kl.getOffset();
                lastWidth = keyboardWidth;
                lastHeight = keyboardHeight;
                // Minimize settings load only once a layout is available.
                loadMinimizeSettings();
            }
        }
        buildHandles();
    }

    /**
     * Checks one drag step against the current layout. If the step is accepted, it saves the new
     * size, and for left-side steps the offset, then returns true so applyDrag reports it. Width
     * and ratio steps need a nonzero dx; height steps need a nonzero dy. Exceptions are swallowed.
     */
    public synchronized boolean canMove(int dy, int dx, boolean left) {
        boolean canDraw = false;
        try{
            Resources res = getResources();
            Preferences2 prefs = Preferences2.getOrCreate(getContext());
            KeyboardLayout layout = listener.getLayoutKeyboard();
            keyboardHeight = layout.anchorX;
            keyboardWidth = layout.keyWidth;
            // Stays -1 unless a left-side step saves an offset below.
            bottomOffset = -1;

            boolean land = landscape;

            if ((widthResizing || ratioResizing) && dx != 0) {
                int newWidth = layout.keyWidth + dx;
                if (ratioResizing) {
                    // Ratio steps need dx and dy of the same sign, i.e. dragging outward or inward
                    // diagonally; mixed-direction drags are rejected.
                    if ((dy > 0 && dx > 0) || (dy < 0 && dx < 0)) {
                        // Uses the drag length as the width change, e.g. dx 30, dy 40 gives 50; dx
                        // -30, dy -40 gives -50 after the sign fix below.
                        int w = (int) Math.round(Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)));
                        // Gives w the sign of dx.
                        if ((w > 0 && dx < 0) || (w < 0 && dx > 0)) {
                            w *= -1;
                        }
                        dx = w;
                        newWidth = layout.keyWidth + dx;
                    } else {
                        return false;
                    }
                } else if (!isValidWidth(newWidth)) {
                    return false;
                }

                int leftOffset = 0;
                int newSideOffset = layout.getOffset();
                int screenWidth = ScreenMetrics.screenWidth;
                boolean isMoveVertical = false;
                if (dx > 0) {
                    if (left) {
                        // The layout's getOffset value is used here as the left edge
                        // position. Growing to the left moves that edge by dx.
                        leftOffset = (newSideOffset - dx);
                        // Once the left edge would come within moveAreaWidth of the screen, the
                        // keyboard stretches to offset 0 instead. E.g. offset 20, dx 30, margin
                        // 10: -10 ≤ 10, so the offset becomes 0 and the width becomes keyWidth +
                        // 20, capped at the screen width.
                        if (leftOffset <= moveAreaWidth) {
                            // Stretch up to the left edge instead of moving
                            leftOffset = 0;
                            newWidth = layout.keyWidth + newSideOffset;
                            if (newWidth > ScreenMetrics.screenWidth) {
                                newWidth = ScreenMetrics.screenWidth;
                            }
                        }
                        isMoveVertical = true;
                    } else {
                        // Snaps the right edge to the screen edge once it comes within
                        // moveAreaWidth of it. E.g. screen 1080, offset 100, width 960, margin 20:
                        // 1060 ≥ 1060, so the width becomes 980.
                        if ((newSideOffset + newWidth) >= (screenWidth - moveAreaWidth)) {
                            newWidth = screenWidth - newSideOffset;
                        }
                    }
                } else {
                    if (left) {
                        // Shrinking from the left moves the left edge right by |dx|; the step is
                        // rejected if that edge sits inside the margin.
                        leftOffset = ((-1 * dx) + newSideOffset);
                        if (leftOffset < moveAreaWidth) {
                            return false;
                        }
                        isMoveVertical = true;
                    } else {
                        // Shrinking from the right is rejected while the right edge lies beyond
                        // the screen width minus the margin.
                        int rightEndPoint = newWidth + newSideOffset;
                        if (rightEndPoint > (screenWidth - moveAreaWidth)) {
                            return false;
                        }
                    }
                }

                if (ratioResizing) {
                    // Height scales by the same factor as width, e.g. width 800 to 880 gives 1.1,
                    // so height 300 becomes 330. The step is saved only if both values are in
                    // range.
                    float ratio = newWidth / (float) layout.keyWidth;
                    int newHeight = Math.round(layout.anchorX * ratio);
                    if (!isValidWidth(newWidth) || !isValidHeight(newHeight)) {
                        return false;
                    }
                    applyKeyboardHeight(res, prefs, newHeight, land);
                }

                // Only left-side steps move the offset; right-side steps keep it.
                if (isMoveVertical) {
                    saveOffset(leftOffset);
                }
                saveWidth(res, prefs, newWidth, land);
                canDraw = true;

            } else {
                // Height step, e.g. 300 + 20 = 320, saved only while in range.
                int newHeight = layout.anchorX + dy;

                if (heightResizing && dy != 0 && isValidHeight(newHeight)) {

                    applyKeyboardHeight(res, prefs, newHeight, land);
                    canDraw = true;
                }
            }


        }catch(Exception ex){
        }
        return canDraw;
    }

    /**
     * Reposition image objects after keyboard dimensions change.
     */
    public void onLayoutChanged() {
        // Runs after the listener applies a size. It reads the layout back as the real size,
        // resizes the background, updates the toggle state and lays the selectable icons out
        // again.
        KeyboardLayout layout = null;
        if (listener != null) {
            layout = listener.getLayoutKeyboard();
        }
        if (handles != null && layout != null) {
            int size = handles.size();
            int newWidth = layout.keyWidth;
            int newHeight = layout.anchorX;
            keyboardWidth = newWidth;
            keyboardHeight = newHeight;
            bottomOffset = layout.getOffset();

            // Background
            if (background != null) {
                background.setBounds(0, 0, newWidth, newHeight);
            }

            // Window state tracking
            if (widthHandlesEnabled) {
                WindowState newState = resolveState(keyboardWidth);

                // In MAXIMIZE the current size becomes the size to restore. Right after a toggle,
                // the values stored by toggleMaximize stay. A MINIMIZE state reached any other
                // way, e.g. by dragging to full width at the default height, loads the defaults.
                if (newState == WindowState.MAXIMIZE) {
                    // Remember the current size as the one to restore
                    minimizedWidth = keyboardWidth;
                    minimizedHeight = keyboardHeight;
                    minimizedPosition = bottomOffset;
                } else if (justMaximized) {
                    // Keep the saved minimized values right after a toggle
                } else if (newState == WindowState.MINIMIZE) {
                    // Otherwise fall back to the default minimized size
                    loadDefaultMinimize();
                }
                // The flag lasts for a single layout pass.
                justMaximized = false;

                // The icon is swapped only when the state actually changes.
                if (newState != windowState) {
                    windowState = newState;
                    updateMaximizeIcon();
                }
            }

            // Reposition icons
            for (int i = 0; i < size; i++) {
                AreaRect node = handles.get(i);
                if (node != null && node.selectable && (node instanceof ImageObject)) {
                    ImageObject cap = (ImageObject) node;
                    cap.layoutBounds(newWidth, newHeight);
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuild handles on first draw or after a touch ended
        if (!handlesBuilt) {
            // Rebuilds after resetTouch cleared the icons, or before the first successful build.
            buildHandles();
        }
        if (handles != null) {
            int size = handles.size();
            Theme theme = null;
            if (listener != null) {
                theme = listener.getTheme();
            }
            Resources res = getResources();

            // Rebuild only when both background drawables are unusable
            boolean reBuild = PaintCache.isDrawableRecycled(endCap);
            if (reBuild) {
                reBuild = PaintCache.isDrawableRecycled(backgroundDrawable);
            }

            if (reBuild) {
                boolean loaded = true;
                ButtonPaintStyle paint = theme.getButtonPaint();
                if (paint != null) {
                    boolean themed = false;
                    if (paint.background != null) {
                        ThemeBackgroundData bg = paint.background;
                        endCap = theme.getDrawableByName(res, bg.centerSrc);
                        // A themed three-part background needs the centerSrc drawable; the other
                        // two parts are fetched only once that one loads.
                        if (endCap != null) {
                            middleDrawable = theme.getDrawableByName(res, bg.leftSrc);
                            startCap = theme.getDrawableByName(res, bg.rightSrc);
                            themed = true;
                        }
                    }

                    // Falls back to the theme's colour when it is non-zero. With no colour, no
                    // theme image and no button paint, the bg_resize resource is used instead.
                    if (!themed && paint.backgroundColor != 0) {
                        backgroundDrawable = new ColorDrawable(paint.backgroundColor);
                    } else {
                        loaded = themed;
                    }
                } else {
                    loaded = false;
                }

                if (!loaded) {
                    backgroundDrawable = res.getDrawable(R.drawable.bg_resize);
                }
            }

            // Background
            if (background != null) {
                // The three-part background wins whenever endCap is set.
                if (endCap != null) {
                    ThemeBackgroundData.drawThreePart(canvas,
                            startCap, middleDrawable, endCap,
                            background.top, background.left,
                            background.getWidth(), background.getHeight());
                } else if (backgroundDrawable != null) {
                    backgroundDrawable.setBounds(background.left, background.top,
                            background.right, background.bottom);
                    backgroundDrawable.draw(canvas);
                }
            }

            // All icon layers (including close button)
            for (int i = 0; i < size; i++) {
                // Only selectable nodes are drawn; the background rectangle is painted separately
                // above.
                AreaRect node = handles.get(i);
                if (node != null && node.selectable) {
                    node.draw(res, canvas, theme);
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Touch handling
    // ---------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is consumed. While the icons are not built, an event only rebuilds them, so
        // a gesture whose down arrives then starts no drag.
        boolean consume = true;
        // Raw screen coordinates keep drag deltas comparable while the view changes size under the
        // finger; local coordinates are used for hit tests.
        final int newy = (int) ev.getRawY();
        final int newx = (int) ev.getRawX();

        if (!handlesBuilt) {
            buildHandles();
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = newy;
                    downX = newx;
                    widthResizing = false;
                    heightResizing = false;
                    ratioResizing = false;

                    int downTouchY = (int) ev.getY();
                    int downTouchX = (int) ev.getX();
                    pressedHandle = findHandleAt(downTouchX, downTouchY);
                    // With no button hit, the mode is picked by area in priority order: top strip,
                    // right column, left column, top-left corner, top-right corner.
                    if (pressedHandle <= 0) {
                        if (moveArea.contains(downTouchX, downTouchY)) {
                            heightResizing = true;
                        } else if (widthHandlesEnabled) {
                            if (rightResizeArea.contains(downTouchX, downTouchY)) {
                                widthResizing = true;
                                direction = -1;
                            } else if (leftResizeArea.contains(downTouchX, downTouchY)) {
                                widthResizing = true;
                                direction = 1;
                            } else if (topLeftRatioArea.contains(downTouchX, downTouchY)) {
                                ratioResizing = true;
                                direction = 1;
                            } else if (topRightRatioArea.contains(downTouchX, downTouchY)) {
                                ratioResizing = true;
                                direction = -1;
                            }
                        }
                        resizing = (widthResizing || heightResizing || ratioResizing);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    final int sy = Math.abs(newy - downY);
                    final int sx = Math.abs(newx - downX);
                    // Movement is measured from the last accepted point, not from the original
                    // down.
                    if (resizing && (sy > dragThreshold || sx > dragThreshold)) {
                        applyDrag(newy, newx);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    final int upTouchX = (int) ev.getX();
                    final int upTouchY = (int) ev.getY();
                    int upHandle = findHandleAt(upTouchX, upTouchY);
                    // A button fires only if released over the same handle it was pressed on. A
                    // cancelled drag ends like a release over no button.
                    if (ev.getAction() == MotionEvent.ACTION_UP && upHandle == pressedHandle) {
                        if (pressedHandle == KEYBOARD_CLOSE_AREA_ID) {
                            dismissResize();
                            // Close skips the reset and the final report, since the listener is
                            // ending the resize.
                            break;
                        } else if (pressedHandle == KEYBOARD_TOGGLE_AREA_ID) {
                            toggleMaximize();
                            // The toggle already reported its own size, so the final report below
                            // is skipped.
                            resetTouch();
                            break;
                        }
                    }
                    // Any other end rebuilds the icons for the new size and reports the last known
                    // size with a forced redraw.
                    resetTouch();
                    buildHandles();
                    if (listener != null) {
                        listener.onSizeChanged(keyboardHeight, keyboardWidth, bottomOffset, true);
                    }
                    break;

                default:
                    break;
            }
        }
        return consume;
    }

    // ---------------------------------------------------------------
    // Preferences
    // ---------------------------------------------------------------

    public void setThresholdResize(int defaultValue) {
        // The dimension is truncated to px and used only from 1 to 14; otherwise defaultValue
        // applies. An exception leaves the previous value, 5 from the constructor.
        try {
            Resources r = getResources();
            int size = (int) r.getDimension(R.dimen.distance_threshold_resize);
            if (size > 0 && size < 15) {
                dragThreshold = size;
            } else {
                dragThreshold = defaultValue;
            }
        } catch (Exception ignored) {
        }
    }
}
