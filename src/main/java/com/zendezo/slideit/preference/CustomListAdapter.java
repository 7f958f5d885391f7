/*
 * Wraps an ArrayAdapter of strings so that each row's android.R.id.text1 TextView shows its full
 * text without ellipsis, at 80% of its default size. A "TEXTWIDGET" tag on the row view marks rows
 * that have already been adjusted.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class CustomListAdapter extends ArrayAdapter {
	final PrefCustomListPreference owner;
	
	CustomListAdapter(PrefCustomListPreference owner, Context context, int resource,
            int textViewResourceId, CharSequence[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View wrapper = super.getView(position, convertView, parent);
		
		Object tag = wrapper.getTag();
		// Only an untagged row, or one with some other tag, is adjusted; a recycled convertView
		// keeps its tag, so its text is not shrunk a second time.
		boolean findWidget = tag == null || !(tag instanceof String) || 
			!((String)tag).equals("TEXTWIDGET");
		
		if (findWidget) {
			View widget = wrapper.findViewById(android.R.id.text1);
			
			if (widget != null && widget instanceof TextView) {
				TextView textWidget = (TextView) widget;
				textWidget.setEllipsize(null);
				// The current pixel size is scaled down in place; for example, 20px becomes 16px.
				textWidget.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
						textWidget.getTextSize() * 0.80f);
				// The tag is set only after a TextView was found and changed, so rows without
				// text1 are checked again each time.
				wrapper.setTag("TEXTWIDGET");
			}
		}
		
		return wrapper;
	}
}
