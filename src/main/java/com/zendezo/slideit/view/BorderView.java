/*
 * Draws a side strip beside the keyboard and lets the user drag the keyboard sideways from a grab
 * area inside it. attach builds the full strip and, when the border is wide enough, the grab area,
 * and onDraw paints both from the theme. A touch-down in a selectable grab area enters moving mode
 * and pauses the keyboard host. Each later move of at least moveThreshold pixels goes through
 * moveKeyboard, which clamps and snaps the offset, stores it and relays out the host. Lifting or
 * cancelling the touch resumes the keyboard.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.core.KeyboardManager;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.Releasable;
import com.zendezo.slideit.core.ViewFrameKeyboard;
import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.ShapeStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.vt.lite.R;

public class BorderView extends View implements Releasable
{
   private final String tag = "ViewBorder";
   
   private boolean landscape;
   private ViewFrameKeyboard keyboardHost;
   
   private AreaRect fullArea;
   private AreaRect moveArea;

   private boolean modeMoving = false;
   private int moveThreshold = 2;
   private int moveOffset = 0;
   private int lastX;

   public static int areaWidthFor(Resources resources)
   {
      return getMoveAreaWidth();
   }
   
   public BorderView(Context context, ViewFrameKeyboard kbdHost, KeyboardLayout kbdLayout, String align, boolean isLandscapeLayout)
   {
      super(context);
      setTag(align);
      
      keyboardHost = kbdHost;
      landscape = isLandscapeLayout;
      setWillNotDraw(false);
      loadThreshold();
   }
   
   /**
    * Serves as both the grab-area width and the snap distance in moveKeyboard: 27 units scaled by
    * ScreenMetrics.scaleFactor and truncated, so a factor of 2 gives 54 pixels.
    */
   public static int getMoveAreaWidth()
   {
      return (int) (27 * ScreenMetrics.scaleFactor);
   }
   
   public static int getThresholdEdge()
   {
      return (int) (7 * ScreenMetrics.scaleFactor);
   }
   
   /**
    * Runs on every touch-down, so moving mode is cleared first and is set again only when the
    * view-local point falls in a selectable grab area; the keyboard then gets a short vibration
    * and stays paused until endMove.
    */
   private void checkMoveStart(int x, int y)
   {
      modeMoving = false;
      if (moveArea == null || !moveArea.selectable || !moveArea.contains(x, y))
         return;
      
      modeMoving = true;
      if (keyboardHost != null)
      {
         final KeyboardManager manager = keyboardHost.getKeyboardManager();
         if (manager != null)
            manager.vibrate(1);
         keyboardHost.pauseKeyboard();
      }
   }
   
   /**
    * A resource value below 0 or above 10 pixels falls back to 2.
    */
   private void loadThreshold()
   {
      moveThreshold = (int) getResources().getDimension(R.dimen.distance_threshold_move);
      if (moveThreshold < 0 || moveThreshold > 10)
         moveThreshold = 2;
      moveOffset = 0;
   }
   
   /**
    * lastX advances only when moveKeyboard accepts the step, so refused or too-small steps add up
    * until the finger is far enough from the last accepted position.
    */
   private synchronized void handleMove(int px, int py)
   {
      if (!modeMoving)
         return;
      
      int deltaX = px - lastX;
      if (Math.abs(deltaX) < moveThreshold)
         return;
      
      if (moveKeyboard(deltaX))
         lastX = px;
   }
   
   /**
    * Stores the offset in the in-memory preferences and in persistent storage, under the landscape
    * or portrait key chosen by the current screen orientation rather than by this view's landscape
    * flag.
    */
   public static void savePosition(Context context, int kbdPosition) 
   {
      Preferences2 pref = Preferences2.getOrCreate(context);
      final Resources resources = context.getResources();
      final String pos;
      if (ScreenMetrics.isLandscape())
      {
         pos = resources.getString(R.string.pref_kbdpositionlandscape_key);
         pref.kbdPositionLandscape = kbdPosition;
      }
      else
      {
         pos = resources.getString(R.string.pref_kbdpositionportrait_key);
         pref.kbdPositionPortrait = kbdPosition;
      }
      
      Preferences2.putInt(context, pos, kbdPosition);
   }
   
   /**
    * Clamps offset plus delta so the keyboard stays fully on screen, then snaps to the nearer
    * edge. Example with screen 1080, keyWidth 800 and threshold 54: offset 100 plus 150 gives 250,
    * which leaves 30 pixels on the right, so the offset becomes 280. Offset 100 minus 70 gives 30,
    * below the threshold, so newOffset stays 0. A false return leaves the offset unchanged.
    */
   private synchronized boolean moveKeyboard(int deltaX)
   {
      int newOffset = 0;
      if (keyboardHost != null)
      {
         final KeyboardLayout layout = keyboardHost.getLayoutKeyboard();
         
         int x = layout.getOffset() + deltaX;
         final int screenWidth = ScreenMetrics.screenWidth;
         
         if (x < 0)
            x = 0;
         if (x + layout.keyWidth > screenWidth)
            x = screenWidth - layout.keyWidth;
         final int threshold = getMoveAreaWidth();
         
         // Near an edge the keyboard snaps to it; otherwise the move is refused
         if (landscape)
         {
            if (deltaX > 0)
            {
               if (screenWidth - (layout.keyWidth + x) < threshold)
                  newOffset = screenWidth - layout.keyWidth;
               else if (x < threshold)
                  return false;
               else
                  newOffset = x;
            }
            else if (x >= threshold)
            {
               // A leftward step that still leaves less than the threshold on the right is
               // refused, so the keyboard stays at the right edge until it is dragged far enough.
               if (screenWidth - (layout.keyWidth + x) < threshold)
                  return false;
               newOffset = x;
            }
         }
         else
         {
            if (deltaX > 0)
            {
               if (screenWidth - (layout.keyWidth + x) < threshold)
                  newOffset = screenWidth - layout.keyWidth;
               else if (x < threshold)
                  return false;
               else
                  newOffset = x;
            }
            else if (x >= threshold)
            {
               if (screenWidth - (layout.keyWidth + x) < threshold)
                  return false;
               newOffset = x;
            }
         }
         
         // The offset is saved on every accepted step, not only when the drag ends.
         layout.setScrollOffset(newOffset);
         savePosition(getContext(), newOffset);
         keyboardHost.relayout();
      }
      
      return true;
   }
   
   /**
    * Runs on every up or cancel, so it resumes the host even when no move had started.
    */
   private void endMove(int px, int py)
   {
      modeMoving = false;
      if (keyboardHost != null)
         keyboardHost.resumeKeyboard();
   }
   
   @Override
   public void release()
   {
      try
      {
         modeMoving = false;
         fullArea = null;
         moveArea = null;
      }
      catch(Exception e)
      {
      }
   }
   
   /**
    * The old grab area is disabled first because it is replaced only when the new border is at
    * least one grab-area width wide; otherwise it stays unselectable, so it is neither drawn nor
    * hit-tested.
    */
   public void attach(ViewFrameKeyboard keyboard, KeyboardLayout kbdLayout)
   {
      keyboardHost = keyboard;
      
      if (moveArea != null)
         moveArea.selectable = false;
      
      int kbdHeight = kbdLayout.anchorX;
      if (!kbdLayout.isHintEnabled())
         kbdHeight = kbdLayout.anchorX;
      
      final int areaWidth = getMoveAreaWidth();
      if (landscape)
      {
         fullArea = new AreaRect (0,0, kbdHeight, kbdLayout.offsetEnd, KeyArea.NON_AREA, -1, null, true);
         if (kbdLayout.offsetEnd >= areaWidth)
            moveArea = new AreaRect (0,0, kbdHeight, areaWidth, KeyArea.NON_AREA, -1, null, true);
      }
      else
      {
         fullArea = new AreaRect (0,0, kbdHeight, kbdLayout.offsetStart, KeyArea.NON_AREA, -1, null, true);
         if (kbdLayout.offsetStart >= areaWidth)
            moveArea = new AreaRect (kbdLayout.offsetStart-areaWidth,0, kbdHeight, kbdLayout.offsetStart, KeyArea.NON_AREA, -1, null, true);
      }
   }
      
   @Override
   protected void onDraw(Canvas canvas)
   {
      if (keyboardHost == null)
         return;
      
      Theme theme = keyboardHost.getTheme();
      final KeyTheme bgTheme = theme.getBackground();
      if (bgTheme == null)
         return;
      
      // The landscape strip takes the action key style and the portrait strip the shift key style;
      // the grab area uses the pressed drawable only while selectable.
      final ShapeStyle shapeStyle = (landscape ? bgTheme.actionStyle : bgTheme.shiftStyle);
      final Resources res = getResources();
      
      if (shapeStyle != null)
      {
         if (fullArea != null)
            fullArea.drawBackground(canvas, res, theme, shapeStyle.normalDrawable, shapeStyle.insetLeft, true);
         
         if (moveArea != null)
         {
            if (moveArea.selectable)
               moveArea.drawBackground(canvas, res, theme, shapeStyle.pressedDrawable, shapeStyle.insetTop, true);
         }
      }
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      // Moves are measured in raw screen coordinates so the delta does not shift as the keyboard
      // relays out, while the start test uses view-local coordinates to match the grab area.
      int rawX = (int)event.getRawX();
      int rawY = (int)event.getRawY();
      final int action = event.getAction();
      switch(action)
      {
      case MotionEvent.ACTION_DOWN:
         lastX = rawX;
         checkMoveStart((int)event.getX(), (int)event.getY());
         break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
         endMove(rawX, rawY);
         break;
      case MotionEvent.ACTION_MOVE:
         handleMove(rawX, rawY);
         break;
      }
      return true;
   }
   
   /**
    * Only flips the flag; unlike checkMoveStart and endMove, it neither pauses nor resumes the
    * keyboard host.
    */
   public void setModeMoving(boolean value)
   {
      modeMoving = value;
   }
}
