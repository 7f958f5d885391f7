/*
 * Draws a themed three-part background and puts the resourceId drawable, centered inside the
 * padded area, on top. Overriding drawDefaultResource makes the inherited drawWithTheme paths draw
 * this centered icon instead of a stretched one.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.theme.Theme;

public class IconAreaRect extends ThemedAreaRect
{	
	public IconAreaRect(Point origin, int width, int height, KeyArea area, int drawable, Point offset, boolean selectable, boolean enabled, int cap, int cap2, int middle)
	{
		super(origin, width, height, area, drawable, offset, selectable, enabled, cap, cap2, middle);		
	}
	
	/**
	 * The parent's drawContent does not draw the icon, so it is added here after the background.
	 */
	@Override
	public void draw(Resources res, Canvas canvas, Theme t)
	{
		super.draw(res, canvas, t);				
		drawCenteredIcon(res, canvas, t);		
	}
	
	@Override
	protected void drawDefaultResource(Resources r, Canvas canvas, Theme t, boolean alwaysDraw)
	{			
		drawCenteredIcon(r, canvas, t);
	}
}
