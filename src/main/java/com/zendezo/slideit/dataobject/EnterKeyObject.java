/*
 * Draws the enter key as either an icon or a translated word, chosen from the editor's IME
 * options. updateFromImeOptions resets the display fields, picks an action from the masked
 * options, then draws through the inherited drawContent and then this class's drawDefaultResource.
 * The fields it sets are read only by that drawing. In drawDefaultResource the main icon or text
 * fills the upper sizeLabel share of the key height. When showLabel is set, a smaller
 * right-aligned caption is drawn near the bottom.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.LayoutMode;
import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.preference.ActionMode;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;

public class EnterKeyObject extends TextObject {
	/**
	 * Icon drawn when showIcon is set; every update restores 25, and only the search and done
	 * actions replace it.
	 */
	private int iconResId = 25;
	/**
	 * Message translated when text is shown instead of the icon; only the go, next and triggered
	 * cases assign it.
	 */
	private MessageKey enterAction;
	private boolean showIcon = true;
	private boolean showLabel = true;
	/**
	 * Masked IME action bits from the last update; drawDefaultResource compares it with
	 * IME_ACTION_SEND to pick the caption.
	 */
	private int actionMode = 0;
	
	public EnterKeyObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio,
			boolean isRectRatios, int left, int top,
			int right, String valueText, float fontSize) {
		super(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio,
				isRectRatios, left, top, right,  valueText, fontSize);
	}
	
	/**
	 * A commandModeId equal to ACTION_MODE_ALWAYS_NEWLINE skips all action handling, so the key
	 * keeps the default icon and caption.
	 */
	public void updateFromImeOptions(Resources resources, Canvas canvas, Theme theme, final int imeOptions, final LayoutMode mode, final int commandModeId, final boolean triggered) {
		showIcon = showLabel = true;
		iconResId = 25;
		// The no-enter-action flag stays in actionMode, so a field that sets it matches no case
		// and keeps the defaults. enterAction is not reset, so its value from an
		// earlier call remains.
		actionMode = (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
		
		int icuId = (imeOptions & EditorInfo.IME_MASK_ACTION);
			if (commandModeId != ActionMode.ACTION_MODE_ALWAYS_NEWLINE.value) {
				switch (actionMode) {
				case EditorInfo.IME_ACTION_GO:
					showIcon = false;
					enterAction = MessageKey.ENTER_ACTION_GO;
					break;
				// Search swaps the icon but keeps the caption.
				case EditorInfo.IME_ACTION_SEARCH:
					showIcon = true;
					iconResId = 27;
					break;
				// Done shows the icon alone; with showLabel false, drawDefaultResource also
				// centers it vertically.
				case EditorInfo.IME_ACTION_DONE:
					showIcon = true;
					showLabel = false;
					iconResId = 26;
					break;
				case EditorInfo.IME_ACTION_NEXT:
					showIcon = false;
					enterAction = MessageKey.ENTER_ACTION_NEXT;
					break;
				}
				// Checked after the switch, so it overrides every action, including search and
				// done, which kept the icon.
				if (triggered) {
					showIcon = false;
					enterAction = MessageKey.SYM_SMILE;
				}
			}
		drawContent(resources, canvas, theme);
		drawDefaultResource(resources, canvas, theme, false);
	}
	
	@Override
	protected void drawDefaultResource(Resources resources, Canvas canvas, Theme theme, boolean pressed) {
		LabelStyle labelStyle = getTheme(theme);
		if (labelStyle == null) {
			labelStyle = theme.getKeyButton();
		}
		
		// wRect holds the inner height and innerHeight the inner width. Example: inner height 100,
		// sizeLabel 0.6 and paddingTop 0.1 give offsetY 10 and heightPlainSpace 60.
		final float wRect = getInnerHeight();
		final int innerHeight = getInnerWidth();
		final float sz = labelStyle.sizeLabel;
		int offsetY = (int)(labelStyle.paddingTop * wRect);
		final int heightPlainSpace = (int)(wRect * sz);
		// without the label the icon or text is centered vertically
		if (!showLabel) {
			// With those numbers offsetY becomes 50 - 30 = 20.
			offsetY = ((int)wRect)/2 - heightPlainSpace/2;
		}
		int centerX = this.left + innerHeight/2;
		// Leaves 8 pixels of the inner width unused, 4 on each side of the center.
		int contentWidth = innerHeight - 8;
		if (padding != null) {
			centerX += padding.left;
		}
		
		if (showIcon) {
			// Records the chosen icon in the inherited resourceId field before drawing it.
			resourceId = iconResId;
			// y marks the middle of the content band.
			int y = top + offsetY + heightPlainSpace/2;
			
			if (padding != null) {
				y+= padding.top;
			}

			drawResourceInRect(resources, canvas, theme, iconResId, contentWidth, heightPlainSpace, centerX, y);
		} else {
			text = TextFormatter.getTranslation(enterAction);
			
			int y = top + offsetY;
			// Font size is the smaller of the band height and textSize scaled for padding.
			float size = heightPlainSpace;
			float scaled = scaleByLayoutRatio(textSize);
			if (size > scaled) {
				size = scaled;
			}
			
			if (padding != null) {
				y += padding.top;
			}
			
			int color = (pressed ? labelStyle.feedbackColorLabel : labelStyle.colorLabel);
			drawFittedText(resources, canvas, text, size, color, labelStyle.getLabelAppearance(), contentWidth, heightPlainSpace, centerX, y);
		}

		if (showLabel) {
			final float percentage = 1f - sz;
			// Height left below the content band: with height 100, sizeLabel 0.6 and offsetY 10 it
			// is 40 - 10 = 30.
			float descSpace = percentage * wRect - offsetY;
			
			// Only an exact send action gets its own caption; any other value, including one
			// carrying the no-enter-action flag, shows the ENTER_ACTION_HIDE translation.
			String label = (actionMode == EditorInfo.IME_ACTION_SEND)
					? TextFormatter.getTranslation(MessageKey.ENTER_ACTION_SEND)
					: TextFormatter.getTranslation(MessageKey.ENTER_ACTION_HIDE);
			
			int color = (pressed ? labelStyle.feedbackColor : labelStyle.longpressLabelColor);
			
		    int offsetSubY = (int)(labelStyle.getPaddingBottom() * wRect);
		    // Subtracts the bottom padding and the letter-to-symbol gap from descSpace, then
		    // scales by the theme's long-press label factor.
		    final float metricLabelSize = (descSpace-offsetSubY - (int)(labelStyle.getSpaceLetterSymbol() * wRect));
		    final float tunedSize = labelStyle.getLongpressLabelSize();
		    int adjustedTextSize = (int)(metricLabelSize * tunedSize);
		    
			Paint labelPaint = PaintCache.newTextPaint(adjustedTextSize, color, labelStyle.getLongpressAppearance());
	
			if (labelPaint != null) {
				labelPaint.setTextAlign(Paint.Align.RIGHT);
				// Right-aligned text ends 8% of the inner width in from the right edge.
				int offsetX = right - (int)(0.08 * innerHeight);
				
				Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
			    // The baseline is raised by the font descent above the bottom padding, so
			    // descenders stay inside the key.
			    offsetSubY = bottom - offsetSubY - (int)Math.abs(fontMetrics.descent);
			    
			    if (padding != null) {
					offsetX -= padding.right;
					offsetSubY -= padding.bottom;
				}
			    
				drawShrinkToFit(resources, canvas, label, labelPaint, adjustedTextSize, offsetX, offsetSubY);
			}
		}
	}
}
