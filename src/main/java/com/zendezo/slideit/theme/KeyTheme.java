/*
 * Groups the drawables and display switches for keyboard keys. Letter and symbol keys each take a
 * StateDrawableSet, and the getters choose among its normal, pressed and selected states; shift
 * and action keys take ShapeStyles. The getters return null when the needed set is missing, so
 * callers must allow for no background.
 */
package com.zendezo.slideit.theme;

import com.zendezo.slideit.core.LayoutMode;

public class KeyTheme {
    public ThemeBackgroundData background = null;
    public StateDrawableSet letterStyle = null;
    public StateDrawableSet symbolStyle = null;
    public ShapeStyle shiftStyle = null;
    public ShapeStyle actionStyle = null;
    public boolean showHints = true;
    public boolean showPreview = true;
    public float scale = 1;
    public boolean showIcons = true;
    public boolean showShadow = true;
    public boolean showBorder = true;
    public boolean showLabels = true;
    public boolean showTouchFeedback = true;
    public boolean showKeyPress = true;
    public int index;


    /**
     * Sets every field to the value its initializer already gives, so the result matches a freshly
     * constructed instance with index 0.
     */
    public static KeyTheme createDefault() {
        KeyTheme keyBackground = new KeyTheme();
        keyBackground.letterStyle = null;
        keyBackground.symbolStyle = null;
        keyBackground.background = null;
        keyBackground.index = 0;
        keyBackground.shiftStyle = null;
        keyBackground.actionStyle = null;
        keyBackground.scale = 1;
        keyBackground.showIcons = true;
        keyBackground.showHints = true;
        keyBackground.showPreview = true;
        keyBackground.showShadow = true;
        keyBackground.showBorder = true;
        keyBackground.showLabels = true;
        keyBackground.showTouchFeedback = true;
        keyBackground.showKeyPress = true;
        return keyBackground;
    }

    public ThemeBackgroundData getBackground(LayoutMode keyboardMode) {
        if (keyboardMode != null) {
            // Symbol mode falls back to the letter set when the symbol set or its normal state is
            // missing; a null mode always returns null.
            if (keyboardMode == LayoutMode.SYMBOLS_MODE && symbolStyle != null && symbolStyle.normal != null) {
                return symbolStyle.normal;
            }
            if (letterStyle != null) {
                return letterStyle.normal;
            }
        }
        return null;
    }

    public ThemeBackgroundData getLetterBackground(boolean isShiftOn) {
        if (letterStyle != null) {
            // With shift on but no selected state, the pressed state is returned, the same as with
            // shift off.
            if (isShiftOn && letterStyle.selected != null) {
                return letterStyle.selected;
            } else {
                return letterStyle.pressed;
            }
        }
        return null;
    }

    public ThemeBackgroundData getSymbolBackground(boolean isShiftOn) {
        if (symbolStyle != null) {
            if (isShiftOn && symbolStyle.selected != null) {
                return symbolStyle.selected;
            } else {
                return symbolStyle.pressed;
            }
        }
        return null;
    }
}
