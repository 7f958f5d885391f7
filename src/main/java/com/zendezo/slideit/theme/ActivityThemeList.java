/*
 * Shows the installed keyboard themes as a single-choice list and lets the user preview, remove,
 * update or customize them. onResume builds themeRows through refreshThemeList: a header row, an
 * optional custom-skin row, category rows and one row per theme. It also registers a sync handler
 * and may schedule a delayed update check behind a progress dialog. onStop unregisters that
 * handler, writes back the theme held in currentTheme unless closing was set, and frees the rows.
 * A row click saves the chosen theme right away, while the context menu acts on the theme kept in
 * selectedTheme. themeChanged and launchingExternal tell the next refresh to reload the saved
 * theme instead of the cached one.
 */
package com.zendezo.slideit.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.engine.SyncMessageHandler;
import com.zendezo.slideit.engine.SyncStatusListener;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class ActivityThemeList extends Activity implements
		AdapterView.OnItemClickListener, SyncStatusListener {

	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	private final int menuRemove = 1;

	private final int menuUpdate = 2;

	private final int menuEdit = 3;

	/**
	 * Actions for the custom-skin row that bindCustomRow compares against. Their numbers 0 to 3
	 * are the same values getCustomSkinState produces.
	 */
	private final int actionNone = 0;

	private final int actionDownload = 1;

	private final int actionUpdate = 2;

	private final int actionSetting = 3;

	/**
	 * Row kinds stored in ThemeListItem.type. Clicks and the context menu branch on them.
	 */
	private final int rowHeader = 1;

	private final int rowCustom = 2;

	private final int rowCategory = 3;

	private final int rowTheme = 4;

	/**
	 * First message that scheduleUpdateCheck posts to updateHandler.
	 */
	private final int messageCheck = 100;

	private Messenger messenger;

	private ViewThemeList themeView = null;

	/**
	 * Rows backing the list. Each refreshThemeList rebuilds them and releaseRows sets the list to
	 * null. Positions from the list view index straight into it.
	 */
	List themeRows = null;

	/**
	 * Theme file path in effect when the screen opened or last reloaded. onStop writes it back to
	 * preferences unless closing is set.
	 */
	private String currentTheme = "";

	/**
	 * Set before finishing when onStop must not write currentTheme back.
	 */
	private boolean closing = false;

	private SyncMessageHandler themeObserver = null;

	private ThemeInfo selectedTheme = null;

	private boolean themeChanged = false;

	private boolean launchingExternal = false;

	Handler updateHandler;

	/**
	 * 0 means no custom skin; 1 means UpdateManager reports a custom theme but the skin package is
	 * not installed; 2 means the package is installed below version 20; 3 means it is installed at
	 * version 20 or above. getCustomSkinState sets it.
	 */
	int customSkinState = 0;

	ProgressDialog progressDialog = null;

	/**
	 * Set when scheduleUpdateCheck starts a check. While it is true, onResume shows a progress
	 * dialog that cannot be cancelled.
	 */
	boolean checkingUpdates = false;

	/**
	 * Sets the icon and text of the custom-skin row for the given action. Any other value leaves
	 * the row unchanged, and lookup failures are ignored.
	 */
	final void bindCustomRow(View rowView, int action) {
		try {
			ImageView rowIcon = (ImageView) rowView
					.findViewById(R.id.img_themecustom);
			TextView rowLabel = (TextView) rowView
					.findViewById(R.id.text_themecustom);
			if (action == actionSetting) {
				rowIcon.setImageResource(R.drawable.ic_app_theme);
				rowLabel.setText(R.string.txt_themecustom_setting);
			} else if (action == actionUpdate) {
				rowIcon.setImageResource(R.drawable.ic_app_theme);
				rowLabel.setText(R.string.txt_themecustom_update);
			} else if (action == actionDownload) {
				rowIcon.setImageResource(R.drawable.ic_download);
				rowLabel.setText(R.string.txt_themecustom_download);
			}
		} catch (Exception e) {
		}
	}

	private void openThemeStore(ThemeInfo theme) {
		try {
			// Marks that another app is being opened, so the next refreshThemeList reloads the
			// saved theme path.
			launchingExternal = true;
			Uri marketUri = Uri.parse("market://details?id="
					+ theme.getDescription());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		} catch (ActivityNotFoundException tzz) {
			// no market app: fall back to the web download page
			try {
				// The web page gets the theme's package name with its skin prefix removed by
				// ThemeManager.
				Uri webUri = Uri
						.parse("http://data.keyboard-themes.example/Android/skins/down.php?d="
								+ ThemeManager.stripSkinPrefix(theme
										.getDescription()));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, webUri);
				startActivity(browserIntent);
			} catch (Exception exh) {
			}
		} catch (Exception hhz) {
		}
	}

	final void refreshThemeList() {
		// The preview path normally comes from the cached preferences. After a removal or a trip
		// to another app it comes from the value saved under the theme key instead, and that
		// reload also resets currentTheme and clears both flags.
		String previewTheme = "";
		Preferences2 prefs = Preferences2.getOrCreate(this);
		if (prefs != null)
			previewTheme = prefs.keyboardTheme;
		if (themeChanged || launchingExternal) {
			previewTheme = Preferences2.getString2(this, getResources()
					.getString(R.string.pref_kbdtheme_key));
			currentTheme = previewTheme;
			themeChanged = false;
			launchingExternal = false;
		}

		ListView list = (ListView) themeView.findViewById(R.id.list_theme);
		Resources resources = getResources();
		ThemeManager manager = new ThemeManager(this);
		List themes = manager.listThemes(true, true, true);
		if ((themes != null) && (themes.size() > 0))
			themes = ThemeManager.sortThemes(this, themes, true);

		themeRows = new ArrayList();
		Object rowObject = new ThemeListItem(rowHeader, null);
		themeRows.add(rowObject);

		// getCustomSkinState also refreshes the customSkinState field that clicks and menus read,
		// so the custom row state is current after each refresh.
		if (getCustomSkinState() != 0) {
			rowObject = new ThemeListItem(rowCustom, null);
			themeRows.add(rowObject);
		}

		rowObject = new ThemeListItem(rowCategory, null,
				resources.getString(R.string.txt_category_themebuiltin));
		themeRows.add(rowObject);

		// themes with a pending update are also listed under the update category
		int updateHeaderIndex = 0;
		// The update category row is added once, just before the first theme that is not
		// high-level or is low-level, and updateHeaderIndex records where it went. A theme that is
		// both high-level and low-level gets a mode-4 copy inserted at updateHeaderIndex, which
		// pushes the category row down by one. For example, rows [header, built-in] and a first
		// theme A of that kind become [header, built-in, copy of A, update category, A].
		if ((themes != null) && (themes.size() > 0)) {
			int themeCount = themes.size();
			boolean needUpdateCategory = true;
			for (int i = 0; i < themeCount; i++) {
				ThemeInfo theme = (ThemeInfo) themes.get(i);
				if (theme == null)
					continue;

				rowObject = new ThemeListItem(rowTheme, theme);
				if (needUpdateCategory
						&& ((!theme.isHighLevel()) || (theme.isLowLevel()))) {
					needUpdateCategory = false;
					Object categoryRow = new ThemeListItem(rowCategory, null,
							resources.getString(R.string.txt_category_themeupdate));
					themeRows.add(categoryRow);
					updateHeaderIndex = themeRows.size() - 1;
				}
				themeRows.add(rowObject);
				if ((theme.isHighLevel())
						&& (theme.isLowLevel())) {
					ThemeInfo themeCopy = new ThemeInfo(theme, 4);
					Object copyRow = new ThemeListItem(rowTheme, themeCopy);
					themeRows.add(updateHeaderIndex, copyRow);
					updateHeaderIndex++;
				}
			}
		}

		// The last row whose property file path equals previewTheme is the one checked. A value of
		// -1 leaves no row checked.
		int highlightPosition = -1;
		if ((themeRows != null) && (themeRows.size() > 0)) {
			int rowCount = themeRows.size();
			highlightPosition = -1;
			for (int i = 0; i < rowCount; i++) {
				ThemeListItem row = (ThemeListItem) themeRows.get(i);
				if ((row == null) || (row.theme == null))
					continue;

				String propFilePath = row.theme.getPropFilePath();
				if ((!TextUtils.isEmpty(propFilePath)) && (propFilePath.equals(previewTheme)))
					highlightPosition = i;
			}

			ThemeListAdapter adapter = new ThemeListAdapter(this, this);
			list.setAdapter(adapter);
		}

		if (highlightPosition >= 0)
			list.setItemChecked(highlightPosition, true);
		list.setOnItemClickListener(this);
		// Registering the list sends long presses through onCreateContextMenu.
		registerForContextMenu(list);
	}

	private void scheduleUpdateCheck() {
		// A stored value above zero skips the check entirely. checkingUpdates stops a later resume
		// from scheduling a second check while one is pending.
		long recordId = new PreferenceStore().getLong(this,
				"zendezo.slideit_updatetheme", 0L);
		if ((recordId <= 0) && (!checkingUpdates)) {
			updateHandler = new ThemeListHandler(this);
			checkingUpdates = true;
			// messageCheck is posted after one second and message 1000 after fifteen seconds, both
			// to the same new handler.
			updateHandler.sendEmptyMessageDelayed(messageCheck, 1000);
			updateHandler.sendEmptyMessageDelayed(1000, 15000);
		}
	}

	final void bindInstalledPacks() {
		try {
			// updateHandler is assigned only in scheduleUpdateCheck. The service receives a
			// Messenger for it, through which it can send messages back to this screen.
			messenger = new Messenger(updateHandler);
			Intent checkIntent = new Intent(this, ThemePackInstall.class);
			checkIntent.setAction("com.zendezo.slideit.checkinstalled.themepack");
			checkIntent.putExtra("zendezo.slideit.keymessenger", messenger);
			startService(checkIntent);
		} catch (Exception bzz) {
		}
	}

	private void releaseRows() {
		try {
			// Clears the flag set in onResume, detaches each preview drawable's callback and drops
			// the references. The list is then emptied and set to null, so a second call skips the
			// loop.
			SlideITIME.clearFlag(2048);
			if (themeRows != null) {
				int rowCount = themeRows.size();
				for (int i = 0; i < rowCount; i++) {
					ThemeListItem record = (ThemeListItem) themeRows.get(i);
					if ((record != null) && (record.previewRef != null)) {
						try {
							Drawable preview = (Drawable) record.previewRef.get();
							if (preview != null)
								preview.setCallback(null);
							record.previewRef.clear();
							record.previewRef = null;
						} catch (Exception exh) {
						}
					}
					record.theme = null;
				}
				themeRows.clear();
				themeRows = null;
			}
		} catch (Exception ct) {
		}
	}

	private int getCustomSkinState() {
		customSkinState = 0;
		try {
			// The custom skin package's version code decides the state. UpdateManager is asked
			// only when that code is not above zero, and any exception leaves the state at 0.
			int version = SlideItUtil.getPackageVersionCode(this,
					"com.zendezo.slideit.skin.custom");
			if (version > 0)
				if (version >= 20)
					customSkinState = 3;
				else
					customSkinState = 2;

			else if ((new UpdateManager(this)).isThemeCustom())
				customSkinState = 1;
		} catch (Exception ay) {
		}
		return customSkinState;
	}

	private void openCustomSettings() {
		try {
			launchingExternal = true;
			// Explicit intent to the settings activity inside the custom skin package. A failure
			// to start it is ignored.
			Intent settingsIntent = new Intent("zendezo.slideit.theme.action.OPEN_PREFERENCES");
			settingsIntent.setClassName("com.zendezo.slideit.skin.custom",
					"com.zendezo.slideit.theme.ThemeCustom");
			startActivity(settingsIntent);
		} catch (Exception bah) {
		}
	}

	private void openCustomSkinStore() {
		try {
			launchingExternal = true;
			Uri marketUri = Uri.parse("market://details?id="
					+ "com.zendezo.slideit.skin.custom");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		} catch (ActivityNotFoundException bzy) {
			try {
				Uri webUri = Uri
						.parse("http://data.keyboard-themes.example/Android/skins/down.php?s=1skincustomizer");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, webUri);
				startActivity(browserIntent);
			} catch (Exception ayl) {
			}
		} catch (Exception bz) {
		}
	}

	public synchronized void dismiss() {
		// closing stops onStop from writing currentTheme back.
		closing = true;
		finish();
	}

	@Override
	public void onStatusChanged(int syncState) {
		try {
			// The preview text follows flag 32 each time the sync status changes.
			if (themeView != null)
				themeView.setPreviewText(SlideITIME.isFlagSet(32));
		} catch (Exception es) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		try {
			switch (item.getItemId()) {
			case menuRemove:
				if (selectedTheme != null) {
					String packageName = selectedTheme.getDescription();
					String propFilePath = selectedTheme.getPropFilePath();
					// themeChanged is set when the removed theme's path matches currentTheme,
					// compared without regard to case.
					if (!TextUtils.isEmpty(packageName)) {
						if ((!TextUtils.isEmpty(propFilePath))
								&& (propFilePath.equalsIgnoreCase(currentTheme)))
							themeChanged = true;
						else
							themeChanged = false;

						boolean isCustomSkin = packageName
								.equals("com.zendezo.slideit.skin.custom") ? true : false;
						// The custom skin package, or a theme whose package is not installed as an
						// app, is removed by deleting its theme directory, and the screen then
						// finishes. When the removed theme was the current one, closing stops
						// onStop from restoring it. An installed package is uninstalled instead,
						// and the screen stays open.
						if ((isCustomSkin)
								|| (!SlideItUtil.hasApplicationInfo(this,
										packageName))) {
							if (themeChanged == true)
								closing = true;
							ThemePackInstall.deleteThemeDir(this, packageName,
									true);
							String message = getResources().getString(
									R.string.removetheme_success_msg);
							message = String.format(message,
									new Object[] { selectedTheme
											.getDisplayName() });
							SlideItUtil.showToastText(this, message, 5000);
							finish();
						} else {
							ThemePackInstall.uninstallPackage(this, packageName);
						}
					}
				}
				break;
			case menuUpdate:
				if (selectedTheme != null)
					openThemeStore(selectedTheme);
				break;
			case menuEdit:
				// Edit acts only when customSkinState is 3, which is also the only state in which
				// the menu offers it.
				if (customSkinState == 3)
					openCustomSettings();
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} catch (Exception cjma) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Preferences2 prefs = Preferences2.getOrCreate(this);
		if (prefs != null)
			currentTheme = prefs.keyboardTheme;
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		themeView = (ViewThemeList) inflater.inflate(R.layout.view_theme_list,
				null);
		setContentView(themeView);
		closing = false;
		themeChanged = false;
		launchingExternal = false;
		checkingUpdates = false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			menu.clear();
			menu.clearHeader();
			// selectedTheme is reset each time a menu opens, so a menu for a non-theme row leaves
			// onContextItemSelected with nothing to act on.
			selectedTheme = null;
			if ((v != null) && (v instanceof ListView) && (menuInfo != null)
					&& (menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
				int menuPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				ThemeListItem row;
				ThemeInfo info;
				if ((menuPos >= 0) && (menuPos < themeRows.size())) {
					row = (ThemeListItem) themeRows.get(menuPos);
					if (row != null) {
						info = row.theme;
						// Only theme rows in mode 3 get this menu. Returning here skips the
						// default menu that super would build.
						if ((row.type == rowTheme) && (info != null)
								&& (info.getThemeMode() == 3)) {
							selectedTheme = info;
							menu.setHeaderTitle(info.getDisplayName());
							menu.add(0, menuRemove, 0, R.string.theme_menuitem_remove);
							if (info.isLowLevel())
								menu.add(0, menuUpdate, 0, R.string.theme_menuitem_update);

							boolean showEdit = false;
							String packageName = info.getDescription();
							// Edit is offered only when customSkinState is 3 and the row's package
							// is the custom skin package.
							showEdit = (customSkinState != 3)
									|| (TextUtils.isEmpty(packageName))
									|| (!packageName.equals("com.zendezo.slideit.skin.custom")) ? false
									: true;
							if (showEdit)
								menu.add(0, menuEdit, 0,
										R.string.theme_menuitem_edit);
							return;
						}
					}
				}

			}
		} catch (Exception nx) {
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseRows has already run in onStop, so with themeRows null it only clears the flag
		// again.
		releaseRows();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long rowId) {
		if ((themeRows != null) && (position >= 0)
				&& (position < themeRows.size())) {
			ThemeListItem row = (ThemeListItem) themeRows.get(position);
			if (row != null) {
				int rowType = row.type;
				Preferences2 prefs;
				if (rowType == rowHeader) {
					ThemeManager.openThemeMarket(this);
					finish();
				} else {
					ThemeInfo item;
					if ((rowType == rowCustom) && (customSkinState != 0)) {
						// States 1 and 2 send the user to the store page of the custom skin
						// package, and state 3 opens its settings.
						if ((customSkinState == 1) || (customSkinState == 2))
							openCustomSkinStore();
						else if (customSkinState == 3)
							openCustomSettings();
					} else if (rowType == rowTheme) {
						item = row.theme;
						if (item != null)
							if (item.isLowLevel())
								openThemeStore(item);
							else
								try {
									prefs = Preferences2.getOrCreate(this);
									if (prefs != null) {
										String themePath = item.getPropFilePath();
										prefs.keyboardTheme = themePath;
										Preferences2
												.putString(
														this,
														getResources()
																.getString(
																		R.string.pref_kbdtheme_key),
														themePath);
										// ask the running keyboard to restart with the new theme
										if (SlideITIME.isFlagSet(32)) {
											// The same random token goes into preferences under
											// tokenID and into the command extras, so both hold
											// the same value.
											int tokenId = (new SecureRandom())
													.nextInt();
											Preferences2.putInt(this,
													"tokenID", tokenId);
											Bundle extras = new Bundle();
											extras.putInt("zendezo.slideit.key.tokenID",
													tokenId);
											InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
											imm.sendAppPrivateCommand(null,
													"zendezo.slideit.private.command.RestartKBD",
													extras);
										}
									}
								} catch (Exception exo) {
								}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sync handler is installed once per start and removed in onStop. onStop also sets
		// themeObserver to null, so the next resume installs it again.
		if (themeObserver == null) {
			themeObserver = new SyncMessageHandler(this);
			SlideITIME.setStaticHandler(themeObserver);
		}
		ListView list = (ListView) themeView.findViewById(R.id.list_theme);
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		SlideITIME.setFlag(64);
		SlideITIME.setFlag(2048);
		refreshThemeList();
		scheduleUpdateCheck();
		// A dialog is shown only while an update check is pending and no dialog is already
		// visible.
		if (checkingUpdates
				&& ((progressDialog == null) || (!progressDialog.isShowing()))) {
			progressDialog = SlideItUtil
					.createProgressDialog(
							this,
							"",
							-1,
							getResources()
									.getString(
											R.string.txtprogress_check_themeupdate),
							null, 0, 0, 0);

			progressDialog.setCancelable(false);

			progressDialog.show();
		}
	}

	@Override
	protected void onStop() {
		themeObserver = null;
		SlideITIME.clearFlag(64);
		SlideITIME.clearFlag(2048);
		SlideITIME.setStaticHandler((Handler) null);
		Preferences2 prefs;
		// Only a non-empty path ending in ThemeProperties.xml is written back. It replaces any
		// theme saved by a row click since currentTheme was last set.
		if ((!closing) && (!TextUtils.isEmpty(currentTheme))
				&& (currentTheme.endsWith("ThemeProperties.xml"))) {
			Preferences2.putString(this, getResources().getString(
					R.string.pref_kbdtheme_key), currentTheme);
			prefs = Preferences2.getOrCreate(this);
			prefs.keyboardTheme = currentTheme;
		}
		super.onStop();
		// Rows are released after super.onStop, and onResume rebuilds them.
		releaseRows();
	}
}
