/*
 * Describes a background as up to three named images (a left cap, a right cap and a stretched
 * center) with a fallback color. It paints that background onto a canvas, into a new bitmap or as
 * a drawable. Images are looked up by name through the theme on every call, so nothing is cached
 * here. The center image decides the outcome: without it no image part is drawn and only the solid
 * color can be used.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.language.PaintCache;

public class ThemeBackgroundData {
	/**
	 * Fill color; while it is 0, no solid fill is ever painted.
	 */
	public int color;
	public String rightSrc;
	public String leftSrc;
	public String centerSrc;

	public ThemeBackgroundData() {
		super();
		rightSrc = null;
		leftSrc = null;
		centerSrc = null;
		color = 0;
	}

	public static boolean drawThreePart(Canvas canvas, Drawable rightDrawable, Drawable leftDrawable, Drawable centerDrawable, int top, int left, int pixels, int height) {
		boolean doneDrawing = false;

		// Caps are limited to just under half the width: for 100 pixels, each cap is at most 48
		// wide.
		int maxWidth = (pixels / 2) - 2;
		if (centerDrawable != null) {

			int bottom = top + height;
			int right = left + pixels;
			int leftWidth = 0;
			int rightWidth = 0;

			if (leftDrawable != null) {
				leftWidth = AreaRect.fitWidth(leftDrawable, height, maxWidth);
				// A cap whose fitted width is 0, or not below the full width, is skipped and its
				// width reset to 0, so the center covers that side.
				if (leftWidth > 0 && leftWidth < pixels) {
					leftDrawable.setBounds(left, top, left + leftWidth, bottom);
					leftDrawable.draw(canvas);
				} else {
					leftWidth = 0;
				}
			}
			if (rightDrawable != null) {
				rightWidth = AreaRect.fitWidth(rightDrawable, height, maxWidth);
				if (rightWidth > 0 && rightWidth < pixels) {
					rightDrawable.setBounds(right - rightWidth, top, right, bottom);
					rightDrawable.draw(canvas);
				} else {
					rightWidth = 0;
				}
			}

			// The center fills what the caps leave: at left 0 and width 100 with caps of 20 and
			// 30, it spans 20 to 70.
			centerDrawable.setBounds(left + leftWidth, top, right - rightWidth, bottom);
			centerDrawable.draw(canvas);

			doneDrawing = true;
		}
		return doneDrawing;
	}

	public void drawInto(Canvas canvas, Drawable valueDrawable, int left, int top, int right, int bottom, boolean isSolidFill) {
		try {
			if (valueDrawable != null) {
				valueDrawable.setBounds(left, top, right, bottom);
				valueDrawable.draw(canvas);
			} else if (isSolidFill == true && color != 0) {
				canvas.drawRect(left, top, right, bottom, PaintCache.getSolidPaint(color));
			}
		} catch (Exception ex) {
		}
	}

	public boolean drawInBounds(Resources resources, Canvas canvas, Theme theme, AreaRect area, boolean solidFill) {
		return drawBackground(resources, canvas, theme, area.top, area.left, area.getWidth(), area.getHeight(), solidFill);
	}

	public boolean drawBackground(Resources resources, Canvas canvas, Theme theme, int top, int left, int pixels, int height, boolean isSolidFill) {
		boolean doneDrawing = false;
		try {

			if (!TextUtils.isEmpty(this.centerSrc)) {
				doneDrawing = drawThreePart(canvas, theme.getDrawableByName(resources, this.rightSrc), theme.getDrawableByName(resources, this.leftSrc), theme.getDrawableByName(resources, this.centerSrc), top, left, pixels, height);
			}
			// The color is the fallback when the center name was empty or its image was not found.
			if (doneDrawing == false && isSolidFill == true && color != 0) {
				canvas.drawRect(left, top, left + pixels, top + height, PaintCache.getSolidPaint(color));
				doneDrawing = true;
			}
		} catch (Exception ex) {
			// Any error reports nothing drawn, even if part of the image already reached the
			// canvas.
			doneDrawing = false;
		}
		return doneDrawing;
	}

	public void getPadding(Resources resources, Theme theme, Rect bounds) {
		try {
			if (!TextUtils.isEmpty(this.centerSrc)) {
				// Padding is read only from a nine-patch center, detected by its file suffix;
				// otherwise bounds are left untouched.
				if (this.centerSrc.endsWith(".9.png")) {
					Drawable valueDrawable = theme.getDrawableByName(resources, this.centerSrc);
					if (valueDrawable != null) {
						valueDrawable.getPadding(bounds);
						bounds.top = Math.abs(bounds.top);
						bounds.left = Math.abs(bounds.left);
						bounds.bottom = Math.abs(bounds.bottom);
						bounds.right = Math.abs(bounds.right);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public Bitmap createBitmap(Resources resources, Theme theme, int pixels, int height) {
		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(this.centerSrc)) {

				int maxWidth = (pixels / 2) - 2;

				Drawable rightDrawable = theme.getDrawableByName(resources, this.rightSrc);
				Drawable leftDrawable = theme.getDrawableByName(resources, this.leftSrc);
				Drawable centerDrawable = theme.getDrawableByName(resources, this.centerSrc);
				// A width or height of 0 passes this check but makes Bitmap.createBitmap throw,
				// and the catch then returns null.
				if (centerDrawable != null && pixels >= 0 && height >= 0) {

					bitmap = Bitmap.createBitmap(pixels, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);

					int leftWidth = 0;
					int rightWidth = 0;

					if (leftDrawable != null) {
						leftWidth = AreaRect.fitWidth(leftDrawable, height, maxWidth);
						if (leftWidth > 0 && leftWidth < pixels) {
							leftDrawable.setBounds(0, 0, leftWidth, height);
							leftDrawable.draw(canvas);
						} else {
							leftWidth = 0;
						}
					}
					if (rightDrawable != null) {
						rightWidth = AreaRect.fitWidth(rightDrawable, height, maxWidth);
						if (rightWidth > 0 && rightWidth < pixels) {
							// Same layout as drawThreePart, but in bitmap coordinates starting at
							// 0.
							rightDrawable.setBounds((pixels - rightWidth), 0, pixels, height);
							rightDrawable.draw(canvas);
						} else {
							rightWidth = 0;
						}
					}

					centerDrawable.setBounds(leftWidth, 0, pixels - rightWidth, height);
					centerDrawable.draw(canvas);
				}
			}
		} catch (Exception ex) {
		}
		return bitmap;
	}

	public Drawable createDrawable(Resources resources, Theme theme, int pixels, int height, boolean isSolidFill) {
		Drawable drawable = null;
		// A nine-patch center is returned as is, so it stretches itself to any bounds; the caps
		// and the given size are ignored.
		if (!TextUtils.isEmpty(this.centerSrc) && this.centerSrc.endsWith(".9.png")) {
			drawable = theme.getDrawableByName(resources, this.centerSrc);
		} else {
			try {
				Bitmap bitmap = createBitmap(resources, theme, pixels, height);
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
				} else if (isSolidFill == true && color != 0) {
					// A 2x2 bitmap of the color is enough, since a BitmapDrawable stretches it to
					// its bounds.
					bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawColor(this.color);
					drawable = new BitmapDrawable(bitmap);
				}
			} catch (Exception ex) {
			}
		}
		return drawable;
	}

	public Drawable createDrawableSimple(Resources resources, Theme theme, int pixels, int height) {
		// Same as createDrawable without the solid color fallback, so it returns null when there
		// is no usable image.
		return createDrawable(resources, theme, pixels, height, false);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("BackgroundData [ ");
		s.append("srcDrawableR=").append(this.rightSrc);
		s.append(" srcDrawableL=").append(this.leftSrc);
		s.append(" srcDrawableC=").append(this.centerSrc);
		s.append(" color=").append(this.color);
		s.append(" ]");
		return s.toString();
	}

}
