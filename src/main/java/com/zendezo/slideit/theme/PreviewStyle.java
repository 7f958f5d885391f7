/*
 * Draws a preview key for a shortcut action, optionally over a tinted overlay. setupDrawable must
 * run first: it sizes the text from a given key and builds the private IconKey that draw and
 * loadOverlayColor use. Until then, both methods fail inside their try blocks and do nothing. draw
 * picks the per-action DrawableEntry from states, falls back to the shared background, and paints
 * the overlay before the content. loadOverlayColor sets the IconKey tint once.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.ShortcutAction;
import com.zendezo.slideit.dataobject.IconKey;
import com.zendezo.slideit.dataobject.TextKey;
import com.zendezo.slideit.language.PaintCache;

public class PreviewStyle {

    public int colorStyle = 0;
    public ThemeBackgroundData background = null;
    public ThemeBackgroundData feedbackBackground = null;
    public float sizeRatio = 0.5f;
    public FontStyle font = null;
    private IconKey keyDrawable = null;
    /**
     * One slot per ShortcutAction, indexed by each action's altCode; empty slots are null.
     */
    public DrawableEntry[] states = new DrawableEntry[ShortcutAction.values().length];
    private boolean showOverlay = true;
    public int overlayColor = 0;

    public PreviewStyle() {
        showOverlay = true;
        overlayColor = 0;
    }

    public void draw(Resources res, Canvas canvas, Theme theme, ShortcutAction action, int x, int y, String text) {
        try {
            DrawableEntry entry = states[action.altCode];
            // A missing entry is replaced by an empty one, so the content call always gets an
            // entry, and its null drawable selects the shared background.
            if (entry == null) {
                entry = DrawableEntry.create();
            }
            keyDrawable.setPosition(y, x);
            ThemeBackgroundData bg;
            if (entry.drawable != null) {
                bg = entry.drawable;
            } else {
                bg = background;
            }

            // The overlay is drawn before the content so the label and icon land on top of it.
            if (showOverlay) {
                keyDrawable.drawBitmapBackground(canvas, theme, null);
            }
            // The text size comes from the IconKey built in setupDrawable, not from sizeRatio
            // directly.
            Paint paint = PaintCache.createTextPaint(keyDrawable.textSize, colorStyle, font);
            keyDrawable.setText(text);
            keyDrawable.drawContent(res, canvas, theme, bg, entry, action, paint);
        } catch (Exception e) {
        }
    }

    public void loadOverlayColor(Resources res, Theme theme) {
        try {
            // Runs only while the tint is unset (0), so once set it is not recomputed here.
            if (keyDrawable.tintColor == 0) {
                // An explicit overlayColor wins; otherwise the tint is taken from the OPEN_CAMERA
                // entry's drawable.
                if (overlayColor != 0) {
                    keyDrawable.tintColor = overlayColor;
                } else {
                    DrawableEntry entry = states[ShortcutAction.OPEN_CAMERA.altCode];
                    if (entry != null) {
                        Drawable d = theme.getDrawableByName(res, entry.name);
                        if (d != null) {
                            if (d instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                                // Samples the centre pixel and forces full opacity, so 0x80FF0000
                                // becomes 0xFFFF0000. A fully transparent 0 pixel falls back to
                                // the letter label colour instead, and non-bitmap drawables leave
                                // the tint unset.
                                int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                if (pixel != 0) {
                                    keyDrawable.tintColor = Color.argb(255, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                                } else {
                                    LabelStyle label = theme.getKeyLetter();
                                    if (label != null) {
                                        keyDrawable.tintColor = label.colorLabel;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public void setupDrawable(TextKey key) {
        int height = key.getInnerHeight();
        // For example, sizeRatio 0.5 and an inner height of 60 give 30, which is then capped at
        // KeyboardLayout.labelSize.
        float pointSize = sizeRatio * height;
        if (pointSize > KeyboardLayout.labelSize) {
            pointSize = KeyboardLayout.labelSize;
        }
        keyDrawable = new IconKey(0, 0, key.getHeight(), key.getWidth(),
                KeyArea.NON_AREA, -1, null, false, -1, -1, -1, 151, "", pointSize);

        Paint paint2 = PaintCache.createTextPaint(pointSize, colorStyle, font);
        keyDrawable.measure(paint2, key);
    }
}
