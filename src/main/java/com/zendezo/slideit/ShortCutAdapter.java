/*
 * Adapts the activity's shortCutList to a ListView, rendering each KeyValuePair as a
 * ViewShortCutItem with the key as title and the value as full word. Each call reads
 * activity.shortCutList afresh, so replacing that field and calling notifyDataSetChanged updates
 * the list.
 */
package com.zendezo.slideit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendezo.slideit.dataobject.KeyValuePair;
import com.zendezo.slideit.view.ViewShortCutItem;
import com.zendezo.slideit.vt.lite.R;

 final class ShortCutAdapter extends BaseAdapter {
	final ShortCutActivity activity;
	private LayoutInflater inflater=null;

    public ShortCutAdapter(ShortCutActivity activity) {
		this.activity=activity;
		loadInflater();
	}

	private void loadInflater(){
		try{
			// A failure is ignored here because getView fetches the inflater again while it is
			// still null.
			inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}catch (Exception e) {}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return activity.shortCutList!=null? activity.shortCutList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return activity.shortCutList !=null? activity.shortCutList.getShortCut(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater==null){
			inflater= (LayoutInflater)activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		}
	
		Object object = getItem(position);
		ViewShortCutItem itemView = null;
	
		if (object!=null && object instanceof KeyValuePair){
			final KeyValuePair shortCut = (KeyValuePair) object;
			// A recycled row is reused only when it is a ViewShortCutItem; otherwise a new row is
			// inflated.
			if (convertView !=null && convertView instanceof ViewShortCutItem){
				itemView = (ViewShortCutItem) convertView;
			}else{
				itemView = (ViewShortCutItem) inflater.inflate(R.layout.view_shortcut_item, null);
			}
	
			String key = shortCut.key;
			String value =shortCut.value;
			// Null keys or values are shown as empty text.
			if (key==null) {key = "";}
			if (value==null) {value="";}
	
			itemView.titleText.setText(key);
			itemView.fullwordText.setText(value);
		}
	
		return itemView;
	}
}
