/*
 * One row of the theme list: type picks the row layout, title labels category headers, and
 * previewRef weakly caches the loaded icon.
 */
package com.zendezo.slideit.theme;

import java.lang.ref.WeakReference;

public final class ThemeListItem {
	public int type;
	public ThemeInfo theme;
	public String title;
	public WeakReference previewRef;
	
	public ThemeListItem(int t, ThemeInfo info){
		type = t;
		theme = info;
		title = null;
		previewRef = null;
	}
	
	public ThemeListItem(int t, ThemeInfo info, String header){
		type = t;
		theme = info;
		title = header;
		previewRef = null;
	}
	
}
