/*
 * Keeps the base, remove, add and slide positions of an animated key, moves it between them, and
 * records the matching AnimationState. configure must run first to fill the positions. Each apply
 * method passes its stored pair to setHorizontal.
 */
package com.zendezo.slideit.dataobject;

import android.graphics.Point;

import com.zendezo.slideit.core.InputViewType;
import com.zendezo.slideit.core.KeyArea;

public class SlideObject extends AreaRect {
	private int baseY = 0;
	private int baseX = 0;
	private int removeY = 0;
	private int removeX = 0;
	private int addY = 0;
	private int addX = 0;
	private int slideX = 0;
	private int slideY = 0;
	private AnimationState state;

	public SlideObject(Point p, int keyId, int resId, KeyArea parent,
			int layoutFlags, Point layoutRatio, boolean useWidthRatio, InputViewType inputViewType) {
		super(p, keyId, resId, parent, layoutFlags, layoutRatio, useWidthRatio);
		this.type = inputViewType;
		this.state = AnimationState.DEFAULT;
	}

	/**
	 * With hAnimation set, remove and add keep baseX and take removePos and addPos as y values;
	 * otherwise they keep baseY and use them as x. Slide coordinates are stored as given in both
	 * cases.
	 */
	public void configure(int baseY, int baseX, int top, int bottom, int removePos,
			int addPos, int slideX, int slideY, boolean hAnimation) {
		this.baseY = baseY;
		this.baseX = baseX;
		this.top = top;
		this.bottom = bottom;

		if (hAnimation) {
			this.removeY = removePos;
			this.removeX = baseX;
			this.addY = addPos;
			this.addX = baseX;
			this.slideX = slideX;
			this.slideY = slideY;
		} else {
			this.removeY = baseY;
			this.removeX = removePos;
			this.addY = baseY;
			this.addX = addPos;
			this.slideX = slideX;
			this.slideY = slideY;
		}

		// Leaves the key at its base position in the DEFAULT state.
		this.applyDefault();
		this.state = AnimationState.DEFAULT;
	}

	public void applyDefault() {
		super.setHorizontal(baseX, baseY);
		this.state = AnimationState.DEFAULT;
	}

	public void applyRemove() {
		super.setHorizontal(removeX, removeY);
		this.state = AnimationState.REMOVE;
	}

	public void applyAdd() {
		super.setHorizontal(addX, addY);
		this.state = AnimationState.ADD;

	}

	public void applySlideMode() {
		super.setHorizontal(slideX, slideY);
		this.state = AnimationState.SLIDEMODE;
	}

	public AnimationState getState() {
		return state;
	}

	public int getBaseX() {
		return baseX;
	}

	public int getBaseY() {
		return baseY;
	}

	public int getSlideX() {
		return slideX;
	}

	public int getSlideY() {
		return slideY;
	}
}
