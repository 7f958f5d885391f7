package com.zendezo.tutorial.slideit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Scroller;

import java.io.InputStream;

/*
 * A ViewGroup that works similar to the Android launcher desktop space. 
 * It positions the children horizontally and switches between them without vertical scrolling. 
 */
public final class HorizontalPager extends ViewGroup {
	
         // Base fling velocity, scaled by the display density.
	 private static final int FLING_THRESHOLD_VELOCITY = 600;
	
         // Page being scrolled to, or -1 when no page switch is pending
	 private int pendingPage = -1;
	
	 // Distance a touch may move before it counts as a drag 
	 private int touchSlop;
	
	 // Minimum velocity that is considered fling event 
	 private int flingThreshold;
	
	 // Whether the user has moved sufficient distance to trigger dragging (0 idle, 1 dragging)

	 private int dragState = 0;

	
	 private int orientation = 0;
	 private int nextPage = -1;
	
	 private float lastTouchX;
	 private Scroller scroller;
	 private VelocityTracker velocityTracker;
       private int currentScreen;
	
	 private PageSelectionListener screenSwitchListener;
 
       public ImageView backButton;
	
       public Button startButton;
	
	 private Bitmap[] pageBitmaps;
	 private String[] pageResourceNames;
	
       public HorizontalPager(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		init();
	}	
	
	private void init(){		
			
		scroller = new Scroller(getContext());

		DisplayMetrics metrics = new DisplayMetrics ();
		
		((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

		// Calculate the FLING_THRESHOLD according to density of the display
		flingThreshold = (int) (FLING_THRESHOLD_VELOCITY * metrics.density); 
		
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		pageResourceNames = getResources().getStringArray(WizardArrayIds.wizard_drawables);

	} 
	
	
	/**
	 * Clamps the target to 0..childCount-1 and animates for 500 ms per page width. Moving half a
	 * page takes 250 ms. pendingPage lets computeScroll report the page once the scroller
	 * finishes.
	 */
	private void scrollToPage(int which) {
		int width = getWidth();
		pendingPage = Math.max(0, Math.min(which, getChildCount() - 1));
		int dx = pendingPage * width - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0,
				(int) (((float) Math.abs(dx) / width) * 500));
		invalidate();
	}

	/**
	 * Snap to the screen that is closest to our current scroll position.
	 */
	public void settleOnNearestPage() {
		int delta;
		int width = getWidth();
		int scrollx = getScrollX();
		int nearestPage = currentScreen;
		
		// Determines which side of the current page view we've scrolled to
		delta = scrollx - currentScreen * width; 
		
		// Finds the nearest screen by determining which is closer
		if (delta < 0 && currentScreen != 0) {
			// A neighbour is chosen only past a quarter page. With a width of 480 the drag must
			// exceed 120 px, otherwise it bounces back.
			if (width / 4 < -delta) {
				// Previous screen
				nearestPage--; 
			}
		} else if (delta > 0 && (currentScreen + 1) != getChildCount()) {
			if (width / 4 < delta) {
				// Next screen
				nearestPage++; 
			}
		}
		scrollToPage(nearestPage);
	}

	/**
	 * Zero is ignored. A nonzero value makes onMeasure re-snap to the current screen until the
	 * next touch resets it to 0.
	 */
	public void setOrientation(int o){
		if (o != 0){
			orientation = o;
		}
	}

	public void recycleBitmaps(){			
		try {
			for (Bitmap bitmap : pageBitmaps) {
                if (bitmap != null) {
					bitmap.recycle();
				}
			}

		} catch (Exception e) {}
	}
	
	/**
	 * Jumps without animation and releases every cached bitmap outside a three-page window. Page 0
	 * is never touched, because the loop starts at 1. which=5 keeps 4..6, which=0 keeps 1..3, and
	 * the last page (28 of 29) keeps 26..28.
	 */
	public void setCurrentPage(int which){
		
		// computeScroll commits this page on the next frame when no animation runs, which also
		// loads its images.
		pendingPage = which;
		// setPageImage compares the new page with this field to decide which side of its window to
		// release.
		nextPage = which+1;	
		
		int previousPage = pendingPage -1 > 0 ? pendingPage -1 : 1;
		
		int nextPage = (previousPage + 2) > (getChildCount() - 1) ? (getChildCount() - 1) : previousPage + 2;
		
		if (pendingPage == getChildCount() - 1){
			previousPage--;
		}

		
		if (pageBitmaps != null){
			for (int i = 1; i < getChildCount(); i++){
				try{
					if ((i < previousPage || i > nextPage) && pageBitmaps[i] != null){
						pageBitmaps[i].recycle();
						pageBitmaps[i] = null;
						ImageView image = (ImageView)getChildAt(i).findViewById(ViewIds.item_image);
						image.destroyDrawingCache();
						image.setImageBitmap(null);
					}
				}
				catch (Exception e) {}
			}
		}

		int desiredWidth = getWidth();
		scrollTo(desiredWidth*pendingPage, 0);
		
	}
	
	
	/**
	 * While the scroller runs, the view follows it. Once it stops, a pending page is committed and
	 * reported exactly once, then cleared. Buttons and images are updated only when a listener is
	 * set.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
			
		} else if (pendingPage != -1) {
			currentScreen = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
			
			if (screenSwitchListener != null) {
				screenSwitchListener.onPageSelected(currentScreen);
				
				// The buttons are only present once the wizard has attached them
				if (backButton != null){
					if (currentScreen == 0){
						backButton.setVisibility(View.INVISIBLE);
						startButton.setVisibility(View.VISIBLE);
					}
					else{
						backButton.setVisibility(View.VISIBLE);
						startButton.setVisibility(View.GONE);
					}
				}
				setPageImage(currentScreen);
			}
			
			pendingPage = -1;
		}
	}
	
	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	protected void onLayout(boolean change, int left, int top, int right, int bottom) {
		int childLeft = 0;
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
		final int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			// Each page is measured with the pager's own spec, so a page is as wide as the pager
			// and page i starts at i * width.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		
		// After a rotation the current page is kept in view at the new width.
		if (orientation != 0){
			scrollTo(this.currentScreen * getWidth(),0);	
		}
	}
 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch ends the post-rotation re-snapping in onMeasure.
		orientation = 0;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			
			// Touching down during an animation counts as a drag at once, so lifting the finger
			// re-settles the pages.
			if (scroller.isFinished()) {
				dragState = 0; 
			} else {
				dragState = 1;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (dragState == 1) {
								
				VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity in pixels per second. A positive value means the finger moved right,
				// toward the previous page.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();

				// check if should fling to the left view
				if (velocityX > flingThreshold && currentScreen > 0) {
					// Fling hard enough to move left.
					// Don't fling across more than one screen at a time.
					nextPage = Math.max(0, currentScreen - 2);
					scrollToPage(currentScreen - 1);
				}
				// check if we should fling to the right view
				else if (velocityX < -flingThreshold && currentScreen < getChildCount() - 1) {
					// Fling hard enough to move right
					// Don't fling across more than one screen at a time.
					
					nextPage = Math.max(0, Math.min(currentScreen + 2, getChildCount()));
					scrollToPage(currentScreen + 1);
				} else {
					// check to see if we need to bounce back 
					settleOnNearestPage();	
				}
				
				// The tracker is released only after a drag. A tap leaves it to collect the next
				// gesture as well.
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			dragState = 0; 
			break;
		
		// Follow the finger once it has moved further than the touch slop
		case MotionEvent.ACTION_MOVE:
		
			// Measured from the last position that scrolled, so every step, not only the first,
			// must exceed the slop.
			final int deltaX = (int) Math.abs(x - lastTouchX);
			boolean hasDragged = (deltaX > touchSlop);

			if (hasDragged) {
				dragState = 1;
			} else {
				break;
			}
			
			// Scroll to follow the motion event
			int delta = (int) (lastTouchX - x);
			lastTouchX = x;
			
			int scrollX = getScrollX();
			if (delta < 0) {
				if (scrollX > 0) {
					// don't want to scroll beyond the bounds otherwise it looks
					// 'stretchy'
					scrollBy(Math.max(-scrollX, delta), 0);
				}
			} else if (delta > 0) {
				// Room left before the last page's right edge meets the pager's right edge.
				final int availableToScroll = 
        				getChildAt(getChildCount() - 1).getRight() -  
        				scrollX - getWidth();
				if (availableToScroll > 0) {
					scrollBy(Math.min(availableToScroll, delta), 0);
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Must run after all pages are added, because the bitmap cache is sized from the current child
	 * count. Setting pendingPage makes the first computeScroll load images for the current screen.
	 */
	public void setOnScreenSwitchListener(PageSelectionListener listener) {
           pendingPage = currentScreen;
		nextPage = currentScreen+1;
		int total = getChildCount();
		pageBitmaps = new Bitmap[total];
			 
		for (int i = 0; i < total; i++){
			pageBitmaps[i] = null;
		}
			
		screenSwitchListener = listener;
	}

	 /**
	  * Loads the page images around currentTab, using the same window as setCurrentPage. An image
	  * fills the pager width, but its height is capped at half the pager height. Example: a
	  * 600x900 image on a 480x800 pager would be 720 high, so it becomes 400 high and 266 wide.
	  */
	 public void setPageImage(int currentTab){
		

		int previousPage = currentTab -1 > 0 ? currentTab -1 : 1;
		
		int nextPage = (previousPage + 2) > (getChildCount() - 1) ? (getChildCount() - 1) : previousPage + 2;
		
		if (currentTab == getChildCount() - 1){
			previousPage--;
		}
		
		int i = previousPage;
		
		InputStream is= null;
		Bitmap bitmap = null;
		
		for (; i <= nextPage; i++){
			
			try {
				// Only missing slots are decoded. If loading fails, the slot stays null and is
				// retried on a later call.
				if (pageBitmaps[i] == null){
					
					// Page i uses name i-1, because page 0 is the contents list.
					int id = getResources().getIdentifier(pageResourceNames[i-1], "raw",getContext().getPackageName());
					is = getResources().openRawResource(id);
					bitmap = BitmapFactory.decodeStream(is);


					int desiredWidth = getWidth();
					float aspectRatio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
					int desiredHight = (int)(desiredWidth * aspectRatio);
					
					if (desiredHight > getHeight() * 0.50f){
						desiredHight = (int)(getHeight() * 0.50f); 
						float invAspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
						desiredWidth = (int)(desiredHight * invAspectRatio);
						desiredWidth = Math.min(getWidth(), desiredWidth);
							
					}
					
					pageBitmaps[i] = bitmap;
					
					ImageView image = (ImageView)getChildAt(i).findViewById(ViewIds.item_image);
					
					ViewGroup.LayoutParams lparams = image.getLayoutParams();
					lparams.width = desiredWidth;
					lparams.height = desiredHight;
					
					image.setImageBitmap(bitmap);
				}


			} catch (Exception e){

				try {
					if (is != null){
						is.close();
					}
					
				} catch (Exception closeException){}
				

			} finally{
				
				try {
					if (is != null){
						is.close();
					}
					
				} catch (Exception closeException){}
			}
		}
		

		// this.nextPage lies ahead of the target in the direction of travel. Moving forward frees
		// the page just before the window, and moving back frees the page just after it. Page 1 is
		// never freed here.
		i = -1;
		if(currentTab > this.nextPage){
			if (nextPage + 1 < getChildCount()){
				i = nextPage + 1;
			}
		}
		else if (currentTab < this.nextPage){
			if (previousPage-1 > 0){
				i = previousPage - 1;
			}
		}
		
		try {
			
			if (i != -1 && pageBitmaps[i] != null){
				pageBitmaps[i].recycle();
				pageBitmaps[i] = null;
				ImageView image = (ImageView)getChildAt(i).findViewById(ViewIds.item_image);
				image.destroyDrawingCache();
				image.setImageBitmap(null);
			}
		}
		catch (Exception e) {}
			 
		
	 }
}
