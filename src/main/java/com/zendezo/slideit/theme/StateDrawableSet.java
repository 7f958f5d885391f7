/*
 * Backgrounds for one kind of key in its normal, pressed and selected states; any of them may be
 * null, and KeyTheme falls back when they are.
 */
package com.zendezo.slideit.theme;

public class StateDrawableSet {

    public StateDrawableSet(ThemeBackgroundData normal, ThemeBackgroundData pressed, ThemeBackgroundData selected) {
        this.normal = normal;
        this.pressed = pressed;
        this.selected = selected;
    }

    public ThemeBackgroundData normal = null;
    public ThemeBackgroundData pressed = null;
    public ThemeBackgroundData selected = null;
}
