/*
 * Public fields that describe a popup: background, label size and colour, overlay colour, a width
 * and height ratio, and an alpha. The constructor sets the defaults: no background, size 0.4,
 * white label, overlay 0, ratio (1, 1) and alpha 0.95.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;
import android.graphics.PointF;

public class PopupStyle {

    public PopupStyle() {
        setValues(null, 0.4f, Color.WHITE, 0, 1, 1, 0.95f);
    }

    public ThemeBackgroundData bgPopup = null;
    public float sizeLabel;
    public int colorLabel;
    public int colorOverlay;
    public PointF ratio;
    public float alpha;


    private void setValues(ThemeBackgroundData bgPopup, float sizeLabel, int colorLabel, int colorOverlay,
                           float ratioX, float ratioY, float alpha) {
        this.bgPopup = bgPopup;
        this.sizeLabel = sizeLabel;
        this.colorLabel = colorLabel;
        this.colorOverlay = colorOverlay;
        // toString reads ratio.x and ratio.y, so ratio must stay non-null if the public field is
        // reassigned.
        this.ratio = new PointF(ratioX, ratioY);
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mBgPopup= ").append(bgPopup).append("\n");
        sb.append("mSizeLabel= ").append(sizeLabel).append("\n");
        sb.append("mColorLabel= ").append(colorLabel).append("\n");
        sb.append("mColorOverlay= ").append(colorOverlay).append("\n");
        sb.append("mAlpha= ").append(alpha).append("\n");
        sb.append("mRatio= (").append(ratio.x).append(",").append(ratio.y).append(")\n");
        return sb.toString();
    }
}
