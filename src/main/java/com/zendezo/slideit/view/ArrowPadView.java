/*
 * Draws a pad with four arrow keys and a menu key, either as a strip inside the keyboard or as a
 * floating popup, and turns taps on those keys into cursor moves or a mode dialog. Both
 * constructors call setLayout. It fetches the keyboard manager, clears touch state and calls
 * buildKeys, which sizes the view, builds its background through drawBackground and lays out the
 * ImageObject keys. Touch events go from onTouchEvent to pressAt, cancelPress and release, which
 * share currentKey and pressedKey. A key acts only when the finger lifts over the same key it went
 * down on. In popup mode, a press outside every key drags the popup, and its positions are
 * reported to the ArrowPadPopup.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zendezo.slideit.core.EditorManager;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.KeyboardManager;
import com.zendezo.slideit.core.SpecialKey;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.dataobject.ImageObject;
import com.zendezo.slideit.preference.ArrowPadMode;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.ArrowType;
import com.zendezo.slideit.theme.DrawableLoader;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeBackgroundData;
import com.zendezo.slideit.theme.ThemeOutline;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class ArrowPadView extends View {

	private final String TAG = "ViewArrowPad";
	private Rect padding;
	private ArrayList keys;
	private int width;
	private int height;
	private final int maxPointers = 2;
	private ViewFrameKeyboard host = null;
	private KeyboardManager keyboardManager = null;

		
	private int layoutMode; // Mode layout
			
		
	/**
	 * The touch point inside the view at the moment a drag starts. It is subtracted from raw
	 * screen coordinates so the popup keeps the same spot under the finger.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	
	/**
	 * Code of the key found under the initial press, or NO_KEY once the press is abandoned.
	 * release compares against it before acting.
	 */
	private int currentKey = SpecialKey.NO_KEY.code; 
	/**
	 * Code of the key drawn in its pressed state by onDraw. It is set only after a press lands on
	 * a key or is abandoned.
	 */
	private int pressedKey = SpecialKey.NO_KEY.code; 
	private boolean dragging = false;
	/**
	 * Receives position updates while the popup is dragged. It is set only by the popup
	 * constructor.
	 */
	private ArrowPadPopup dragListener = null;
	private boolean isPopup  = false; 
	
	
	/**
	 * Builds the in-keyboard strip. isPopup is set before setLayout because buildKeys and
	 * drawBackground branch on it.
	 */
	public ArrowPadView(Context context, ViewFrameKeyboard host, String tag, int mode) {	
		super(context); 		
		setTag(tag);
		setWillNotDraw(false);
		this.host = host;
		this.isPopup = false;		
		setLayout(mode);
	}
		
	/**
	 * Builds the floating popup variant. It always uses the SCREEN mode and keeps the popup so
	 * drags can move it.
	 */
	public ArrowPadView(Context context, ViewFrameKeyboard host, ArrowPadPopup popup) {	
		super(context); 		
		setWillNotDraw(false);
		this.host = host;
		this.isPopup = true;
		this.dragListener = popup;
		this.setLayout(ArrowPadMode.SCREEN.code);
	}
	
			
	/**
	 * 	Build Key Draw 
	 */	
	private synchronized void  buildKeys(){		
		KeyboardLayout layoutKeyboard = host.getLayoutKeyboard();
		Theme theme = host.getTheme();	
		this.keys  = new ArrayList(5);
		this.padding = new Rect(0,0,0,0);		
		// Gap in pixels between keys and edges. For example, a scaleFactor of 1.5 gives 3 px.
		int offset = (int) (2 * ScreenMetrics.scaleFactor);	
		int pressDrawable =R.drawable.btn_arrow_pressed;
		int backColor =0;
		
		ThemeOutline outline = theme.getLayoutData();
		if (outline != null){
			backColor = outline.color;
			if (this.isPopup)
				backColor = outline.offset;
		}
		
		    	
		int normalDrawable= R.drawable.btn_arrow;
		int menuType = R.drawable.btn_arrow_pressed;
		// In popup mode every theme lookup key is shifted by 200, so the popup reads its own set
		// of theme entries and drawables.
		int add = 0;	
		if (isPopup){
			normalDrawable= R.drawable.btn_arrow_popup;  
			pressDrawable = R.drawable.btn_arrow_pressed_popup;
			add = 200;
			menuType = R.drawable.btn_arrowmenu_pressed_popup;			
		}
		
		ThemeBackgroundData dataBack		 	= theme.getTextResource(ArrowType.ARROW_BUTTON_BACKGROUND.value + add);			
    	ThemeBackgroundData dataBackFeedBack	= theme.getTextResource(ArrowType.ARROW_FEEDBACK_BACKGROUND.value + add);
    	ThemeBackgroundData dataBackMenu 	 	= theme.getTextResource(ArrowType.ARROW_MENU_BACKGROUND.value + add);		
    	ThemeBackgroundData dataBackMenuFeedback= theme.getTextResource(ArrowType.ARROW_MENU_FEEDBACK_BACKGROUND.value + add);    	    
    	
		Rect padButton = new Rect(0,0,0,0);
		Rect padMenu = new Rect(0,0,0,0);
		
		Resources res = getResources();
		
		DrawableLoader.applyPadding(res, theme, dataBack, normalDrawable, padButton);
		DrawableLoader.applyPadding(res, theme, dataBackMenu, normalDrawable, padMenu);
			
		// Button texts from the theme
		String menu  	= theme.getExtraString(ArrowType.ARROWS_MENU.value + add);
		String up 		= theme.getExtraString(ArrowType.ARROW_UP.value + add);		
		String down 	= null;
		String left 	= null;
		String right 	= null;
		
		// Arrow texts are used only as a full set. If up is present but any of the other three is
		// empty, all four are cleared, so either every arrow gets a text or none does.
		if (!TextUtils.isEmpty(up)){
			down 	= theme.getExtraString(ArrowType.ARROW_DOWN.value + add);
			left 	= theme.getExtraString(ArrowType.ARROW_LEFT.value + add);
			right 	= theme.getExtraString(ArrowType.ARROW_RIGHT.value + add);

			if (TextUtils.isEmpty(down) || TextUtils.isEmpty(left) || TextUtils.isEmpty(right)){		
				up = down = left = right = null;
			}
		}
		
		DisplayMetrics displayMetrics= host.getResources().getDisplayMetrics();	
		int releaseSquareHeight = 0;
		if (isPopup){		
			// Popup
			releaseSquareHeight = (int) TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP, 45, displayMetrics);
			width  = 3 * releaseSquareHeight  + 4 * offset;
			height = 2 * releaseSquareHeight + 3 * offset;
			
		}else{
		    	
			// Keyboard
			width  = layoutKeyboard.keyWidth;	
			height = layoutKeyboard.getExtraHeight();        	
		}
		// Must run before padding is read. drawBackground fills padding from the background
		// drawable and needs width and height already set.
		drawBackground(theme,outline,layoutKeyboard);
		
		if (isPopup){
			// The popup grows by the background padding, so the key grid sits inside it. The strip
			// keeps the keyboard size instead.
			width += padding.left + padding.right;
			height += padding.top + padding.bottom;
		
			int popupMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
			// The arrow image may use 80% of the square left after the button drawable's own
			// padding.
			int maxWidth = (int) ((releaseSquareHeight - (padButton.left + padButton.right)) * 0.8F);
			int maxHeight = (int) ((releaseSquareHeight - (padButton.top + padButton.bottom)) * 0.8F);	
			
			int maxWidthMenu = (int) ((popupMenuWidth - (padMenu.left + padMenu.right))* 0.9F);
			int maxHeightMenu = (int) ((popupMenuWidth - (padMenu.top + padMenu.bottom))* 0.9F);		
			
			// Menu key in the popup's top-right corner. The first four values give the left, top,
			// bottom and right edges, judging by the coordinates passed.
			this.keys.add( 
				new ImageObject(	
								width - offset - popupMenuWidth - padding.right,
								offset + padding.top,
								offset + popupMenuWidth + padding.top,
								width - offset - padding.right,
								SpecialKey.ARROW_MENU.code,
								KeyArea.ARROW_UP_AREA,
								R.drawable.ic_menu_arrowpad_popup,
								null,
								true,
								R.drawable.btn_arrow_menu,
								menuType,							
								backColor,
								menu,
								dataBackMenu,
								dataBackMenuFeedback,
								maxWidthMenu,
								maxHeightMenu
							));

			
			// LEFT
			int x = offset + padding.left;
			// The bottom row starts below the top row's square plus one extra gap. Left, down and
			// right share it and end at the bottom padding.
			int y = offset* 2 + releaseSquareHeight + padding.top;
			this.keys.add( 
					new ImageObject(	
							x,	
							y,	
							height - offset - padding.bottom,
							x + releaseSquareHeight,
							SpecialKey.ARROW_LEFT_KEY.code,
							KeyArea.ARROW_LEFT_AREA,
							R.drawable.arrow_left,
							null,
							true,
							normalDrawable,
							pressDrawable,							
							backColor,
							left,
							dataBack,
							dataBackFeedBack,
							maxWidth,
							maxHeight
						));
			
			// DOWN
			x += releaseSquareHeight + offset;
			this.keys.add( 
					new ImageObject(	
							x,	
							y,	
							height - offset - padding.bottom,
							x + releaseSquareHeight,
							SpecialKey.ARROW_DOWN_KEY.code,
							KeyArea.ARROW_DOWN_AREA,
							R.drawable.arrow_down,
							null,
							true,
							normalDrawable,
							pressDrawable,
							backColor,
							down,
							dataBack,
							dataBackFeedBack,
							maxWidth,
							maxHeight
						));
	
		
			// RIGHT
			x += releaseSquareHeight + offset;
			// x has advanced by one square plus one gap per key, so right sits in the third
			// column.
			this.keys.add( 
					new ImageObject(	
							x,	
							y,	
							height - offset - padding.bottom,
							x + releaseSquareHeight,
							SpecialKey.ARROW_RIGHT_KEY.code,
							KeyArea.ARROW_RIGHT_AREA, 
							R.drawable.arrow_right,
							null,
							true,
							normalDrawable,
							pressDrawable,
							backColor,
							right,
							dataBack,
							dataBackFeedBack,
							maxWidth,
							maxHeight
							));
		
			
			// Up
			x = padding.left + offset * 2 + releaseSquareHeight;			
			this.keys.add( 
					new ImageObject(	
							x,	
							offset + padding.top,
							offset + releaseSquareHeight + padding.top,
							x + releaseSquareHeight,
							SpecialKey.ARROW_UP_KEY.code,
							KeyArea.ARROW_UP_AREA,
							R.drawable.arrow_up,
							null,
							true,
							normalDrawable,
							pressDrawable,
							backColor,
							up,
							dataBack,
							dataBackFeedBack,
							maxWidth,
							maxHeight
							));			
		}else{
			// A cap of 0.7 inch on arrow width, applied only in landscape.
			int minWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 0.7f, displayMetrics);
			// Every strip key spans the full height between the top and bottom gaps. The menu key
			// is a square of that height at the right edge.
			int minSquare = offset + padding.top;
			int maxSquare = height - offset - padding.bottom; 
			int squareHeight  = maxSquare - minSquare;
			int menuX = width  - offset - squareHeight - padding.right;
			
			// Width left after the menu square, six gaps and the side padding, split among four
			// arrows. For example, width 480, offset 3, squareHeight 60 and no padding give
			// (480-18-60)/4=100.
			int maxWidth = (width - offset * 6 - squareHeight - (padding.left + padding.right))/4;
			
			// On landscape, limit the arrow width
			if (ScreenMetrics.isLandscape() && maxWidth > minWidth)
				maxWidth = minWidth;
						
			// Menu arrow
			int maxWidthMenu = (int) ((squareHeight - (padMenu.left + padMenu.right))* 0.8F);
			int maxHeightMenu = (int) ((squareHeight - (padMenu.top + padMenu.bottom))* 0.8F);
			
			// Arrows
			int maxWidthArrow = (int) ((maxWidth - (padButton.left + padButton.right))* 0.7F);
			int maxHeightArrow = (int) ((squareHeight - (padButton.top + padButton.bottom))* 0.8F);
			
			
			// Menu
			this.keys.add( 
					new ImageObject(
							menuX,
							minSquare,
							maxSquare,		
							menuX + squareHeight,
							SpecialKey.ARROW_MENU.code,
							KeyArea.ARROW_UP_AREA,		 
							R.drawable.ic_menu_arrowpad,
							null,
							true,
							R.drawable.btn_arrow_menu,
							menuType,							
							backColor,
							menu,
							dataBackMenu,
							dataBackMenuFeedback,
							maxWidthMenu,
							maxHeightMenu
							));
			
			// Centres the four-arrow group in the space left of the menu. With the numbers above,
			// (480-3-60-(400+9))/2=4, so up starts at x=4.
			int startX = (width - offset - squareHeight - (padding.left + padding.right) - ((maxWidth * 4) + offset*3) )/2;
			int x = startX + padding.left;
			
			// UP
			this.keys.add(  
				new ImageObject(	
						x,						
						minSquare,
						maxSquare,
						x + maxWidth,
						SpecialKey.ARROW_UP_KEY.code, 			
						KeyArea. ARROW_UP_AREA,		
						R.drawable.arrow_up,
						null,
						true,
						normalDrawable,
						pressDrawable,
						backColor,						
						up,
						dataBack,
						dataBackFeedBack,
						maxWidthArrow,
						maxHeightArrow
				));

			
			// DOWN
			x += maxWidth + offset;												
			this.keys.add(   
				new ImageObject(
						x,						
						minSquare,
						maxSquare,
						x + maxWidth,
						SpecialKey.ARROW_DOWN_KEY.code, 			
						KeyArea. ARROW_DOWN_AREA,		
						R.drawable.arrow_down,
						null,
						true,
						normalDrawable,
						pressDrawable,
						backColor,
						down,
						dataBack,
						dataBackFeedBack,
						maxWidthArrow,
						maxHeightArrow
				));
			

			// LEFT
			x += maxWidth + offset;						
			this.keys.add(  
				new ImageObject(	
						x,						
						minSquare,
						maxSquare,
						x + maxWidth,
						SpecialKey.ARROW_LEFT_KEY.code, 			
						KeyArea. ARROW_LEFT_AREA, 		
						R.drawable.arrow_left,
						null,
						true,
						normalDrawable,
						pressDrawable,
						backColor,						
						left,
						dataBack,
						dataBackFeedBack,
						maxWidthArrow,
						maxHeightArrow
					));
 
			// RIGHT
			x += maxWidth + offset;						
			this.keys.add(  
					new ImageObject(		 		
						x,						
						minSquare,
						maxSquare,
						x + maxWidth,
						SpecialKey.ARROW_RIGHT_KEY.code, 			
						KeyArea. ARROW_RIGHT_AREA,		 		
						R.drawable.arrow_right,
						null,
						true,
						normalDrawable,
						pressDrawable,
						backColor,						
						right,
						dataBack,
						dataBackFeedBack,
						maxWidthArrow,
						maxHeightArrow
				));
		}
	}
	
        
	/**
	 * Press point
	 * @param x
	 * @param y
	 */
	private synchronized void pressAt(int x, int y){
		// Finds the key under the finger. Feedback and repeat run only when a keyboard manager is
		// present.
		currentKey = findKeyAt(x, y);		
		if (keyboardManager != null){
		    SpecialKey key = SpecialKey.fromCode(currentKey);
		    
		    if (key != SpecialKey.NO_KEY){
		    	// Feedback plays with the same area value for every key.
		    	keyboardManager.playFeedback(KeyArea.ARROW_UP_AREA);		
		    	    	
		    	// Only the arrows start auto-repeat on press. The menu acts only on release.
		    	if (key != SpecialKey.ARROW_MENU){
		    		keyboardManager.onRepeatKey(key, true);
		    	}
		    }else{			    		
			    // The early return skips setting pressedKey, so nothing is highlighted while
			    // dragging. Without a keyboard manager no drag can start.
			    if (isPopup){  
					// Pressing outside the keys starts dragging the popup
					keyboardManager.playFeedback(KeyArea.ARROW_UP_AREA);
			    	dragOffsetX = x;
			        dragOffsetY = y;
			        dragging = true;			        
				    return;
			    }
		    }
		}    
		// Highlights the pressed key, or clears the highlight when the press hit no key outside a
		// popup.
		pressedKey = currentKey;
		invalidate();
	}
	
	/**
	 * Performs the action of a released key
	 * @param key
	 */
	private void handleKeyAction(SpecialKey key) {
		// Stops any repeat first, then performs one step for the released key. It does nothing if
		// there is no manager or editor wrapper.
		if (keyboardManager != null){	
			keyboardManager.cancelRepeat();
			EditorManager wrapper = keyboardManager.getInputWrapper();
			if (wrapper != null){
				switch(key){			
					case ARROW_UP_KEY:{
						wrapper.moveCursorUp();		
						break;
					}
					
					case ARROW_DOWN_KEY:{
						wrapper.moveCursorDown();										
						break;
					}
					
					case ARROW_LEFT_KEY:{
						wrapper.moveCursorLeft();
						break;
					}
	
					case ARROW_RIGHT_KEY:{
						wrapper.moveCursorRight();
						break;
					}
					
					case ARROW_MENU:{
						// The menu key opens the arrow-pad mode dialog on the host.
						ArrowPadModeDialog d = new ArrowPadModeDialog(this.host);
						d.show();						
						break;
					}
					
					// NO_KEY and any other code fall here without effect.
					default:{
						break;
					}
				}
			}
		
		}
	}
	
	
	/**
	 * Draw background arrow pad
	 * @param theme
	 * @param outline
	 * @param layoutKeyboard
	 */
	private void drawBackground(Theme theme,ThemeOutline outline, KeyboardLayout layoutKeyboard){		
		try{		
			Bitmap back = null;
			Canvas canvas = null;
			// The keyboard strip is composed on an offscreen bitmap the size of the view. The
			// popup uses the theme drawable directly as its background.
			if (!isPopup){
					
				// Get background bitmap
				Bitmap backBit = host.getBackgroundBitmap();		
				back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);		
				canvas = new Canvas(back);			
				
				// Draw background bitmap
				if (backBit != null){				
					// srcRect is the source region in the host bitmap and dstRect the
					// destination covering the whole pad, so the strip shows the part of the
					// keyboard background it covers.
					Rect dstRect = new Rect(0,0, width, height);
					// The slice of the host background is taken at the layout's offset and
					// extraWidth. Source and destination have the same size, so the pixels are
					// copied without scaling.
					Rect srcRect = new Rect(0,0, width, height);
					
					// x = match the origin of direction					
					int x = layoutKeyboard.getOffset();
					
					// y = match the origin of direction			
					int y = layoutKeyboard.extraWidth;					
					srcRect.set(x, y, x + width, y + height);				
					canvas.drawBitmap(backBit, srcRect,dstRect, null);		
				}
			}	
						
			// Determine arrow type
			ThemeBackgroundData dataBack = null;
			int defaultDrawable = 0;
		
			Drawable drawable = null;
			boolean found = false;	
			
			// Background alpha
			float radius = 0.0F; 
			// Popup and strip read different theme entries, alpha sources and fallback drawables.
			if (isPopup){				
				dataBack = theme.getTextResource(ArrowType.ARROW_VIEW_BACKGROUND.value + 200);								
				if (outline != null)
					radius = outline.scale;
				defaultDrawable = R.drawable.bg_arrows_popup;
			}else{
				dataBack = theme.getTextResource(ArrowType.ARROW_VIEW_BACKGROUND.value);						
				if (outline != null)
					radius = outline.radius;
				defaultDrawable=R.drawable.bg_arrows_view;			
			}		
			
			// Create drawable	
			if (dataBack != null){
				// A theme drawable sized to the view is preferred. The packaged default is used
				// only when the theme gives none.
				if ((drawable = dataBack.createDrawable(getResources(),theme,width, height, true)) != null)
					found = true;	
			}
			
			// Create default drawable	
			if (!found){						
				drawable = getResources().getDrawable(defaultDrawable);
			}
			
			// Apply alpha
			if (outline != null && radius >=0.0F && radius <= 1.0F){
				drawable.setAlpha((int)(radius * 255.0F));
			}
							
			if (drawable != null){		
				
				// Apply padding 
				DrawableLoader.applyNinePatchPadding(drawable, padding);
								
				// Keyboard background
				if (!isPopup && canvas != null){		
					drawable.setBounds(0, 0, width, height);			
					drawable.draw(canvas);		
					setBackgroundDrawable(new BitmapDrawable(back));
				}else{
					
					// Set drawable theme
					setBackgroundDrawable(drawable);						
				}
			}
		 }catch (Exception e){
		 }
	}
	
	
	
	/**
	 * Reset
	 */
	private void reset(){
		// Clears the highlight, the active key and any drag, so the next press starts fresh.
		pressedKey		=  KeyArea.NON_AREA.code;
		currentKey =  SpecialKey.NO_KEY.code;
		dragging = false;		
		dragOffsetX = 0;
		dragOffsetY = 0;
	}
	
	
	/**
	 * Cancel press
	 * @param x
	 * @param y
	 */
	private synchronized void cancelPress(int x, int y){	
		// Called on moves that are not drags. If the finger is now over a different key, or over
		// no key, the press is abandoned: repeat stops and the highlight clears. Moving back onto
		// the key does not restore the press.
		int keyIndex =  findKeyAt(x,y);
					
		if (currentKey != keyIndex){			
			currentKey =  SpecialKey.NO_KEY.code;		
			if (keyboardManager != null)
				keyboardManager.cancelRepeat();			
			pressedKey = currentKey;
			invalidate();
		}
	}
	
	/**
	 * Released
	 * @param x
	 * @param y
	 */
	private synchronized void release(int x, int y){		
		// The action fires only if the finger lifts over the key it went down on. A lift after an
		// abandoned press passes NO_KEY, which has no effect.
		int keyIndex = findKeyAt(x,y);
		if (currentKey == keyIndex)
			handleKeyAction(SpecialKey.fromCode(keyIndex));
		reset();
		invalidate();			
	}
	
	/**
	 * Returns the code of the key at the specified location
	 * @param x
	 * @param y
	 * @return
	 */
	private int findKeyAt(int x, int y) {		
		// Keys are checked in list order, and the first whose area contains the point wins. Before
		// buildKeys runs, or off every key, the result is NO_KEY.
		if (keys !=null){
			int len = keys.size();
			for (int i=0; i < len; i++){
				ImageObject element = (ImageObject) keys.get(i);
				if (element.contains(x, y)){										
					return element.index;
				}
			}				
		}
		return SpecialKey.NO_KEY.code;		
	}
	
	
	/**
	 * Rebuilds everything. The manager must be fetched first because reset and later presses use
	 * it, and buildKeys replaces the key list and recomputes width and height.
	 */
	public void setLayout(int mode) {
		this.keyboardManager = host.getKeyboardManager();
		this.layoutMode = mode;
		reset();
		buildKeys();
	}

	/**
	 * Returns the height computed by buildKeys, which the caller can use to place or size the pad.
	 */
	public int getHeightView(){
		return height;
	}
	
	public int getWidthView(){
		return width;
	}
		
	/**
	 * Draw pad
	 */	
	@Override
	protected void onDraw(Canvas canvas){	
		// Keys not marked selectable are skipped. The pressed key is drawn with its themed pressed
		// look. Any exception stops drawing the remaining keys without a report.
		try{			
			// Draw and update keys		
			int len = keys.size();
			Resources res = getResources();
			
			Theme theme = host.getTheme();
			for (int i=0; i < len; i++){
				ImageObject element = (ImageObject) keys.get(i);				
				if (element != null && element.selectable){							
					if (pressedKey == element.index){
						element.drawWithTheme(res, canvas, theme);
					}else{
						element.draw(res, canvas, theme);						
					}
				}
			}						
		}catch(Exception ex){
		}
	}
	
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){		
		// The measure specs are ignored, and the view always takes the size fixed by buildKeys.
		setMeasuredDimension(width, height);		
	}
	
	
	/**
	 * Touch event
	 */	
	@Override 
	public boolean onTouchEvent (MotionEvent event){
		int x = (int) event.getX();
		int y = (int) event.getY();
		
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	            pressAt(x, y);
	            break;
	        }
	        
	        case MotionEvent.ACTION_MOVE: {
	            // popupX is the raw x minus the press offset. popupY is measured up from the
	            // screen bottom. With screenHeight 1920, height 200, rawY 1000 and dragOffsetY 50,
	            // the popup top sits at 950 and popupY is 770. Both values are clamped at 0.
	            if (dragging) {
	      
	            	 int rawX = (int) event.getRawX();
	            	 int rawY = (int) event.getRawY();	            	 
	            	          	
					int popupX = Math.max((rawX - dragOffsetX), 0);
					 int popupY = Math.max(ScreenMetrics.screenHeight - height - rawY + dragOffsetY, 0);
					 
					if (dragListener != null)
						dragListener.updatePosition(popupX, popupY);	            	
	            } else {
	                cancelPress(x, y);					
	            }	          
	            break;
	        }
	        case MotionEvent.ACTION_UP:{
	        	 // Repeat is stopped on every lift, even when release later finds a different key
	        	 // and does nothing.
	        	 if (keyboardManager != null)
	        		 keyboardManager.cancelRepeat();				

	        	// Control position with popup
	           	if (isPopup && dragging){
	           		 int rawX = (int) event.getRawX();
	            	 int rawY = (int) event.getRawY();	            	 
	 	            	          	
	 	             int popupX = Math.max((rawX -dragOffsetX), 0);
	 	             int popupY = Math.max(ScreenMetrics.screenHeight - height - rawY + dragOffsetY, 0);
	 	             dragListener.savePosition(popupX, popupY);	           		 	            	
	           	}		 
	          		            
	            release(x, y);
	            break;
	        }
	        // A cancelled gesture drops the press without performing any key action.
	        case MotionEvent.ACTION_CANCEL:{
	        	 if (keyboardManager != null)
	        		 keyboardManager.cancelRepeat();
	        	 reset();
	        	 invalidate();
	        	 break;
	        }
	    }
		// Every event is consumed, so the view keeps receiving the MOVE and UP events of the
		// gesture.
		return true;
	}
}
