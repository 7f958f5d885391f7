/*
 * Draws numbered dots for the pager's pages, with a distinct drawable for the active page and an
 * edge drawable where pages continue past either side. attachToPager registers this view as the
 * pager's selection listener, so each settled page change calls onPageSelected, which stores the
 * page and redraws. Page 0, the contents page, draws nothing, and each number shown is the pager
 * index.
 */
package com.zendezo.tutorial.slideit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/*
 * This view indicates the active page and its neighbouring pages as numbered dots. 
 */
public class PageIndicator extends View implements PageSelectionListener {
	
	private int pageCount = 0;
	private int activePage = 0;
	private Drawable inactiveDot = null;
	private Drawable activeDot = null;
	private Drawable edgeDot;
	
	
	private HorizontalPager pager;
	private Rect textBounds = new Rect();
	private Rect dotBounds = new Rect();
	private int visibleDots;
	private int itemWidth;
	private int baseline;
	private int textSize;
	private int textHeight;
	private Paint paint = new Paint();
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		inactiveDot = getResources().getDrawable(DrawableIds.btn_radio_off_holo);	
		activeDot =  getResources().getDrawable(DrawableIds.btn_radio_on_holo_dark);	
		edgeDot =  getResources().getDrawable(DrawableIds.e3dots);
		updateMetrics();
	}
	
	/**
	 * Each cell is a square 2.4 times the text height of 14-pixel text; for example, a text height
	 * of 16 gives 38-pixel cells.
	 */
	private void updateMetrics() {
		visibleDots = 5;
		textSize = 14;
		paint.setTextSize(textSize);
		baseline = -(int) paint.ascent();
		textHeight = (int) (baseline + paint.descent());
		itemWidth = (int)(textHeight * 2.4);
		dotBounds = new Rect(0, 0, itemWidth, itemWidth);
	}

	private int measureWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int measuredSize = MeasureSpec.getSize(measureSpec);
		
		if (mode == MeasureSpec.EXACTLY) {
			return measuredSize;
		}
		// Leaves room for the visible dots plus two edge cells: (5 + 2) × itemWidth.
		int desiredSize = (int) ((visibleDots + 2) * itemWidth); 
		
		if (mode == MeasureSpec.AT_MOST) {
			return Math.min(desiredSize, measuredSize);
		}
		return desiredSize;
	}

	private int measureHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int measuredSize = MeasureSpec.getSize(measureSpec);
		
		if (mode == MeasureSpec.EXACTLY) {
			return measuredSize;
		}
		
		int desiredSize = itemWidth;  
		
		if (mode == MeasureSpec.AT_MOST) {
			return Math.min(desiredSize, measuredSize);
		}
		return desiredSize;
	}
	
	private int getActivePage() {
		return activePage;
	}

	@Override
	public void onPageSelected(int newPage) {
		activePage = newPage;
		invalidate();
	}
	
	public void attachToPager(HorizontalPager pager, int pageCount) {
		this.pager = pager;
		pager.setOnScreenSwitchListener(this);
		this.pageCount = pageCount;
		updateMetrics();
	}

	/**
	 * The window of numbers starts at activeItem - 2 but never below 1 and spans up to visibleDots
	 * numbers; near the end it shifts left so it ends at pageCount. With 29 pages and page 10
	 * active, it draws 8 to 12 with edge drawables on both sides. With page 27 active, last
	 * becomes 29 and first 24, so it draws 24 to 28 and no right edge.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int activeItem = getActivePage();
		
		if (activeItem == 0){
			return;
		}
		
		int first;
		int last;
		
		int firstItems = 1;
		
		if (activeItem - visibleDots / 2 > 0){
				firstItems = activeItem - visibleDots / 2;
		}
			
							

		first = firstItems; 
		last = pageCount - 1;
		
		int second = firstItems + visibleDots;
		boolean rightOutside = (second < pageCount);
				 
		if (rightOutside) {
			last =  (second < pageCount) ? second : pageCount;
		} else if (pageCount > visibleDots) {
			if (activeItem + visibleDots / 2 < pageCount - 1) {
				last = activeItem + visibleDots / 2;
			} else {
				last = pageCount;
			}
			first = last - visibleDots;
		}
		
		int dotLeft = 0;
		// The leftmost cell is kept for the edge drawable even when none is drawn, so the numbers
		// always begin one cell in.
		dotBounds.offsetTo(dotLeft, 0);
		if (first > 0) {
			edgeDot.setBounds(dotBounds);
			edgeDot.draw(canvas);
		}
		dotBounds.offset(itemWidth, 0);
		for (int i = first; i < last; i++) {
			if (i != activeItem) {
				inactiveDot.setBounds(dotBounds);
				inactiveDot.draw(canvas);
			}
			else{
				activeDot.setBounds(dotBounds);
				activeDot.draw(canvas);
			}
			
			String text = Integer.toString(i);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// Centers the number in its dot; drawText takes the bottom of the bounds as the
			// baseline.
			textBounds.offsetTo(dotBounds.centerX() - textBounds.width() / 2, 
					dotBounds.centerY() - textBounds.height() / 2);
			canvas.drawText(text, textBounds.left, textBounds.bottom, paint);
			
			dotBounds.offset(itemWidth, 0);
		}
		
		if (last < pageCount) {
			edgeDot.setBounds(dotBounds);
			edgeDot.draw(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}


}
