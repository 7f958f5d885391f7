/*
 * Lets the user reorder list rows by dragging them. On ACTION_DOWN, with a listener set and the
 * touch inside the drag area and position range, the row is snapshotted into a bitmap and shown in
 * a floating window through WindowManager. onTouchEvent then moves that window, works out the drop
 * position and resizes rows to open a gap. It also scrolls when the finger nears the edges. On UP
 * or CANCEL it removes the window, reports the start and final positions to the drop listener and
 * restores row heights. A non-null dragView marks a drag in progress, and dragRect is a scratch
 * Rect reused by several methods.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendezo.slideit.vt.lite.R;

public class ListViewDnD extends ListView {
    private int currentPosition;
    private int dndViewId;
    /**
     * The height given to the row that shows the gap, set to twice itemHeight at drag start.
     */
    private int doubleItemHeight;
    private PositionListener dropListener;
    private int grabberId;
    private int headerId;
    private int itemHeight;
    private int lowerScrollLimit;
    /**
     * minDragPosition and maxDragPosition are inclusive adapter positions, checked on touch down
     * and on every drop position.
     */
    private int minDragPosition;
    /**
     * The difference between the touch's screen Y and view Y. It converts list coordinates to the
     * screen coordinates the floating window uses.
     */
    private int rawTouchOffset;
    private int startPosition;
    /**
     * The distance from the touched row's top to the finger, so the drag image keeps the same grip
     * point while moving.
     */
    private int touchOffsetY;
    /**
     * upperScrollLimit and lowerScrollLimit are the Y bounds beyond which a move event scrolls the
     * list.
     */
    private int upperScrollLimit;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    private Bitmap dragBitmap;
    private final int touchSlop;
    private SizeChangeListener dragListener;
    private ImageView dragView;

    private Context context;
    /**
     * Scratch rectangle overwritten by pointToChildPosition and by the touch handlers; nothing
     * relies on it between calls.
     */
    private Rect dragRect = new Rect();
    private int dragAreaLeft = 0;
    private int dragAreaRight = 0;
    private int dragImageX = 0;
    private int listHeight;
    private int maxDragPosition;
    /**
     * The last non-zero child count, refreshed at the start of each touch call and used to decide
     * when to scroll back to the top.
     */
    private int childCount = 0;
    private boolean boundsComputed = false;

    public ListViewDnD(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With both drag area edges at 0, the touch-down check rejects every x except 0. A real
        // area must come from setDragArea or computeDragBounds.
        minDragPosition = 1; // First draggable position
        maxDragPosition = 1000; // Last draggable position
        headerId = 0; // No header
        grabberId = 0; // No grabber
        dragAreaLeft = 0;
        dragAreaRight = 0;
        
        this.context = context;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);        
        touchSlop = viewConfiguration.getScaledWindowTouchSlop();
        
        childCount = getChildCount();
        boundsComputed = false;
    }

    
    /**
     * Uses the child at index minDragPosition, which is a child index and not an adapter position,
     * and takes its grabber view's left and right edges as the drag area. boundsComputed is set
     * only when that grabber is found, so each touch down retries until it is, and any exception
     * leaves the bounds uncomputed.
     */
    private synchronized void computeDragBounds() {
        try {
            View gv = null;
            View itemV = getChildAt(minDragPosition);
            if (itemV != null) {
                gv = itemV.findViewById(grabberId);
                if (gv != null) {
                    setDragArea(gv.getLeft(), gv.getRight());
                    boundsComputed = true;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Removes any earlier floating view first. The window's y is the finger position minus the
     * grip offset in screen coordinates; for example, y 120, touchOffsetY 20 and rawTouchOffset
     * 300 give 400. A height and width of -2 are WRAP_CONTENT.
     */
    private void startDrag(Bitmap bm, int y) {
        stopDrag();
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = dragImageX;
        dragLayoutParams.y = y - touchOffsetY + rawTouchOffset;
        dragLayoutParams.height = -2;
        dragLayoutParams.width = -2;
        dragLayoutParams.flags = 0x198;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;
        ImageView iv = new ImageView(context);
        if (bm != null) {
            iv.setImageBitmap(bm);
            // The bitmap is kept so stopDrag can recycle it once the window is gone.
            dragBitmap = bm;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, dragLayoutParams);
        dragView = iv;
    }


    /**
     * Gives every non-header child itemHeight and makes it visible again. When the index runs past
     * the children, it optionally resets the adapter while keeping the scroll offset, lays out
     * again and retries the same index. It stops once that index is still empty.
     */
    private void resetChildren(boolean layout) {
        int i = 0;
        for (;;) {
            View cv = getChildAt(i);
            if (cv == null) {
                if (layout) {
                    int firstPos = getFirstVisiblePosition();
                    int top = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(firstPos, top);
                }
                layoutChildren();
                cv = getChildAt(i);
                if (cv == null) {
                    break;
                }
            }
            
            if (cv.getId() != headerId) {
                ViewGroup.LayoutParams lp = cv.getLayoutParams();
                lp.height = itemHeight;
                cv.setLayoutParams(lp);
                cv.setVisibility(View.VISIBLE);
            }
            
            i++;
        }
    }


    /**
     * Moves the finger Y to the top of the drag image and then a further 32 pixels up before hit
     * testing. Hit positions at or above the start are raised by one: with start 3, a hit on 2
     * gives 3 and a hit on 5 stays 5. A point above the list gives 0, and any other miss gives -1.
     */
    private int getDropPosition(int y) {
        int dropy = y - touchOffsetY;
        dropy -= 32;
        int dropPos = pointToChildPosition(0, dropy);
        if (dropPos >= 0) {
            if (dropPos <= startPosition) {
                dropPos += 1;
            }
        } else if (dropy < 0) {
            dropPos = 0;
        }
        
        return dropPos;
    }

    
    /**
     * fc is the child index of the row given double height. One is added when moving down because
     * the start row is still among the children. For example, first visible 0, start 2 and current
     * 4 give fc 5, while child 2 shrinks to 1 pixel. No row is doubled when current is the last
     * position.
     */
    private void updateItemVisibility() {
        int fc = currentPosition - getFirstVisiblePosition();
        if (currentPosition > startPosition) {
            fc += 1;
        }
        View startView = getChildAt(startPosition - getFirstVisiblePosition());
        int i = 0;
        for (;;) {
            View cv = getChildAt(i);
            if (cv == null) {
                break;
            }
            
            if (cv.getId() != headerId) {
                int h = itemHeight;
                // 0 is View.VISIBLE.
                int visib = 0;
                if (cv.equals(startView)) {
                    if (currentPosition == startPosition) {
                        visib = View.INVISIBLE;
                    } else {
                        h = 1;
                    }
                } else if (i == fc && currentPosition < (getCount() - 1)) {
                    h = doubleItemHeight;
                }
                ViewGroup.LayoutParams lp = cv.getLayoutParams();
                lp.height = h;
                cv.setLayoutParams(lp);
                cv.setVisibility(visib);
            }
                
            i++;
        }
    }

    
    /**
     * Scans the children from last to first by hit rectangle and returns the first hit as an
     * adapter position, or -1 when there is none.
     */
    private int pointToChildPosition(int x, int y) {
        int ret = -1;
        Rect smallRect = dragRect;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View cv = getChildAt(i);
            cv.getHitRect(smallRect);
            if (smallRect.contains(x, y)) {
                ret = i + getFirstVisiblePosition();
                break;
            }
        }
        return ret;
    }

    /**
     * Does nothing when no drag is active. The view is detached from the window before its bitmap
     * is recycled.
     */
    private void stopDrag() {
        if (dragView != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Once the finger moves past a third of the list height, that limit widens to the third. For
     * example, with a height of 900, a start at y 100 and a slop of 16, the upper limit is 84
     * until y reaches 300, and it is 300 after that.
     */
    private void updateScrollLimits(int y) {
        if (y >= listHeight / 3) {
            upperScrollLimit = listHeight / 3;
        }
        if (y <= listHeight * 2 / 3) {
            lowerScrollLimit = listHeight * 2 / 3;
        }
    }

    
    private void updateDragView(int x, int y) {
        // Only the vertical position follows the finger; x is ignored and the window stays at
        // dragImageX.
        dragLayoutParams.y = y - touchOffsetY + rawTouchOffset;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
    }

    
    /**
     * Scrolls to the top when lastChild is before the last remembered child index.
     */
    public void resetScroll(int lastChild) {       
        if (lastChild < childCount-1) {
            setSelectionFromTop(0, 0);
        }
    }
    
    
    /**
     * Set the range of allowable positions for dragging and dropping
     * @param min Minimum position
     * @param max Maximum position
     */
    public void setDragPositionRange(int min, int max) {
        minDragPosition = min;
        maxDragPosition = max;
    }


    /**
     * Sets the range of allowable X coordinates for dragging 
     * @param start Left X coordinate.
     * @param end   Right X coordinate.
     */
    public void setDragArea(int start, int end) {
        // computeDragBounds overwrites these values on a later touch down while boundsComputed is
        // false and a grabber is found.
        dragAreaLeft = start;
        dragAreaRight = end;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {      
        if (getChildCount() > 0) {
            childCount = getChildCount();
        }
           
        if (dragListener != null || dropListener != null) {
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN: 
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    
                    if (!boundsComputed) {
                        computeDragBounds();
                    }
                    
                    if (x < dragAreaLeft || x > dragAreaRight) return false;

                    // INVALID_POSITION is -1, so the range check already rejects a miss when
                    // minDragPosition is at least 0.
                    int itemPos = pointToPosition(x, y);
                    if (itemPos < minDragPosition || itemPos > maxDragPosition) return false;

                    if (itemPos != AdapterView.INVALID_POSITION) {
                        View cv = getChildAt(itemPos - getFirstVisiblePosition());
                        // The touched row's height replaces any value set through setItemHeight.
                        itemHeight = cv.getHeight();
                        doubleItemHeight = itemHeight * 2;
                        touchOffsetY = y - cv.getTop();
                        rawTouchOffset = (int) ev.getRawY() - y; 
                        View dragGrabber = cv.findViewById(dndViewId);
                        if (dragGrabber == null) 
                            dragGrabber = cv;
                        
                        Rect r = dragRect;
                        dragGrabber.getDrawingRect(r);
                        // A drag starts only when x is left of twice the right edge of the
                        // dndViewId view, or of the whole row if that view is absent. For example,
                        // a right edge of 40 accepts x below 80.
                        if (x < r.right * 2) {
                            cv.setDrawingCacheEnabled(true);

                            // The highlight background is applied only for the snapshot. The
                            // drawing cache belongs to the view, so it is copied before the
                            // original background is restored.
                            Drawable oldBg = cv.getBackground();
                            Drawable dr = getResources().getDrawable(R.drawable.item_selected);
                            dr.setBounds(0, 0, cv.getWidth(), cv.getHeight());
                            cv.setBackgroundDrawable(dr);
                            
                            Bitmap bm = cv.getDrawingCache();
                            if (bm != null) {
                                bm = bm.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            
                            cv.setBackgroundDrawable(oldBg);
                            // startDrag runs before the positions are recorded; both positions
                            // start on the touched row.
                            startDrag(bm, y);                            
                            currentPosition = itemPos;
                            startPosition = currentPosition;
                            
                            listHeight = getHeight();
                            int touchSlop2 = touchSlop;
                            // Each limit is at least the touch slop away from the start point, so
                            // a drag beginning near an edge does not scroll at once. For example,
                            // a height of 900, y 100 and a slop of 16 give an upper limit of 84
                            // and a lower limit of 600.
                            upperScrollLimit = Math.min(y - touchSlop2, listHeight / 3);
                            lowerScrollLimit = Math.max(y + touchSlop2, listHeight * 2 / 3);
                            
                            // Does not intercept; dragView being set is what makes onTouchEvent
                            // treat later events as a drag.
                            return false;
                        }
                        // Leaves dragView null when the touch is outside the grip zone, so
                        // onTouchEvent hands events to the ListView.
                        dragView = null;
                    }
                    break;
            } 
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() > 0) {
            childCount = getChildCount();
        }
             
        if (dragListener != null || dropListener != null) {
            // Events are handled as a drag only while a floating view exists.
            if (dragView != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Rect r = dragRect;
                        dragView.getDrawingRect(r);
                        stopDrag();
                        int y = (int) ev.getY();

                        // A drop is reported only for a position inside the adapter, as the start
                        // and final positions.
                        if (dropListener != null && 
                            currentPosition >= 0 && currentPosition < getCount()) {
                           dropListener.onPositionChanged(startPosition, currentPosition);
                           
                            if (currentPosition < childCount-1) {
                                setSelectionFromTop(0, 0);
                            }
                        }
                        
                        // Runs after stopDrag to undo the gap and collapsed rows that
                        // updateItemVisibility left.
                        resetChildren(false);
                        break;

                    case MotionEvent.ACTION_DOWN:                    
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) ev.getX();
                        y = (int) ev.getY();

                        if (!boundsComputed) {
                            computeDragBounds();
                        }
                        
                        // A move outside the drag area ends this event without moving the image.
                        if (x < dragAreaLeft || x > dragAreaRight) return false;
                        
                        updateDragView(x, y);
                        int dropPos = getDropPosition(y);
                        // An out-of-range drop position keeps currentPosition and also skips the
                        // scroll code below, because break leaves the switch.
                        if (dropPos < minDragPosition || dropPos > maxDragPosition) break;
                        // The drag listener gets the old and new positions on the first event and
                        // on each change of drop position.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN || dropPos != currentPosition) {
                            if (dragListener != null) {
                                dragListener.onLayoutChanged(currentPosition, dropPos);
                            }
                            currentPosition = dropPos;
                            updateItemVisibility();
                        }
      
                        updateScrollLimits(y);
                        
                        int scrollSpeed = 0;
                        if (y > lowerScrollLimit) {
                            // The band between a limit and the list edge is split in two. With a
                            // height of 900 and a lower limit of 600, y above 750 scrolls 16
                            // pixels per event and y between 600 and 750 scrolls 4; above the
                            // upper limit the speeds are negative.
                            scrollSpeed = y > (listHeight + lowerScrollLimit) / 2 ? 16 : 4;
                        } else if (y < upperScrollLimit) {
                            scrollSpeed = y < upperScrollLimit / 2 ? -16 : -4;
                        }
                        if (scrollSpeed != 0) {
                            // Scrolls by re-anchoring the row at mid-height, moving its top up by
                            // scrollSpeed. If the middle falls in a divider gap, it tries a point
                            // a divider plus 64 pixels lower.
                            int pos = pointToPosition(0, listHeight / 2);
                            if (pos == AdapterView.INVALID_POSITION) {
                                pos = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
                            }
                            View cv2 = getChildAt(pos - getFirstVisiblePosition());
                            if (cv2 != null) {
                                setSelectionFromTop(pos, cv2.getTop() - scrollSpeed);
                            }
                        }
                        break;
                }
                // Consumes every event while a drag is in progress.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }


    public void setDndView(int dndViewId) {
        // The id of the row subview whose drawing rectangle sets the grip zone on touch down.
        this.dndViewId = dndViewId;
    }


    public void setDragImageX(int dragImageX) {
        this.dragImageX = dragImageX;
    }


    public void setDragListener(SizeChangeListener dragListener) {
        this.dragListener = dragListener;
    }


    public void setDropListener(PositionListener dropListener) {
        this.dropListener = dropListener;
    }


    public void setGrabberID(int grabberID) {
        // The id of the row subview that computeDragBounds uses for the drag area.
        this.grabberId = grabberID;
    }


    public void setHeaderID(int headerID) {
        // Children with this id are never resized or hidden during a drag.
        this.headerId = headerID;
    }


    public void setItemHeight(int itemHeight) {
        // Overwritten by the touched row's height each time a drag starts.
        this.itemHeight = itemHeight;
    }
}
