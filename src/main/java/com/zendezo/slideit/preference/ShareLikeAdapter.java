/*
 * Builds rows for a PrefShareLike list, each with an icon and a title taken from a ShareLikeItem
 * in the owner's items. Recycled row views are refilled, not inflated again.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

final class ShareLikeAdapter extends BaseAdapter {
	final PrefShareLike owner;
	LayoutInflater inflater;
	
	public ShareLikeAdapter(PrefShareLike owner) {
		this.owner = owner;
		// Obtained from the owner's Context; getView fetches it again if this returned null.
		this.inflater = (LayoutInflater)owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		if (owner.items != null && owner.items.size() >= 0) {
			return owner.items.size();
		}
		
		return 0;
	}

	public Object getItem(int position) {
		if (owner.items != null && owner.items.size() >= 0) {
			return owner.items.get(position);
		}
		
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = (LayoutInflater)owner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Only a missing view is inflated; a recycled one has its icon and title overwritten
		// below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.viewitem_share_list, null);
		}
		
		if (owner.items != null && owner.items.size() >= 0) {
			Object item = getItem(position);
			
			// Items of another type leave the row showing whatever it held before.
			if (item != null && item instanceof ShareLikeItem) {
				ShareLikeItem sharelike = (ShareLikeItem) item;
				
				ImageView imgSharelike = (ImageView)convertView.findViewById(R.id.img_sharelike);
				imgSharelike.setImageResource(sharelike.iconResource);

				TextView labelText = (TextView)convertView.findViewById(R.id.txt_sharelike_title);
				labelText.setText(sharelike.label);
			}
		}
		
		return convertView;
	}
}
