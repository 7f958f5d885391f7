/*
 * Feeds a PrefLanguage list from the owner's items, a list of LanguageEntry objects. Entries of
 * type 2 become disabled category headers. Other entries become rows for either an installed
 * language or a downloadable one. A new view is inflated for every row; convertView is not reused.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendezo.slideit.dataobject.LanguageEntry;
import com.zendezo.slideit.vt.lite.R;

final class LanguageListAdapter extends BaseAdapter {
	final PrefLanguage owner;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept as an empty string if the resource lookup fails, so download rows still get text.
	 */
	private String downloadSummary = "";
	
	public LanguageListAdapter(PrefLanguage owner, Context context) {
		this.owner = owner;
		this.context = context;
		initialize();
	}
	
	private void initialize() {
		try {
			downloadSummary = context.getResources().getString(R.string.language_download_summary);
			// If this fails, inflater stays null and getView fetches it again.
			inflater = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Tells the ListView that some rows, the headers, cannot be selected.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * A null items list counts as empty.
	 */
	public int getCount() {
		if (owner.items != null) {
			return owner.items.size();
		}
		
		return 0;
	}
	
	/**
	 * Out-of-range positions return null rather than throwing.
	 */
	public Object getItem(int position) {
		if (owner.items != null && position >= 0 && position < owner.items.size()) {
			return owner.items.get(position);
		}
		
		return null;
	}
	
	/**
	 * Every row reports id 0, so positions, not ids, identify rows.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	// Header rows (type 2) show a category title, other rows an installed or downloadable language
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		
		if (inflater == null) {
			inflater = (LayoutInflater)owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		Object item = getItem(position);
		
		if (item != null) {
			LanguageEntry entry = (LanguageEntry)item;
			
			// The header is returned at once, so the language row code below never runs for it.
			if (entry.type == 2) {
				rowView = inflater.inflate(R.layout.header_category, null);
				
				if (rowView != null) {
					rowView.setId(2); 
					Resources res = context.getResources();
					TextView titleLabel = (TextView)rowView.findViewById(R.id.text_category_title);
					
					// The header at position 0 is titled as the installed category; any later
					// header is titled as the download category.
					if (position == 0) {
						titleLabel.setText(res.getString(R.string.language_install_category));
					} else {
						titleLabel.setText(res.getString(R.string.language_download_category));
					}
				}
				
				return rowView;
			}
			
			// Language rows get view id 1, and headers get id 2.
			int idResourceId = 1;
			
			if (entry.installed) {
				// Installed and downloadable languages use different row layouts, but both must
				// contain the itemlist_name and itemlist_description views.
				rowView = inflater.inflate(R.layout.viewitem_listdnd, null);
			} else {
				rowView = inflater.inflate(R.layout.viewitem_langdownload, null);
			}
			
			rowView.setId(idResourceId);
			TextView nameLabel = (TextView)rowView.findViewById(R.id.itemlist_name);
			TextView descriptionLabel = (TextView)rowView.findViewById(R.id.itemlist_description);
			nameLabel.setText(entry.langName);
			
			if (entry.installed) {
				nameLabel.setEnabled(true);
				
				if (!TextUtils.isEmpty(entry.statusText)) {
					descriptionLabel.setText(entry.statusText);
				} else {
					// INVISIBLE keeps the description's space, so every installed row keeps the
					// same height.
					descriptionLabel.setVisibility(View.INVISIBLE);
				}
			} else {
				descriptionLabel.setText(downloadSummary);
				// A disabled name label shows downloadable languages greyed out.
				nameLabel.setEnabled(false);
			}
		}
		
		// Null when getItem found nothing, for example a position beyond items.
		return rowView;
	}	
	
	public boolean isEnabled(int position) {
		Object item = getItem(position);
		
		if (item != null) {
			LanguageEntry entry = (LanguageEntry)item;
			
			if (entry != null) {
				// Headers cannot be clicked; every other entry can.
				return entry.type != 2;
			}
		}
		
		// Positions with no item count as enabled.
		return true;
	}
}
