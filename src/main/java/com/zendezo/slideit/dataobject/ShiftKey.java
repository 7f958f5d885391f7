/*
 * Draws the shift key, choosing its background and overlay icon from the current ShiftState. draw
 * paints the ThemedAreaRect base, then calls drawDefaultResource. That method stores the chosen
 * background in resourceId, calls drawCenteredIcon, and reuses the scale it returns to size the
 * overlay icon at the top-left. setShiftState changes the state that the next draw picks up.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.ShiftState;
import com.zendezo.slideit.theme.Theme;

public class ShiftKey extends ThemedAreaRect {
    /**
     * Current shift mode: OFF by default, then replaced by the constructor argument.
     */
    private ShiftState shiftState = ShiftState.OFF;

    public ShiftKey(Point pos, int w, int h, KeyArea keyArea, int code, Point dim,
            boolean leftMove, boolean rightMove, boolean center,
            int resLeft, int resRight, int resCenter, ShiftState state) {
        super(pos, w, h, keyArea, code, dim,
                leftMove, rightMove, center,  resLeft, resRight, resCenter);
        shiftState = state;
    }

    @Override
    public void draw(Resources res, Canvas c, Theme t) {
        super.draw(res, c, t);
        drawDefaultResource(res, c, t, false);
    }

    @Override
    protected void drawDefaultResource(Resources res, Canvas c,
            Theme theme, boolean longpress) {

        // Any exception is swallowed, so a failing lookup leaves the overlay missing rather than
        // breaking the surrounding draw.
        try {
            // Theme drawable ids for the key background and the shift icon
            int background = 31;
            int icon;
            // OFF and the default case share the background and icon; SHIFT changes only the
            // background, and CAPS changes both.
            switch (shiftState) {
                case OFF:
                    icon = 34;
                    break;
                case SHIFT:
                    background = 32;
                    icon = 34;
                    break;
                case CAPS:
                    icon = 33;
                    background = 32;
                    break;
                default:
                    icon = 34;
                    break;
            }
            // The background id is stored in the shared resourceId field before drawCenteredIcon
            // is called.
            resourceId = background;
            float scale = drawCenteredIcon(res, c, theme);
            Drawable drawable = theme.getDrawable(res, icon);
            if (drawable != null) {
                int margin = (int) (0.11f * Math.min(getInnerWidth(), getInnerHeight()));
                int iconW = drawable.getIntrinsicWidth();
                int iconH = drawable.getIntrinsicHeight();
                int scaledW;
                int scaledH;
                // A positive scale from drawCenteredIcon sizes the overlay like the background;
                // for example, scale 1.5 turns a 20 by 16 icon into 30 by 24. Otherwise the code
                // falls back to layout width scaling.
                if (scale > 0) {
                    scaledW = (int) (iconW * scale);
                    scaledH = (int) (iconH * scale);
                } else {
                    scaledW = KeyboardLayout.scaleWidth(iconW);
                    scaledH = KeyboardLayout.scaleWidth(iconH);
                }
                int x;
                if (padding != null) {
                    x = padding.left + margin;
                    margin += padding.top;
                } else {
                    x = margin;
                }
                // Bounds start at left+x and top+margin and extend by the scaled size, placing the
                // icon in the top-left corner past the padding.
                drawable.setBounds(left + x, top + margin, x + (scaledW + left), margin + (scaledH + top));
                drawable.draw(c);
            }
        } catch (Exception ign) {
        }
    }

    public void setShiftState(ShiftState state) {
        shiftState = state;
    }

    @Override
    public void drawWithTheme(Resources res, Canvas c, Theme t) {
        super.drawWithTheme(res, c, t);
    }
}
