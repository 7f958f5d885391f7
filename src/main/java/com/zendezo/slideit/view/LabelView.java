/*
 * Draws a single string with its own Paint and sizes itself around that string. When both fixed
 * sizes from the size constructor are positive, onMeasure reports them directly. Otherwise the
 * width comes from measureText plus horizontal padding, and the height from the font ascent and
 * descent plus vertical padding, each capped by an AT_MOST spec. onDraw uses the fixed origin when
 * both coordinates are non-negative; otherwise it places the baseline from the paddings and the
 * ascent that measureHeight caches. setText relayouts and redraws, while the colour, size and
 * typeface setters only change the paint.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class LabelView extends View {

    private Paint paint;
    private String text;
    /**
     * A value of -1 in textX or textY means there is no fixed origin, so onDraw falls back to the
     * padding-based placement.
     */
    private int textX = -1;
    private int textY = -1;
    /**
     * fixedWidth and fixedHeight take effect only when both are positive; a zero in either makes
     * onMeasure measure the text instead.
     */
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    /**
     * Holds paint.ascent(), which is negative. measureHeight refreshes it on every measure pass
     * and onDraw subtracts it to push the baseline below the top padding.
     */
    private int ascent;


    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        textX = -1;
        textY = -1;

        initPaint();
    }

    /**
     * The origin is the start of the text baseline, not its centre. For example, 100 by 40 gives
     * (50, 20), so with the default left alignment the text begins at the middle.
     */
    public LabelView(Context context, int width, int height) {
        super(context);
        
        this.fixedWidth = width;
        this.fixedHeight = height;
        
        textX = width/2;
        textY = height/2;

        initPaint();
    }

    /**
     * Leaves the origin at -1 and both fixed sizes at 0, so size and placement come from the text.
     */
    public LabelView(Context context) {
        super(context);
        
        initPaint();
    }
    
    
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text
            result = TextUtils.isEmpty(text) ? 0 : (int) paint.measureText(text);
            // Padding is added after the text width, so empty text still measures 6 pixels from
            // initPaint's 3 plus 3. For example, text 40 pixels wide gives 46, and an AT_MOST of
            // 30 cuts that to 30.
            result += getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Every constructor calls this, so paint is set before any measure, draw or setter call.
     */
    private final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);

        setPadding(3, 0, 3, 0);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Read before the mode check so onDraw has a current ascent even when the height is
        // EXACTLY.
        ascent = (int) paint.ascent();
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text (beware: ascent is a negative number)
            result = (int) (-ascent + paint.descent()) + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(text)) {
            
            // The fixed origin is used only when both coordinates are non-negative, which only the
            // size constructor arranges.
            if (textX >= 0 && textY >= 0) {
                canvas.drawText(text, textX, textY, paint);
            } else {
                // Draw the text.
                canvas.drawText(text,
                        getPaddingLeft(),
                        getPaddingTop() - ascent,
                        paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {

            // Get the width based on the measure specs
            int width = measureWidth(widthMeasureSpec);
            // Get the height based on measure specs
            int height = measureHeight(heightMeasureSpec);
            // MUST CALL THIS
            setMeasuredDimension(width, height);
        }
    }

    /**
     * requestLayout is needed because the measured width depends on the text; invalidate redraws
     * it.
     */
    public void setText(String _text) {
        text = _text;
        requestLayout();
        invalidate();
    }

    /**
     * Changes only the paint without invalidating, so the new colour appears at the next draw.
     */
    public void setTextColor(int _color) {
        paint.setColor(_color);
    }

    public void setTextSize(float _size)
    {
        paint.setTextSize(_size);
    }

    public void setTypeface(Typeface typeface)
    {
        // A null typeface is ignored, keeping the current one.
        if ((typeface != null) && (paint != null))
        {
            paint.setTypeface(typeface);
        }
    }
}
