/*
 * Holds a mutable integer rectangle for one on-screen keyboard region, tied to a KeyArea parent
 * and a drawable resource id, and draws that region onto a Canvas with a Theme. Constructors fix
 * the starting bounds and record the top-left in origin, so resetPosition can later restore and
 * rescale them. moveTo, setPosition, offsetBy and setRight move the box while keeping its size.
 * The drawing methods get drawables or bitmaps from the Theme and stretch them to the current
 * bounds. The LabelStyle used for colors is fetched through getTheme and cached, and the static
 * helpers size a drawable to a box while keeping its aspect ratio.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.core.InputViewType;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.LabelStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;

public class AreaRect
{
	/**
	 * Leaves all four edges at zero and parent null; the other fields take their defaults.
	 */
	public AreaRect()
	{
	    this.type = InputViewType.MAIN_INPUT_VIEW;
	    this.offsetPoint = null;
	    this.origin = null;
	    this.enabled = false;
	    this.visible = true;
	    this.themeIndex = 0;
	    this.cachedTheme = null;
	    this.padding = null;
    }
	
	/**
	 * Parameters come in left, top, bottom, right order, not Rect order, and are stored unscaled.
	 */
	public AreaRect(int left, int top, int bottom, int right, KeyArea area, int drawable, Point offset, boolean selectable)
	{	    
	    this.type = InputViewType.MAIN_INPUT_VIEW;
	    this.offsetPoint = null;
	    this.origin = null;
        this.enabled = false;
        this.visible = true;
        this.themeIndex = 0;
        this.cachedTheme = null;		
		this.padding = null;
		
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.resourceId = drawable;
		// origin keeps the construction position, so resetPosition can return here after any later
		// moves.
		this.origin = new Point(left, top);
		this.offsetPoint = offset;
		this.selectable = selectable;
		this.type = InputViewType.MAIN_INPUT_VIEW;
		this.parent = area;
	}
	
	/**
	 * Same as the eight-argument form, then replaces the enabled and visible defaults.
	 */
	public AreaRect(int left, int top, int bottom, int right, KeyArea area, int drawable, Point offset, boolean selectable, boolean enabled, boolean visible)
	{
		this(left, top, bottom, right, area, drawable, offset, selectable);
		this.enabled = enabled;
		this.visible = visible;
	}
		
	public AreaRect(Point origin, int width, int height, KeyArea area, int drawable, Point offset)
	{
		this(origin, width, height, area, drawable, offset, true);
	}
	
	/**
	 * Only the horizontal values are multiplied by ScreenMetrics.baseScale; top and height stay as
	 * given. For example, x 10, width 40 and a base scale of 1.5 give left 15 and right 15 + 60 =
	 * 75.
	 */
	public AreaRect(Point origin, int width, int height, KeyArea area, int drawable, Point offset, boolean selectable)
	{	   
	    this.type = InputViewType.MAIN_INPUT_VIEW;
	    this.offsetPoint = null;
	    this.origin = null;
        this.enabled = false;
        this.visible = true;
        this.themeIndex = 0;
        this.cachedTheme = null;        
        this.padding = null;
	    
		this.left = (int) (origin.x * ScreenMetrics.baseScale);
		this.top = origin.y;
		this.right = (int) (left+(width * ScreenMetrics.baseScale));
		this.bottom = top + height;
		this.parent = area;
		this.resourceId = drawable;
		// origin records the already scaled left, so resetPosition restores scaled coordinates.
		this.origin = new Point(left, top);
		this.offsetPoint = offset;
		this.selectable = selectable;
		this.type = InputViewType.MAIN_INPUT_VIEW;
	}
	
	public AreaRect(Point origin, int width, int height, KeyArea area, int resourceID, Point offset, boolean selectable, boolean enabled, boolean visible)
	{
		this(origin, width, height, area, resourceID, offset, selectable);
		this.enabled = enabled;
		this.visible = visible;
	}

	/**
	 * Also sets the input view the rectangle belongs to, replacing the main view default.
	 */
	public AreaRect(Point origin, int width, int height, KeyArea area, int drawable, Point offset, boolean selectable, boolean enabled, boolean visible, InputViewType type)
	{
	    this(origin, width, height, area, drawable, offset, selectable, enabled, visible);
	    this.type = type;
	}
	
	
	// Width of the drawable when scaled to the given height, capped at maxWidth.
	public static int fitWidth(Drawable icon, int height, int maxWidth)
	{
		if (icon == null)
			return 0;
		
		// A null drawable or any exception yields 0. A drawable that reports -1 for its intrinsic
		// width yields 1.
		int ret = 1;
		try
		{
			int width = icon.getIntrinsicWidth();
			int iconHeight = icon.getIntrinsicHeight();
			if (width != -1)
			{
				// Scales the width by the ratio of target height to intrinsic height, then clamps
				// it into 1..maxWidth: a 40x20 icon at height 30 gives 60, which a maxWidth of 50
				// cuts to 50.
				int scaled = Math.round(width * ((float)height / iconHeight));
				ret = (scaled<=0) ? 1 : ((scaled>maxWidth)?maxWidth:scaled);
			}
		}
		catch(Exception e)
		{
			return 0;
		}
			
		return ret; 		
	}
		
	/**
	 * Looks the drawable up by name in the theme when strId is non-empty, otherwise falls back to
	 * resId when it is positive, and writes the fitted size through scaleToFit. Any failure is
	 * swallowed and leaves outWidth untouched.
	 */
	public static void loadScaledDrawable(Resources r, Theme t, int resId, String strId, float scale, int toFit, int height, int[] outWidth)
	{		
		Drawable drawable = null;			
		try
		{
			if (!TextUtils.isEmpty(strId))
				drawable = t.loadDrawableByName(r, strId, false, false);		

			if (drawable == null && resId > 0)
				drawable = r.getDrawable(resId);
			
			if (drawable != null)
				scaleToFit(drawable, scale, toFit, height, outWidth);
		}
		catch(Exception e)
		{ }		
	}

	
	/**
	 * Writes the width into outWidth[0] and the height into outWidth[1], so the array needs two
	 * slots. A positive scale multiplies the intrinsic size first. Then, if either side exceeds
	 * toFit or height, both sides are divided by the larger overflow ratio, which keeps the aspect
	 * ratio.
	 */
	public static void scaleToFit(Drawable icon, float scale, int toFit, int height, int[] outWidth)
	{
		try
		{
			int iconWidth = icon.getIntrinsicWidth();
			int iconHeight = icon.getIntrinsicHeight();
			
			float width = iconWidth;
			float h = iconHeight;
			
			if (scale > 0)
			{
				width *= scale;
				h *= scale;
			}
			
			if (width > toFit || h > height)
			{
				// Example: 100x50 at scale 2 becomes 200x100; with toFit 100 and height 80 the
				// ratios are 2 and 1.25, so dividing by 2 gives 100x50.
				float div = Math.max((width / (float)toFit), ((float)h / (float)height));
				
				width /= div;
				h /= div;
			}
			
			if (outWidth != null)
			{
				// The casts truncate, so fractional sizes round toward zero.
				outWidth[0] = (int)width;
				outWidth[1] = (int)h;	
			}			
		}
		catch(Exception e)
		{ }
	}
	
	public Rect toRect()
	{
		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Only a non-null style is cached, so a null lookup is retried on every call. Once a style is
	 * cached, later changes to parent or themeIndex do not change the result.
	 */
	public LabelStyle getTheme(Theme t)
	{	    
		if (this.cachedTheme != null)
			return this.cachedTheme;
		else
			this.cachedTheme = t.getKey(this.parent, this.themeIndex);
			
		return this.cachedTheme;
	}
	
	/**
	 * Keeps the width and shifts left to match: width 40 with right 100 gives left 60.
	 */
	public void setRight(int right)
	{
		int width = getWidth();
		
		this.right = right;
		this.left = right-width;
	}
	
	public void setBounds(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}	
	
	/**
	 * Stretches the resourceId drawable over the bounds; nothing is drawn when r is null.
	 */
	public void draw(Resources r, Canvas canvas, Theme t)
	{
		if (r != null)
			drawDefaultResource(r, canvas, t, false);
	}
	
	/**
	 * Draws the given resource instead of resourceId, stretched to the bounds.
	 */
	public void drawResource(Resources r, Canvas canvas, Theme t, int resource)
	{
		if (r != null)
		{
			Drawable icon = t.getDrawable(r, resource);
			if (icon != null)
			{
				icon.setBounds(this.left, this.top, this.right, this.bottom);
				icon.draw(canvas);
			}
		}		
	}
	
	/**
	 * IconAreaRect overrides this, so the themed draw paths draw a centered icon there instead of
	 * a stretched one.
	 */
	protected void drawDefaultResource(Resources r, Canvas canvas, Theme t, boolean alwaysDraw)
	{
		Drawable icon = t.getDrawable(r, resourceId);			
		if (icon != null)
		{			
			icon.setBounds(this.left, this.top, this.right, this.bottom);
			icon.draw(canvas);
		}
	}
	
	/**
	 * Keeps left and the height, and sets right so the resourceId drawable fits the current height
	 * at its aspect ratio, capped at maxWidth. The bounds stay unchanged if no drawable is found.
	 */
	public void resizeToContent(Resources r, Theme t, int maxWidth)
	{
		try
		{
			Drawable icon = t.getDrawable(r, resourceId);		
			if (icon != null)
			{					
				int width = fitWidth(icon, this.getHeight(), maxWidth);				
				this.right = left + width;
			}
		}
		catch(Exception e)
		{ }
	}
	
	/**
	 * Draws the bitmap that data builds at the current width and height, with its top-left at
	 * left, top. When no bitmap is produced and fillIfNotFound is set, it fills the bounds with
	 * defaultColor instead. Exceptions are swallowed.
	 */
	public void drawBackground(Canvas canvas, Resources res, Theme t, ThemeBackgroundData data, int defaultColor, boolean fillIfNotFound)
	{
		try
		{
			boolean drawn = false;
			
			if (data != null)
			{						
				Bitmap bmp = data.createBitmap(res, t, getWidth(), getHeight());			
				
				if (bmp != null)
				{										
					canvas.drawBitmap(bmp, left, top, null);	
					drawn = true;
				}				
			}
						
			if (fillIfNotFound && !drawn)
			{
				Paint p = PaintCache.getSolidPaint(defaultColor);				
				canvas.drawRect(left, top, right, bottom, p);				
			}
		}
		catch(Exception e)
		{ }
	}



	/**
	 * Fills the bounds with the style's feedback background color, or color 0 when theme is null.
	 * Nothing is drawn if PaintCache returns no paint.
	 */
	protected void fillWithTheme(Canvas canvas, LabelStyle theme)
	{
		int color = (theme != null) ? theme.getFeedbackColorBackground() : 0;			
		Paint p = PaintCache.getSolidPaint(color);
		if (p != null)		
			canvas.drawRect(left, top, right, bottom, p);
	}	
	
	/**
	 * Uses this area's cached style, otherwise the theme's key button style, otherwise color 0.
	 */
	protected void drawBackgroundFill(Canvas canvas, Theme t)
	{
		LabelStyle theme = getTheme(t);
		if (theme != null)
			fillWithTheme(canvas, theme);
		else
		{
			int color = 0;
			if (t != null)
			{
				LabelStyle button = t.getKeyButton();
				if (button != null)
					color = button.getFeedbackColorBackground();
			}
			Paint p = PaintCache.getSolidPaint(color);
			
			if (p != null)		
				canvas.drawRect(left, top, right, bottom, p);
		}
	}
				
	/**
	 * Needs a non-null theme. Draws the theme background bitmap into rect, which defaults to the
	 * current bounds.
	 */
	public void drawBitmapBackground(Canvas canvas, Theme t, Rect rect)
	{
		Bitmap bmp = t.getBackgroundBitmap();
		if (bmp != null)
		{
			if (rect == null)
				rect = new Rect(left, top, right, bottom);
			
			drawBitmap(canvas, t, bmp, rect);
		}
	}
				
	/**
	 * Puts the top-left at location and keeps the width and height; a null location is ignored.
	 */
	public void moveTo(Point location)
	{
		if (location != null)
		{
			int width = getWidth();
			int height = getHeight();
			this.right = location.x + width;
			this.left = location.x;
			this.bottom = location.y + height;
			this.top = location.y;		
		}		
	}
	
	/**
	 * Restores the origin position. With scaleToTheme set, it then multiplies only left and right
	 * by ScreenMetrics.largeScale and applies offsetPoint. For example, left 10 and right 50 at
	 * scale 1.5 become 15 and 75, because the compound assignment truncates to int.
	 */
	public void resetPosition(boolean scaleToTheme)
	{
		moveTo(origin);
		
		if (scaleToTheme)
		{
			float scale = ScreenMetrics.largeScale;
			this.left *= scale;
			this.right *= scale;
			
			if (this.offsetPoint != null)
				offsetBy(this.offsetPoint);
		}
	}
	
	/**
	 * Edges are inclusive, so a point lying on right or bottom counts as inside.
	 */
	public boolean contains(int x, int y)
	{
		if (x < left || x > right) return false;
		if (y < top || y > bottom) return false;
		
		return true;
	}
	
	/**
	 * Clears rect first, then copies the same region of bmp into the same rect, so bitmap pixels
	 * land at matching canvas coordinates. Returns false only when bmp is null.
	 */
	public boolean drawBitmap(Canvas canvas, Theme t, Bitmap bmp, Rect rect)
	{
		boolean ret = false;
		if (bmp != null)
		{
			canvas.drawRect(rect, PaintCache.getClearPaint());
			canvas.drawBitmap(bmp, rect, rect, null);
			ret = true;
		}
		return ret;	
	}
	
	public int getWidth()
	{
		return right - left;		
	}
	
	/**
	 * Same move as moveTo, but takes separate coordinates.
	 */
	public void setPosition(int x, int y)
	{
		int width = getWidth();
		int height = getHeight();
		this.right = x + width;
		this.left = x;
		this.bottom = y + height;
		this.top = y;		
	}
	
	/**
	 * Draws the theme background bitmap over the bounds only when the background key theme has
	 * showIcons set. t must not be null.
	 */
	public boolean drawBitmapIfPresent(Canvas canvas, Theme t)
	{
		boolean ret = false;
		
		KeyTheme key = t.getBackground();
	        
		if (key != null && key.showIcons)
		{
			Bitmap bmp = t.getBackgroundBitmap();
			if (bmp != null)
				ret = this.drawBitmap(canvas, t, bmp, new Rect(left, top, right, bottom));  
		}
		
	    return ret;
	}
	
	public int getHeight()
	{
		return bottom-top;
	}
	
	
	/**
	 * Replaces only left and right, which changes the width.
	 */
	public void setHorizontal(int left, int right)
	{
		this.left = left;
		this.right = right;
	}	

	/**
	 * Subtracts the left and right padding when the width exceeds it. Otherwise it zeroes all four
	 * padding sides and returns the full width. For example, width 40 with padding 10 and 10 gives
	 * 20, while padding 25 and 20 gives 40 and clears the padding.
	 */
	public int getInnerWidth()
	{
		int ret = 0;
		if (this.padding != null)
		{
			ret = (right - left);
			int pad = this.padding.left + this.padding.right;
			
			if (ret > pad)
				ret -= pad;
			else
				this.padding.set(0, 0, 0, 0);
		}
		else
			ret = (right - left);
		
		return ret; 
	}

	/**
	 * Works like getInnerWidth, using the top and bottom padding, and likewise zeroes every side
	 * when the padding does not fit.
	 */
	public int getInnerHeight()
	{
		int ret = 0;
		if (this.padding != null)
		{
			ret = (bottom - top);
			int pad = this.padding.top + this.padding.bottom;
			
			if (ret > pad)
				ret -= pad;
			else
				this.padding.set(0, 0, 0, 0);
		}
		else
			ret = (bottom - top);
		
		return ret; 
	}
	
	/**
	 * Shifts by pt while keeping the size; a null pt is ignored.
	 */
	public void offsetBy(Point pt)
	{
		if (pt != null)
		{
			int width = getWidth();
			int height = getHeight();
			
			this.left += pt.x;
			this.top += pt.y;
			this.right = this.left + width;
			this.bottom = this.top + height;			
		}
	}
	   
	/**
	 * Takes the cached style, or else the theme's key button style. If that style has a long-press
	 * background that yields a drawable, it draws the theme bitmap, then the stretched background,
	 * then the default resource. Otherwise the default resource is drawn only when the theme
	 * bitmap was drawn, and fillWithTheme then paints the feedback color over the bounds.
	 */
	public void drawWithTheme(Resources res, Canvas canvas, Theme t)
	{		
	    boolean drawnBackground = false;
	    LabelStyle theme = this.getTheme(t);
	    if (theme == null && t != null)
	    	theme = t.getKeyButton();	    

	    if (theme != null)
	    {  	    
    	    ThemeBackgroundData save = theme.getLongpressBackground();
    	    if (save != null)
    	    {    
    	    	Drawable tail = save.createDrawableSimple(res, t, getWidth(), getHeight());
    	    	if (tail != null)
    	    	{
    	    		drawBitmapIfPresent(canvas, t);
    		    	tail.setBounds(left, this.top, right, bottom);
    		    	tail.draw(canvas);
    		    	drawDefaultResource(res, canvas, t, true);
    		    	drawnBackground = true;    	    		
    	    	}    	    	
    	    }    	    
	    }
	    
	    if (!drawnBackground)
	    {
	    	if (drawBitmapIfPresent(canvas, t))
	    	{
	    		drawDefaultResource(res, canvas, t, true);	
	    	}	    		    	
	    	fillWithTheme(canvas, theme);
	    }
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		// Prints the parent, then the edges in top, bottom, left, right order.
		builder.append("AreaRect ");
		builder.append(this.parent);
		builder.append(" [");
		builder.append("top=");
		builder.append(top);
		builder.append(", ");
		builder.append("bottom=");
		builder.append(bottom);
		builder.append(", ");
		builder.append("left=");
		builder.append(left);
		builder.append(", ");
		builder.append("right=");
		builder.append(right);
		builder.append("]");
		
		return builder.toString();
	}
	
	/**
	 * Edges in pixels. Width and height are derived from them, so the moving methods rewrite both
	 * edges of an axis together.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int resourceId;
	public boolean selectable;
	public InputViewType type = InputViewType.MAIN_INPUT_VIEW;
	/**
	 * Applied only in resetPosition, after rescaling.
	 */
	public Point offsetPoint = null;
	/**
	 * Starting top-left, used by resetPosition.
	 */
	public Point origin = null;
	public boolean enabled = false;
	public boolean visible = true;
	/**
	 * Together with parent, selects the style that getTheme asks the theme for.
	 */
	public int themeIndex = 0;
	public KeyArea parent;
	
	/**
	 * Set on the first successful getTheme call and never cleared.
	 */
	private LabelStyle cachedTheme = null;	
	/**
	 * Loaded by ThemedAreaRect.drawContent; getInnerWidth or getInnerHeight may zero it.
	 */
	protected Rect padding = null;
}
