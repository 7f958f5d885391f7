/*
 * Wraps an Android View as a rectangle with fixed edges, its origin at the top-left corner and a
 * zero offset; when a view is given, viewId is also set as that view's id.
 */
package com.zendezo.slideit.dataobject;

import android.graphics.Point;
import android.view.View;

public class ViewItem extends AreaRect {
	public int viewId = 0;
	private View view = null;

	public ViewItem(int top, int left, int bottom, int right, int viewId, boolean useOverrideDimensions, View view) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		selectable = useOverrideDimensions;

		this.view = view;
		origin = new Point(left, top);
		offsetPoint = new Point(0,0);
		this.viewId = viewId;
		if (this.view != null) {
			this.view.setId(viewId);
		}
	}

	public View getView() {
		return this.view;
	}

}
