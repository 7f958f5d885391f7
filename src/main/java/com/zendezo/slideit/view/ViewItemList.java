/*
 * A row layout that makes the whole row Checkable by passing every call to the child with id
 * itemlist_checked, so a list can drive the row's check state. Without that child, isChecked
 * returns false and setChecked and toggle do nothing.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.zendezo.slideit.vt.lite.R;

public class ViewItemList extends RelativeLayout implements Checkable {

	private View checkedView = null;

	public ViewItemList(Context context) {
		super(context);
	}

	public ViewItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewItemList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {

		// The child must itself implement Checkable; any other view type throws ClassCastException
		// here and in the setters.
		return checkedView != null ? ((Checkable) checkedView).isChecked()
				: false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			checkedView = findViewById(R.id.itemlist_checked);
		} catch (Exception e) { // Ignore exception, use the view without the
			// functionality
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (checkedView != null) {
			((Checkable) checkedView).setChecked(checked);
		}

	}

	@Override
	public void toggle() {
		if (checkedView != null) {
			((Checkable) checkedView).toggle();
		}
	}

}
