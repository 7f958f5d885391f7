/*
 * Adapts the owning activity's theme rows to a list view, choosing a layout by each row's type.
 * Types 1 and 2 are headers, with type 2 bound by the owner to its custom skin state; type 3 is a
 * category title, and any other type is a theme entry. Theme entries reuse a recycled view only
 * when its tag names the same layout. They get their icon from the item's weak cache or from a
 * ThemeIconLoader started for that position. Category rows are the only disabled rows.
 */
package com.zendezo.slideit.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

final class ThemeListAdapter extends BaseAdapter {
	final ActivityThemeList owner;
	private LayoutInflater inflater;
	private final String themeTag;
	private final String updateTag;

	public ThemeListAdapter(ActivityThemeList o, Context c) {
		super();
		owner = o;
		themeTag = "ViewThemeItem";
		updateTag = "ViewUpdateItem";
		initInflater();
	}

	private void initInflater() {
		try {
			inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because category rows report disabled in isEnabled.
		return false;
	}

	@Override
	public int getCount() {
		return owner.themeRows != null ? owner.themeRows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return owner.themeRows != null && position >= 0 && position < owner.themeRows.size() ? owner.themeRows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Retried here in case initInflater could not get the service.
		if (inflater == null)
			inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Object ob = getItem(position);
		if (ob != null && (ob instanceof ThemeListItem)) {
			ThemeListItem item = (ThemeListItem) ob;
			int type = item.type;
			if (type == 1) {
				// Header rows are inflated fresh each time and never reuse convertView.
				v = inflater.inflate(R.layout.header_theme_list, null);
			} else if (type == 2) {
				v = inflater.inflate(R.layout.header_theme_custom, null);
				owner.bindCustomRow(v, owner.customSkinState);
			} else if (type == 3) {
				v = inflater.inflate(R.layout.header_category, null);
				if (v != null) {
					if (!TextUtils.isEmpty(item.title)) {
						TextView category_title = (TextView) v.findViewById(R.id.text_category_title);
						category_title.setText(item.title);
					}
				}
			} else {
				ThemeInfo theme = item.theme;
				if (theme != null) {
					boolean offline = !theme.isLowLevel();
					String tagName;
					int layoutId;
					// When theme.isLowLevel() is true, the update layout is used and the texts are
					// disabled; otherwise the normal layout is used with enabled texts.
					if (offline == false) {
						tagName = updateTag;
						layoutId = R.layout.viewitem_themeupdate;
					} else {
						tagName = themeTag;
						layoutId = R.layout.viewitem_theme;
					}

					boolean reuse = false;
					Object validationObj;
					if (convertView != null) {
						validationObj = convertView.getTag();
						if (validationObj != null && (validationObj instanceof String)) {
							String validationTag = (String) validationObj;
							// The tag tells the two theme layouts apart, so a view is reused only
							// for the same layout. Headers carry no such tag and are never reused.
							if (!TextUtils.isEmpty(validationTag) && validationTag.equals(tagName)) {
								v = convertView;
								reuse = true;
							}
						}
					}

					if (reuse == false) {
						v = inflater.inflate(layoutId, null);
						v.setTag(tagName);
					}

					TextView title = (TextView) v.findViewById(R.id.itemlist_name);
					TextView desc = (TextView) v.findViewById(R.id.itemlist_description);

					title.setText(theme.getDisplayName());
					desc.setText(theme.getFolderName());

					if (offline == true) {
						title.setEnabled(true);
						desc.setEnabled(true);
					} else {
						title.setEnabled(false);
						desc.setEnabled(false);
					}

					ImageView imageView = (ImageView) v.findViewById(R.id.img_theme);
					// The position tag lets ThemeIconLoader check that the view still shows this
					// row before setting the icon.
					imageView.setTag(new Integer(position));
					boolean noIcon = true;
					if (item.previewRef != null) {
						Drawable drw = (Drawable) item.previewRef.get();
						if (drw != null) {
							noIcon = false;
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageDrawable(drw);
						}
					}
					if (noIcon == true) {
						// Invisible rather than gone, so the row keeps its space while the icon
						// loads.
						imageView.setVisibility(View.INVISIBLE);
						ThemeIconLoader task = new ThemeIconLoader(owner, item, imageView, position);
						String info = new String(tagName);
						task.execute(new String[] { info });
					}
				}
			}
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		Object ob = getItem(position);
		// Only category rows are disabled; missing or foreign items stay enabled.
		return ob == null || (!(ob instanceof ThemeListItem)) || ((ThemeListItem) ob).type != 3;
	}
}
