/*
 * Plain mutable holder that pairs a drawable name with its background data and a landscape flag;
 * create returns an empty one.
 */
package com.zendezo.slideit.theme;

public class DrawableEntry {
    public String name = null;
    public ThemeBackgroundData drawable = null;
    public boolean landscape = false;


    public DrawableEntry() {
        name = null;
        drawable = null;
        landscape = false;
    }

    public static DrawableEntry create() {
        return new DrawableEntry();
    }

}
