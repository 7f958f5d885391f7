package com.zendezo.slideit.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.vt.lite.R;

/**
 * Turns drags and flings on the suggestion bar into scroll offsets by writing straight into the
 * view's fields, which onDown resets for each new gesture.
 */
class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {

	final SuggestionBarView view;
	
	private final int baseSpeed;
	private final float smallStepRatio;		// %screen width to start steps
	private final float largeStepRatio;		// %screen width to limit step size
	private final int flingVelocityUnit;		// pixel/second
	private final int minFlingVelocity;			// velocity to validate beginning of flinging
	private final int touchSlopSquared;
	private final int smallStep;
	private final int maxStep;
	private final int minFlingWidth;
	
	public SlideGestureListener(SuggestionBarView view, int touchSlop) {
		this.view = view;
		this.baseSpeed = 200;
		this.smallStepRatio = 0.01f;
		this.largeStepRatio = 0.03f;  
		this.flingVelocityUnit = 400; 
		this.touchSlopSquared = touchSlop * touchSlop;
		
		// Set fling min velocity
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		// Never below 200 px/s, even when the platform value is smaller or no configuration is
		// available.
		this.minFlingVelocity = Math.max(vc != null ? vc.getScaledMinimumFlingVelocity() : 200, 200);

		// Set scroll step
		int step = (int) (ScreenMetrics.getSmallerSide() * this.smallStepRatio);
		// With a smaller screen side of 1080 px, smallStep is 10 and maxStep is 32. Sides under
		// 100 px round the step to 0, so it falls back to 15.
		this.smallStep = step <= 0 ? 15 : step;
		this.maxStep = (int) (ScreenMetrics.getSmallerSide() * this.largeStepRatio);
		
		// A fling needs a last drag step of more than 5 px, whatever the resource says.
		this.minFlingWidth = Math.max(5, (int) view.getResources().getDimension(R.dimen.min_width_fling));
	}
    /**
     * Clears the scroll and fling state left by the previous gesture and highlights the touched x.
     * Returning true marks the down event as consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
    	
    	view.pendingTouch = false;
    	view.flinging = false;
    	view.dragOffset = 0;
    	view.pendingSelectionDraw = true;
    	view.highlightX = (int) e.getX();
    	
    	view.invalidate();
    	
    	return true;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    
    	if (!view.pendingTouch) {
    		
    		// Must exceed the touch slop before we detect scrolling, otherwise just a highlight
            int deltaX = (int) (e2.getX() - e1.getX());
            
            // Compares squares so no sqrt or abs is needed. Below the slop the touch stays a
            // highlight.
            if ((deltaX * deltaX) < this.touchSlopSquared) return true;
            
            view.pendingTouch = true;
    	}
    	
    	// Holds only the size of the latest scroll step, not the whole drag. onFling tests this
    	// against minFlingWidth.
    	view.dragOffset = (int) Math.abs(distanceX);

    	// Support right to left languages
    	if (view.rtl) {
	        distanceX *= -1;
    	}
    	
    	int lastSlideWidth = view.suggestionArea.getWidth();

    	// This is either a scroll in progress or pan start
    	view.pendingTouch = true;
        
        // Update the last known x position.
        int scrollX = view.scrollX;
        // distanceX is the previous x minus the current x, so dragging left gives a positive value
        // and scrolls forward.
        scrollX += (int) distanceX;
        if (scrollX < 0) {
        	scrollX = 0;
        }
        // Do not scroll forward past the end of the content
        if (distanceX > 0 && scrollX + lastSlideWidth > view.contentWidth) {
            // Undoes this step instead of clamping to the end, so the offset stays where it was.
            scrollX -= (int)distanceX;
        }
        
        view.setTargetScrollX(scrollX);
        view.invalidate();

        return true;
    }
	
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	
        final int absVelocityX = (int) Math.abs(velocityX);
        
        // A slow fling, a fling before the slop was crossed, a short final step, or a fling after
        // a long press is rejected and its state is cleared.
        if (absVelocityX < this.minFlingVelocity
        		|| !view.pendingTouch 
        		|| view.dragOffset <= this.minFlingWidth
        		|| view.longPressed) 
        	{
        	
	        view.flinging = false;
	        view.longPressed = false;
			view.scrollDistance = 0;
			
        	return false;
        }
        	        
        // This is a scrolling fling, process the fling as panning
        view.flinging = true;
        view.longPressed = true;
        view.scrollDistance = 0;
        
        // At 1200 px/s this gives 3 units, so the step is 30 with smallStep 10, then capped at
        // maxStep. At 400 px/s or less the step is smallStep.
        float vunit = absVelocityX / (float) flingVelocityUnit;
        
        if (vunit > 1f) {
        	view.flingVelocity = (int) (vunit * this.smallStep);
        	if (view.flingVelocity > this.maxStep) view.flingVelocity = this.maxStep;
        } else {
        	view.flingVelocity = this.smallStep;
        }
        
        // A finger moving right gives a negative step, which scrolls back. RTL flips the sign once
        // more.
        if (velocityX > 0) {
        	// Right
        	view.flingVelocity *= -1;
        }
		
        // Support Left-To-Right and Right-To-Left scrolling
        if (view.rtl) view.flingVelocity *= -1;
        
        view.animateScroll();
        
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
    }
}
