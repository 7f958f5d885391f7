/*
 * Tracks where a key strip of width keyWidth sits across ScreenMetrics.screenWidth and derives
 * strip widths from scale settings. applyLayout and applyFromKey pick the portrait or landscape
 * values and set the scroll offset and scale, while assignFromKey and setScrollOffset run
 * updateBounds to clamp the offset and refresh the edge flags. Several methods read the static
 * ScreenMetrics fields and applyLayout writes smallScale, so results depend on the current
 * orientation and on shared screen metrics.
 */
package com.zendezo.slideit.core;

import com.zendezo.slideit.preference.ScreenMetrics;

/**
 * Horizontal placement of the key strip inside ScreenMetrics.screenWidth. scaleFactor
 * starts at 1.2 until applyLayout clamps it.
 */
public abstract class KeyLayoutBase {
    protected float scaleFactor = 1.2f;
    public int rowIndex;
    public int anchorX;
    public boolean hasPrevious;
    public boolean hasNext;
    public int offsetStart;
    public int offsetEnd;
    public int initialPosition;
    public int extraPadding = 0;
    public int extraWidth = 0;
    public int keyWidth;
    public int baseWidth;
    private int scrollOffset;

    protected void updateBounds() {
        int maxWidth = ScreenMetrics.screenWidth;

        // An offset that would push the strip past the right edge is reset to 0, not pulled back
        // to the edge: with screenWidth 720, keyWidth 600 and offset 200, the sum 800 exceeds 720,
        // so the offset becomes 0.
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset + this.keyWidth > maxWidth) {
            this.scrollOffset = 0;
        }

        if (this.scrollOffset > 0) {
            this.hasPrevious = true;
        } else {
            this.hasPrevious = false;
        }
        if (this.scrollOffset + this.keyWidth < maxWidth) {
            this.hasNext = true;
        } else {
            this.hasNext = false;
        }

        // Gaps left and right of the strip; offsetEnd goes negative when keyWidth alone exceeds
        // screenWidth, since the offset is then 0 and the strip still overflows.
        this.offsetStart = this.scrollOffset;
        this.offsetEnd = maxWidth - (this.scrollOffset + this.keyWidth);
    }

    public void setScrollOffset(int value) {
        this.scrollOffset = value;
        updateBounds();
    }

    public static int computeOffset(int totalWidth) {
        int usable = ScreenMetrics.screenWidth;
        int remaining = usable - totalWidth;
        // Centers a strip of totalWidth and takes one pixel off: 720 usable with 600 gives 120 / 2
        // - 1 = 59, and any total of usable minus 3 or more gives 0 after the max.
        return Math.max(0, remaining / 2 - 1);
    }

    public static int computeWidth(float scale) {
        float factor = ScreenMetrics.getCandidateScale();
        float floor = ScreenMetrics.getSpaceScale();

        float adjusted;
        // Above the candidate scale the value is capped; below the space scale it is multiplied by
        // a fixed factor rather than raised to the floor, so it can still end below the floor.
        if (scale > factor) {
            adjusted = factor;
        } else if (scale < floor) {
            adjusted = scale * 1.2307693f;
        } else {
            adjusted = scale;
        }

        // Only the 26 term uses the adjusted scale; the 132 term keeps the raw scale. Example:
        // scaleFactor 2, scale 1.0 within range and padding round(2) = 2 give 52 + 264 + 2 = 318
        // before the height clamps.
        int result = (int) (adjusted * (26.0f * ScreenMetrics.scaleFactor) +
                (132.0f * scale) * ScreenMetrics.scaleFactor) + getDensityPadding();

        // The keyboardHeight cap is applied last, so it wins if candidateHeight exceeds keyboardHeight.
        if (result < ScreenMetrics.candidateHeight) {
            result = ScreenMetrics.candidateHeight;
        }
        if (result > ScreenMetrics.keyboardHeight) {
            result = ScreenMetrics.keyboardHeight;
        }
        return result;
    }

    public static int getDensityPadding() {
        // Rounds ScreenMetrics.scaleFactor to the nearest int with halves rounding up: 1.5 gives
        // 2, 0.4 gives 0.
        return Math.round(1.0f * ScreenMetrics.scaleFactor);
    }

    /**
     * Stores the chosen orientation's scale in the shared ScreenMetrics.smallScale and clamps
     * scaleFactor with the same rule as computeWidth. The offset is written directly without
     * updateBounds, so hasPrevious, hasNext, offsetStart and offsetEnd keep their old values until
     * updateBounds runs.
     */
    protected void applyLayout(int portraitWidth, float portraitScale, int portraitOffset,
                               int landscapeWidth, float landscapeScale, int landscapeOffset, int pad) {
        boolean isLand = ScreenMetrics.isLandscape();
        int maxWidth = ScreenMetrics.screenWidth;

        this.rowIndex = pad;
        int chosenWidth;

        if (isLand) {
            ScreenMetrics.smallScale = landscapeScale;
            this.scrollOffset = landscapeOffset;
            chosenWidth = landscapeWidth;
        } else {
            ScreenMetrics.smallScale = portraitScale;
            this.scrollOffset = portraitOffset;
            chosenWidth = portraitWidth;
        }

        float candidate = ScreenMetrics.getCandidateScale();
        float spacing = ScreenMetrics.getSpaceScale();

        if (ScreenMetrics.smallScale > candidate) {
            this.scaleFactor = candidate;
        } else if (ScreenMetrics.smallScale < spacing) {
            this.scaleFactor = ScreenMetrics.smallScale * 1.2307693f;
        } else {
            this.scaleFactor = ScreenMetrics.smallScale;
        }

        this.keyWidth = chosenWidth;
    }

    protected void applyFromKey(Preferences2 prefs) {
        int pad = ScreenMetrics.isLandscape() ? prefs.arrowPadModeLandscape : prefs.arrowPadModePortrait;

        // The height preferences fill the float scale slots of applyLayout, and the arrow-pad mode
        // picked above for the current orientation is passed as pad.
        applyLayout(prefs.kbdWidthPortrait, prefs.kbdHeightPortrait, prefs.kbdPositionPortrait,
                prefs.kbdWidthLandscape, prefs.kbdHeightLandscape, prefs.kbdPositionLandscape, pad);
    }

    public void assignFromKey(Preferences2 prefs, int width, int base) {
        this.keyWidth = width;
        this.baseWidth = base;
        // anchorX and initialPosition both start at base and extraPadding is cleared; only the
        // offset comes from the stored position for the current orientation, which updateBounds
        // then clamps.
        this.anchorX = base;
        this.extraPadding = 0;
        this.initialPosition = base;
        if (ScreenMetrics.isLandscape())
            this.scrollOffset = prefs.kbdPositionLandscape;
        else
            this.scrollOffset = prefs.kbdPositionPortrait;
        updateBounds();
    }

    public int getOffset() {
        return this.scrollOffset;
    }

    public int getFullWidth() {
        int padding = getDensityPadding();
        // Same shape as computeWidth, but the 132 term uses the shared smallScale, the 26 term
        // uses this object's clamped scaleFactor, and no candidateHeight or keyboardHeight clamp
        // is applied.
        return (int) ((ScreenMetrics.scaleFactor * ScreenMetrics.smallScale * 132.0f)
                + (26.0f * ScreenMetrics.scaleFactor * this.scaleFactor)) + padding;
    }
}
