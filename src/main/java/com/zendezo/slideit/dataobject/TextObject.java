/*
 * Draws a centered text label, plus an optional smaller sublabel, on a themed key area, shrinking
 * the font until the label fits. draw renders the inherited content and then the label;
 * drawDefaultResource draws the label alone, in pressed colors when asked. drawFittedText and
 * drawShrinkToFit are helpers for subclasses that place their own text. Colors and fonts come from
 * the element's LabelStyle, or from the theme's key button style when it has none.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.zendezo.slideit.core.InputViewType;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.theme.FontStyle;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;

public class TextObject extends ThemedAreaRect {
	public String text = null;
	public String subText = null;
	/**
	 * Base size before padding scaling; drawing shrinks a local copy, so this field never changes.
	 */
	public float textSize = 10;
	public float subTextSize = 0;

	/**
	 * With vertical padding, scales by inner height over full height: size 20 with inner height 80
	 * of 100 gives 16. Without padding the size is returned unchanged.
	 */
	public float scaleByLayoutRatio(float f) {
		if (padding != null && ((padding.top + padding.bottom) > 0)) {
			f = f * ((float) getInnerHeight() / getHeight());
		}
		return f;
	}

	public TextObject(int l, int t, int r, int b, KeyArea parent, int layer,
			Point layoutRatio, boolean useWidthRatio, int keyId,
			int normalResId, int pressedResId, int tintColor, String valueText, float fontSize) {
		super(l, t, r, b, parent, layer, layoutRatio, useWidthRatio, keyId,
				normalResId, pressedResId, tintColor);
		this.text = valueText;
		this.textSize = fontSize;
	}

	/**
	 * Passes an empty text, so nothing is drawn until setText supplies one.
	 */
	public TextObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean isRectRatios, int left, int top, int right, float fontSize) {
		this(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio,
				isRectRatios, left, top, right, "", fontSize);
	}

	public TextObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean isRectRatios, int left, int top, int right, String valueText, float fontSize) {
		super(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio,
				isRectRatios, left, top, right);
		this.text = valueText;
		this.textSize = fontSize;
	}
	
	public TextObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean isRectRatios, int left, int top, int right, String valueText, float fontSize, String subtext, float subtextSize) {
		this(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio, isRectRatios, left, top, right, valueText, fontSize);
		this.subText = subtext;
		this.subTextSize = subtextSize;
	}

	public TextObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean synchronizedKey, boolean isRectRatios, int left, int top,
			int right, String valueText, float fontSize, int themeIndex) {
		super(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio,
				synchronizedKey, isRectRatios, left, top, right);
		this.text = valueText;
		this.textSize = fontSize;
		this.themeIndex = themeIndex;
	}

	public TextObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean synchronizedKey, boolean isRectRatios, int left, int top,
			int right, String valueText, float fontSize, int themeIndex, InputViewType inputViewType) {
		this(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio,
				synchronizedKey, isRectRatios, left, top, right, valueText, fontSize, themeIndex);
		this.type = inputViewType;
	}
	

	@Override
	public void draw(final Resources resources, final Canvas canvas, final Theme theme) {
		drawContent(resources, canvas, theme);
		drawText(resources, canvas, theme, false);
	}

	@Override
	protected void drawDefaultResource(Resources resources, Canvas canvas, Theme theme, boolean pressed) {
		drawText(resources, canvas, theme, pressed);
	}
	
	/**
	 * Shrinks in steps of 1 until the text fits both width and height, stopping once the size
	 * drops under 7. It then centers the glyph box in height and draws offset down by offset.
	 * Example: height 40, ascent 15, descent 5 give y = 10 + 15 = 25.
	 */
	protected void drawFittedText(Resources resources, Canvas canvas, String text, float fontSize, int color, FontStyle appearance, int width, int height, int centerX, int offset) {
		if (resources == null || TextUtils.isEmpty(text)) {
			return;
		}
		Paint extremesPaint = PaintCache.createTextPaint(fontSize, color, appearance);
		Paint.FontMetrics fontMetrics = extremesPaint.getFontMetrics();
		float textDepth = Math.abs(fontMetrics.ascent) + fontMetrics.descent;
		while (((extremesPaint.measureText(text) > width) || textDepth > height) && fontSize >= 7.0F) {
			fontSize -= 1;
			extremesPaint.setTextSize(fontSize);
			fontMetrics = extremesPaint.getFontMetrics();
			textDepth = Math.abs(fontMetrics.ascent) + fontMetrics.descent;
		}

		int y = (int) ((height - textDepth) / 2 + Math.abs(fontMetrics.ascent));
		canvas.drawText(text, centerX, y + offset, extremesPaint);
	}
	
	/**
	 * Shrinks in steps of 2 against the inner width less 2. The paint passed in is resized in
	 * place, keeping its alignment and color.
	 */
	protected void drawShrinkToFit(Resources resources, Canvas canvas, String text, Paint paint, float fontSize, int centerX, int y) {
		if (resources == null || TextUtils.isEmpty(text)) {
			return;
		}
		int requiredWidth = getInnerWidth() - 2;
		while (paint.measureText(text) > requiredWidth && fontSize >= 7.0F) {
			fontSize -= 2;
			paint.setTextSize(fontSize);
		}
		canvas.drawText(text, centerX, y, paint);
	}

	public void setText(String valueText) {
		this.text = valueText;
	}

	protected void drawText(Resources resources, final Canvas canvas, Theme theme, boolean feedbackState) {
		if (resources == null || TextUtils.isEmpty(text)) {
			return;
		}
		LabelStyle labelStyle = getTheme(theme);
		if (labelStyle == null) {
			labelStyle = theme.getKeyButton();
		}
		
		final int elementWidth = getInnerWidth() - 8;// Do not start from border
		int color = (feedbackState ? labelStyle.feedbackColorLabel : labelStyle.colorLabel);
		float labelSize = scaleByLayoutRatio(textSize);
		Paint labelPaint = PaintCache.createTextPaint(labelSize, color, labelStyle.getLabelAppearance());
		// Stops once the size drops under 7, even if the text is still wider than the element.
		while (labelPaint.measureText(text) > elementWidth && labelSize >= 7.0F) {
			labelSize -= 1;
			labelPaint.setTextSize(labelSize);
		}
		
		Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
		final float textDepth = Math.abs(fontMetrics.ascent) + fontMetrics.descent;
		// Centers ascent plus descent within the inner height; the baseline is that top plus the
		// ascent.
		final float centerByHeight = (getInnerHeight() - textDepth) / 2;
		int offsetY = (int) (centerByHeight + Math.abs(fontMetrics.ascent));
		int centerX = this.left + (getInnerWidth() / 2);

		if (padding != null) {
			offsetY += padding.top;
			centerX += padding.left;
		}
		// offsetY is relative to the element, so top is added here.
		canvas.drawText(text, centerX, offsetY + top, labelPaint);
		
		// The sublabel uses long-press colors and font at its own size with no fitting. Its
		// baseline sits 2 pixels plus the ascent below the top, at 75% of the inner width.
		if (!TextUtils.isEmpty(subText)) {
			color = (feedbackState ? labelStyle.feedbackColor : labelStyle.longpressLabelColor);
			Paint invisiblePaint = PaintCache.createTextPaint(scaleByLayoutRatio(subTextSize), color, labelStyle.getLongpressAppearance());
			Paint.FontMetrics subFontMetrics = invisiblePaint.getFontMetrics();
			float subTextDepth = Math.abs(subFontMetrics.ascent);
			float offsetSubY = (int) (2 + subTextDepth) + top;
			float shiftX = 0.75f;
			// The comma area centers the sublabel and lowers it by 22% of its text size.
			if (parent == KeyArea.COMMA_AREA) {
				shiftX = 0.5f;
				offsetSubY += invisiblePaint.getTextSize() * 0.22;
			}
			float sublabelCenterX = left + (shiftX * getInnerWidth());
			if (padding != null) {
				offsetSubY += padding.top;
				sublabelCenterX += padding.left;
			}
			canvas.drawText(subText, sublabelCenterX, offsetSubY, invisiblePaint);
		}
	}
}
