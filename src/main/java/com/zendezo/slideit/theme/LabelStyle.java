/*
 * Holds the sizes, colours, fonts, paddings and backgrounds for drawing key labels, their touch
 * feedback and their long-press hints. Static factories build presets that differ only in values:
 * defaults without fonts, defaultWithFonts, a dark-mode set, and a light overlay with white text
 * and a translucent feedback background. forArea copies a style and overrides some values for the
 * return key area, and toAreaMap gathers those per-area styles into a map keyed by area code.
 * Fields are public and mutable, and copies share their font and background objects with the
 * source.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;

import java.util.HashMap;

import com.zendezo.slideit.core.KeyArea;

public class LabelStyle {

    /**
     * Takes thirteen positional values. feedbackColor comes after longpressLabelColor, and
     * feedbackColorBackground comes after the two fonts, so watch the order when adding presets.
     * The label and long-press backgrounds are not parameters and stay null until their setters
     * are called.
     */
    public LabelStyle(float sizeLabel, int colorLabel, float feedbackSizeLabel, int feedbackColorLabel,
                      float longpressLabelSize, int longpressLabelColor,
                      int feedbackColor,
                      FontStyle labelAppearance, FontStyle longpressAppearance,
                      int feedbackColorBackground, float paddingTop, float paddingBottom, float spaceLetterSymbol) {
        this.sizeLabel = sizeLabel;
        this.colorLabel = colorLabel;
        this.feedbackSizeLabel = feedbackSizeLabel;
        this.feedbackColorLabel = feedbackColorLabel;
        this.longpressLabelSize = longpressLabelSize;
        this.longpressLabelColor = longpressLabelColor;
        this.feedbackColor = feedbackColor;
        this.labelAppearance = labelAppearance;
        this.longpressAppearance = longpressAppearance;
        this.feedbackColorBackground = feedbackColorBackground;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.spaceLetterSymbol = spaceLetterSymbol;
    }

    /**
     * Shallow copy: both FontStyle objects and both backgrounds are shared with other, so changing
     * one of those objects affects both styles. A null other leaves every number at zero and every
     * reference at null.
     */
    public LabelStyle(LabelStyle other) {
        if (other != null) {
            this.sizeLabel = other.sizeLabel;
            this.colorLabel = other.colorLabel;
            this.feedbackSizeLabel = other.feedbackSizeLabel;
            this.feedbackColorLabel = other.feedbackColorLabel;
            this.longpressLabelSize = other.longpressLabelSize;
            this.longpressLabelColor = other.longpressLabelColor;
            this.feedbackColor = other.feedbackColor;
            this.labelAppearance = other.labelAppearance;
            this.longpressAppearance = other.longpressAppearance;
            this.feedbackColorBackground = other.feedbackColorBackground;
            this.paddingTop = other.paddingTop;
            this.paddingBottom = other.paddingBottom;
            this.spaceLetterSymbol = other.spaceLetterSymbol;
            this.labelBackground = other.labelBackground;
            this.longpressBackground = other.longpressBackground;
        }
    }

    public static LabelStyle defaults() {
        int defaultLabelColor = Color.BLACK;
        int defaultFeedbackColorLabel = Color.BLACK;
        float defaultTextSize = 0.5f;
        float defaultFeedbackTextSize = 0.55f;
        float defaultLongpressLabelSize = 1.0f;
        float defaultPaddingTop = 0.02f;
        float defaultPaddingBottom = 0.15f;
        float defaultSpaceLetterSymbol = 0.02f;
        // Passes null for both fonts and 0 for the feedback background colour, so
        // getLabelAppearance and getLongpressAppearance return null for this preset. Color.GRAY
        // serves as both the long-press label colour and the feedback colour.
        return new LabelStyle(defaultTextSize, defaultLabelColor,
                defaultFeedbackTextSize, defaultFeedbackColorLabel, defaultLongpressLabelSize, Color.GRAY, Color.GRAY, null, null, 0, defaultPaddingTop, defaultPaddingBottom, defaultSpaceLetterSymbol);
    }

    public static LabelStyle forArea(int code, LabelStyle appearance) {

        LabelStyle result = null;
        try {
            if (appearance != null) {
                // Copying keeps the caller's style unchanged when the area overrides below are
                // applied.
                result = new LabelStyle(appearance);
            } else {
                result = defaults();
            }
            // If fromCode returns null, the switch throws NullPointerException, which is caught,
            // and the copy or defaults come back without overrides.
            KeyArea keyArea = KeyArea.fromCode(code);
            // Only the return area has overrides, and any other area returns an unchanged copy.
            // For example, forArea(RETURN_AREA.code, null) gives the defaults with paddingTop
            // 0.12, paddingBottom 0.05 and sizeLabel 0.65.
            switch (keyArea) {
                case RETURN_AREA:
                    result.paddingTop = 0.12f;
                    result.paddingBottom = 0.05f;
                    result.spaceLetterSymbol = 0.02f;
                    result.sizeLabel = 0.65f;
                    result.longpressLabelSize = 1.0f;
                    break;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static LabelStyle forDarkMode(boolean darkModeLargeText) {
        int defaultLabelColor = Color.BLACK;
        int defaultFeedbackColorLabel = Color.BLACK;
        // The large-text flag selects the smaller sizes: true gives 0.35 for labels and 0.37 for
        // feedback, false gives 0.4 and 0.45.
        float defaultTextSize = darkModeLargeText ? 0.35f : 0.4f;
        float defaultFeedbackTextSize = darkModeLargeText ? 0.37f : 0.45f;
        float defaultLongpressLabelSize = 1.0f;
        float defaultPaddingTop = 0.02f;
        float defaultPaddingBottom = 0.15f;
        float defaultSpaceLetterSymbol = 0.02f;

        return new LabelStyle(defaultTextSize, defaultLabelColor, defaultFeedbackTextSize, defaultFeedbackColorLabel, defaultLongpressLabelSize, Color.GRAY, Color.GRAY,
                createFont(false), createFont(true), 0,
                defaultPaddingTop, defaultPaddingBottom, defaultSpaceLetterSymbol);
    }

    public static HashMap toAreaMap(LabelStyle keyAreaLabel, LabelStyle keyAreaLongpressLabel) {
        // Holds one entry, for the return area, whose style comes from keyAreaLabel, or from the
        // defaults when that is null.
        HashMap result = new HashMap(5);
        LabelStyle actionKeyLabel = forArea(KeyArea.RETURN_AREA.code, keyAreaLabel);
        if (actionKeyLabel != null) {
            result.put(KeyArea.RETURN_AREA.code, actionKeyLabel);
        }
        return result;
    }

    public static LabelStyle defaultWithFonts() {
        int defaultLabelColor = Color.BLACK;
        int defaultFeedbackColorLabel = Color.BLACK;
        float defaultTextSize = 0.5f;
        float defaultFeedbackTextSize = 0.55f;
        float defaultLongpressLabelSize = 1;
        float defaultPaddingTop = 0.02f;
        float defaultPaddingBottom = 0.15f;
        float defaultSpaceLetterSymbol = 0.02f;

        // Same numbers as defaults, but with bold fonts: the default family for labels and
        // monospace for long-press hints.
        return new LabelStyle(defaultTextSize, defaultLabelColor, defaultFeedbackTextSize, defaultFeedbackColorLabel, defaultLongpressLabelSize, Color.GRAY, Color.GRAY, createFont(false), createFont(true), 0,
                defaultPaddingTop, defaultPaddingBottom, defaultSpaceLetterSymbol);
    }

    /**
     * true gives bold monospace and false gives the bold default family. Each call builds a new
     * FontStyle, but getTypeface shares cached typefaces by key.
     */
    private static FontStyle createFont(boolean isRetroLandStyle) {
        if (isRetroLandStyle) {
            return new FontStyle("monospace", "bold");
        } else {
            return new FontStyle("default", "bold");
        }
    }

    public static LabelStyle lightOverlay() {
        // Alpha 80 of 255 makes the feedback background about 31 percent opaque behind the label.
        int feedbackColorBgLabel = Color.argb(80, 255, 255, 224);
        float defaultTextSize = 0.4f;
        float defaultFeedbackTextSize = 0.45f;
        int defaultLabelColor = Color.WHITE;
        int defaultFeedbackColorLabel = Color.WHITE;
        float defaultLongpressLabelSize = 1.0f;
        float defaultPaddingTop = 0.02f;
        float defaultPaddingBottom = 0.15f;
        float defaultSpaceLetterSymbol = 0.02f;
        // Used as both the long-press label colour and the feedback colour.
        int longpressLabelColor = Color.rgb(192, 192, 192);
        return new LabelStyle(defaultTextSize, defaultLabelColor, defaultFeedbackTextSize, defaultFeedbackColorLabel, defaultLongpressLabelSize,
                longpressLabelColor, longpressLabelColor,
                createFont(false), createFont(true), feedbackColorBgLabel,
                defaultPaddingTop, defaultPaddingBottom, defaultSpaceLetterSymbol);
    }

    /**
     * Returns a new array on each call, so callers may change it; it lists the same single area
     * that toAreaMap fills.
     */
    public static KeyArea[] getAreaTypes() {
        return new KeyArea[]{KeyArea.RETURN_AREA};
    }

    private ThemeBackgroundData labelBackground = null;
    private ThemeBackgroundData longpressBackground = null;
    public float sizeLabel = 0;
    public int colorLabel;
    public float feedbackSizeLabel = 0.0f;
    public int feedbackColorLabel;
    public float longpressLabelSize;
    public int longpressLabelColor;
    public int feedbackColor;
    private FontStyle labelAppearance = null;
    private FontStyle longpressAppearance = null;
    public int feedbackColorBackground;
    public float paddingTop;
    public float paddingBottom;
    public float spaceLetterSymbol;

    public void setLabelBackground(ThemeBackgroundData labelBackground) {
        this.labelBackground = labelBackground;
    }

    public void setLabelAppearance(FontStyle labelAppearance) {
        this.labelAppearance = labelAppearance;
    }

    public void setLongpressBackground(ThemeBackgroundData longpressBackground) {
        this.longpressBackground = longpressBackground;
    }

    public void setLongpressAppearance(FontStyle longpressAppearance) {
        this.longpressAppearance = longpressAppearance;
    }

    public float getSizeLabel() {
        return sizeLabel;
    }

    public int getColorLabel() {
        return colorLabel;
    }

    public float getFeedbackSizeLabel() {
        return feedbackSizeLabel;
    }

    public int getFeedbackColorLabel() {
        return feedbackColorLabel;
    }

    public float getLongpressLabelSize() {
        return longpressLabelSize;
    }

    public int getLongpressLabelColor() {
        return longpressLabelColor;
    }

    public FontStyle getLabelAppearance() {
        return labelAppearance;
    }

    public FontStyle getLongpressAppearance() {
        return longpressAppearance;
    }

    public int getFeedbackColorBackground() {
        return feedbackColorBackground;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public float getSpaceLetterSymbol() {
        return spaceLetterSymbol;
    }

    public ThemeBackgroundData getLabelBackground() {
        return labelBackground;
    }

    public ThemeBackgroundData getLongpressBackground() {
        return longpressBackground;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ").append("mSizeLabel=").append(sizeLabel)
                .append(" mColorLabel=").append(colorLabel)
                .append(" mFeedbackSizeLabel=").append(feedbackSizeLabel)
                .append(" mFeedbackColorLabel=").append(feedbackColorLabel)
                .append("\n");
        sb.append(" mLongpressLabelSize=").append(longpressLabelSize)
                .append(" mLongpressLabelColor=").append(longpressLabelColor)
                .append("\n");
        sb.append("mLabelAppearance= ").append(labelAppearance).append("\n");
        sb.append("mLongpressAppearance= ").append(longpressAppearance).append("\n");
        sb.append(" mFeedbackColorBackground").append(feedbackColorBackground)
                .append(" mPaddingTop=").append(paddingTop)
                .append(" mPaddingBottom=").append(paddingBottom)
                .append(" mSpaceLetterSymbol=").append(spaceLetterSymbol)
                .append(" ]");
        return sb.toString();
    }

}
