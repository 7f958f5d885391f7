/*
 * Loads a theme's list icon on a background thread. Back on the UI thread, it stores the icon on
 * the list item and shows it only if the image view still belongs to the same row.
 */
package com.zendezo.slideit.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zendezo.slideit.language.PaintCache;

import java.lang.ref.WeakReference;

public final class ThemeIconLoader extends AsyncTask {

	private ThemeListItem item;
	private ImageView imageView;
	private Context context;
	private int position;

	public ThemeIconLoader(Context c, ThemeListItem it, ImageView image, int pos) {
		super();
		context = c;
		item = it;
		imageView = image;
		position = pos;
	}

	protected Drawable loadIcon(String... params) {
		try {
			if (item != null && item.theme != null) {
				ThemeInfo info = item.theme;
				if (info.getThemeMode() == 2) {
					// Mode 2 themes keep their icon next to the properties file, found by
					// stripping that file name from the path.
					String iconpath = info.getPropFilePath().replace("ThemeProperties.xml", "") + "ic_theme.png";
					return PaintCache.loadAssetDrawable(context.getAssets(), iconpath);
				} else {
					PackageManager manager = context.getPackageManager();
					// Other themes are shown with the application icon of the package named by the
					// description.
					return manager.getApplicationIcon(info.getDescription());
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	protected void showIcon(Drawable drw) {
		try {
			if (item != null && drw != null && item != null && item.theme != null) {

				// Held weakly so the adapter can reuse the icon while memory allows.
				item.previewRef = new WeakReference<Drawable>(drw);

				if (imageView != null) {
					Object obj = imageView.getTag();
					// List rows recycle their views, and the tag holds the position the view now
					// shows, so a late result for another row is dropped.
					if (obj != null && (obj instanceof Integer) && ((Integer) obj).intValue() == position) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(drw);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadIcon((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showIcon((Drawable) result);
	}
}
