/*
 * Activity that lists removable themes and removes the one the user checks. onCreate inflates the
 * layout and wires both buttons, and every onResume rebuilds the list from ThemeManager, finishing
 * the activity when no themes remain. Removal either hands the theme's package to the system
 * uninstaller or deletes the theme's directory, then reloads the list and shows a toast.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.theme.ThemeInfo;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.theme.ThemePackInstall;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefRemoveTheme extends Activity implements View.OnClickListener{
	private View contentView;
	private ListView themeList;
	/**
	 * Rows are built in the same order as this list, so a checked row position indexes it
	 * directly.
	 */
	private List themes = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = lInflater.inflate(R.layout.view_removetheme, null);
		setContentView(contentView);
		bindButtons(contentView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadThemeList();
	}

	private void loadThemeList() {

		themeList = (ListView) contentView.findViewById(R.id.listview_removethem);
		themeList.setItemsCanFocus(false);
		themeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ThemeManager skinManager = new ThemeManager(this);
		themes = skinManager.listThemes(false, true, false);

		// Each row map's "name" and "description" values are bound to the two text views of the
		// item layout.
		String[] MYMAP = { "name", "description" };
		int[] fields = { R.id.itemlist_name, R.id.itemlist_description };
		List fillMaps = new ArrayList();

		// Also reached when deleting the last theme, because removeSelectedTheme reloads the list
		// afterward.
		if (themes == null || themes.size() <= 0) {
			this.finish();
			return;
		} else {
			ThemeInfo skinInfo = null;
			int count = themes.size();

			for (int i = 0; i < count; i++) {
				skinInfo = (ThemeInfo) themes.get(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put(MYMAP[0], skinInfo.getDisplayName());
				map.put(MYMAP[1], skinInfo.getDescription());
				fillMaps.add(map);
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(this, fillMaps,
				R.layout.viewitem_scm_list, MYMAP, fields);
		themeList.setAdapter(adapter);
	}

	private void bindButtons(View contentView) {
		Button btnRemove = (Button) contentView
				.findViewById(R.id.btn_removetheme);
		Button btnCancel = (Button) contentView
				.findViewById(R.id.btn_cancel_removetheme);

		btnRemove.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel_removetheme:
			closeActivity();
			break;
		case R.id.btn_removetheme:
			removeSelectedTheme();
			break;
		}
	}

	private void closeActivity() {
		finish();
	}

	private synchronized void removeSelectedTheme() {
		try {
			int selectedTheme = themeList.getCheckedItemPosition();
			if (selectedTheme < 0 || selectedTheme >= themes.size()) {
				return;
			}

			ThemeInfo skinInfo = (ThemeInfo) themes.get(selectedTheme);

			// The description doubles as the package name. The custom skin package, exact or
			// followed by ".", is always deleted from disk. Other themes go to the uninstaller
			// only when an installed application with that name exists, and otherwise their
			// directory is deleted.
			String packageName = skinInfo.getDescription();
			boolean isDefault = packageName.equals("com.zendezo.slideit.skin.custom")
					|| packageName.contains("com.zendezo.slideit.skin.custom.");

			if (isDefault == false && SlideItUtil.hasApplicationInfo(this, packageName)) {
				// Uninstalling runs outside this activity, so the list is refreshed by the next
				// onResume instead of here.
				ThemePackInstall.uninstallPackage(this, packageName);
			} else {
				ThemePackInstall.deleteThemeDir(this, packageName, true);

				this.loadThemeList();

				Resources resources = getResources();
				String msg = String.format(resources
						.getString(R.string.removetheme_success_msg),
						skinInfo.getDisplayName());
				SlideItUtil.showToastText(this, msg, 5000);
			}
		} catch (Exception ex) {
		}
	}
}
