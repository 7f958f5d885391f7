/*
 * Normal and pressed drawables for a key shape, plus left and top insets.
 */
package com.zendezo.slideit.theme;

public class ShapeStyle {
    public ThemeBackgroundData normalDrawable = null;
    public ThemeBackgroundData pressedDrawable = null;
    public int insetLeft = 0;
    public int insetTop = 0;
}
