/*
 * Adapts owner.symbols for a list view. The count, item lookups and rows all read the owner's list
 * directly, so the adapter keeps no copy and a null list shows as empty. Rows come from the
 * drag-and-drop item layout, reusing convertView when the list offers one.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

/**
 * Rows of PrefSymbolsLayouts: one draggable, checkable row per SymbolsLayoutItem in
 * owner.symbols, in that order.
 */
final class SymbolsAdapter extends BaseAdapter {
	final PrefSymbolsLayouts owner;
	private LayoutInflater inflater;

	public SymbolsAdapter(PrefSymbolsLayouts owner) {
		this.owner = owner;
		this.inflater = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		if (owner.symbols != null) {
			return owner.symbols.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		// A null list or an out-of-range position gives null instead of throwing.
		if (owner.symbols != null && position >= 0 && position < owner.symbols.size()) {
			return owner.symbols.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever a drag reorders the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.viewitem_listdnd, null);
		}

		SymbolsLayoutItem item = (SymbolsLayoutItem)getItem(position);
		if (item != null) {
			TextView nameLabel = (TextView)rowView.findViewById(R.id.itemlist_name);
			TextView descriptionLabel = (TextView)rowView.findViewById(R.id.itemlist_description);
			nameLabel.setText(item.name);
			if (!TextUtils.isEmpty(item.description)) {
				descriptionLabel.setText(item.description);
				descriptionLabel.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the description's space in the row when there
				// is no text.
				descriptionLabel.setVisibility(View.INVISIBLE);
			}
		}
		return rowView;
	}
}
