/*
 * Draws a themed image element over an optional background, and can compute its own bounds inside
 * a given area from alignment flags. The background comes from a ThemeBackgroundData when present,
 * otherwise from a normal or pressed resource id. draw uses the normal state and drawWithTheme the
 * pressed one. The foreground is looked up by name in the theme, then by resourceId, tinted when
 * tintColor is nonzero, and cached until setDrawable or clearCache drops it. loadSize measures the
 * drawable and passes its size to layoutBounds, which sets left, top, right and bottom.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.theme.DrawableLoader;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;

public class ImageObject extends ThemedAreaRect {
	public int index;
	private String drawableName;
	/**
	 * Built on first draw and reused afterwards, so a new image only appears after setDrawable or
	 * clearCache.
	 */
	private Drawable cachedDrawable = null;
	/**
	 * Only ids above zero are loaded; a zero tint leaves the image unfiltered.
	 */
	private int normalResId = -1;
	private int pressedResId = -1;
	private int tintColor = 0;

	private ThemeBackgroundData normalStyle = null;
	private ThemeBackgroundData pressedStyle = null;
	
	public int contentWidth;
	public int contentHeight;

	/**
	 * Placement-driven constructor: bounds start at zero and are later set by layoutBounds from
	 * these flags. No background ids or styles are set, so only the foreground is drawn.
	 */
	public ImageObject(boolean placeAbove, boolean placeBelow, boolean placeLeft, boolean placeRight, boolean centerHoriz, boolean centerVert, KeyArea parent, int renderPriority, String imageName, int id, Point anchorRatio, boolean centerVertContext)
	{
		super(0, 0, 0, 0, parent, renderPriority, anchorRatio, centerVertContext);
		alignTop = placeAbove;
		alignBottom = placeBelow;
		alignStart = placeLeft;
		alignEnd = placeRight;
		alignCenterX = centerHoriz;
		alignCenterY = centerVert;
		usePercentX = false;
		usePercentY = false;
		percentX = 0;
		percentY = 0f;
		offsetX = 0;
		offsetY = 0;
		maxWidthRatio = -1;
		maxHeightRatio = -1f;
		sourceHeight = -1;
		sourceHeight = -1;
		index = id;
		drawableName = imageName;
		normalResId = -1;
		pressedResId = -1;
		tintColor = 0;
	}
	/**
	 * Bounds and backgrounds come from the caller; a positive sourceWidth and sourceHeight make
	 * the foreground draw centered and capped to that size.
	 */
	public ImageObject(int l, int t, int r, int b, int keyId, KeyArea parent, int layoutFlags,
			Point layoutRatio, boolean useWidthRatio, int normalResId,
			int pressedResId, int tintColor, String drawableName, ThemeBackgroundData normalStyle, ThemeBackgroundData pressedStyle, int sourceWidth, int sourceHeight) {		
		super(l, t, r, b, parent, layoutFlags, layoutRatio, useWidthRatio);
		this.index = keyId;
		this.drawableName = drawableName;
		this.normalResId = normalResId;
		this.pressedResId = pressedResId;
		this.tintColor = tintColor;
		this.normalStyle = normalStyle;
		this.pressedStyle = pressedStyle;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
	}

	private void drawWithDrawable(Resources resources, Canvas canvas, Theme theme, Drawable drawable) {
		// With a positive source size the drawable keeps its aspect and is centered; otherwise it
		// is stretched over the padded bounds.
		if (sourceWidth > 0 && sourceHeight > 0) {
			drawCentered(resources, canvas, theme, drawable, left + (getWidth() / 2), top + (getHeight() / 2));
		} else {
			int lft = left;
			int tp = top;
			int rgt = right;
			int btm = bottom;
			
			if (padding != null) {
				lft += padding.left;
				tp += padding.top;
				btm -= padding.bottom;
				rgt -= padding.right;
			}
			drawable.setBounds(lft, tp, rgt, btm);
			drawable.draw(canvas);
		}
	}
	private void drawCentered(Resources resources, Canvas canvas, Theme theme, Drawable drawable, int centerX, int centerY) {
		if (drawable != null) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// Divides by the larger ratio so both sides fit: 200x100 into 50x50 gives rx 4 and ry
			// 2, hence 50x25.
			if (sourceWidth < width || sourceHeight < height) {
				float rx = (float) width / (float) sourceWidth;
				float ry = (float) height / (float) sourceHeight;
				rx = Math.max(rx, ry);
				width = (int) ((float)width / rx);
				height = (int) ((float)height / rx);
				// A side under 7 pixels falls back to 90% of the inner area, which need not keep
				// the aspect.
				if (width < 7 || height < 7) {
					width = (int) (getInnerWidth() * 0.9f);
					height = (int) (getInnerHeight() * 0.9f);
				}
			}
			
			int offsetY = centerY - height / 2;
			int offsetX = centerX - width / 2;
			drawable.setBounds(offsetX, offsetY, offsetX + width, offsetY + height);
			drawable.draw(canvas);
		}
	}

	/**
	 * The pressed state swaps in pressedResId and pressedStyle. Padding is filled once, by the
	 * first style or nine-patch that supplies it, and then kept for later draws and for the
	 * foreground.
	 */
	private void drawBackground(Resources resources, Canvas canvas, Theme theme, boolean feedbackActive) {
		boolean drawn = false;
		
		int resId = normalResId;
		ThemeBackgroundData background = normalStyle;
		if (feedbackActive) {
			resId = pressedResId;
			background = pressedStyle;
		}
		if (background != null) {
			if (padding == null) {
				padding = new Rect(0, 0, 0, 0);
				background.getPadding(resources, theme, padding);
			}
			if (feedbackActive) {
				// A pressed style draws its drawable over the full bounds, or else fills the
				// padded bounds with its solid color; a zero color leaves the resource id to try.
				Drawable drawable = background.createDrawable(resources, theme, getWidth(), getHeight(), false);
				if (drawable != null) {
					drawable.setBounds(left, top, right, bottom);
					drawable.draw(canvas);
					drawn = true;
				} else if (background.color != 0) {
					int lft = left;
					int tp = top;
					int btm = bottom;
					int rgt = right;
					if (padding != null) {
						lft += padding.left;
						tp += padding.top;
						btm -= padding.bottom;
						rgt -= padding.right;
					}
					canvas.drawRect(lft, tp, rgt, btm, PaintCache.getSolidPaint(background.color));
					drawn = true;
				}
			} else {
				// The normal style draws through drawInBounds, whose result decides whether the
				// resource id is tried.
				drawn = background.drawInBounds(resources, canvas, theme, this, true);
			}
		}
		// The resource id is used only when no style drew anything.
		if (!drawn && resId > 0) {
			final Drawable drawable = resources.getDrawable(resId);
			if (drawable != null) {
				if (padding == null) {
					padding = new Rect(0, 0, 0, 0);
					DrawableLoader.applyNinePatchPadding(drawable, padding);
				}
				drawable.setBounds(left, top, right, bottom);
				drawable.draw(canvas);
			}
		}
	}
	
	/**
	 * Clearing cachedDrawable makes the next draw load the new source.
	 */
	public void setDrawable(int resId, String name) {
		this.resourceId = resId;
		drawableName = name;
		cachedDrawable = null;
	}
	
	@Override
	public void draw(final Resources resources, final Canvas canvas, final Theme theme) {
		drawBackground(resources, canvas, theme, false);
		drawDefaultResource(resources, canvas, theme, false);
	}

	@Override
	protected void drawDefaultResource(Resources resources, Canvas canvas, Theme theme, boolean feedbackState) {
		if (cachedDrawable != null) {
			drawWithDrawable(resources, canvas, theme, cachedDrawable);
		} else {
			Drawable icon = null;
			if (!TextUtils.isEmpty(drawableName)) {
				icon = theme.getDrawableByName(resources, drawableName);
			}
			if (icon == null && resourceId > 0) {
				icon = resources.getDrawable(resourceId);
			}
			
			if (icon != null) {
				if (tintColor != 0) {
					icon = icon.mutate();
					icon.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
				}
				cachedDrawable = icon;
				drawWithDrawable(resources, canvas, theme, cachedDrawable);
			}
		}
	}
	
	public void loadSize(Resources resources, Theme theme, int[] outputSize, float scale, int maxW, int maxH)
	{
		// Measures with a fixed limit of 2000 on both sides, so maxW and maxH only affect
		// layoutBounds.
		AreaRect.loadScaledDrawable(resources, theme, resourceId, drawableName, scale, 2000, 2000, outputSize);
		contentWidth = outputSize[0];
		contentHeight = outputSize[1];
		layoutBounds(maxW, maxH);
	}

	@Override
	public void drawWithTheme(final Resources resources, final Canvas canvas, final Theme theme) {
		drawBackground(resources, canvas, theme, true);
		drawDefaultResource(resources, canvas, theme, true);
	}
	
	/**
	 * Caps the content to a share of maxW and maxH, 0.3 unless the ratio field lies strictly
	 * between 0 and 1, then places it. Example: content 400x100 in 1000x200 gives limits 300x60;
	 * ratio 4 against 5 differs, and height scale 0.6 is below width scale 0.75, so width becomes
	 * 240.
	 */
	public void layoutBounds(int maxW, int maxH)
	{
		float widthRatio = 0.3f;
		if (maxWidthRatio > 0 && maxWidthRatio < 1f) {
			widthRatio = maxWidthRatio;
		}
		float heightRatio = 0.3f;
		if (maxHeightRatio > 0 && maxHeightRatio < 1f) {
			heightRatio = maxHeightRatio;
		}
		int limitWidth = (int) (maxW * widthRatio);
		int limitHeight = (int) (maxH * heightRatio);
		
		int width = Math.min(contentWidth, limitWidth); 
		int height = Math.min(contentHeight, limitHeight);
		
		float ratio = (float)contentWidth / (float)contentHeight;
		float resultRatio = (float)width / (float)height;
		// If clamping moved the aspect ratio by more than 0.1, it keeps the more tightly clamped side
		// and recomputes the other from the content size.
		if (Math.abs(ratio - resultRatio) > 0.1f) {
			// keep aspect.
			if ((float)height / (float)contentHeight < (float)width / (float)contentWidth) {
				float multiplier = (float)height / (float)contentHeight;
				width = (int) ((float)contentWidth * multiplier);
			} else {
				float multiplier = (float)width / (float)contentWidth;
				height = (int) ((float)contentHeight * multiplier);
			}
		}
		
		// Vertical priority is percentY (centered on that fraction), then center, top, bottom;
		// with no flag, top keeps its old value. offsetY is added in every case.
		if (usePercentY) {
			top = Math.max(0, (int) (maxH * percentY - height/2));
		} else if (alignCenterY) {
			top = (maxH / 2) - (height / 2);
		} else if (alignTop) {
			top = 0;
		} else if (alignBottom) {
			top = maxH - height;
		}
		
	    top += offsetY;
	    
		// With percentX, alignStart puts the left edge at the fraction, alignEnd the right edge,
		// otherwise the center. With alignCenterX, alignStart or alignEnd puts the image just left
		// or right of the midline. Only the alignCenterX branch adds offsetX.
		if (usePercentX) {
			if (alignStart) {
				left = (int) (maxW * percentX);
			} else if (alignEnd) {
				left = Math.max(0, (int) (maxW * percentX - width));
			} else {
				left = Math.max(0, (int) (maxW * percentX - width/2));
			}
		} else if (alignCenterX) {
			if (alignStart) {
				left = Math.max(0, (maxW / 2) - width);
			} else if (alignEnd) {
				left = (maxW / 2);
			} else {
				left = Math.max(0, (maxW / 2) - (width / 2));
			}
			left += offsetX;
		} else if (alignStart) {
			left = 0;
		} else if (alignEnd) {
			left = maxW - width;
		}

	    // right and bottom follow from the computed size, so the bounds match width and height.
	    bottom = top + height;
		right = left + width;
	}
	
	public void clearCache()
	{
		try {
			cachedDrawable = null;
		} catch (Exception ex) {}
	}

	
	public boolean alignTop = false;
	public boolean alignBottom = false;
	
	public boolean alignStart = false;
	public boolean alignEnd = false;

	public boolean alignCenterX = false;
	public boolean alignCenterY = false;
	
	public boolean usePercentX = false;
	public boolean usePercentY = false;
	public float percentX = 0;
	public float percentY = 0;
	
	public int offsetX = 0;
	public int offsetY = 0;
	
	
	/**
	 * Values at or below 0, or at or above 1, fall back to the 0.3 share in layoutBounds.
	 */
	public float maxWidthRatio = -1;
	public float maxHeightRatio = -1;
	/**
	 * Both above zero switch foreground drawing to the centered, size-capped mode.
	 */
	public int sourceWidth = -1;
	public int sourceHeight = -1;
}
