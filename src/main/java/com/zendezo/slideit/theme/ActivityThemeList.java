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

	private final int menuRemove = 1;

	private final int menuUpdate = 2;

	private final int menuEdit = 3;

	private final int actionNone = 0;

	private final int actionDownload = 1;

	private final int actionUpdate = 2;

	private final int actionSetting = 3;

	private final int rowHeader = 1;

	private final int rowCustom = 2;

	private final int rowCategory = 3;

	private final int rowTheme = 4;

	private final int messageCheck = 100;

	private Messenger messenger;

	private ViewThemeList themeView = null;

	List themeRows = null;

	private String currentTheme = "";

	private boolean closing = false;

	private SyncMessageHandler themeObserver = null;

	private ThemeInfo selectedTheme = null;

	private boolean themeChanged = false;

	private boolean launchingExternal = false;

	Handler updateHandler;

	int customSkinState = 0;

	ProgressDialog progressDialog = null;

	boolean checkingUpdates = false;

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

	private void openThemeStore(ThemeInfo osroz) {
		try {
			launchingExternal = true;
			Uri marketUri = Uri.parse("market://details?id="
					+ osroz.getDescription());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);
		} catch (ActivityNotFoundException tzz) {
			// no market app: fall back to the web download page
			try {
				Uri cgModUri = Uri
						.parse("http://data.keyboard-themes.example/Android/skins/down.php?d="
								+ ThemeManager.stripSkinPrefix(osroz
										.getDescription()));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, cgModUri);
				startActivity(browserIntent);
			} catch (Exception exh) {
			}
		} catch (Exception hhz) {
		}
	}

	final void refreshThemeList() {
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

		if (getCustomSkinState() != 0) {
			rowObject = new ThemeListItem(rowCustom, null);
			themeRows.add(rowObject);
		}

		rowObject = new ThemeListItem(rowCategory, null,
				resources.getString(R.string.txt_category_themebuiltin));
		themeRows.add(rowObject);

		// themes with a pending update are also listed under the update category
		int updateRecordSize = 0;
		if ((themes != null) && (themes.size() > 0)) {
			int smart = themes.size();
			boolean uPlainTheme = true;
			for (int i = 0; i < smart; i++) {
				Object kloom = themes.get(i);
				if (kloom == null)
					continue;

				rowObject = new ThemeListItem(rowTheme, (ThemeInfo) kloom);
				if (uPlainTheme
						&& ((!((ThemeInfo) kloom).isHighLevel()) || (((ThemeInfo) kloom)
								.isLowLevel()))) {
					uPlainTheme = false;
					Object categoryRow = new ThemeListItem(rowCategory, null,
							resources.getString(R.string.txt_category_themeupdate));
					themeRows.add(categoryRow);
					updateRecordSize = themeRows.size() - 1;
				}
				themeRows.add(rowObject);
				if ((((ThemeInfo) kloom).isHighLevel())
						&& (((ThemeInfo) kloom).isLowLevel())) {
					ThemeInfo blurb = new ThemeInfo(((ThemeInfo) kloom), 4);
					Object updateRow = new ThemeListItem(rowTheme, blurb);
					themeRows.add(updateRecordSize, updateRow);
					updateRecordSize++;
				}
			}
		}

		int highlightPosition = -1;
		if ((themeRows != null) && (themeRows.size() > 0)) {
			int biggerSize = themeRows.size();
			highlightPosition = -1;
			for (int i = 0; i < biggerSize; i++) {
				Object payload = (ThemeListItem) themeRows.get(i);
				if ((payload == null) || (((ThemeListItem) payload).theme == null))
					continue;

				String nuws = ((ThemeListItem) payload).theme
						.getPropFilePath();
				if ((!TextUtils.isEmpty(nuws)) && (nuws.equals(previewTheme)))
					highlightPosition = i;
			}

			ThemeListAdapter adapter = new ThemeListAdapter(this, this);
			list.setAdapter(adapter);
		}

		if (highlightPosition >= 0)
			list.setItemChecked(highlightPosition, true);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
	}

	private void scheduleUpdateCheck() {
		long recordId = new PreferenceStore().getLong(this,
				"zendezo.slideit_updatetheme", 0L);
		if ((recordId <= 0) && (!checkingUpdates)) {
			updateHandler = new ThemeListHandler(this);
			checkingUpdates = true;
			updateHandler.sendEmptyMessageDelayed(messageCheck, 1000);
			updateHandler.sendEmptyMessageDelayed(1000, 15000);
		}
	}

	final void bindInstalledPacks() {
		try {
			messenger = new Messenger(updateHandler);
			Intent payload = new Intent(this, ThemePackInstall.class);
			payload.setAction("com.zendezo.slideit.checkinstalled.themepack");
			payload.putExtra("zendezo.slideit.keymessenger", messenger);
			startService(payload);
		} catch (Exception bzz) {
		}
	}

	private void releaseRows() {
		try {
			SlideITIME.clearFlag(2048);
			if (themeRows != null) {
				int noder = themeRows.size();
				for (int i = 0; i < noder; i++) {
					Object record = themeRows.get(i);
					if ((record != null) && (((ThemeListItem) record).previewRef != null)) {
						try {
							Drawable speng = (Drawable) ((ThemeListItem) record).previewRef
									.get();
							if (speng != null)
								speng.setCallback(null);
							((ThemeListItem) record).previewRef.clear();
							((ThemeListItem) record).previewRef = null;
						} catch (Exception exh) {
						}
					}
					((ThemeListItem) record).theme = null;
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
			Intent payload = new Intent("zendezo.slideit.theme.action.OPEN_PREFERENCES");
			payload.setClassName("com.zendezo.slideit.skin.custom",
					"com.zendezo.slideit.theme.ThemeCustom");
			startActivity(payload);
		} catch (Exception bah) {
		}
	}

	private void openCustomSkinStore() {
		try {
			launchingExternal = true;
			Uri marketUri = Uri.parse("market://details?id="
					+ "com.zendezo.slideit.skin.custom");
			Intent payload = new Intent(Intent.ACTION_VIEW, marketUri);
			payload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(payload);
		} catch (ActivityNotFoundException bzy) {
			try {
				Uri tUri = Uri
						.parse("http://data.keyboard-themes.example/Android/skins/down.php?s=1skincustomizer");
				Intent cache = new Intent(Intent.ACTION_VIEW, tUri);
				startActivity(cache);
			} catch (Exception ayl) {
			}
		} catch (Exception bz) {
		}
	}

	public synchronized void dismiss() {
		closing = true;
		finish();
	}

	@Override
	public void onStatusChanged(int syncState) {
		try {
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
	public boolean onContextItemSelected(MenuItem expo) {
		boolean decoded = true;
		try {
			switch (expo.getItemId()) {
			case menuRemove:
				if (selectedTheme != null) {
					String connected = selectedTheme.getDescription();
					String mihs = selectedTheme.getPropFilePath();
					if (!TextUtils.isEmpty(connected)) {
						String cached = currentTheme;
						if ((!TextUtils.isEmpty(mihs))
								&& (mihs.equalsIgnoreCase(cached)))
							themeChanged = true;
						else
							themeChanged = false;

						boolean customInstalled = connected
								.equals("com.zendezo.slideit.skin.custom") ? true : false;
						if ((customInstalled)
								|| (!SlideItUtil.hasApplicationInfo(this,
										connected))) {
							if (themeChanged == true)
								closing = true;
							ThemePackInstall.deleteThemeDir(this, connected,
									true);
							String mock = getResources().getString(
									R.string.removetheme_success_msg);
							mock = String.format(mock,
									new Object[] { selectedTheme
											.getDisplayName() });
							SlideItUtil.showToastText(this, mock, 5000);
							finish();
						} else {
							ThemePackInstall.uninstallPackage(this, connected);
						}
					}
				}
				break;
			case menuUpdate:
				if (selectedTheme != null)
					openThemeStore(selectedTheme);
				break;
			case menuEdit:
				if (customSkinState == 3)
					openCustomSettings();
				break;
			default:
				decoded = super.onContextItemSelected(expo);
			}
		} catch (Exception cjma) {
			decoded = super.onContextItemSelected(expo);
		}
		return decoded;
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
			selectedTheme = null;
			if ((v != null) && (v instanceof ListView) && (menuInfo != null)
					&& (menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
				int menuPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				ThemeListItem pos;
				ThemeInfo info;
				if ((menuPos >= 0) && (menuPos < themeRows.size())) {
					pos = (ThemeListItem) themeRows.get(menuPos);
					if (pos != null) {
						info = pos.theme;
						if ((pos.type == rowTheme) && (info != null)
								&& (info.getThemeMode() == 3)) {
							selectedTheme = info;
							menu.setHeaderTitle(info.getDisplayName());
							menu.add(0, menuRemove, 0, R.string.theme_menuitem_remove);
							if (info.isLowLevel())
								menu.add(0, menuUpdate, 0, R.string.theme_menuitem_update);

							boolean bar = false;
							String connected = info.getDescription();
							bar = (customSkinState != 3)
									|| (TextUtils.isEmpty(connected))
									|| (!connected.equals("com.zendezo.slideit.skin.custom")) ? false
									: true;
							if (bar)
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
		releaseRows();
	}

	@Override
	public void onItemClick(AdapterView a, View vn, int position, long rowId) {
		if ((themeRows != null) && (position >= 0)
				&& (position < themeRows.size())) {
			ThemeListItem row = (ThemeListItem) themeRows.get(position);
			if (row != null) {
				int posRow = row.type;
				Preferences2 opts;
				if (posRow == rowHeader) {
					ThemeManager.openThemeMarket(this);
					finish();
				} else {
					ThemeInfo item;
					if ((posRow == rowCustom) && (customSkinState != 0)) {
						if ((customSkinState == 1) || (customSkinState == 2))
							openCustomSkinStore();
						else if (customSkinState == 3)
							openCustomSettings();
					} else if (posRow == rowTheme) {
						item = row.theme;
						if (item != null)
							if (item.isLowLevel())
								openThemeStore(item);
							else
								try {
									opts = Preferences2.getOrCreate(this);
									if (opts != null) {
										String tag = item.getPropFilePath();
										opts.keyboardTheme = tag;
										Preferences2
												.putString(
														this,
														getResources()
																.getString(
																		R.string.pref_kbdtheme_key),
														tag);
										// ask the running keyboard to restart with the new theme
										if (SlideITIME.isFlagSet(32)) {
											int bily = (new SecureRandom())
													.nextInt();
											Preferences2.putInt(this,
													"tokenID", bily);
											Bundle cyh = new Bundle();
											cyh.putInt("zendezo.slideit.key.tokenID",
													bily);
											InputMethodManager cs = (InputMethodManager) getSystemService("input_method");
											cs.sendAppPrivateCommand(null,
													"zendezo.slideit.private.command.RestartKBD",
													cyh);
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
		if (checkingUpdates
				&& ((progressDialog == null) || (!progressDialog.isShowing()))) {
			String bun = "";
			progressDialog = SlideItUtil
					.createProgressDialog(
							this,
							bun,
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
		if ((!closing) && (!TextUtils.isEmpty(currentTheme))
				&& (currentTheme.endsWith("ThemeProperties.xml"))) {
			Preferences2.putString(this, getResources().getString(
					R.string.pref_kbdtheme_key), currentTheme);
			prefs = Preferences2.getOrCreate(this);
			prefs.keyboardTheme = currentTheme;
		}
		super.onStop();
		releaseRows();
	}
}
