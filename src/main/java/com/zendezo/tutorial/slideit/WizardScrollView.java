package com.zendezo.tutorial.slideit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * This class is a ScrollView that returns false for dispatchTouchEvent(MotionEvent event) method
 * if the user swipes horizontally
 */
public class WizardScrollView extends ScrollView {

    public WizardScrollView(Context context) {
        super(context);

    }

    public WizardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public WizardScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private float lastX;
    private float lastY;

    private float deltaX = 0.0f;
    private float deltaY = 0.0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        /* Track the deltas */
        final float x = event.getX();
        final float y = event.getY();

        // A new touch starts new totals. Its down is still measured from where the last touch on
        // this view ended: HorizontalPager has no onInterceptTouchEvent, so it gets a swipe only
        // when this view refuses the down.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            deltaX = deltaY = 0.0f;
        }

        // Distances add up over successive events and are cleared when a new touch starts or a
        // horizontal result is returned. Example: moving from (10,10) to (40,20) adds 30 to deltaX and 10 to deltaY.
        deltaX += Math.abs(x - lastX);
        deltaY += Math.abs(y - lastY);

        lastX = x;
        lastY = y;

        /* Do the comparison */
        boolean result;
        // Skipping super here means this view does not take the horizontal move. Ties go to normal
        // scrolling.
        if (deltaX > deltaY) { /* Then this is a left-right move; this view should not receive it; return false */
            result = false;
            deltaY = deltaX = 0.0f;
        } else {
            result = super.dispatchTouchEvent(event);
        }

        return result;
    }
}
