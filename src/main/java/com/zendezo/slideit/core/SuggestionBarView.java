/*
 * Renders a horizontally scrollable strip of suggestion entries inside the keyboard's banner area
 * and turns taps on it into controller calls. setSuggestions clears the cached geometry and has
 * layoutRows measure every entry, wrap entries into rows no wider than the view and paint one
 * requested row into a cached bitmap. onDraw then copies slices of those row bitmaps side by side
 * according to scrollX, adds faded edge strips when content lies off-screen, and draws any pending
 * highlighted entry. Touches go to a GestureDetector whose listener gets this view and shares
 * package-private fields such as scrollX, flinging, flingVelocity, highlightX and
 * pendingSelectionDraw. bind must run before setSuggestions or drawing, since it allocates the row
 * cache and derives font size, baseline, padding and separator gap.
 */
package com.zendezo.slideit.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zendezo.slideit.dataobject.AnimationState;
import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.dataobject.SlideObject;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.FontStyle;
import com.zendezo.slideit.theme.TextPaintStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeLayerBackground;
import com.zendezo.slideit.theme.ThemeMode;
import com.zendezo.slideit.theme.ThemeStyle;
import com.zendezo.slideit.vt.lite.R;

import java.util.Arrays;

@SuppressWarnings("FieldCanBeLocal")
public class SuggestionBarView extends View {
    private final String tag = "ViewSolution";
    private Theme theme = null;
    /**
     * The current list of suggestions
     */
    private SuggestionsList suggestions = null;
    /**
     * The area where the suggestion area is
     */
    SlideObject suggestionArea = null;
    /**
     * Built once in the constructor around a SlideGestureListener that receives this view, so
     * fling, drag and highlight state set by the listener lands directly in this view's
     * package-private fields.
     */
    private final GestureDetector gestureDetector;
    /**
     * When true, rows fill from the right edge and hit-testing mirrors x against layout.keyWidth;
     * bind sets it from controller.isCompactLayout().
     */
    boolean rtl = false;
    /**
     * Set in bind from controller.isLandscapeLayout(); passed to TextFormatter and, when true,
     * keeps italicText off.
     */
    private boolean compact = false;
    private boolean boldText = false;
    private boolean italicText = false;
    /**
     * A pending request to draw the banner on hold
     *
     * @see #showBanner
     * @see #bannerRight
     */
    private boolean bannerPending = false;
    /**
     * Should draw the banner on the right side when {@link #bannerPending} is true
     *
     * @see #bannerPending
     * @see #showBanner
     */
    private boolean bannerRight = false;
    /**
     * Controller
     */
    private SlideKeyboardView controller;
    /**
     * Keyboard layout
     */
    private KeyboardLayout layout;
    /**
     * Is there a pending touch on a solution
     */
    boolean pendingTouch;
    /**
     * Is a fling happening
     */
    boolean flinging;
    /**
     * Have the user done a long press
     */
    boolean longPressed;
    /**
     * When set, drawBanner centres its text between the area's getBaseX() and getBaseY() instead
     * of across the whole area; hideBanner clears it.
     */
    private boolean drawDefaultArea = false;
    private Drawable separatorDrawable = null;
    /**
     * Dashed line used between entries when separators are shown without a drawable; created in
     * bind.
     */
    private Paint separatorPaint = null;
    /**
     * Drawing rectangle for the edge style
     */
    private Rect edgeRect = null;
    /**
     * The widths of each solution
     */
    private final int[] solutionWidths = new int[10];
    /**
     * The offsets of each solution relative to start edge
     */
    private final int[] solutionOffsets = new int[10];
    /**
     * The text size of each suggestion
     */
    private final float[] solutionTextWidths = new float[10];
    /**
     * The width of the view area
     */
    private int viewWidth = 480;
    /**
     * Width of each suggestion row.
     */
    private final int[] rowWidths = new int[10];
    /**
     * The last drag offset when slide use the slider
     */
    int dragOffset;
    /**
     * The last horizontal velocity when user use the slider
     */
    int flingVelocity;
    /**
     * Set when a selection should be shown
     */
    boolean pendingSelectionDraw;
    /**
     * The highlight position
     */
    int highlightX;
    /**
     * The touched index
     */
    private int touchedIndex;
    /**
     * Was the solutions auto filled
     */
    private boolean autoFilled = false;
    /**
     * The slide (scroll) offset in X
     */
    int scrollX;
    /**
     * The total width of the content
     */
    int contentWidth;
    /**
     * The cached bitmaps for each row
     */
    private Bitmap[] rowBitmaps;
    /**
     * Taken from layout.bannerWidth in bind and used as the text size for every entry.
     */
    private float fontSize;
    /**
     * The border left or right border style
     */
    private ThemeMode edgeStyle = null;
    /**
     * The cached left bitmaps for each animation state or NULL
     */
    private Bitmap[] leftEdgeBitmaps;
    /**
     * The cached right bitmaps for each animation state
     */
    private Bitmap[] rightEdgeBitmaps;
    /**
     * Source rectangle for drawing bitmaps
     */
    private Rect srcRect = null;
    /**
     * Destination rectangle for drawing bitmaps
     */
    private Rect dstRect = null;
    /**
     * Touch area or NON_AREA
     */
    private KeyArea touchArea;
    /**
     * Space on each side of an entry's text; bind falls back to 3% of the keyboard width, and
     * edgeWidth copies it.
     */
    private int solutionPadding;
    /**
     * Y offset within a row that vertically centres the text, computed once in bind from the font
     * metrics.
     */
    private int textBaseline;
    /**
     * The minimum width of the solution area to make it touchable area
     */
    private int minTouchWidth;
    /**
     * Scroll distance after which a fling slows down
     */
    private int flingThreshold = 0;
    /**
     * The suggestion index for current scroll position
     *
     * @see #scrollFraction
     */
    private int scrollSolutionIndex = 0;
    /**
     * The fraction for current scroll position relative to the suggestion width
     *
     * @see #scrollSolutionIndex
     */
    private float scrollFraction = 0;
    /**
     * The width of each edge border
     */
    private int edgeWidth;
    /**
     * Should we draw separators explicitly
     */
    private boolean showSeparators;
    /**
     * The width of the possible drawable separator
     */
    private int separatorWidth;
    /**
     * Do we have a drawable as separator, else only use plain line
     */
    private boolean useDrawableSeparator;

    /**
     * Only stores references and sets up drawing flags and the gesture detector; the row cache and
     * sizes stay unset until bind runs.
     */
    public SuggestionBarView(Context context, SlideKeyboardView controller, KeyboardLayout layout, Theme theme) {
        super(context);
        this.controller = controller;
        this.layout = layout;
        this.theme = theme;
        // A View skips onDraw by default unless this flag is cleared.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        Resources res = getResources();
        // Minimum width any entry is given, so short words still have a tappable target.
        minTouchWidth = (int) res.getDimension(R.dimen.solution_min_touchable_width);
        // Without a dimension, 15% of the keyboard width is used. The value is also stored in a
        // static shared by every theme SuggestionStyle.
        if (minTouchWidth <= 0) {
            minTouchWidth = (int) (layout.keyWidth * 0.15f);
        }
        com.zendezo.slideit.theme.SuggestionStyle.defaultSize = minTouchWidth;
        gestureDetector = new GestureDetector(getContext(), new SlideGestureListener(this, minTouchWidth));
    }

    /**
     * Uses Paint.breakText to count how many characters of the display text fit in allowedWidth
     * and truncates the entry to that count; e.g. 300 px allowed with 20 px characters gives 15.
     * Any exception leaves the entry untouched. The returned size is always the unchanged
     * fontSize, which the caller stores in solutionTextWidths.
     */
    private float fitText(SuggestionEntry solution, Paint paint, int allowedWidth, int height) {
        float textSize = fontSize;
        try {
            String text = solution.getDisplayText(rtl, italicText, boldText);
            paint.setTextSize(textSize);
            int charCount = paint.breakText(text, true, allowedWidth, null);
            solution.truncateTo(charCount);
        } catch (Exception e) {
        } finally {
            if (paint != null) {
                paint.setTextSize(textSize);
            }
        }
        return textSize;
    }

    /**
     * Returns a canvas on the cached bitmap for a row, creating the bitmap on first use;
     * rowBitmaps must already have been allocated by bind.
     */
    private Canvas rowCanvas(int rowIndex) {
        Bitmap bitmap = rowBitmaps[rowIndex];
        if (bitmap == null) {
            bitmap = createRowBitmap();
            rowBitmaps[rowIndex] = bitmap;
        }
        // Clears the old row content to transparent first, because entries are drawn on top of
        // whatever the bitmap already holds.
        bitmap.eraseColor(0x00000000);
        Canvas canvas = new Canvas(bitmap);
        return canvas;
    }

    /**
     * Measures every entry, assigns it a row and strip offset, and paints only the row equal to
     * rowToDraw; other rows reuse cached widths without drawing. extraPadding widens each entry
     * during the auto-fill relayout. Returns without doing anything when unbound, when there are
     * no suggestions, or when widths are not yet known.
     */
    private void layoutRows(int rowToDraw, int extraPadding) {
        // Does a row layout for drawing on canvas
        if (layout == null) {
            return;
        }
        if (suggestions == null) {
            return;
        }
        if (suggestions != null && suggestions.isEmpty()) {
            return;
        }
        // A zero view width or anchor means bind has not produced usable geometry yet, so nothing
        // can be measured.
        if (viewWidth <= 0 || layout.anchorX <= 0) {
            return;
        }
        final AreaRect area = suggestionArea;
        final SuggestionsList solutions = suggestions;
        final int count = solutions.getNumberSolution();
        final int selectedIndex = solutions.getSelectedSolution();
        final int padding = solutionPadding;
        final int height = area.getHeight();
        final int parentWidth = area.getWidth();
        final int maxWidth = viewWidth;
        final int gap = separatorWidth;
        final boolean rtl = this.rtl;
        final float textSize = fontSize;
        //
        final Resources res = getResources();
        final ThemeStyle style = theme.getResourceCache();
        final ThemeLayerBackground separator = style.rightBorder;
        // Row layout
        int currentRow = 0;            // the current row
        // When rtl, a row fills from the right edge, so the running start position begins at
        // maxWidth and moves left.
        int rowStart = rtl ? maxWidth : 0;        // Horizontal start position
        int rowWidth = 0;            // The width of the current row
        int lineWidth = 0;            // The width of the whole solution area
        int textBaseline = this.textBaseline;
        // Canvas
        boolean canvasAvailable = 0 == rowToDraw;
        Canvas canvas = null;
        final Paint textPaint = PaintCache.createThemedPaint(theme, textSize, style.getComponent(SuggestionStyle.COMPLETION));
        // contentWidth is rebuilt only in the row-0 pass, so passes for later rows keep the total
        // from that pass.
        if (0 == rowToDraw) {
            contentWidth = 0;
            canvas = rowCanvas(0);
        }
        for (int i = 0; i < count; i++) {
            SuggestionEntry solution = solutions.getSolution(i);
            if (solution == null) {
                continue;
            }
            String text = solution.getDisplayText(rtl, italicText, boldText);
            SuggestionStyle type = solution.type;
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            int solutionWidth;
            // The width for this solution
            if (canvasAvailable || solutionWidths[i] <= 0) {
                textPaint.setTextSize(textSize);
                // Length of text
                float textWidth = textPaint.measureText(text);
                // Solution Width: at least the minimum touchable width
                solutionWidth = Math.max(minTouchWidth + extraPadding, (int) textWidth + padding * 2 + gap + extraPadding);
                // An entry may never be as wide as the area, so it is clamped to one pixel less
                // and its text truncated to fit the space left after padding and gap; the display
                // text is read again so the truncated form is drawn.
                if (solutionWidth >= parentWidth) {
                    solutionWidth = parentWidth - 1;
                    float chars = fitText(solution, textPaint, parentWidth - (padding * 2 + gap), height);
                    solutionTextWidths[i] = chars;
                    text = solution.getDisplayText(rtl, italicText, boldText);
                }
                solutionWidths[i] = solutionWidth;
            } else {
                solutionWidth = solutionWidths[i];
            }
            com.zendezo.slideit.theme.SuggestionStyle styleDrawable;
            // The selected entry is drawn with the selected style regardless of its own type.
            styleDrawable = (selectedIndex == i ? style.getComponent(SuggestionStyle.SELECTED_STYLE) : style.getComponent(type));
            // Set row and offset, wrap if required
            solutionOffsets[i] = lineWidth;
            // Entries are never split: e.g. with maxWidth 480, a row at 400 and a next entry of
            // 122 (522 > 480), the entry starts a new row.
            if ((rowWidth + solutionWidth) > maxWidth) {
                if (canvasAvailable) {
                    rowWidths[currentRow] = rowWidth;
                }
                currentRow++;
                rowWidth = 0;
                rowStart = rtl ? maxWidth : 0;
                canvasAvailable = (currentRow == rowToDraw);
                if (canvasAvailable) {
                    canvas = rowCanvas(currentRow);
                }
            }
            // Draw the solution
            if (canvasAvailable) {
                // The drawn box is solutionWidth - gap wide, leaving the trailing gap for the
                // separator; in rtl the box sits to the left of rowStart.
                final int left = rtl ? rowStart - solutionWidth + gap : rowStart;
                styleDrawable.draw(canvas, res, theme, text, solutionTextWidths[i], separator, textBaseline,
                                   left, 0, solutionWidth - gap, height);
                // Do we have a separator to draw
                if (showSeparators && i != (count - 1)) {
                    if (useDrawableSeparator) {
                        // The drawable can be cleared by release, so it is fetched again by the
                        // theme's fontName on demand.
                        if (separatorDrawable == null) {
                            final ThemeStyle style2 = theme.getResourceCache();
                            if (style2 != null) {
                                separatorDrawable = theme.getDrawableByName(res, style2.fontName, false);
                            }
                        }
                        if (separatorDrawable != null) {
                            int startX = rowStart + solutionWidth - gap;
                            if (rtl) startX = rowStart - solutionWidth;
                            separatorDrawable.setBounds(startX, 0, startX + gap, height);
                            separatorDrawable.draw(canvas);
                        }
                    } else {
                        // Handle separator
                        if (separatorPaint != null) {
                            // A dashed line is centred in the gap, half a gap inside the entry's
                            // end edge.
                            int startX = rowStart + solutionWidth - (gap / 2);
                            if (rtl) {
                                startX = rowStart - solutionWidth + (gap / 2);
                            }
                            canvas.drawLine(startX, 0, startX, height, separatorPaint);
                        }
                    }
                }
            }
            // Next start offset
            rowStart = rtl ? rowStart - solutionWidth : rowStart + solutionWidth;
            // Next row width
            rowWidth += solutionWidth;
            // Next line width
            lineWidth += solutionWidth;
            if (0 == rowToDraw) {
                contentWidth += solutionWidth;
            }
            // Add any extra padding for the first row
            if (rowToDraw == 0 && extraPadding > 0 && i == (count - 1) && contentWidth < parentWidth) {
                rowWidth = parentWidth;
            }
            // Save the width for this row
            if (canvasAvailable) {
                rowWidths[currentRow] = rowWidth;
            }
        }
        // When the laid-out strip plus one padding is narrower than the area, the shortfall is
        // shared out. Example: area 480, content 300, padding 10 gives 170; with 3 entries, 56
        // each, and row 0 is laid out again with extraPadding 56. That second pass has
        // extraPadding > 0, so it cannot recurse. With a single entry autoFilled is set but no
        // relayout happens.
        if (rowToDraw == 0 && extraPadding <= 0 && (contentWidth + solutionPadding) < parentWidth) {
            // Not enough solutions to cover the whole width
            final int lastPadding = parentWidth - (contentWidth + solutionPadding);
            final int perSuggestion = lastPadding / count;
            if (perSuggestion > 0) {
                autoFilled = true;
                if (count > 1) {
                    layoutRows(0, perSuggestion);
                }
            }
        }
    }

    /**
     * Maps highlightX to an entry, converts that entry's strip offset into view x by removing
     * scrollX and adding the area's start, then draws it as feedback. LTR example: offset 244,
     * scrollX 100, area.left 0 gives startX 144 and endX 144 + 122 - 2 = 264.
     */
    private void drawSelection(Canvas canvas) {
        int index = solutionIndexAt(highlightX);
        if (index < 0 || suggestionArea == null || theme == null) {
            return;
        }
        if (solutionOffsets[index] < 0 || solutionWidths[index] <= 0) {
            return;
        }
        int offset = suggestionArea.left;
        if (rtl) {
            offset = layout.keyWidth - suggestionArea.right;
        }
        int startX = solutionOffsets[index] - scrollX;
        if (rtl) {
            // In rtl the offset is counted from the right, so x is mirrored against keyWidth and
            // shifted by one separator width.
            startX = layout.keyWidth - startX - offset - solutionWidths[index];
            startX += separatorWidth;
        } else {
            startX += offset;
        }
        int endX = startX + solutionWidths[index] - separatorWidth;
        // Clipping keeps a partly scrolled-off highlight inside the suggestion area; the clip
        // stays on this canvas for the rest of onDraw.
        canvas.clipRect(suggestionArea.left, suggestionArea.top, suggestionArea.right, suggestionArea.bottom);
        drawSolution(canvas, index, startX, endX);
    }

    /**
     * Draws one entry directly on the view canvas, so the baseline and top are shifted by the
     * area's top, unlike the row bitmaps. The style comes from
     * suggestions.getSolutionStyle(index), and nothing is drawn when that style or the entry is
     * missing.
     */
    private void drawSolution(Canvas canvas, int index, int startX, int endX) {
        if (theme == null) return;
        if (suggestions == null) return;
        final ThemeStyle style = theme.getResourceCache();
        final SuggestionEntry solution;
        final String text;
        final com.zendezo.slideit.theme.SuggestionStyle styleDrawable;
        solution = suggestions.getSolution(index);
        if (solution == null) {
            return;
        }
        // This solution's text value
        text = solution.getDisplayText(rtl, italicText, boldText);
        // This solution style
        final SuggestionStyle type = suggestions.getSolutionStyle(index);
        styleDrawable = (type != null) ? style.getComponent(type) : null;
        if (styleDrawable == null) {
            return;
        }
        Rect area = new Rect(startX, suggestionArea.top, endX, suggestionArea.bottom);
        // The area background is painted first so the feedback covers the row bitmap underneath.
        suggestionArea.drawBitmapBackground(canvas, theme, area);
        styleDrawable.drawFeedback(canvas, getResources(), theme, text, solutionTextWidths[index],
                                   style.leftBorder, suggestionArea.top + textBaseline,
                                   startX, suggestionArea.top, endX - startX, suggestionArea.getHeight());
    }

    /**
     * Draw the banner
     *
     * @param canvas Canvas
     */
    private void drawBanner(Canvas canvas, boolean right) {
        // Any exception ends the method, so a failure leaves the banner undrawn for this frame.
        try {
            final String banner = controller.getBannerText();
            final BannerMessage bannerType = controller.getBannerMessage();
            final Theme theme = this.theme;
            // Font style
            final ThemeStyle style = theme.getResourceCache();
            TextPaintStyle textStyle = null;
            if (style != null) {
                textStyle = style.text;
            }
            if (textStyle == null) {
                textStyle = ThemeStyle.createDefaultText();
            }
            final FontStyle textAppStyle = textStyle.getTextAppearance();
            // Text x
            int textWidth = suggestionArea.getWidth();
            // By default the text is centred across the whole area; drawDefaultArea uses the base
            // span and `right` uses the slide span.
            int textX = suggestionArea.left + textWidth / 2;
            if (drawDefaultArea) {
                textX = suggestionArea.getBaseX();
                textWidth = suggestionArea.getBaseY() - textX;
                textX += textWidth / 2;
            } else if (right) {
                textX = suggestionArea.getSlideX();
                textWidth = suggestionArea.getSlideY() - textX;
                textX += textWidth / 2;
            }
            // text y
            int textHeight = layout.bannerArea.getHeight();
            int textY = layout.bannerArea.top;
            // calculate
            float textSize = (float) textHeight * textStyle.getSize();
            int color = textStyle.getColor();
            Paint paint = PaintCache.createTextPaint(textSize, color, textAppStyle);
            String text = banner;
            // Typed messages are formatted by TextFormatter with a 0.8 size limit. Plain text
            // shrinks 1 px at a time until it fits the width, stopping below size 5, so very long
            // text can still overflow.
            if (bannerType != BannerMessage.NULL_MESSAGE) {
                final boolean compact = this.compact;
                text = TextFormatter.formatText(bannerType, text, getResources(), rtl, italicText, boldText, compact,
                                                paint, textWidth, textSize * 0.8f);
            } else {
                while (paint.measureText(text) > textWidth && textSize >= 5) {
                    textSize = textSize - 1;
                    paint.setTextSize(textSize);
                }
            }
            // text y
            final FontMetrics fontMetrics = paint.getFontMetrics();
            final float additionalWidth = fontMetrics.descent + Math.abs(fontMetrics.ascent);
            // Vertical centring: height 60 with ascent -24 and descent 6 leaves (60 - 30) / 2 =
            // 15, so the baseline is top + 24 + 15 = top + 39.
            float availableTextHeight = (textHeight - additionalWidth) / 2;
            textY += (int) (Math.abs(fontMetrics.ascent) + availableTextHeight);
            canvas.drawText(text, textX, textY, paint);
        } catch (Exception e) {
            // Don't handle
        }
    }

    /**
     * Converts a view x into a strip coordinate and returns the first of the 10 slots whose range
     * contains it, or -1. LTR example: area.left 0, scrollX 100, x 150 gives 250; with offsets 0,
     * 122, 244 and width 122 that is slot 2. Ranges are inclusive, so a shared border goes to the
     * lower slot.
     */
    private int solutionIndexAt(int x) {
        int result = -1;
        try {
            int offset = suggestionArea.left;
            int dragX = x + scrollX;
            if (rtl) {
                offset = layout.keyWidth - suggestionArea.right;
                // In rtl both the area start and the touch x are measured from the right edge of
                // keyWidth.
                dragX = layout.keyWidth - x + scrollX;
            }
            for (int i = 0; i < 10; i++) {
                int start = offset + solutionOffsets[i];
                int end = start + solutionWidths[i];
                if (dragX >= start && dragX <= end) {
                    return i;
                }
            }
        } catch (Exception e) {
            // Don't handle
        }
        return result;
    }

    /**
     * Runs on an ACTION_DOWN the gesture detector did not consume; clearing flinging stops onDraw
     * from stepping animateScroll.
     */
    private synchronized void resetTouch(int x, int y) {
        pendingTouch = false;
        flinging = false;
    }

    /**
     * Returns the fade strip for the current AnimationState, building and caching it on first use.
     * When the caches were not allocated in bind, the lookup throws and null comes back, so no
     * edge is drawn.
     */
    private Bitmap edgeBitmap(boolean right) {
        Bitmap bitmap = null;
        int index = 0;
        try {
            AnimationState state = suggestionArea.getState();
            index = state.code;
            bitmap = right ? rightEdgeBitmaps[index] : leftEdgeBitmaps[index];
            if (bitmap == null) {
                bitmap = createEdgeBitmap(right);
                if (right) {
                    rightEdgeBitmaps[index] = bitmap;
                } else {
                    leftEdgeBitmaps[index] = bitmap;
                }
            }
        } catch (Exception e) {
            // Not important
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * A release counts as a tap only when no press is pending, no fling or long press happened,
     * and the touch both began and ended in the banner area over an entry. It then reports that
     * entry to the controller and returns without the reset below. Every other release clears
     * touch, drag and scroll-distance state and repaints.
     */
    private synchronized void onTouchUp(int x, int y) {
        if (!pendingTouch && !flinging && !longPressed) {
            if (touchArea == KeyArea.BANNER_AREA) {
                KeyArea area = controller.getAreaAt(x, y);
                if (area != null && area == KeyArea.BANNER_AREA) {
                    touchedIndex = solutionIndexAt(x);
                    if (touchedIndex >= 0 && controller != null) {
                        controller.onTouchStarted(touchedIndex, x, y);
                        return;
                    }
                }
            }
        }
        touchedIndex = -1;
        touchArea = KeyArea.NON_AREA;
        pendingTouch = false;
        flinging = false;
        longPressed = false;
        dragOffset = 0;
        scrollDistance = 0;
        invalidate();
    }

    /**
     * Row bitmaps are view-wide and as tall as the area; ARGB_8888 keeps the erased parts
     * transparent.
     */
    private Bitmap createRowBitmap() {
        if (suggestionArea == null) {
            suggestionArea = layout.bannerArea;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        return Bitmap.createBitmap(viewWidth, suggestionArea.getHeight(), config);
    }

    /**
     * Builds an edgeWidth-wide strip by copying one-pixel columns of the theme background with a
     * stepped alpha: the left strip falls from 255 and the right rises from 0. Example: edgeWidth
     * 20 gives steps of 12 (integer division), so left alphas run 255, 243, ... 27. Source columns
     * are read at the area's view coordinates, so the background bitmap must share the view's
     * coordinate space. Returns null when the theme has no background bitmap.
     */
    private Bitmap createEdgeBitmap(boolean right) {
        Bitmap result;
        Bitmap bitmap = theme.getBackgroundBitmap();
        if (bitmap == null) {
            result = null;
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Create the bitmap
            final int bitmapWidth = edgeWidth;
            final int bitmapHeight = suggestionArea.getHeight();
            int sourceOffset = suggestionArea.left;
            if (right) sourceOffset = suggestionArea.right - edgeWidth;
            Rect sourceRect = new Rect(sourceOffset, suggestionArea.top, sourceOffset + 1, suggestionArea.bottom);
            Rect destRect = new Rect(0, 0, 1, bitmapHeight);
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, config);
            Canvas canvas = new Canvas(result);
            int alpha = right ? 0 : 255;
            for (int i = 0; i < bitmapWidth; i++) {
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
                destRect.offset(1, 0);
                sourceRect.offset(1, 0);
                if (right) alpha += 255 / bitmapWidth;
                else alpha -= 255 / bitmapWidth;
            }
        }
        return result;
    }

    /**
     * Total absolute distance scrolled during the current fling; it drives the damping in
     * animateScroll and is reset when the fling ends or a touch is released.
     */
    int scrollDistance;

    /**
     * Advances the fling by one frame; onDraw calls it while flinging, and each invalidate here
     * schedules the next frame. flingVelocity itself is never reduced; instead it is divided by
     * (scrollDistance / flingThreshold)^2 once the threshold is passed. Example: threshold 80,
     * distance 160 gives factor 4, turning 40 into 10. The fling stops at |velocity| <= 2. At the
     * start edge it clamps to 0; past the end it stops without moving.
     */
    final void animateScroll() {
        if (suggestionArea == null) {
            return;
        }
        final int parentWidth = suggestionArea.getWidth();
        int velocity = flingVelocity;
        if (scrollDistance > flingThreshold) {
            float factor = (float) scrollDistance / flingThreshold;
            factor = (float) Math.pow(factor, 2);
            if (factor > 0) {
                velocity = (int) (velocity / (factor));
            }
        }
        if (Math.abs(velocity) <= 2) {
            flinging = false;
            longPressed = false;
            scrollDistance = 0;
            return;
        }
        scrollDistance += Math.abs(velocity);
        int targetX = scrollX + velocity;
        if (targetX < 0) {
            flinging = false;
            longPressed = false;
            scrollDistance = 0;
            setTargetScrollX(0);
            invalidate();
        } else if ((targetX + parentWidth) > contentWidth) {
            flinging = false;
            longPressed = false;
            scrollDistance = 0;
        } else {
            setTargetScrollX(targetX);
            invalidate();
        }
    }

    /**
     * Records which entry contains scrollX and how far into it, so a relayout can keep the same
     * relative position. Example: offset 122, width 122, scrollX 183 gives index 1 and fraction
     * 0.5. When no slot matches it falls back to index 0 and fraction 0.
     */
    private void updateScrollPosition() {
        try {
            int position = scrollX;
            for (int i = 0; i < 10; i++) {
                int start = solutionOffsets[i];
                int end = start + solutionWidths[i];
                if (position >= start && position <= end) {
                    scrollSolutionIndex = i;
                    scrollFraction = Math.max(0.0f, (float) (scrollX - solutionOffsets[i]) / (float) solutionWidths[i]);
                    return;
                }
            }
        } catch (Exception e) {
            //
        }
        scrollSolutionIndex = 0;
        scrollFraction = 0;
    }

    /**
     * Inverse of updateScrollPosition on the new layout. Example: a new offset of 130 and width
     * 140 with fraction 0.5 gives 200. The result is clamped so the view does not run past
     * contentWidth, then to 0 when the content is narrower than the area.
     */
    private void restoreScrollPosition() {
        try {
            int position = solutionOffsets[scrollSolutionIndex] + (int) (scrollFraction * solutionWidths[scrollSolutionIndex]);
            scrollX = position;
            if ((scrollX + suggestionArea.getWidth()) >= contentWidth) {
                scrollX = contentWidth - suggestionArea.getWidth() - 1;
            }
            if (scrollX < 0) scrollX = 0;
        } catch (Exception e) {
            //
        }
    }

    /**
     * Clamps only at the start edge; animateScroll handles the end edge itself.
     */
    final void setTargetScrollX(int value) {
        scrollX = value;
        if (scrollX < 0) {
            scrollX = 0;
        }
        updateScrollPosition();
    }

    /**
     * Reset all internal state and content but theme
     */
    public void reset() {
        // Scroll position, suggestions and bitmaps survive a reset; zeroing rowWidths makes onDraw
        // lay out and repaint each row again.
        touchedIndex = -1;
        pendingSelectionDraw = false;
        pendingTouch = false;
        flinging = false;
        longPressed = false;
        dragOffset = 0;
        scrollDistance = 0;
        contentWidth = 0;
        autoFilled = false;
        Arrays.fill(solutionWidths, 0);
        Arrays.fill(solutionOffsets, 0);
        // Restores every entry's text size to the current font size, undoing earlier per-entry
        // values.
        Arrays.fill(solutionTextWidths, fontSize);
        Arrays.fill(rowWidths, 0);
    }

    /**
     * Set the solutions
     *
     * @param solutions The solutions to show
     * @param direction The slide direction
     */
    public void setSuggestions(SuggestionsList solutions, SlideDirection direction) {
        // Order matters: the list is stored, cached geometry cleared, then row 0 laid out so
        // offsets and contentWidth exist before the scroll position is restored from them.
        suggestions = solutions;
        reset();
        layoutRows(0, 0);
        // NULL_DIRECTION keeps the same relative scroll spot over the new entries; any other
        // direction starts again at the strip's start.
        if (direction == SlideDirection.NULL_DIRECTION) {
            restoreScrollPosition();
        } else {
            scrollX = 0;
            scrollSolutionIndex = 0;
            scrollFraction = 0;
        }
    }

    /**
     * Bind the view to the controller and theme
     *
     * @param controller Controller
     * @param layout     Keyboard layout
     * @param theme      The theme to use
     */
    public void bind(SlideKeyboardView controller, KeyboardLayout layout, Theme theme) {
        // Release any resources
        release();
        // release runs first and nulls theme and layout, so these assignments must follow it.
        this.controller = controller;
        this.layout = layout;
        this.theme = theme;
        final int rowBitmapCache = 10;
        rowBitmaps = new Bitmap[rowBitmapCache];
        srcRect = new Rect();
        dstRect = new Rect();
        touchArea = KeyArea.NON_AREA;
        boldText = false;
        italicText = false;
        rtl = this.controller.isCompactLayout();
        compact = this.controller.isLandscapeLayout();
        // Bold and italic drawing flags come from preferences only when rtl; italic additionally
        // needs the non-compact layout.
        if (rtl) {
            Preferences2 pref = Preferences2.getOrCreate(getContext());
            boldText = pref.directionalDrawString;
            if (!compact) {
                italicText = pref.joiningLetters;
            }
        }
        bannerPending = false;
        suggestions = null;
        pendingTouch = false;
        flinging = false;
        longPressed = false;
        scrollDistance = 0;
        pendingSelectionDraw = false;
        scrollSolutionIndex = 0;
        scrollFraction = 0;
        suggestionArea = this.layout.bannerArea;
        viewWidth = this.layout.keyWidth;
        // Example: a 1080 px smaller side gives 270; a 240 px side would give 60, so 80 is used.
        flingThreshold = Math.max((int) (ScreenMetrics.getSmallerSide() / 4.0f), 80);
        int height = suggestionArea.getHeight();
        fontSize = this.layout.bannerWidth;
        ThemeStyle style = null;
        if (this.theme != null) {
            style = this.theme.getResourceCache();
        }
        com.zendezo.slideit.theme.SuggestionStyle feedbackStyle;
        feedbackStyle = style != null ? style.getComponent(SuggestionStyle.COMPLETION) : null;
        float textSize = fontSize;
        {
            final Paint textPaint = PaintCache.createThemedPaint(this.theme, textSize, feedbackStyle);
            final FontMetrics fontMetrics = textPaint.getFontMetrics();
            final float additionalWidth = fontMetrics.descent + Math.abs(fontMetrics.ascent);
            // Same centring as drawBanner, computed once for the row height and reused by every
            // entry.
            float availableTextHeight = (height - additionalWidth) / 2;
            textBaseline = (int) (Math.abs(fontMetrics.ascent) + availableTextHeight);
        }
        solutionPadding = this.layout.paddingLeft;
        if (solutionPadding <= 0) {
            solutionPadding = (int) (this.layout.keyWidth * 0.03f);
        }
        showSeparators = false;
        separatorWidth = 0;
        if (style != null) {
            edgeStyle = style.mode;
            showSeparators = style.visible;
            // Check if a drawable is named for the separator
            if (showSeparators && !TextUtils.isEmpty(style.fontName)) {
                // load drawable
                separatorDrawable = this.theme.loadDrawableByName(getResources(), style.fontName, false, false);
            }
        }
        float uiScale = ScreenMetrics.uiScale;
        // A separator drawable is scaled to fit at most minTouchWidth wide and twice the row
        // height, and its scaled width becomes the gap reserved after each entry; the drawable is
        // then fetched again for drawing.
        if (showSeparators && separatorDrawable != null) {
            // Fit into a rectangle of touch area width at maximum, and twice the area height
            int[] drawableSize = new int[2];
            int maxWidth = minTouchWidth;
            int maxHeight = height * 2;
            AreaRect.scaleToFit(separatorDrawable, uiScale, maxWidth, maxHeight, drawableSize);
            separatorWidth = drawableSize[0];
            // Reload the drawable
            separatorDrawable = this.theme.getDrawableByName(getResources(), style.fontName, false);
            useDrawableSeparator = true;
        } else if (showSeparators) {
            // A dashed line separator
            useDrawableSeparator = false;
            separatorPaint = PaintCache.createDashedPaint(this.theme);
            if (separatorPaint != null) {
                final float width = separatorPaint.getStrokeWidth();
                // Example: a 1.0 stroke gives round(1.5) = 2 px of gap.
                separatorWidth = Math.round(width + 0.5f);
            }
        } else {
            // No visible separators, but we keep a gap between the suggestions
            final float scale = uiScale;
            // Without visible separators the gap is the theme's shadowOffset scaled by uiScale.
            final float width = style != null ? style.shadowOffset : 0;
            separatorWidth = Math.round(scale * width);
        }
        edgeWidth = solutionPadding;
        // Edge caches and the edge rectangle are only allocated when the theme asks for an edge
        // style.
        if (style != null && style.mode != ThemeMode.NONE) {
            final int size = AnimationState.values().length;
            rightEdgeBitmaps = new Bitmap[size];
            leftEdgeBitmaps = new Bitmap[size];
            edgeRect = new Rect(0, suggestionArea.top, edgeWidth, suggestionArea.bottom);
        }
    }

    /**
     * Requests the banner to be drawn on the next paint event.
     *
     * @param right Should draw the banner on the right side
     */
    public void showBanner(boolean right) {
        // Only sets flags and does not repaint; the next onDraw paints the banner once instead of
        // the suggestions.
        bannerPending = true;
        bannerRight = right;
    }

    /**
     * Suspend the component; does nothing.
     */
    public void onSuspend() {
    }

    /**
     * Hide banner
     *
     * @param forcePaint Force repaint
     */
    public void hideBanner(boolean forcePaint) {
        // Also clears drawDefaultArea, so the next banner uses the whole-area or right-side span
        // again.
        bannerPending = false;
        bannerRight = false;
        drawDefaultArea = false;
        if (forcePaint) {
            invalidate();
        }
    }

    /**
     * Release any resources held by this view
     */
    public void release() {
        // Recycles every cached row and edge bitmap through PaintCache and nulls theme and layout,
        // which makes onDraw return early until bind runs again; any exception is swallowed.
        try {
            if (rowBitmaps != null) {
                int count = rowBitmaps.length;
                for (int i = 0; i < count; i++) {
                    Bitmap bitmap = rowBitmaps[i];
                    if (bitmap != null) {
                        PaintCache.recycleBitmap(bitmap);
                        rowBitmaps[i] = null;
                    }
                }
            }
            rowBitmaps = null;
            theme = null;
            layout = null;
            separatorPaint = null;
            separatorDrawable = null;
            // Edge bitmaps
            try {
                if (leftEdgeBitmaps != null || rightEdgeBitmaps != null) {
                    final int edgeBitmapCount = AnimationState.values().length;
                    for (int i = 0; i < edgeBitmapCount; i++) {
                        // Free the cached bitmaps
                        if (leftEdgeBitmaps != null) {
                            Bitmap bitmap = leftEdgeBitmaps[i];
                            if (bitmap != null) {
                                PaintCache.recycleBitmap(bitmap);
                                leftEdgeBitmaps[i] = null;
                            }
                        }
                        if (rightEdgeBitmaps != null) {
                            Bitmap bitmap = rightEdgeBitmaps[i];
                            if (bitmap != null) {
                                PaintCache.recycleBitmap(bitmap);
                                rightEdgeBitmaps[i] = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //
            }
            leftEdgeBitmaps = null;
            rightEdgeBitmaps = null;
            reset();
        } catch (Exception e) {
            //
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until bind has supplied a theme and layout.
        if (theme == null || layout == null) {
            //
            return;
        }
        // Draw a pending banner
        if (bannerPending) {
            // The flag is consumed here, so the banner shows for one frame and suggestions are
            // skipped in that frame.
            bannerPending = false;
            drawBanner(canvas, bannerRight);
            return;
        }
        final AreaRect area = suggestionArea;
        final Rect srcRect = this.srcRect;
        final Rect dstRect = this.dstRect;
        if (suggestions == null || area == null || (suggestions != null && suggestions.isEmpty())) {
            return;
        }
        final int maxWidth = area.getWidth();
        final int rowHeight = area.getHeight();
        final int destTop = area.top;
        final int destBottom = area.bottom;
        final boolean rtl = this.rtl;
        // Start drawing
        int destLeft = rtl ? area.right : area.left;
        int srcLeft, remainingWidth, rowOffset, currentRow, rowCount;
        rowCount = rowWidths.length;
        // Find the visible row to start at and the offset within it
        currentRow = 0;
        rowOffset = 0;
        srcLeft = 0;
        // Walks the rows, laying out any missing ones, to find the row containing scrollX and the
        // offset inside it. Example: row widths 450 and 366 with scrollX 500 give row 1 at offset
        // 50.
        for (int i = 0; i < rowCount; i++) {
            if (rowWidths[i] <= 0) {
                layoutRows(i, 0);
            }
            final int width = rowWidths[i];
            if (srcLeft + width >= scrollX) {
                // This row
                rowOffset = scrollX - srcLeft;
                currentRow = i;
                break;
            }
            srcLeft += width;
        }
        remainingWidth = maxWidth;
        // Draw each row
        for (int i = currentRow; remainingWidth > 0; i++) {
            if (rowWidths[i] <= 0) {
                layoutRows(i, 0);
            }
            // Get the row bitmap from cache
            final int rowWidth = rowWidths[i];
            final Bitmap bitmap = rowBitmaps[i];
            if (bitmap == null) {
                // Missing bitmap for this line
                break;
            }
            // Area to draw for this line
            int width = rowWidth - rowOffset;
            if (width > remainingWidth) {
                width = remainingWidth;
            }
            if (rtl) {
                dstRect.set(destLeft - width, destTop, destLeft, destBottom);
                // In rtl each row was painted from the bitmap's right edge, so the slice is taken
                // from the right end.
                srcRect.set(viewWidth - rowOffset - width, 0, viewWidth - rowOffset, rowHeight);
            } else {
                dstRect.set(destLeft, destTop, destLeft + width, destBottom);
                srcRect.set(rowOffset, 0, rowOffset + width, rowHeight);
            }
            // Draw
            if (dstRect.width() > 0) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            }
            // next row info
            rowOffset = 0;
            remainingWidth -= width;
            destLeft = rtl ? destLeft - width : destLeft + width;
        }
        // Do the border shadow if we have more content
        if (!autoFilled && edgeStyle != ThemeMode.NONE) {
            Bitmap edgeBitmap;
            if (scrollX > 0) {
                // The start border
                if (rtl) {
                    // Draw right border
                    edgeRect.right = area.right;
                    edgeRect.left = edgeRect.right - edgeWidth;
                    edgeBitmap = edgeBitmap(true);
                } else {
                    // Draw left border
                    edgeRect.left = area.left;
                    edgeRect.right = edgeRect.left + edgeWidth;
                    edgeBitmap = edgeBitmap(false);
                }
                if (edgeBitmap != null) {
                    canvas.drawBitmap(edgeBitmap, null, edgeRect, null);
                }
            }
            // More content follows when the end of the visible area lies before the content end.
            if ((scrollX + maxWidth) < contentWidth) {
                // The end border
                if (rtl) {
                    // Draw left border
                    edgeRect.left = area.left;
                    edgeRect.right = edgeRect.left + edgeWidth;
                    edgeBitmap = edgeBitmap(false);
                } else {
                    // Draw right border
                    edgeRect.right = area.right;
                    edgeRect.left = edgeRect.right - edgeWidth;
                    edgeBitmap = edgeBitmap(true);
                }
                if (edgeBitmap != null) {
                    canvas.drawBitmap(edgeBitmap, null, edgeRect, null);
                }
            }
        }
        // A solution selection pending draw
        if (pendingSelectionDraw) {
            pendingSelectionDraw = false;
            drawSelection(canvas);
        }
        // Continues the fling; animateScroll invalidates again until the fling stops.
        if (flinging) {
            animateScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // After release the layout is null, so it is recovered from the controller when one is
        // still bound.
        if (layout == null) {
            if (controller == null) {
                return true;
            }
            layout = controller.getLayoutKeyboard();
        }
        if (suggestionArea != null) {
            // Find area under touch
            if (action == MotionEvent.ACTION_DOWN && controller != null) {
                touchArea = controller.getAreaAt(x, y);
            }
        }
        // Gestures that began outside the banner are not consumed, so other views can handle them.
        if (touchArea != null && touchArea != KeyArea.BANNER_AREA) {
            return false;
        }
        // The detector sees events first; when it consumes an ACTION_UP, onTouchUp does not run
        // for it.
        if (gestureDetector.onTouchEvent(event)) {
            // The gesture capture this touch
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetTouch(x, y);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(x, y);
                break;
        }
        return true;
    }

    /**
     * Chooses the span drawBanner centres on; hideBanner clears it again.
     */
    public void setDrawDefaultArea(boolean draw) {
        drawDefaultArea = draw;
    }
}
