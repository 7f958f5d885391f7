/*
 * Draws a language key whose face stacks an icon above a text label, both sized from the key's
 * inner height. draw paints the TextObject content, then drawDefaultResource lays out the label
 * near the bottom and the resource icon in the space left above it. The longpress flag only
 * switches the label color.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;

public class LanguageKey extends TextObject {

    public LanguageKey(Point pos, int w, int h, KeyArea keyArea, int code,
            Point dim, boolean leftMove,
            boolean rightMove, int resLeft, int resRight, int resCenter, String text, float fontSize) {
        super(pos, w, h, keyArea, code, dim, leftMove, rightMove, resLeft, resRight, resCenter, text, fontSize);
    }

    @Override
    public void draw(Resources res, Canvas c, Theme theme) {
        drawContent(res, c, theme);
        drawDefaultResource(res, c, theme, false);
    }

    @Override
    protected void drawDefaultResource(Resources res, Canvas c, Theme theme,
            boolean longpress) {
        int h = getInnerHeight();
        int w = getInnerWidth();
        // The label takes at most 60% of the key height
        float size = scaleByLayoutRatio(textSize);
        // Cap example: for an inner height of 50 the limit is 30, so a scaled size of 36 becomes
        // 30.
        if (size > (int) (h * 0.6f)) {
            size = h * 0.6f;
        }
        int bottomMargin = (int) (0.12f * h);
        int topMargin = (int) (0.08f * h);
        int gap = (int) (0.02f * h);
        int x = left + w / 2;
        // With bottom 200, h 50 and size 30, the bottom margin is 6 and y is 164, so the label
        // sits its size plus the margin above the key's bottom.
        int y = (int) (bottom - bottomMargin - size);
        if (padding != null) {
            x += padding.left;
            y -= padding.bottom;
        }
        // The label may use the inner width less 4 pixels, and a height of half the bottom margin
        // plus the font size.
        int maxWidth = w - 4;
        int maxHeight = (int) (bottomMargin / 2 + size);
        LabelStyle style = getTheme(theme);
        // Without a style of its own, the key uses the theme's key button style.
        if (style == null) {
            style = theme.getKeyButton();
        }
        int color = longpress ? style.feedbackColorLabel : style.colorLabel;
        drawFittedText(res, c, text, size, color, style.getLabelAppearance(), maxWidth, maxHeight, x, y);

        // The icon fills the space above the label, at most 40% of the key height
        int iconHeight = (int) (h - size - bottomMargin - topMargin - gap);
        if (iconHeight > (int) (0.4f * h)) {
            iconHeight = (int) (0.4f * h);
        }
        int iconTop = top + topMargin;
        // The icon starts 8% of the inner width in from the left edge.
        int iconLeft = left + (int) (w * 0.08f);
        if (padding != null) {
            iconTop += padding.top;
            iconLeft += padding.left;
        }
        drawResourceAligned(res, c, theme, resourceId, maxWidth, iconHeight, iconTop, iconLeft, 0, 0, false, true);
    }
}
