/*
 * Draws a key that shows a smiley or symbol label over a background bitmap, choosing theme styles
 * by whether the key is in letter mode. layout must run first: it creates the bounds and padding
 * rectangles and computes the text sizes and baselines that draw and drawLabel read. fitSmileys
 * then shrinks the secondary size, once per object, so every smiley string from LangData fits the
 * key. draw builds or reuses the background bitmap, paints the theme background under a pressed
 * key when the theme allows it, and draws the label on top.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.LangData;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;

import java.util.ArrayList;

public class SmileyKey extends TextObject {
    /**
     * leftIconId holds resLeft, centerIconId holds resRight and rightIconId holds resCenter;
     * createBitmap pairs them as left, right and background ids for the pressed bitmap.
     */
    private int leftIconId;
    private int centerIconId;
    private int rightIconId;
    /**
     * Set once fitSmileys has run, so the shrink pass happens only once per key object.
     */
    private boolean fitted;
    /**
     * Primary sizes come from the symbol style and secondary ones from the smile style; all four
     * are set in layout, and fitSmileys may lower the secondary pair.
     */
    private float primaryTextSize;
    private float secondaryTextSize;
    private float pressedPrimaryTextSize;
    private float pressedSecondaryTextSize;
    private int primaryBaseline;
    private int secondaryBaseline;
    private Rect bounds = null;
    /**
     * Cached non-pressed background, built on the first draw and reused afterwards.
     */
    private Bitmap normalBitmap = null;

    public SmileyKey(Point dim, int left, int top, KeyArea keyArea, int code,
            Point offset, int d0, int d1, int d2,
            int resLeft, int resRight, int resCenter) {
        super(dim, left, top, keyArea, code, offset, false, false, d0, d1, d2, 10);
        leftIconId = resLeft;
        centerIconId = resRight;
        rightIconId = resCenter;
        fitted = false;
    }

    private Bitmap createBitmap(Resources res, Theme theme, boolean isLetter, boolean pressed) {
        int h = getHeight();
        int w = getWidth();
        // Each end piece may take at most half the width less 2 pixels, e.g. 48 pixels of a
        // 100-pixel key.
        int capW = (w / 2) - 2;
        Bitmap result = null;
        LabelStyle style;
        // Letter mode uses the smile style's backgrounds, otherwise the symbol style's; a bitmap
        // returned by the style background replaces the drawable composition below.
        if (isLetter) {
            style = theme.getKeySmile();
        } else {
            style = theme.getKeySymbol();
        }

        if (pressed) {
            if (style != null && style.getLongpressBackground() != null) {
                result = style.getLongpressBackground().createBitmap(
                        res, theme, w, h);
            }
        } else {
            if (style != null && style.getLabelBackground() != null) {
                result = style.getLabelBackground().createBitmap(
                        res, theme, w, h);
            }
        }

        // Fallback: composes the key from three theme drawables on a new ARGB bitmap of the key's
        // full size.
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);

            int res_bg = middleResource;
            int res_l = leftCapResource;
            int res_r = rightCapResource;
            if (pressed) {
                res_bg = rightIconId;
                res_l = leftIconId;
                res_r = centerIconId;
            }
            Drawable bg = theme.getDrawable(res, res_bg);
            Drawable dLeft = theme.getDrawable(res, res_l);
            Drawable dRight = theme.getDrawable(res, res_r);
            // fitWidth gives each end piece's width for the full height, limited to capW; the code
            // treats a width of 0 as no piece to draw.
            int leftW = fitWidth(dLeft, h, capW);
            int rightW = fitWidth(bg, h, capW);

            if (leftW > 0) {
                dLeft.setBounds(0, 0, leftW, h);
                dLeft.draw(c);
            }

            if (rightW > 0) {
                bg.setBounds(w - rightW, 0, w, h);
                bg.draw(c);
            }
            // The third drawable fills the span between the two ends: with ends of 20 and 15 on a
            // 100-pixel key, it spans 20 to 85.
            dRight.setBounds(leftW, 0, w - rightW, h);
            dRight.draw(c);
        }
        return result;
    }

    private void drawLabel(Resources res, Canvas c,
            Theme theme, boolean isLetter, boolean pressed) {
        // Letter mode tries the smile style, then the symbol style; both modes then fall back to
        // the letter style and finally to a built-in dark-mode style.
        LabelStyle style;
        float fontSize;
        int baseline;
        if (isLetter) {
            style = theme.getKeySmile();
            if (style == null) {
                style = theme.getKeySymbol();
            }
            fontSize = pressed ? pressedSecondaryTextSize : secondaryTextSize;
            baseline = secondaryBaseline;
        } else {
            style = theme.getKeySymbol();
            fontSize = pressed ? pressedPrimaryTextSize : primaryTextSize;
            baseline = primaryBaseline;
        }
        if (style == null) {
            style = theme.getKeyLetter();
            if (style == null) {
                style = LabelStyle.forDarkMode(isLetter);
            }
        }

        int colorLabel = style.colorLabel;
        if (pressed) {
            colorLabel = style.feedbackColorLabel;
        }

        Paint paint = PaintCache.createTextPaintWithFont(
                fontSize, colorLabel,
                style.getLabelAppearance(), true);

        // The label is centered in the inner width past the left padding, with the baseline
        // measured down from the top; padding is only set by layout.
        drawShrinkToFit(res, c, text, paint, fontSize,
                left + padding.left + getInnerWidth() / 2,
                top + baseline);
    }

    public void draw(Resources res, Canvas c, Theme theme, boolean isLetter, boolean pressed) {
        Bitmap b;
        // Pressed bitmaps are rebuilt on every pressed draw; only the normal one is cached.
        if (pressed) {
            b = createBitmap(res, theme, isLetter, true);
        } else {
            if (normalBitmap == null) {
                normalBitmap = createBitmap(res, theme, isLetter, false);
            }
            b = normalBitmap;
        }
        // bounds is allocated in layout and reused by every draw.
        bounds.set(left, top, right, bottom);
        if (pressed) {
            KeyTheme background = theme.getBackground();
            // On press, the theme background bitmap is painted first when the background theme
            // shows icons, so the pressed bitmap is drawn over it.
            if (background != null && background.showIcons) {
                drawBitmap(c, theme, theme.getBackgroundBitmap(), bounds);
            }
        }
        c.drawBitmap(b, null, bounds, null);
        drawLabel(res, c, theme, isLetter, pressed);
    }

    public void layout(Theme theme, Resources res) {
        bounds = new Rect();
        padding = new Rect(0, 0, 0, 0);

        float factor = 1;
        // On screens whose density exceeds the key height scale, text shrinks by their ratio times
        // 1.1; density 3 and scale 2 give a factor of about 0.733.
        if (ScreenMetrics.density > KeyboardLayout.keyHeightScale) {
            factor =  (KeyboardLayout.keyHeightScale / ScreenMetrics.density) * 1.1f;
        }

        LabelStyle style = theme.getKeySymbol();
        if (style == null) {
            style = theme.getKeyLetter();
            if (style == null) {
                style = LabelStyle.defaultWithFonts();
            }
        }
        // The label background's padding is read into padding, which offsets the baselines and the
        // label's x position.
        ThemeBackgroundData bg = style.getLabelBackground();
        if (bg != null) {
            bg.getPadding(res, theme, padding);
        }

        // The secondary sizes use the smile style, falling back to the style chosen above.
        LabelStyle style2 = theme.getKeySmile();
        if (style2 == null) {
            style2 = style;
        }
        int h = getInnerHeight();
        // Sizes are fractions of the inner height: with h 60, a size label of 0.5 and factor 1,
        // the primary size is 30.
        primaryTextSize = h * style.getSizeLabel() * factor;
        secondaryTextSize = h * style2.getSizeLabel() * factor;
        pressedPrimaryTextSize = h * style.getFeedbackSizeLabel() * factor;
        pressedSecondaryTextSize = h * style2.getFeedbackSizeLabel() * factor;

        Paint textPaint = PaintCache.createTextPaintWithFont(
                primaryTextSize, style.colorLabel, style.getLabelAppearance(), true);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float needed = (metrics.descent + Math.abs(metrics.ascent));
        // The text box is centered vertically: h 60, ascent -28 and descent 7 leave 25 to spare,
        // giving a baseline of 12.5 plus 28, truncated to 40, plus the top padding.
        float baseline = h - needed;
        primaryBaseline = (int) (baseline / 2 + Math.abs(metrics.ascent)) + padding.top;

        textPaint = PaintCache.createTextPaintWithFont(
                secondaryTextSize, style2.colorLabel,
                style2.getLabelAppearance(), true);
        metrics = textPaint.getFontMetrics();
        needed = (metrics.descent + Math.abs(metrics.ascent));
        baseline = h - needed;
        secondaryBaseline = (int) (baseline / 2 + Math.abs(metrics.ascent)) + padding.top;
    }

    public void fitSmileys(Theme theme) {
        if (!fitted) {
            int h = getInnerHeight();
            // Smileys must fit within 90% of the inner width.
            int maxWidth = (int) (getInnerWidth() * 0.9);
            float old = secondaryTextSize;

            LabelStyle style = theme.getKeySmile();
            if (style == null) {
                style = theme.getKeySymbol();
                if (style == null) {
                    style = theme.getKeyLetter();
                    if (style == null) {
                        style = LabelStyle.defaultWithFonts();
                    }
                }
            }
            Paint paint = PaintCache.createTextPaintWithFont(
                    secondaryTextSize, style.colorLabel,
                    style.getLabelAppearance(), true);
            ArrayList<String> list = LangData.getInstance().getSmiley();
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    String text = list.get(i);
                    if (!TextUtils.isEmpty(text)) {
                        float width = paint.measureText(text);
                        // Each oversized string lowers the size in steps of 2, e.g. 20, 18, 16,
                        // until it fits or the size falls below 7. The reduced size carries over
                        // to later strings, so the result also fits the earlier ones.
                        while (width > maxWidth && secondaryTextSize >= 7) {
                            secondaryTextSize -= 2;
                            paint.setTextSize(secondaryTextSize);
                            width = paint.measureText(text);
                        }
                    }
                }
            }
            // If shrinking happened, the pressed size is capped at 110% of the new size: shrinking
            // to 16 caps it at 17.6.
            if (old > secondaryTextSize) {
                float diff = secondaryTextSize * 1.1f;
                pressedSecondaryTextSize = Math.min(pressedSecondaryTextSize, diff);
            }
            // The baseline is recomputed from the paint, which now carries the final secondary
            // size.
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float needed = (metrics.descent + Math.abs(metrics.ascent));
            float baseline = h - needed;
            secondaryBaseline = (int) (baseline / 2 + Math.abs(metrics.ascent)) + padding.top;
            fitted = true;
        }
    }

    /**
     * Replaces the label text that drawLabel reads on the next draw.
     */
    public void setLabel(String text) {
        this.text = text;
    }
}
