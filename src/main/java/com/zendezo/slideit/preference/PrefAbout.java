/*
 * A preference whose dialog shows the about panel. Before the panel is returned, its text view is
 * filled with a version line built from the version name, a localized version label and a second
 * version string from SlideItUtil. Any failure while building the text is swallowed, and the
 * layout's own text stays in place.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendezo.slideit.access.VersionInfo;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class PrefAbout extends BasePreference {
	private final String idPrefix = "ID: ";

	public PrefAbout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefAbout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void fillVersionText(View v) {
		try	{
			String versionName = VersionInfo.getVersionName(getContext().getResources());

			String version = "";
			if (!TextUtils.isEmpty(versionName)) {
				version += versionName + " ";
			}

			// The text takes the form name, space, label, space, second version string; an empty
			// name drops the leading name and its space.
			version += getContext().getString(R.string.about_version);

			String versionCode  = SlideItUtil.getVersionName(getContext());

			version += " ";

			if (!TextUtils.isEmpty("")) {
				version += "";
			}

			version += versionCode;

			String apkID = "";
			if (!TextUtils.isEmpty("")) {
				apkID += "\n" + "";
			}

			TextView valueView = (TextView)v.findViewById(R.id.text_about);
			if (valueView != null) {
				// The format resource receives the version text first and apkID second.
				String sVersion = String.format(getContext().getString(R.string.about_app_version), version, apkID);
				if (!TextUtils.isEmpty(sVersion)) {
					valueView.setText(sVersion);
				}
			}
		} catch(Exception e) {
		}
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View panelView = inflater.inflate(R.layout.dialog_about, null);

		// Update with version information
		fillVersionText(panelView);

		return panelView;
	}
}
