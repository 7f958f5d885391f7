/*
 * Shows a dimmed overlay with a centered box holding a status title and, optionally, the current
 * language name, chosen by the engine mode. The constructor sets the text and base size, and
 * onDraw shrinks the text to fit, sizes and centers the box, then draws the subtitle above the
 * title.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zendezo.slideit.core.KeyboardLayout;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.FontStyle;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class ToastView extends View
{
   private EngineMode mode;
   
   private String title;
   private String subtitle;
   private boolean visible = false;
   private float textSize;
   private final Rect textBounds;
   
   public ToastView(Context context, EngineMode mode, String language)
   {
      super(context);
      setWillNotDraw(false);
      
      textBounds = new Rect();

      this.mode = mode;
      updateText(mode, language);
   }  

   /**
    * Only the first-init and first-language-load modes start visible, while the change and save
    * modes stay hidden until touched. First init drops the subtitle, and a failure while reading
    * the language name is ignored.
    */
   private void updateText(EngineMode mode, String language)
   {
      final Resources resources = getResources();
      visible = false;
      
      try
      {
         subtitle = LanguageManager.stripBrackets(SlideItUtil.getLanguageName(language));
         // Right-to-left names are cut before their first hyphen, but only when that hyphen is not
         // at index 0.
         if (LanguageManager.isRightToLeft(language))
         {
            final int pos = subtitle.indexOf("-");
            if (pos > 0)
               subtitle = subtitle.substring(0, pos);
         }
      }
      catch(Exception e)
      {
      }

      switch(mode)
      {
      case MODE_FIRST_INIT:
         visible = true;
         title = resources.getString(R.string.txt_firstinit);
         subtitle = null;
         break;
      case MODE_FIRST_LOAD_LANGUAGE:
         visible = true;
         title = resources.getString(R.string.txt_langinitfirst);
         break;
      case MODE_CHANGE_LANGUAGE:
         title = resources.getString(R.string.txt_langinit);
         break;
      case MODE_SAVE_DICTIONARY:
         title = resources.getString(R.string.txt_langsave);
         break;
      }
      
      // Text size is 30% of the row height, or 20% on tablets, so a 100-pixel row gives 30.
      float scale = 0.3f;
      if (ScreenMetrics.isTablet())
         scale = 0.2f;
      
      textSize = scale * KeyboardLayout.getRowHeight();
   }
   
   @Override
   protected void onDraw(Canvas canvas)
   {
      if (!visible)
         return;
      
      final boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
      
      if (TextUtils.isEmpty(title))
         return;
      
      final int width = getWidth();
      final int height = getHeight();
      
      if (hasSubtitle)
         textBounds.top = (int) (height * 0.3);
      else
         textBounds.top = (int) (height * 0.4);
      textBounds.left = (int) (width * 0.1);
      textBounds.right = width - textBounds.left;
      
      Paint paint = PaintCache.createTextPaint(textSize, Color.WHITE, FontStyle.getDefault());
      
      float tw = paint.measureText(title);
      // Shrinks in 2-pixel steps until the text fits or the size drops below 5. textSize is a
      // field, so the reduction carries into later draws, and the subtitle loop continues from the
      // title's size.
      while (tw > textBounds.width() && textSize >= 5)
      {
         textSize -= 2f;
         paint.setTextSize(textSize);
         tw = paint.measureText(title);
      }
      
      if (hasSubtitle)
      {
         tw = paint.measureText(subtitle);
         while (tw > textBounds.width() && textSize >= 5)
         {
            textSize -= 2f;
            paint.setTextSize(textSize);
            tw = paint.measureText(subtitle);
         }
      }
      
      // Box height is 2.5 text sizes for a title alone and 4 with a subtitle.
      textBounds.bottom = textBounds.top + (int) (paint.getTextSize() * 2.5f);
      
      float mWidth;
      if (hasSubtitle)
      {
         textBounds.bottom = textBounds.top + (int) (paint.getTextSize() * 4.0f);
         float w1 = paint.measureText(subtitle);
         mWidth = w1 * 1.4f;
      }
      else
         mWidth = 0f;
      // Box width is 1.4 times the widest line but at least half the view, and the box is
      // centered. In a 1000-pixel view, a 300-pixel title gives 500, so 150 comes off each side of
      // the 100 to 900 area, leaving 250 to 750.
      mWidth = Math.max(mWidth, paint.measureText(title) * 1.4f);
      mWidth = Math.max(width * 0.5f, mWidth);
      if (mWidth < textBounds.width())
      {
         int d = (int)(textBounds.width() - mWidth);
         textBounds.left += d / 2;
         textBounds.right -= d / 2;
      }
            
      // Dim screen
      canvas.drawRect(0, 0, width, getHeight(), PaintCache.getSolidPaint(0x99535353));
      
      // START draw
      final float textHeight = paint.getTextSize();
      int y = textBounds.top;
      
      final Paint.FontMetrics fm = paint.getFontMetrics();
      // With a subtitle, the first baseline sits one ascent plus 0.75 text size below the top; a
      // lone title is centered vertically.
      if (hasSubtitle)
         y += (int) (Math.abs(fm.ascent) + 0.75f * textHeight);
      else
         y += (int) ((textBounds.height() - (Math.abs(fm.ascent) + fm.descent)) / 2 + Math.abs(fm.ascent));

      Resources resources = getResources();
      // Background
      Drawable bg = resources.getDrawable(R.drawable.bg_toast);
      bg.setBounds(textBounds);
      bg.draw(canvas);
      
      if (hasSubtitle)
      {
         canvas.drawText(subtitle, textBounds.centerX(), y, paint);
         y += (int) (Math.abs(fm.ascent) + 0.5f * textHeight );
      }
      
      canvas.drawText(title, textBounds.centerX(), y, paint);
   }
   
   /**
    * A touch-down makes the overlay visible and redraws it, and every touch is consumed.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      if (event.getAction() == MotionEvent.ACTION_DOWN)
      {
         visible = true;
         invalidate();
      }
      
      return true;
   }
}
