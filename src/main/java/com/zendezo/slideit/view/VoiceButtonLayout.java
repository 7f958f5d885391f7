/*
 * Computes the pixel layout and views of the voice input panel. applyFromKey derives image, label
 * and button sizes from ScreenMetrics and the full width. layoutViews then builds or reuses a view
 * per id and stores it with its rectangle as a ViewItem, with type 1 ids in primaryRects and type
 * 2 ids in secondaryRects. refresh must run the two in that order, because layoutViews reads
 * buttonRowTop, buttonHeight, imageSize, contentLeft and contentRight set by applyFromKey. Callers
 * fetch the results through getRect and getRectMap.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendezo.slideit.core.KeyLayoutBase;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.dataobject.ViewItem;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.vt.lite.R;

import java.util.HashMap;

public class VoiceButtonLayout extends KeyLayoutBase {
	/**
	 * Base sizes in unscaled units, multiplied by ScreenMetrics factors in applyFromKey and
	 * layoutViews.
	 */
	private final int defaultButtonHeight = 28;
	private final int defaultImageSize = 50;
	private final int defaultLabelWidth = 22;
	private final int defaultSpacing = 5;
	private final int defaultMargin = 5;
	private final int defaultPadding = 5;
    
	private Context context = null;
	private LayoutInflater inflater = null;
    /**
     * Offset along the baseWidth axis where the button row starts; the list and the label end
     * before it.
     */
    private int buttonRowTop;
    private int imageSize = 70;
    private int labelWidth = 12;
    /**
     * Offset where the image starts, on the same axis as buttonRowTop; contentRight adds imageSize
     * and spacing to give where the label starts.
     */
    private int contentLeft;
    private int contentRight;
    private int buttonHeight = 25;
    /**
     * Text size of the most recently inflated button, which fitTextSize uses as the unshrunk
     * default.
     */
    private float lastTextSize = 0;
    
    /**
     * Maps from Integer id to ViewItem; each layoutViews replaces the entries for the same ids
     * rather than removing any.
     */
    private HashMap primaryRects;
	private HashMap secondaryRects;

	public VoiceButtonLayout(Context ctx) {
		context = ctx;
		primaryRects = new HashMap(5);
		secondaryRects = new HashMap(5);
		// The first build creates every view fresh.
		refresh(false);
	}
	

	/**
	 * A reused button keeps its old text and only a freshly inflated one gets text, but both have
	 * their size refitted to height.
	 */
	private View createButton(int id, int type, String text, boolean reuse, int height) {
		View v = null;
		if (reuse) {
			v = findCachedView(id, type);
		}
    	if (!reuse || v == null) {
    		v = inflateButton(height);
    		((Button)v).setText(text);
    	}
    	
    	fitTextSize((Button)v, height);
    	return v;
	}
	
    /**
     * Shrinks the text to half the button height when that is below the default size, and
     * otherwise restores the default. Example: height 63 gives 31.5px, so with a 40px default the
     * text becomes 31.5px, and a later refit at height 100 (50px) sets it back to 40px.
     */
    private void fitTextSize(Button button, int height) {
    	if (button != null) {
	    	try {
	    		float textSize = button.getTextSize();
	    		float defaultSize = (lastTextSize > 0 && lastTextSize != textSize) ? lastTextSize : textSize;
	    		float desireSize = height * 0.5f;
	    		if (desireSize < defaultSize) {
	    			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, desireSize);
	    		} else if (textSize != defaultSize) {
	    			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
	    		}
	    	} catch (Exception ex) {}
    	}
    }
    
	/**
	 * Returns the view from the previous layout for this id and type, or null when there is none.
	 */
	private View findCachedView(int id, int type) {
		try {
			ViewItem rect = getRect(id, type);
			if (rect != null) {
				return rect.getView();
			}
		} catch (Exception ex) {}
		
		return null;
	}
    
	/**
	 * Builds ids 100, 102 and 103 as type 2 and ids 104 to 111 as type 1; with reuse true, each id
	 * takes its view from the current map entry before that entry is replaced.
	 */
	private void layoutViews(boolean reuse) {
		context.getResources();
		int margin = (int)(defaultMargin*ScreenMetrics.scaleFactor);
		int padding = (int)(defaultPadding*ScreenMetrics.scaleFactor);
		
        View v = null;
		if (reuse) {
        	v = findCachedView(100, 2);
        }
        if (!reuse || v == null) {
        	v = new ListView(context);
        }
        
		// The first and third arguments run along the buttonRowTop axis and the second and fourth
		// across keyWidth, as in every entry below.
		secondaryRects.put(new Integer(100),
	    		new ViewItem(margin, padding, buttonRowTop - padding, keyWidth - margin,
		    		100, true,  v));

		v = createButton(102, 2, 
				TextFormatter.getTranslation(MessageKey.VOICE_RETRY), reuse, buttonHeight);
	    // Two buttons share keyWidth with a margin before, between and after them. Example:
	    // keyWidth 400 and margin 10 give 185, so 103 spans 10 to 195 and 102 spans 205 to 390.
	    int subKeyWidth2 = (keyWidth - margin * 3) / 2;
	    secondaryRects.put(new Integer(102),
    		new ViewItem(buttonRowTop, keyWidth - margin - subKeyWidth2,
	    		buttonRowTop + buttonHeight, keyWidth - margin,
	    		102, true,  v));
    		
	    v = createButton(103, 2,
				TextFormatter.getTranslation(MessageKey.VOICE_CANCEL_RESULT), reuse, buttonHeight);
	    // Ids 104/106 and 105/107 use the same rectangles and differ only in the boolean passed to
	    // ViewItem.
	    secondaryRects.put(new Integer(103),
    		new ViewItem(buttonRowTop, margin,
	    		buttonRowTop + buttonHeight, margin + subKeyWidth2,
	    		103, true,  v));
	    
	    
	    // The type 1 row uses the same split, with 104 and 106 on the margin side and 105 and 107
	    // on the far side.
	    int subKeyWidth = (keyWidth - margin * 3) / 2;
	    v = createButton(104, 1,
	    		TextFormatter.getTranslation(MessageKey.VOICE_CANCEL), reuse, buttonHeight);
	    primaryRects.put(new Integer(104),
    		new ViewItem(buttonRowTop, margin,
	    		buttonRowTop + buttonHeight, margin + subKeyWidth,
	    		104, true,  v));
	    
	    v = createButton(105, 1,
	    		TextFormatter.getTranslation(MessageKey.VOICE_SETTING), reuse, buttonHeight);
	    primaryRects.put(new Integer(105),
    		new ViewItem(buttonRowTop, keyWidth - margin - subKeyWidth,
	    		buttonRowTop + buttonHeight, keyWidth - margin,
	    		105, true,  v));
	    
	    v = createButton(107, 1,
	    		TextFormatter.getTranslation(MessageKey.VOICE_RETRY), reuse, buttonHeight);
	    primaryRects.put(new Integer(107),
    		new ViewItem(buttonRowTop, keyWidth - margin - subKeyWidth,
	    		buttonRowTop + buttonHeight, keyWidth - margin,
	    		107, false,  v));
	    
	    v = createButton(106, 1,
	    		TextFormatter.getTranslation(MessageKey.VOICE_CANCEL), reuse, buttonHeight);
	    primaryRects.put(new Integer(106),
    		new ViewItem(buttonRowTop, margin,
	    		buttonRowTop + buttonHeight, margin + subKeyWidth,
	    		106, false,  v));
	    
	    
	    // Centers the image across keyWidth; its position on the other axis comes from
	    // contentLeft.
	    int top = (keyWidth - imageSize)/2;
	    View view = null;
        if (reuse) {
        	view = findCachedView(108, 1);
        }
        if (!reuse || view == null) {
        	view = new ImageView(context);
        }
	    primaryRects.put(new Integer(108),
    		new ViewItem(contentLeft, top, contentLeft + imageSize,
	    		top + imageSize,
	    		108, true,  view));
	    
        view = null;
        if (reuse) {
        	view = findCachedView(110, 1);
        }
        if (!reuse || view == null) {
        	view = new TextView(context);
        	((TextView)view).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
	    // The label runs from contentRight to defaultSpacing short of the button row, which places
	    // it after the image, and spans the full width inside the margins.
	    primaryRects.put(new Integer(110),
    		new ViewItem(contentRight, margin,
	    		buttonRowTop - defaultSpacing, keyWidth - margin,
	    		110, true,  view));
	    
	    view = null;
        if (reuse) {
        	view = findCachedView(109, 1);
        }
        if (!reuse || view == null) {
        	view = new ProgressBar(context);
        }
	    // The progress bar uses the same rectangle as image 108 and differs only in the boolean
	    // flag.
	    primaryRects.put(new Integer(109),
    		new ViewItem(contentLeft, top, contentLeft + imageSize,
	    		top + imageSize,
	    		109, false,  view));
	    
	    view = null;
        if (reuse) {
        	view = findCachedView(111, 1);
        }
        if (!reuse || view == null) {
        	view = new ImageView(context);
        }
	    // Covers the image's span on the first axis, and runs from 10 to keyWidth minus 10 across.
	    primaryRects.put(new Integer(111),
    		new ViewItem(contentLeft, 10, contentLeft + imageSize,
	    		keyWidth - defaultPadding*2,
	    		111, false,  view));
        
	}
	
	/**
	 * The inflater is fetched once and cached, and the button's own text size is recorded in
	 * lastTextSize before any fitting changes it.
	 */
	private View inflateButton(int height) {
		if (inflater == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
		Button view = (Button)inflater.inflate(R.layout.widget_button, null);
		view.setPadding(0, 0, 0, 0);
		view.setCompoundDrawablePadding(0);
		lastTextSize = view.getTextSize();
		return view;
	}


	// type 1 keys live in primaryRects, type 2 keys in secondaryRects
	public ViewItem getRect(int id, int type) {
		// The id is boxed in a new Integer, which matches stored keys by value; any type other
		// than 1 or 2 yields null.
		if (type == 1) {
			return (ViewItem) primaryRects.get(new Integer(id));
		} else if (type == 2) {
			return (ViewItem) secondaryRects.get(new Integer(id));
		}
	
		return null;
	}
	
	@Override
	protected void applyFromKey(Preferences2 pref) {
		super.applyFromKey(pref);
		
		// The full width from the superclass fixes where the button row starts.
		baseWidth = getFullWidth();
		boolean isLadscape = ScreenMetrics.isLandscape();
		float scaleForLargScreen = ScreenMetrics.smallScale;
		float minHeight = ScreenMetrics.smallScale;
		float finalScale = isLadscape ? ScreenMetrics.getRowScale() : ScreenMetrics.getFontScale();
		float diff = 0;
		// When smallScale exceeds the row or font scale, the image scale moves halfway toward
		// smallScale. Otherwise the button scale is pulled 30% of the way back toward smallScale,
		// and the image uses smallScale. Example: smallScale 1.0, font scale 1.2 and scaleFactor 2
		// give a finalScale of 1.14 and an image scale of 2.
		if (scaleForLargScreen > finalScale) {
			diff = scaleForLargScreen - finalScale;
			diff *= 0.5f;
			scaleForLargScreen = (finalScale + diff)*ScreenMetrics.scaleFactor;
		} else if (scaleForLargScreen <= finalScale) {
			diff = finalScale - scaleForLargScreen;
			diff *= 0.3f;
			finalScale -= diff;
			scaleForLargScreen = ScreenMetrics.smallScale*ScreenMetrics.scaleFactor;
		}
		
		// Continuing the example: imageSize is 100, labelWidth 44, and buttonHeight is (int)63.84,
		// which is 63.
		imageSize = (int)(defaultImageSize*scaleForLargScreen);
		labelWidth = (int)(defaultLabelWidth*ScreenMetrics.scaleFactor);
		buttonHeight = (int)(finalScale*ScreenMetrics.scaleFactor*defaultButtonHeight);
		
		int spacing = (int)(defaultSpacing*ScreenMetrics.scaleFactor);
		// With baseWidth 300 this gives 300 - 63 - 4 = 233, the room left for the image, label and
		// list.
		buttonRowTop = baseWidth - buttonHeight - (int)(2*ScreenMetrics.scaleFactor);
		
		// shrink image, label and spacing proportionally when they don't fit above the buttons
		int padding = (int)(4*ScreenMetrics.scaleFactor);
		int totalWidth = (imageSize + labelWidth + spacing + padding);
		// Example: a buttonRowTop of 120 against 162 gives a ratio of 0.74, so imageSize becomes
		// 74, labelWidth 32 and spacing 7; the compound assignments truncate to int, and padding
		// is not scaled.
		if (totalWidth > buttonRowTop) {
			float xWidth = buttonRowTop/(float)totalWidth;
			imageSize *= xWidth;
			labelWidth *= xWidth;
			spacing *= xWidth;
		}
		
		// Centers the image, spacing and label in the space before the button row; 233 and 154
		// give a contentLeft of 39 and a contentRight of 149.
		int imageLeft = (buttonRowTop - (imageSize + labelWidth + spacing))/2;
		contentLeft = imageLeft;
		contentRight = contentLeft + imageSize + spacing;
	}
	
	/**
	 * Passing true keeps the existing views and only recomputes sizes and rectangles.
	 */
	public void refresh(boolean reuse) {
        Preferences2 pref = Preferences2.getOrCreate(context);
        applyFromKey(pref);
		layoutViews(reuse);
	}

	/**
	 * Returns the live maps rather than copies, so later refreshes show through; any other type
	 * gets null.
	 */
	public HashMap getRectMap(int type) {
		if (type == 1) {
            return primaryRects;
        } else if (type == 2) {
        	return secondaryRects;
        }
        return null;
	}
}
