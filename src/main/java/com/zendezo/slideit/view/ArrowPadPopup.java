/*
 * Shows the arrow pad view in a non-focusable, touchable PopupWindow, sized from the view's own
 * reported width and height and placed relative to the keyboard view. Its position is persisted
 * per orientation as an "x,y" string. show reloads that position and, when no valid value exists,
 * computes a default from the keyboard layout and saves it first. Offsets count from the
 * bottom-left because of the gravity given to showAtLocation. After dismiss the window reference
 * is null, so isShowing returns false and later show or updatePosition calls end in their catch
 * blocks.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.vt.lite.R;

public class ArrowPadPopup {
	
	private ViewFrameKeyboard keyboard;
	private Context context;
	private int width = 0;
	private int height = 0;
	
	private View view = null;
	private PopupWindow popupWindow;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public ArrowPadPopup(Context context, ViewFrameKeyboard keyboard){
		this.keyboard = keyboard;
		this.context = context;
		
		createView();
		
		width = ((ArrowPadView) view).getWidthView();
		height = ((ArrowPadView) view).getHeightView();
		
		popupWindow = new PopupWindow(view);
		// Not focusable, so the popup leaves focus with the keyboard while still receiving touches
		// on the pad itself.
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);

	}

	// ===========================================================
	// Public Methods
	// ===========================================================

	public void show(Context context, boolean bringToFront){
		try {
			int[] xy = loadSavedPosition();
			
			// loadSavedPosition marks a missing or unreadable entry with x = -1. A negative y
			// saved earlier also triggers recomputation.
			if(xy[0] < 0 || xy[1] < 0){
				computeAnchor(xy);
				savePosition(xy[0], xy[1]);
			}
			
			popupWindow.showAtLocation(keyboard, Gravity.BOTTOM | Gravity.LEFT, xy[0], xy[1]);
			
		} catch (Exception e){
		}
	}
	
	public void updatePosition(final int x, final int y){
		try {
			// Moves the popup without changing its size and without saving the new position;
			// callers persist it separately through savePosition.
			popupWindow.update(x, y, width, height);
		} catch (Exception e) {
		}
	}

	public boolean isShowing(){
		boolean result = false;
		
		if(popupWindow != null){
			result = popupWindow.isShowing();
		}
		
		return result;
	}
	
	public void dismiss(){
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
		}
		popupWindow = null;
	}
	
	public void savePosition(int x, int y){
		// Save updated position
		try {
			Resources res = context.getResources();
			String key = "";
			
			if(ScreenMetrics.isLandscape()){
				key = res.getString(R.string.pref_arrowpadpositionlandscape_key);
			} else {
				key = res.getString(R.string.pref_arrowpadpositionportrait_key);
			}
			
			String s = "";
			
			// Stored as "x,y": x 540 and y 0 give "540,0", matching the split in
			// loadSavedPosition.
			s = Integer.toString(x);
			s += ",";
			s += Integer.toString(y);
			
			Preferences2.putString(context, key, s);
		} catch (Exception e) {
		}
	}
	
	private int[] loadSavedPosition(){
		int[] xy = new int[2];
		
		try {
			Resources res = context.getResources();
			String key = "";
			
			// Load preferences
			if(ScreenMetrics.isLandscape()){
				key = res.getString(R.string.pref_arrowpadpositionlandscape_key);
			} else {
				key = res.getString(R.string.pref_arrowpadpositionportrait_key);
			}
			
			String s = Preferences2.getString2(context, key);
			
			if(!TextUtils.isEmpty(s)){
				// A value without a comma makes xyArray[1] throw, and the catch turns that into
				// the same -1 marker as an empty value.
				String[] xyArray = s.split(",");
				xy[0] = Integer.parseInt(xyArray[0]);
				xy[1] = Integer.parseInt(xyArray[1]);
			} else {
				xy[0] = -1;
			}
			
		} catch (Exception e) {
			xy[0] = -1;
		}
		
		return xy;
	}
	
	private void computeAnchor(int[] xy){
		try {
			KeyboardLayout layout = this.keyboard.getLayoutKeyboard();
			int offset = layout.getOffset();
			boolean fill = false;
			
			if (layout.hasPrevious || layout.hasNext) {
				// Space to the right of the key column that starts at offset. For a screen of
				// 1080, offset 100 and keyWidth 200, this leaves 780, and a 300-wide pad gets x =
				// 300 + (780 - 300) / 2 = 540.
				int widthFree = ScreenMetrics.screenWidth
						- (offset + layout.keyWidth);

				if (widthFree > this.width) {
					xy[0] = offset
							+ layout.keyWidth
							+ ((widthFree - this.width) / 2);
					fill = true;
				} else {
					// Otherwise the pad is centred in the space left of the column, if it fits
					// there.
					if (offset > this.width) {
						xy[0] = (offset - this.width) / 2;
						fill = true;
					}
				}

			}
			// When a side slot was found, y centres the pad within layout.anchorX if that exceeds
			// the pad's height, else y is 0. Without a slot, the pad is centred over the key and
			// raised by the keyboard's full height so it sits above it.
			if (fill) {
				if (layout.anchorX > this.height) {
					xy[1] = (layout.anchorX - this.height) / 2;
				} else {
					xy[1] = 0;
				}
			} else {
				xy[0] = (offset + (layout.keyWidth / 2))
						- (this.width / 2);
				xy[1] = keyboard.getHeight();
			}

		} catch (Exception e) {
			// Custom positioning
			xy[0] = 0;
			// Any failure falls back to the left edge, just above the keyboard.
			xy[1] = keyboard.getHeight();
		}

	}

	
	// ===========================================================
	// Private and Protected Methods
	// ===========================================================
	
	private void createView() {
		view = new ArrowPadView(context, keyboard, this);
	}
	
}
