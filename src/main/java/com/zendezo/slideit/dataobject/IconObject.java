/*
 * Draws a key with a resource image at its center and, when text is set, a short country code in
 * the top-left corner. The text is turned into a language index, and the code shown is taken from
 * LanguageTables.countryCodes at that index.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;

public class IconObject extends TextObject {
	public IconObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean isRectRatios, int left, int top, int right, String valueText, float textSize) {
		super(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio, isRectRatios, left, top, right, valueText, textSize);
	}
	
	@Override
	public void draw(Resources resources, final Canvas canvas, Theme theme) {		
		drawContent(resources, canvas, theme);
		drawDefaultResource(resources, canvas, theme, false);
	}
	
	@Override
	protected void drawDefaultResource(Resources resources, Canvas canvas, Theme theme, boolean pressed) {
		try
		{
			// heightSubSpace is half the inner width and widthSubSpace half the inner height;
			// together they bound the icon drawn around the center.
			final int heightSubSpace = (int)(getInnerWidth() * 0.5f);
			final int widthSubSpace = (int)(getInnerHeight() * 0.5f);
			
		    int centerX = this.left + getInnerWidth() / 2;
		    // y is half the inner height up from the bottom, which is the vertical middle of the
		    // key.
		    int y = bottom - (int)(getInnerHeight() * 0.5f);
		    
		    if (padding != null) {
		    	centerX += padding.left;
		    	y -= padding.bottom;
		    }
	
			drawResourceInRect(resources, canvas, theme, resourceId, heightSubSpace, widthSubSpace, centerX, y);
			
			if (!TextUtils.isEmpty(text)) {
				int iLang = SlideItUtil.findLanguageIndex(text);
				// An index at or past the table's length draws no code, only the icon.
				if (iLang < LanguageTables.countryCodes.length) {
					String label = LanguageTables.countryCodes[iLang];
					final int canvasHeight = getInnerHeight();
					int descSpace = (int)(getInnerWidth() * 0.15f);
				    int offsetSubY = (int)(0.09f * canvasHeight);
				    
				    // Size is a quarter of the height less the top offset: height 80 gives 80 - 60
				    // - 7 = 13.
				    final float labelSize = canvasHeight - canvasHeight * 0.75f - offsetSubY;
				    LabelStyle labelStyle = getTheme(theme);
				    if (labelStyle == null) {
				    	labelStyle = theme.getKeyButton();
				    }
				    final int color = pressed ? labelStyle.feedbackColorLabel : labelStyle.colorLabel;
					Paint labelPaint = PaintCache.newTextPaint(labelSize, color, labelStyle.getLabelAppearance());

					if (labelPaint != null) {
						labelPaint.setTextAlign(Paint.Align.LEFT);
						int offsetX = this.left + descSpace;

						Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
					    // Baseline equals top plus ascent plus offset, so glyph tops sit
					    // offsetSubY below the key top.
					    offsetSubY = top + (int)(Math.abs(fontMetrics.ascent) + offsetSubY);
					    
					    if (padding != null) {
							offsetX += padding.left;
							offsetSubY += padding.top;
						}
				
						drawShrinkToFit(resources, canvas, label, labelPaint, labelSize, offsetX, offsetSubY);
					}
				}
			}
		} catch (Exception e) {}
	}
}
