/*
 * Paints one suggestion cell: first a layer background, then the text. draw and drawFeedback
 * differ only in which of their own backgrounds they prefer, the normal or the feedback one. Both
 * fall back to the caller's superBg when theirs is null. The area is given as a left and top
 * corner, with rightBound and bottomBound acting as width and height, and every background is
 * drawn with the shared static defaultSize.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zendezo.slideit.language.PaintCache;

public class SuggestionStyle {


    /**
     * Static and public, so a change affects the background drawing of every instance.
     */
    public static int defaultSize = 40;

    private int colorStyle;

    private FontStyle textAppearance = null;
    private ThemeLayerBackground background = null;
    private ThemeLayerBackground backgroundFeedback = null;

    /**
     * Leaves colour 0 and every reference null, so draw uses only superBg and passes a null font
     * to PaintCache.
     */
    public SuggestionStyle() {

    }

    public SuggestionStyle(int colorStyle, FontStyle textAppearance,
                           ThemeLayerBackground background, ThemeLayerBackground backgroundFeedback) {
        this.colorStyle = colorStyle;
        this.textAppearance = textAppearance;
        this.background = background;
        this.backgroundFeedback = backgroundFeedback;
    }

    private void drawText(Canvas canvas, String text, float sizeLabel, int paddingIndent, int areaLeft,
                          int areaTop, int rightBound, int bottomBound) {
        Paint paint;
        int textY;
        // A negative size means the text is centred vertically in the area using the absolute
        // size. Zero or positive uses paddingIndent as the baseline y, which is not offset by
        // areaTop.
        if (sizeLabel < 0) {
            float text_size = Math.abs(sizeLabel);
            paint = PaintCache.createLabelPaint(textAppearance, text_size, colorStyle);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float halfHeight = (bottomBound - (metrics.descent + Math.abs(metrics.ascent))) / 2;
            // For example, bottomBound 100, ascent -30 and descent 8 give halfHeight (100 - 38) /
            // 2 = 31 and a baseline at areaTop + 61.
            textY = areaTop + (int) (Math.abs(metrics.ascent) + halfHeight);
        } else {
            paint = PaintCache.createLabelPaint(textAppearance, sizeLabel, colorStyle);
            textY = paddingIndent;
        }
        // Midpoint of the area with integer halving, so width 101 gives areaLeft + 50. The text is
        // centred there only if the paint from PaintCache uses centre alignment.
        int textX = (rightBound / 2) + areaLeft;
        canvas.drawText(text, textX, textY, paint);
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public void draw(Canvas canvas, Resources res, Theme theme, String text, float sizeLabel,
                     ThemeLayerBackground superBg, int paddingIndent,
                     int areaLeft, int areaTop, int rightBound, int bottomBound) {
        if (background != null) {
            // Right and bottom edges are passed as areaLeft + rightBound and areaTop +
            // bottomBound.
            background.draw(canvas, res, theme, defaultSize, areaLeft, areaTop, areaLeft + rightBound, areaTop + bottomBound);
        } else if (superBg != null) {
            superBg.draw(canvas, res, theme, defaultSize, areaLeft, areaTop, areaLeft + rightBound, areaTop + bottomBound);
        }
        drawText(canvas, text, sizeLabel, paddingIndent, areaLeft, areaTop, rightBound, bottomBound);
    }


    public FontStyle getTextAppearance() {
        return textAppearance;
    }

    public void drawFeedback(Canvas canvas, Resources res, Theme theme, String text, float sizeLabel, ThemeLayerBackground superBg, int paddingIndent,
                             int areaLeft, int areaTop, int rightBound, int bottomBound) {

        if (backgroundFeedback != null) {
            backgroundFeedback.draw(canvas, res, theme, defaultSize, areaLeft, areaTop, areaLeft + rightBound, areaTop + bottomBound);
        } else if (superBg != null) {
            superBg.draw(canvas, res, theme, defaultSize, areaLeft, areaTop, areaLeft + rightBound, areaTop + bottomBound);
        }
        drawText(canvas, text, sizeLabel, paddingIndent, areaLeft, areaTop, rightBound, bottomBound);
    }


    public void recycle() {
        try {
            if (background != null) {
                // Exceptions from either reset are ignored; if the first reset throws, the
                // feedback background is not reset.
                background.reset();
            }
            if (backgroundFeedback != null) {
                backgroundFeedback.reset();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SuggestionAppearance [").append(" colorStyle=").append(colorStyle).append("\n");

        if (textAppearance != null) {
            sb.append(" textAppearance=").append(textAppearance).append("\n");
        }
        if (background != null) {
            sb.append(" background=").append(background.toString()).append("\n");
        }
        if (backgroundFeedback != null) {
            sb.append(" backgroundFeedback=").append(backgroundFeedback.toString()).append("\n");
        }


        sb.append(" ]");

        return sb.toString();
    }


}
