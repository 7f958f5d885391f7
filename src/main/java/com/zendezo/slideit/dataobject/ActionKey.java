/*
 * Draws an action key: the TextObject content first, then the inherited default resource, with a
 * shift-state icon overlaid in the top-right corner of the key's inner area. Its only state of its
 * own is the shifted flag, which callers set through setShifted before a draw to choose which of
 * the two icons appears.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.theme.Theme;

public class ActionKey extends TextObject {
    private boolean shifted = false;

    public ActionKey(Point pos, int w, int h, KeyArea keyArea, int code, Point dim,
            boolean leftMove, boolean rightMove, int resLeft, int resRight, int resCenter, String text, float fontSize) {
        super(pos, w, h, keyArea, code, dim, leftMove, rightMove, resLeft, resRight, resCenter, text, fontSize);
    }

    @Override
    public void draw(Resources res, Canvas c, Theme t) {
        drawContent(res, c, t);
        drawDefaultResource(res, c, t, false);
    }

    @Override
    protected void drawDefaultResource(Resources res, Canvas c, Theme theme,
            boolean longpress) {
        // Any exception during drawing is swallowed, so a failing theme lookup leaves the key
        // without its icon instead of aborting the draw.
        try {
            super.drawDefaultResource(res, c, theme, longpress);
            // Theme drawable ids of the shift icon
            int resId = shifted ? 33 : 34;
            Drawable drawable = theme.getDrawable(res, resId);
            if (drawable != null) {
                int innerW = getInnerWidth();
                int innerH = getInnerHeight();
                // The inset is 11% of the shorter inner side; for an inner area of 100 by 60 it is
                // 6 pixels.
                int padding = (int) (0.11f * Math.min(innerW, innerH));
                int iconW = drawable.getIntrinsicWidth();
                int iconH = drawable.getIntrinsicHeight();
                // Both intrinsic sides go through scaleWidth, so the height is scaled by the same
                // rule as the width.
                iconW = KeyboardLayout.scaleWidth(iconW);
                iconH = KeyboardLayout.scaleWidth(iconH);
                int x = padding;
                // Key padding pushes the icon further in from the right edge and down from the
                // top; the local padding shadows the field, which this block reads through this.
                if (this.padding != null) {
                    x += this.padding.right;
                    padding += this.padding.top;
                }
                // Bounds are anchored to the right and top edges: with right 200, iconW 30 and x 6
                // the icon spans 164 to 194 horizontally.
                drawable.setBounds(
                        right - iconW - x,
                        top + padding,
                        right - x,
                        top + iconH + padding);
                drawable.draw(c);
            }
        } catch (Exception ign) {}
    }

    public void setShifted(boolean state) {
        shifted = state;
    }
}
