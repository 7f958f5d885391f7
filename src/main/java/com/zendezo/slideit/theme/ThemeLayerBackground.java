/*
 * Caches the resolved cap and center drawables and the cap widths of a background. They are loaded
 * on the first draw, and later draws paint from the cache. Cap widths are fitted to the height of
 * that first draw, and later draws with another height reuse them until reset clears the cache.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.language.PaintCache;

public class ThemeLayerBackground extends ThemeBackgroundData {

	private Drawable rightDrawable;
	private Drawable leftDrawable;
	private Drawable centerDrawable;
	private int leftWidth;
	private int rightWidth;
	private boolean solidFill;
	private boolean loaded;

	public ThemeLayerBackground() {
		super();
		rightDrawable = null;
		leftDrawable = null;
		centerDrawable = null;
		solidFill = false;
		loaded = false;
	}

	public void reset() {
		try {
			rightDrawable = null;
			leftDrawable = null;
			centerDrawable = null;
			loaded = false;
		} catch (Exception k) {
		}
	}

	public void draw(Canvas canvas, Resources resources, Theme theme, int pixels, int left, int top, int right, int bottom) {
		// The height comes from the first draw's bounds; pixels only sets the cap limit.
		if (loaded == false)
			load(theme, resources, bottom - top, pixels);

		if (solidFill == true) {
			canvas.drawRect(left, top, right, bottom, PaintCache.getSolidPaint(this.color));
		} else {

			// Unlike drawThreePart, caps are not checked against the full width here.
			if (leftDrawable != null && leftWidth > 0) {
				leftDrawable.setBounds(left, top, left + leftWidth, bottom);
				leftDrawable.draw(canvas);
			}
			if (rightDrawable != null && rightWidth > 0) {
				rightDrawable.setBounds(right - rightWidth, top, right, bottom);
				rightDrawable.draw(canvas);
			}
			if (centerDrawable != null) {
				centerDrawable.setBounds(left + leftWidth, top, right - rightWidth, bottom);
				centerDrawable.draw(canvas);
			}
		}
	}

	public void load(Theme theme, Resources resources, int height, int pixels) {
		// Caps may take up to half the width here, with no 2-pixel margin.
		int maxWidth = pixels / 2;

		leftWidth = 0;
		rightWidth = 0;

		if (!TextUtils.isEmpty(this.centerSrc)) {
			centerDrawable = theme.getDrawableByName(resources, this.centerSrc);
		}

		if (centerDrawable != null) {
			solidFill = false;
			if (!TextUtils.isEmpty(this.leftSrc)) {
				leftDrawable = theme.getDrawableByName(resources, this.leftSrc);
				if (leftDrawable != null)
					leftWidth = AreaRect.fitWidth(leftDrawable, height, maxWidth);
			}
			if (!TextUtils.isEmpty(this.rightSrc)) {
				rightDrawable = theme.getDrawableByName(resources, this.rightSrc);
				if (rightDrawable != null)
					rightWidth = AreaRect.fitWidth(rightDrawable, height, maxWidth);
			}
		} else {
			// Solid fill is chosen only when no center image exists and the color is non-zero;
			// with color 0, nothing is painted.
			if (this.color != 0)
				solidFill = true;
		}
		loaded = true;
	}
}
