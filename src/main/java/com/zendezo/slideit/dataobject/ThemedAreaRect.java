/*
 * Draws an AreaRect as a horizontally stretchable image made of a left cap, a right cap and a
 * middle fill, and places icons inside it. drawContent prefers the named images of the style's
 * label background and falls back to the int resource fields. It also loads the padding once,
 * which getInnerWidth, getInnerHeight and drawCenteredIcon later read. The other helpers size a
 * drawable to a box, keeping its aspect ratio, and either center it or anchor it to a corner.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;

public class ThemedAreaRect extends AreaRect
{
	public ThemedAreaRect(int left, int top, int bottom, int right, KeyArea area, int drawable, Point offset, boolean selectable)
	{
		super(left, top, bottom, right, area, drawable, offset, selectable);
	}
	
	/**
	 * Takes the caps, the middle and the theme index explicitly, unlike the Point-based forms,
	 * which fix themeIndex at 151.
	 */
	public ThemedAreaRect(int left, int top, int bottom, int right, KeyArea area, int drawable, Point offset, boolean selectable, int cap1, int cap2, int middle, int themeIndex)
	{
		super(left, top, bottom, right, area, drawable, offset, selectable);		
		
		this.leftCapResource = cap1;
		this.rightCapResource = cap2;
		this.middleResource = middle;
		this.themeIndex = themeIndex;
	}
	
	public ThemedAreaRect(Point origin, int width, int height, KeyArea area, int drawable, Point offset, boolean selectable, boolean enabled, int cap1, int cap2, int middle)
	{
		this(origin, width, height, area, drawable, offset, selectable, enabled, true, cap1, cap2, middle);
		this.themeIndex = 151;
	}
	
	public ThemedAreaRect(Point origin, int width, int height, KeyArea area, int drawable, Point offset, boolean selectable, boolean enabled, boolean visible, int cap1, int cap2, int middle)
	{
		super(origin, width, height, area, drawable, offset, selectable, enabled, visible);
		
		this.leftCapResource = cap1;
		this.rightCapResource = cap2;
		this.middleResource = middle;
		this.themeIndex = 151;
	}
	
	/**
	 * Draws only the three-part background, not the resourceId drawable.
	 */
	@Override
	public void draw(Resources res, Canvas canvas, Theme t)
	{
		drawContent(res, canvas, t);
	}
	
	/**
	 * Looks up resourceId in the theme and centers it at centerX, centerY within maxWidth by
	 * maxHeight; nothing happens when res is null.
	 */
	protected void drawResourceInRect(Resources res, Canvas canvas, Theme t, int resourceId, int maxWidth, int maxHeight, int centerX, int centerY)
	{
		if (res != null)
		{
			Drawable icon = t.getDrawable(res, resourceId);
			if (icon != null)
				drawDrawableAt(res, canvas, t, icon, maxWidth, maxHeight, centerX, centerY);			
		}
	}
	
	/**
	 * Looks up resourceId and places it against the chosen corner of the given box.
	 */
	protected void drawResourceAligned(Resources res, Canvas canvas, Theme t, int resourceId, int maxWidth, int maxHeight, int top, int left, int bottom, int right, boolean alignRight, boolean alignTop)
	{
		if (res != null)
		{
			Drawable icon = t.getDrawable(res, resourceId);
			if (icon != null)
				drawDrawableAnchored(res, canvas, t, icon, maxWidth, maxHeight, top, left, bottom, right, alignRight, alignTop);			
		}
	}

	
	/**
	 * Centers the drawable on the middle of the current bounds.
	 */
	protected void drawDrawableCentered(Resources res, Canvas canvas, Theme t, Drawable icon, int maxWidth, int maxHeight)
	{
		drawDrawableAt(res, canvas, t, icon, maxWidth, maxHeight, this.left + (getWidth() / 2), this.top + (getHeight() / 2));
	}
	
	/**
	 * Both intrinsic sides go through KeyboardLayout.scaleWidth, then shrink by the larger
	 * overflow ratio to fit the box. For example, a scaled 60x30 in a 40x40 box is divided by 1.5
	 * to 40x20, and centered at (100, 50) it gets bounds 80, 40, 120, 60.
	 */
	protected void drawDrawableAt(Resources res, Canvas canvas, Theme t, Drawable icon, int maxWidth, int maxHeight, int centerX, int centerY)
	{				
		if (icon != null)
		{
			int resW = icon.getIntrinsicWidth();
			int resH = icon.getIntrinsicHeight();						
			
			resW = KeyboardLayout.scaleWidth(resW);
			resH = KeyboardLayout.scaleWidth(resH);					
			
			if (maxWidth < resW || maxHeight < resH)
			{
				float dw = resW / (float) maxWidth;
				float dh = resH / (float) maxHeight;
				
				float div = Math.max(dw, dh);
				resW /= div;
				resH /= div;
			}
			
			int yPos = centerY - (resH / 2);
			int xPos = centerX - (resW / 2);			
						
			icon.setBounds(xPos, yPos, xPos + resW, yPos + resH);			
			icon.draw(canvas);			
		}
	}
	
	/**
	 * Sizes the drawable the way drawDrawableAt does. alignTop keeps top and moves bottom, or else
	 * keeps bottom; alignRight keeps right and moves left, or else keeps left.
	 */
	protected void drawDrawableAnchored(Resources res, Canvas canvas, Theme t, Drawable icon, int maxWidth, int maxHeight, int top, int left, int bottom, int right, boolean alignRight, boolean alignTop)
	{				
		if (icon != null)
		{
			int resW = icon.getIntrinsicWidth();
			int resH = icon.getIntrinsicHeight();						
			
			resW = KeyboardLayout.scaleWidth(resW);
			resH = KeyboardLayout.scaleWidth(resH);					
			
			if (maxWidth < resW || maxHeight < resH)
			{
				float dw = resW / (float) maxWidth;
				float dh = resH / (float) maxHeight;
				
				float div = Math.max(dw, dh);
				resW /= div;
				resH /= div;
			}
			
			if (alignTop)
				bottom = top + resH;
			else
				top = bottom - resH;

			if (alignRight)
				left = right - resW;
			else
				right = left + resW;

			icon.setBounds(left, top, right, bottom);			
			icon.draw(canvas);			
		}
	}
	
	/**
	 * Resolves the three images by name and draws them with drawThreePartDrawables, returning
	 * whether anything was drawn.
	 */
	protected boolean drawThreePartNamed(Resources res, Canvas canvas, Theme t, String rightStr, String leftStr, String middleStr)
	{
		Drawable rightCap = t.getDrawableByName(res, rightStr);	
		Drawable leftCap = t.getDrawableByName(res, leftStr);	
		Drawable middle = t.getDrawableByName(res, middleStr);	
		return drawThreePartDrawables(res, canvas, t, rightCap, leftCap, middle);
	}
	
	protected boolean drawThreePart(Resources res, Canvas canvas, Theme t, int rightId, int leftId, int middleId)
	{
		Drawable rightCap = t.getDrawable(res, rightId);	
		Drawable leftCap = t.getDrawable(res, leftId);	
		Drawable middle = t.getDrawable(res, middleId);	
		return drawThreePartDrawables(res, canvas, t, rightCap, leftCap, middle);
	}
	
	/**
	 * Draws nothing and returns false when middle is null. Each cap is fitted to the full height,
	 * with its width limited to half the width minus 2, and is drawn only when that width is
	 * positive and below the full width. The middle fills the span between the drawn caps.
	 */
	protected boolean drawThreePartDrawables(Resources res, Canvas canvas, Theme t, Drawable rightCap, Drawable leftCap, Drawable middle)
	{
		boolean drawn = false;

		int width = getWidth();
		int height = getHeight();

		int capHeight = height;
		int capWidth = (width / 2) - 2;

		if (middle != null)
		{
			int leftCapWidth = 0;
			int rightCapWidth = 0;
			if (leftCap != null)
			{
				// Example: width 100 and height 40 allow caps up to 48 wide; a 20x40 cap image
				// fits at 20, so with both caps drawn the middle runs from left + 20 to right -
				// 20.
				int capH = AreaRect.fitWidth(leftCap, capHeight, capWidth);
				if (capH > 0 && capH < width)
				{
					leftCapWidth = capH;
					leftCap.setBounds(this.left, this.top, this.left + leftCapWidth, this.bottom);
					leftCap.draw(canvas);
				}
			}

			if (rightCap != null)
			{
				int capH = AreaRect.fitWidth(rightCap, capHeight, capWidth);
				if (capH > 0 && capH < width)
				{
					rightCapWidth = capH;
					rightCap.setBounds(this.right - rightCapWidth, this.top, this.right, this.bottom);
					rightCap.draw(canvas);
				}
			}

			middle.setBounds(this.left + leftCapWidth, this.top, this.right - rightCapWidth, this.bottom);
			middle.draw(canvas);
			drawn = true;
		}
		
		return drawn;
	}
	
		
	
	protected void drawContent(Resources res, Canvas canvas, Theme t)
	{				
		boolean drawn = false;
		if (res == null) return;
		
		LabelStyle p = getTheme(t);
		if (p != null)
		{
			ThemeBackgroundData bg = p.getLabelBackground();
			if (bg != null)
			{
				// The padding is read from the label background only while it is still null; later
				// calls reuse it.
				if (this.padding == null)
				{
					this.padding = new Rect(0, 0, 0, 0);
					bg.getPadding(res, t, this.padding);
				}
				
				drawn = drawThreePartNamed(res, canvas, t, bg.rightSrc, bg.leftSrc, bg.centerSrc);
			}
		}
		
		// Falls back to the resource-id fields when no named middle image was drawn.
		if (!drawn)
			drawThreePart(res, canvas, t, this.middleResource, this.leftCapResource, this.rightCapResource);		
	}
	
	
	/**
	 * Whenever a style is found, that branch is final. A long-press background draws the theme
	 * bitmap, its named three-part images and the default resource. Otherwise the content and the
	 * default resource are drawn only after the theme bitmap, and the feedback color fill follows.
	 * With no style, the same order ends with drawBackgroundFill instead.
	 */
	@Override
	public void drawWithTheme(Resources res, Canvas canvas, Theme t)
	{
		boolean drawnBackground = false;
	    LabelStyle theme = this.getTheme(t);
	    if (theme != null)
	    {	
    	    ThemeBackgroundData save = theme.getLongpressBackground();
    	    if (save != null)
    	    {                 	    	
    	    	drawBitmapIfPresent(canvas, t);
    	    	drawThreePartNamed(res, canvas, t, save.rightSrc, save.leftSrc, save.centerSrc);
    	    	
    	    	drawDefaultResource(res, canvas, t, true);    	    	
		    	drawnBackground = true;    	    	    	    	    		
    	    }
    	    else
    	    {
    	    	if (drawBitmapIfPresent(canvas, t))
    	    	{
    	    		drawContent(res, canvas, t);
    	    		drawDefaultResource(res, canvas, t, true);	    		    	
    	    	}
    	    	
    	    	fillWithTheme(canvas, theme);
    	    }
    	    
    	    drawnBackground = true;
	    }
	    
	    if (!drawnBackground)
	    {
	    	if (drawBitmapIfPresent(canvas, t))
	    	{
	    		drawContent(res, canvas, t);
	    		drawDefaultResource(res, canvas, t, true);	    		
	    	}	    
	    	drawBackgroundFill(canvas, t);
	    }
	}
	
	/**
	 * Returns the drawn width divided by the intrinsic width, or -1 when nothing is drawn. The
	 * icon is centered in the inner area and shifted by the left and top padding; getInnerWidth
	 * and getInnerHeight run first and may zero that padding. For example, a 48x48 inner box and a
	 * scaled 60x30 icon give limits of 40, so the icon is divided by 1.5 to 40x20 and its top is
	 * placed 14 pixels down.
	 */
	protected float drawCenteredIcon(Resources res, Canvas canvas, Theme t)
	{
		float scale = -1;
		
    	if (res != null)
    	{
	        Drawable icon = t.getDrawable(res, this.resourceId);
	        if (icon != null)
	        {	
    			int intrinsicWidth = icon.getIntrinsicWidth();
    			int resW = intrinsicWidth;
    			int resH = icon.getIntrinsicHeight();
    			
    			resW = KeyboardLayout.scaleWidth(resW);
    			resH = KeyboardLayout.scaleWidth(resH);
    			
    	        int maxW = getInnerWidth();
    	        int maxH = getInnerHeight();    	        
    	        
    	        // the icon is shrunk to stay 8px below the inner size
    	        if (maxW - 8 < resW || maxH - 8 < resH)
        		{
	    			float dw = resW / (float) (maxW - 8);
	    			float dh = resH / (float) (maxH - 8);
	    			
	    			float div = Math.max(dw, dh);
	    			resW /= div; 
	    			resH /= div;
        		}    	        
    	        
    	        int baseTop = this.top;
    	        int yPos = baseTop + (maxH - resH) / 2;
    	        if (this.padding != null)
    	        	yPos += this.padding.top;    	        
    	        
    	        int baseLeft = this.left;
    	        int xPos = baseLeft + (maxW - resW) / 2;
    	        if (this.padding != null)
    	        	xPos += this.padding.left;   	        
    	        
    			icon.setBounds(xPos, yPos, xPos + resW, yPos + resH);		
    			icon.draw(canvas);
    			
    			scale = resW / (float) intrinsicWidth;
	        }  		
    	}
    	
    	return scale;
	}
			
	/**
	 * Resource ids for the caps and the middle, used when the style gives no named images.
	 */
	public int leftCapResource;
	public int rightCapResource;
	public int middleResource;
}
