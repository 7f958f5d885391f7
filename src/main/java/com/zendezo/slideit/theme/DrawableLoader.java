/*
 * Base for drawable loaders, plus static helpers that fill a padding rect from theme background
 * data or from a nine-patch resource.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

public abstract class DrawableLoader {

	protected int targetDensity;

	public abstract Drawable loadFromStream(InputStream ins, ThemeSource source, boolean asDeviceDensity);

	/**
	 * Background data wins, and the resource id is used only when b is null and src is positive.
	 * Errors leave bounds as they were.
	 */
	public static void applyPadding(Resources r, Theme theme, ThemeBackgroundData b, int src, Rect bounds) {
		try {
			if (b != null)
				b.getPadding(r, theme, bounds);
			else if (src > 0)
				applyNinePatchPadding(r.getDrawable(src), bounds);
		} catch (Exception x) {
		}
	}

	public static void applyNinePatchPadding(Drawable valueDrawable, Rect bounds) {
		try {
			if (valueDrawable != null && (valueDrawable instanceof NinePatchDrawable)) {
				valueDrawable.getPadding(bounds);
				// Each side is made non-negative, so a padding of -4 becomes 4.
				bounds.top = Math.abs(bounds.top);
				bounds.left = Math.abs(bounds.left);
				bounds.bottom = Math.abs(bounds.bottom);
				bounds.right = Math.abs(bounds.right);
			}
		} catch (Exception ex) {
		}
	}
}
