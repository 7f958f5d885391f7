/*
 * Draws a themed key-like item in two layers. The background comes from the theme's letter
 * background, in its highlighted or normal form, or else from three theme drawables: a middle and
 * two caps. An optional overlay drawable, named by the title of the theme's resource-cache style,
 * is then drawn on top. All drawing happens in draw, drawWithTheme does nothing for this type, and
 * the constructor sets the theme index to 0.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;
import com.zendezo.slideit.theme.ThemeStyle;

/**
 * Implements a draw item that is themed.
 */
public class ThemedDrawItem extends ThemedAreaRect {
	/**
	 * Chooses which variant of the theme's letter background draw asks for.
	 */
	private boolean highlighted = false;

	public ThemedDrawItem(Point origin, int top, int left, KeyArea area, int styleIndex, Point offset, boolean canDraw, boolean canClick, boolean canDrag, int middleBitmap, int leftBitmap, int rightBitmap, boolean highlighted) {
		super(origin, top, left, area, styleIndex, offset, canDraw, canClick, canDrag, middleBitmap, leftBitmap, rightBitmap);

		this.highlighted = highlighted;
		themeIndex = 0;
	}

	@Override
	public void drawWithTheme(Resources r, Canvas canvas, Theme theme) {
		// Intentionally empty
	}

	@Override
	public void draw(Resources r, Canvas canvas, Theme theme) {
		boolean drawn = false;
		ThemeBackgroundData data = null;
		KeyTheme background = theme.getBackground();
		if (background != null) {
			data = background.getLetterBackground(highlighted);
		}
		if (data != null)	{
			// Draw background
			drawn = data.drawBackground(r, canvas, theme, top, left, getWidth(), getHeight(), true);
		}
		// Falls back to the three-part drawables when the theme has no letter background or its
		// drawBackground returns false.
		if (!drawn) {
			drawThreePartDrawables(r, canvas, theme, theme.getDrawable(r, middleResource), theme.getDrawable(r, leftCapResource), theme.getDrawable(r, rightCapResource));
		}

		// Now add the overlay drawable specified by the theme
		ThemeStyle style = theme.getResourceCache();
		if (style != null) {
			String title = style.title;
			if (!TextUtils.isEmpty(title))	{
				Drawable result = theme.getDrawableByName(r, title);

				if (result != null) {

					int keyHeight = this.getHeight();
					int keyWidth = this.getWidth();

					int drawableSize = AreaRect.fitWidth(result, keyHeight, keyWidth);
					
					// A fitted size of 1 or less is treated as nothing to draw.
					if (drawableSize > 1) {
						// Center the drawable horizontally in the key
						int leftOffset = (keyWidth - drawableSize) / 2;

						// Example: a key 100 wide with a fitted size of 60 gets leftOffset 20, so
						// the overlay spans left+20 to left+80 and the key's full height.
						result.setBounds(left + leftOffset, top, left + leftOffset + drawableSize, bottom);
						result.draw(canvas);
					}
				}
			}
		}
	}
}
