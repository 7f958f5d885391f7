/*
 * Draws a letter key with a primary label near the bottom and an optional hint in the upper right,
 * over a cached background bitmap. layout must run before draw. It allocates the bounds and
 * padding rectangles, then derives text sizes and baseline offsets from the key's LabelStyle, the
 * screen density and the current language's upper-case letters. setText supplies the two strings.
 * draw then picks or builds the normal or long-press bitmap, paints the theme background under a
 * long-pressed key when allowed, and draws both texts.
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

public class TextKey extends AreaRect {
    /**
     * The hint is drawn only when it is non-empty.
     */
    private String primaryText = "";
    private String secondaryText = "";
    private float textSize = 0;
    private float pressedTextSize = 0;
    private float secondaryTextSize = 0;
    /**
     * Distances from the bottom edge to the primary baseline and from the top edge to the hint
     * baseline; layout replaces these defaults.
     */
    private int primaryBaselineOffset = 5;
    private int secondaryBaselineOffset = 5;
    /**
     * The two sets of three drawable ids that createBitmap composes when the style supplies no
     * background bitmap.
     */
    private int normalLeftId;
    private int normalRightId;
    private int normalBackgroundId;
    private int pressedLeftId;
    private int pressedRightId;
    private int pressedBackgroundId;
    private Rect bounds = null;
    private Bitmap normalBitmap = null;
    /**
     * Both bitmaps are built lazily on first use, then kept and reused.
     */
    private Bitmap pressedBitmap = null;

    public TextKey(int l, int t, int r, int b, KeyArea keyArea,
            int code, Point offset,
            int labelLeftCap, int labelRightCap, int labelBg,
            int hintLeftCap, int hintRightCap, int hintBg) {
        super(l, t, r, b, keyArea, code, offset, true);
        normalLeftId = labelLeftCap;
        normalRightId = labelRightCap;
        normalBackgroundId = labelBg;
        pressedLeftId = hintLeftCap;
        pressedRightId = hintRightCap;
        pressedBackgroundId = hintBg;
        themeIndex = 150;
    }

    private Bitmap createBitmap(Resources res, Theme theme, boolean pressed) {
        int h = getHeight();
        int w = getWidth();
        // Each end piece may take at most half the width less 2 pixels.
        int capW = (w / 2) - 2;
        Bitmap result = null;

        LabelStyle style = getTheme(theme);
        // A bitmap from the style's background, when it supplies one, replaces the composed
        // drawables.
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

        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);

            int res_bg = normalBackgroundId;
            int res_l = normalLeftId;
            int res_r = normalRightId;
            if (pressed) {
                res_bg = pressedBackgroundId;
                res_l = pressedLeftId;
                res_r = pressedRightId;
            }
            Drawable bg = theme.getDrawable(res, res_bg);
            Drawable dLeft = theme.getDrawable(res, res_l);
            Drawable dRight = theme.getDrawable(res, res_r);
            // The left drawable and bg take the two ends, each up to capW; the third drawable
            // fills the span between, e.g. 20 to 85 on a 100-pixel key with ends of 20 and 15.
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
            dRight.setBounds(leftW, 0, w - rightW, h);
            dRight.draw(c);
        }
        return result;
    }

    private void drawText(Resources res, Canvas c,
            Theme theme, boolean longpress) {
        LabelStyle style = getTheme(theme);
        if (style == null) {
            style = LabelStyle.defaultWithFonts();
        }

        int w = getInnerWidth();
        int halfSpace = w / 2;
        float fontSize = textSize;
        int colorText = style.colorLabel;
        int colorHint = style.longpressLabelColor;
        // A long press switches to the feedback colors and the pressed text size.
        if (longpress) {
            colorText = style.feedbackColorLabel;
            colorHint = style.feedbackColor;
            fontSize = pressedTextSize;
        }

        Paint textPaint = PaintCache.createTextPaint(
                fontSize, colorText, style.getLabelAppearance());
        // The primary baseline is measured up from the key's bottom, and the text is centered in
        // the padded inner width.
        float baseline = bottom - primaryBaselineOffset;
        float anchorX = left + padding.left + halfSpace;
        // Draw text
        c.drawText(primaryText, anchorX, baseline, textPaint);

        if (!TextUtils.isEmpty(secondaryText)) {
            // Secondary text like hint
            Paint hintPaint = PaintCache.createHintPaint(
                    secondaryTextSize, colorHint, style.getLongpressAppearance());
            float hintY = top + secondaryBaselineOffset;
            // The hint anchor moves a quarter of the inner width further right: for w 80, the
            // label is at 40 and the hint at 60 past the left padding.
            anchorX += halfSpace / 2;
            c.drawText(secondaryText, anchorX, hintY, hintPaint);
        }
    }

    public void layout(Theme t, Resources r) {
        bounds = new Rect();
        // Padding starts at zero and is filled from the label background; it then feeds the
        // baseline offsets below.
        padding = new Rect(0, 0, 0, 0);
        LabelStyle style = getTheme(t);
        if (style == null) {
            style = LabelStyle.defaultWithFonts();
        }

        ThemeBackgroundData bg = style.getLabelBackground();
        if (bg != null) {
            bg.getPadding(r, t, padding);
        }

        float sizeFactor = 1;
        float factor = 1;
        boolean largeDisplay = false;
        // On dense screens, sizes shrink by scale over density while the bottom padding grows by
        // density over scale times 1.1; density 3 and scale 2 give about 0.667 and 1.65.
        if (ScreenMetrics.density > KeyboardLayout.keyHeightScale) {
            largeDisplay = true;
            sizeFactor = KeyboardLayout.keyHeightScale / ScreenMetrics.density;
            factor = (ScreenMetrics.density / KeyboardLayout.keyHeightScale) * 1.1f;
        }

        int h = getInnerHeight();
        int w = getInnerWidth() - 4;
        textSize = h * style.getSizeLabel() * sizeFactor;
        pressedTextSize = h * style.getFeedbackSizeLabel() * sizeFactor;
        float baselineAdd = style.getPaddingBottom() * h * factor;
        // On such screens, a tenth of the bottom padding moves into the text sizes: a baselineAdd
        // of 10 adds 1 to both sizes and leaves 9.
        if (largeDisplay) {
            float add = baselineAdd * 0.1f;
            textSize += add;
            pressedTextSize += add;
            baselineAdd -= add;
        }

        Paint textPaint = PaintCache.createTextPaint(
                textSize, style.colorLabel, style.getLabelAppearance());

        // Shrink the text size until every upper-case letter fits the key width
        float originalSize = textSize;
        // Any exception in the shrink loop is swallowed, keeping the sizes reached so far.
        try {
            // The shared textSize drops by 1 per step until the letter fits, the size falls below
            // 7, or 21 steps are taken. The smaller size carries over to later letters.
            for (char letter: LangData.getInstance().upperKeyboardLetters) {
                int count = 0;
                int maxTries = 21;
                String text = String.valueOf(letter);
                if (!TextUtils.isEmpty(text)) {
                    float textWidth = textPaint.measureText(text);
                    while (textWidth > w && textSize >= 7 && count < maxTries) {
                        count++;
                        textSize--;
                        textPaint.setTextSize(textSize);
                        textWidth = textPaint.measureText(text);
                    }
                }
            }
            // When the text shrank, e.g. to 18, the pressed size becomes 23.
            if (originalSize > textSize) {
                // Text was shrunk, so the pressed text size follows it
                pressedTextSize = textSize + 5;
            }
        } catch (Exception ign) {}

        // Metrics are taken at the original size, so the baseline offset is computed from the
        // unshrunk font.
        textPaint.setTextSize(originalSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The offset adds the descent, the bottom padding share and the padding bottom: descent 6,
        // baselineAdd 9.5 and padding 2 give 17.
        primaryBaselineOffset = (int) (Math.abs(metrics.descent) + baselineAdd) + padding.bottom;

        // Height left above the primary text for the secondary text
        float barHeight = h - (baselineAdd
                + (style.getPaddingTop() * h)
                + (style.getSpaceLetterSymbol() * h));
        // Also removes the primary text's full height: h 60 with shares of 6, 3 and 3 leaves 48,
        // and ascent 22 with descent 6 leaves 20, so a long-press size of 0.5 gives a hint size of
        // 10.
        barHeight -= (Math.abs(metrics.descent) + Math.abs(metrics.ascent));
        secondaryTextSize = barHeight * style.getLongpressLabelSize();
        if (ScreenMetrics.density > KeyboardLayout.keyHeightScale) {
            // On dense screens the hint is capped at half the primary size.
            if ((secondaryTextSize / textSize) > 0.5f) {
                secondaryTextSize = textSize * 0.5f;
            }
        }

        Paint hintPaint = PaintCache.createHintPaint(
                secondaryTextSize, style.longpressLabelColor, style.getLongpressAppearance());
        metrics = hintPaint.getFontMetrics();
        // The hint baseline is the top padding share plus the hint ascent and the padding top,
        // measured down from the key's top.
        secondaryBaselineOffset = (int) (style.getPaddingTop() * h + Math.abs(metrics.ascent)) + padding.top;
    }

    public void setText(String text, String hint) {
        // The strings are only stored; drawText reads them on the next draw.
        this.primaryText = text;
        this.secondaryText = hint;
    }

    public void draw(Resources res, Canvas c, Theme theme, boolean longpress) {
        Bitmap b;
        if (longpress) {
            if (pressedBitmap == null) {
                pressedBitmap = createBitmap(res, theme, true);
            }
            b = pressedBitmap;
        } else {
            if (normalBitmap == null) {
                normalBitmap = createBitmap(res, theme, false);
            }
            b = normalBitmap;
        }
        // bounds is allocated in layout, so layout must precede draw.
        bounds.set(left, top, right, bottom);
        if (longpress) {
            KeyTheme background = theme.getBackground();
            // On long press, the theme background bitmap is painted first when the background
            // theme shows icons, so the key bitmap is drawn over it.
            if (background != null && background.showIcons) {
                drawBitmap(c, theme, theme.getBackgroundBitmap(), bounds);
            }
        }
        c.drawBitmap(b, null, bounds, null);
        drawText(res, c, theme, longpress);
    }
}
