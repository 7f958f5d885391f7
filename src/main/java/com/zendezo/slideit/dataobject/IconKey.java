/*
 * Renders a key face that shows either an icon or a text label, using layout values that measure
 * precomputes against a containing TextKey. measure must run before drawContent, since drawContent
 * reads the content size and text anchor it stores. drawContent paints the optional background,
 * then looks for a drawable: a theme drawable by name first, otherwise the shortcut's resource
 * icon, tinted when tintColor is set. When neither yields one, the text is drawn shrunk to fit
 * instead.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.ShortcutAction;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.DrawableEntry;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;

public class IconKey extends TextObject {
    private int contentWidth;
    private int contentHeight;
    private int textBaseline;
    private int textX;
    /**
     * Color applied with SRC_IN to the shortcut resource icon; 0 means no tint, and measure resets
     * it to 0 on each call.
     */
    public int tintColor = 0;

    public IconKey(int l, int t, int r, int b,
            KeyArea keyArea, int code,
            Point offset, boolean isLandscape, int d0, int d1,
            int resLeft, int resRight, String text, float fontSize) {
        super(l, t, r, b, keyArea, code, offset, isLandscape, d0, d1,
                resLeft, resRight, text, fontSize);
    }

    public void drawContent(Resources res, Canvas c, Theme theme,
            ThemeBackgroundData bg, DrawableEntry drawableEntry,
            ShortcutAction shortcut, Paint textPaint) {

        if (bg != null) {
            bg.drawInBounds(res, c, theme, this, true);
        }

        Drawable drawable = null;
        // drawableEntry is dereferenced without a check, so callers must pass one; its name is
        // looked up in the theme only when non-empty.
        if (!TextUtils.isEmpty(drawableEntry.name)) {
            drawable = theme.getDrawableByName(res, drawableEntry.name);
        }

        // The shortcut resource is used only when the theme gave nothing, the entry isn't marked
        // landscape and iconRes is a positive resource id.
        if (drawable == null
                && !drawableEntry.landscape
                && shortcut.iconRes > 0) {
            drawable = res.getDrawable(shortcut.iconRes);
            if (tintColor != 0) {
                // mutate gives this drawable its own state, so the color filter does not tint
                // other users of the same resource.
                drawable = drawable.mutate();
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
        }

        if (drawable != null) {
            drawDrawableCentered(res, c, theme,
                     drawable, contentWidth, contentHeight);
        } else {
            drawShrinkToFit(res, c, text, textPaint, textSize, left + textX, top + textBaseline);
        }
    }

    public void measure(Paint paint, TextKey container) {
        try {
            tintColor = 0;
            int w = container.getInnerWidth();
            int h = container.getInnerHeight();

            // The content area is the container's inner size less 3 pixels scaled by the screen
            // factor; at factor 2, a 100 by 60 inner area gives 94 by 54.
            int offset = (int) (3f * ScreenMetrics.scaleFactor);
            contentWidth = w - offset;
            contentHeight = h - offset;
            textX = w / 2;
            if (container.padding != null) {
                textX += container.padding.left;
            }
            if (paint != null) {
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Centers the font's ascent-plus-descent box vertically: with h 60, ascent -40 and
                // descent 10, the spare gap is 5 and the baseline is 45.
                float baseline = (h - (metrics.descent + Math.abs(metrics.ascent))) / 2.0f;
                textBaseline = (int) (Math.abs(metrics.ascent) + baseline);
            } else {
                // Without a paint, the baseline falls back to half of this key's own height, not
                // the container's.
                textBaseline = getHeight() / 2;
            }
            if (container.padding != null) {
                textBaseline += container.padding.top;
            }
        } catch (Exception ign) {}
    }
}
