/*
 * Shows a drag-and-drop list of keyboard languages where the user ticks the languages in use,
 * reorders the installed ones, and reaches the export, import, remove and right-to-left screens.
 * refreshList runs on every resume and rebuilds `items` in this order: a separator, the installed
 * block, then a second separator and the uninstalled languages. firstIndex and lastIndex bound the
 * installed block, and each handler that checks, moves or saves rows stays inside that range.
 * Checking or dragging a row persists both the using-language list and the language order through
 * LanguageManager. AiType statuses shown beside installed languages can start a background pack
 * install, and refreshStatuses re-reads those statuses and redraws.
 */
package com.zendezo.slideit.preference;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendezo.slideit.DefaultConfig;
import com.zendezo.slideit.LanguagePackInstall;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.core.aitype.LanguageState;
import com.zendezo.slideit.dataobject.LanguageEntry;
import com.zendezo.slideit.language.DictionaryState;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.view.ListViewDnD;
import com.zendezo.slideit.view.PositionListener;
import com.zendezo.slideit.view.SizeChangeListener;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Preference activity listing the languages.
 * - Language selection and ordering
 * - Language setup (export / import / remove / right language)
 */
@SuppressWarnings("unchecked")
public class PrefLanguage extends ListActivity
	implements 
	AdapterView.OnItemClickListener,
	SizeChangeListener,
	PositionListener {
	/**
	 * Row kinds in `items`; TYPE_SEPARATOR is also handed to the list view as its header ID in
	 * setupListView.
	 */
	private final int TYPE_DICTIONARY = 1;
	private final int TYPE_SEPARATOR = 2;

	/**
	 * Item IDs shared by the context menu and the options menu; in the context menu they act on
	 * the long-pressed language, and in the options menu they open the screen with no language.
	 */
	private final int MENU_EXPORT = Menu.FIRST;
	private final int MENU_IMPORT = Menu.FIRST + 1;
	private final int MENU_REMOVE = Menu.FIRST + 2;
	private final int MENU_RIGHT_LANG = Menu.FIRST + 3;
	private final int MENU_IMPORT_PACK = Menu.FIRST + 4;

	/**
	 * Both are cached by refreshList before any applyAiTypeStatus call, which reads them.
	 */
	private String aiTypeKey;
	private String installLabel;

	/**
	 * LanguageEntry rows backing the adapter; refreshList replaces it with a new list each time.
	 */
	ArrayList items = null;

	private LanguageListAdapter adapter = null;
	private ListViewDnD listView = null;
	/**
	 * Inclusive bounds of the installed block in items, with the header separator at index 0; with
	 * three installed languages, firstIndex is 1 and lastIndex is 3.
	 */
	private int firstIndex = 1, lastIndex = 0;
	/**
	 * Code of the row whose context menu was last opened, which onContextItemSelected acts on; it
	 * is cleared first so a menu opened on another row carries no stale code.
	 */
	private String selectedLangCode = "";
	
	/**
	 * Raised by applyAiTypeStatus when any listed language reports SHOULD_DOWNLOAD, so refreshList
	 * starts one install.
	 */
	private boolean needsAiTypeDownload = false;
	/**
	 * Built once and reused on later refreshes, so every install call reports to the same handler.
	 */
	private Messenger messenger = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored language preferences are repaired before onResume reads them.
		LanguageManager.repairLanguagePrefs(this);
		setContentView(R.layout.view_listdnd);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			menu.clear();
			menu.clearHeader();

			selectedLangCode = "";

			// Only long presses on list rows inside the installed block get the language menu;
			// other rows, or any exception, fall through to the default handler with no language
			// selected.
			if ((v != null) && (v instanceof ListView) && (menuInfo != null) && (menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

				int position = info.position;
				if ((position >= firstIndex) && (position <= lastIndex)) {
					LanguageEntry entry = (LanguageEntry) items.get(position);
					if (entry != null) {
						selectedLangCode = entry.langCode;
						menu.setHeaderTitle(
							String.format(getResources().getString(R.string.contextmenu_lang_title),
								entry.langName)
						);
						// Export
						menu.add(0, MENU_EXPORT, 0, R.string.menuitem_lang_export);

						// English cannot be removed.
						if (!"eng".equals(entry.langCode)) {
							// Removal is offered for every language except the "eng" code.
							menu.add(0, MENU_REMOVE, 0, R.string.menuitem_lang_remove);
						}
						// Right language?
						if (LanguageManager.isRightToLeft(selectedLangCode)) {
							// Right-to-left settings are offered only for right-to-left languages.
							menu.add(0, MENU_RIGHT_LANG, 0, R.string.pref_rightlanguage_title);
						}

						// Offer import when the language is supported or its pack is installed.
						String packName = LanguagePackInstall.buildPackageName(selectedLangCode);
						// Import is offered when the language is supported or its pack application
						// is installed.
						if (LanguageManager.isSupportedLanguage(selectedLangCode)
							|| SlideItUtil.hasApplicationInfo(this, packName)) {
							menu.add(0, MENU_IMPORT_PACK, 0, R.string.import_view_title);
						}
						// Returning here skips the superclass, so only the language items are
						// shown.
						return;
					}
				}
			}
		} catch (Exception e) {
		}

		// Reached for rows outside the installed block, rows with no entry, or after an exception.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bret = false;

		try {
			switch (item.getItemId()) {
				case MENU_EXPORT:
					// Export runs only for a code SlideItUtil recognises, but the item counts as
					// handled either way.
					if (SlideItUtil.containsLanguage(selectedLangCode)) {
						Intent intent = new Intent("com.zendezo.slideit.action.exportlangpack");
						intent.setClass(this, PrefExportDictionary.class);
						intent.putExtra("slideit.langcode", selectedLangCode);
						startActivity(intent);
					}

					bret = true;
					break;

				case MENU_REMOVE:
					if (SlideItUtil.containsLanguage(selectedLangCode)) {
						// A language that came from an installed pack is removed by uninstalling
						// that pack; otherwise the internal removal screen opens for the code.
						if (PrefRemoveDictionary.isLanguagePackInstalled(this, selectedLangCode)) {
							PrefRemoveDictionary.uninstallLanguagePack(this, selectedLangCode);
						} else {
							Intent intent = new Intent("com.zendezo.slideit.action.removelanginternal");
							intent.setClass(this, PrefRemoveDictionary.class);
							intent.putExtra("slideit.langcode", selectedLangCode);
							startActivity(intent);
						}
					}

					bret = true;
					break;
					
				case MENU_RIGHT_LANG:
					{
						Intent intent = new Intent(this, PrefRightLang.class);
						intent.putExtra("com.zendezo.slideit.popupextraparam", selectedLangCode);
						startActivity(intent);
					}
					bret = true;
					break;

				case MENU_IMPORT_PACK:
					// Only shows a confirmation; the import itself runs only if the user presses
					// OK.
					confirmImport(selectedLangCode);
					bret = true;
					break;

				default:
					break;
			}
		} catch (Exception e) {
		}

		// Unknown IDs, and items whose handling threw before bret was set, go to the superclass.
		if (!bret) {
			bret = super.onContextItemSelected(item);
		}

		return bret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilding on every resume makes the list reflect dictionary changes made while the
		// activity was in the background.
		refreshList();
	}

	private void refreshList() {
		// -----------------------------
		// Display to the dialog
		// 1st: Separator header
		// 2nd: Installed languages (saved order first, then sorted)
		// 3rd: Separator and languages that are not installed
		// -----------------------------
		items = new ArrayList();
		ArrayList unselectedItems = new ArrayList();
		ArrayList selectedItems = new ArrayList();
		// Number of entries in the language table; the second pass visits each table index once.
		int langSize = LanguageTables.isoCodes3.length;

		// Indexes of languages with a database dictionary; the default keyboard languages are then
		// added so they are always treated as installed.
		ArrayList langIndexes = SlideItUtil.listDatabaseLanguages(this);
		ArrayList systemIndexes = new ArrayList();  // indexes already listed from the saved order

		ArrayList usingLangCodes     = LanguageManager.getUsingLanguageList(this);		
		ArrayList selectedLangCodes  = LanguageManager.getLanguageOrder(this);

		if (langIndexes == null) {
			langIndexes = new ArrayList();
		}

		String defaultLangs[] = DefaultConfig.defaultKeyboardLanguages;
		if ((defaultLangs != null) && (defaultLangs.length > 0)) {
			for (int i = 0; i < defaultLangs.length; i += 1) {
				String languageCode = defaultLangs[i];

				Integer indexValue = SlideItUtil.findLanguageIndex(languageCode);
				// The check keeps a default language from being added twice.
				if (!langIndexes.contains(indexValue)) {
					langIndexes.add(indexValue);
				}
			}
		}

		// Header separator at index 0, so installed rows begin at 1.
		LanguageEntry separator = new LanguageEntry(TYPE_SEPARATOR, "", "", false);
		items.add(separator);

		firstIndex = 1;
		// Sets the installed block to rows 1 through langIndexes.size(); with four indexes,
		// lastIndex is 4.
		lastIndex = firstIndex + (langIndexes.size() - 1);
		selectedLangCode = "";
		// These must be set before applyAiTypeStatus runs below.
		aiTypeKey = AiTypeLanguageManager.getAiTypeDirectory();
		installLabel = getResources().getString(R.string.language_aitype_install);
		needsAiTypeDownload = false;

		// ------------------------------------------------------------
		// 1. Languages in saved order that have a dictionary
		// ------------------------------------------------------------
		if ((selectedLangCodes != null) && (selectedLangCodes.size() > 0)) {
			// Pass one places saved-order languages first, in saved order, but only those whose
			// dictionary exists in storage or is built in; saved codes without a dictionary are
			// dropped.
			int num = selectedLangCodes.size();

			for (int i = 0; i < num; i += 1) {
				String languageCode = (String) selectedLangCodes.get(i);
				DictionaryState state = LanguageRepository.getDictionaryState(this, languageCode);

				if ((state == DictionaryState.DICTIONARY_EXISTS)
					|| (state == DictionaryState.DICTIONARY_EXISTS_BUILTIN)) {
					int langIndex = SlideItUtil.findLanguageIndex(languageCode);
					String langName = LanguageTables.displayNames[langIndex];

					// Recorded so pass two does not list this language again.
					systemIndexes.add(Integer.valueOf(langIndex));

					boolean bselected = false;
					// A row starts checked only when its code is in the using list.
					if ((usingLangCodes != null) && (usingLangCodes.contains(languageCode))) {
						bselected = true;
					}

					LanguageEntry langEntry = new LanguageEntry(TYPE_DICTIONARY, languageCode, langName, true, bselected);
					applyAiTypeStatus(langEntry, langIndex);
					items.add(langEntry);
				}
			}
		}

		// Becomes true only when pass two finds an installed language missing from the saved
		// order, which is when the stored order must be rewritten.
		boolean bsetup = false;

		// Pass two walks every table index: indexes in langIndexes not yet placed go to
		// selectedItems, already-placed ones are skipped, and the rest go to unselectedItems.
		for (int i = 0; i < langSize; i += 1) {
			boolean binstall = false;
			boolean binternal = false;

			// Installed languages
			if ((langIndexes != null) && (langIndexes.size() > 0)) {
				if (langIndexes.contains(i)) {
					binstall = true;
				}
			}

			// Already listed from the saved order
			if ((systemIndexes != null) && (systemIndexes.size() > 0)) {
				// Being in systemIndexes both counts as installed and marks the row as already
				// placed, so it lands in neither list.
				if (systemIndexes.contains(i)) {
					binstall = true;
					binternal = true;
				}
			}

			String langCode = LanguageTables.isoCodes3[i];
			String langName = LanguageTables.displayNames[i];
			LanguageEntry langEntry = new LanguageEntry(TYPE_DICTIONARY, langCode, langName, binstall);

			if (binstall) {
				if (!binternal) {
					if ((usingLangCodes != null) && (usingLangCodes.contains(langCode))) {
						langEntry.selected = true;
					}

					applyAiTypeStatus(langEntry, i);
					selectedItems.add(langEntry);
					bsetup = true;
				}
			} else {
				unselectedItems.add(langEntry);
			}
		}

		if ((selectedItems != null) && (selectedItems.size() > 0)) {
			try {
				// Sorting uses LanguageEntry's own ordering; if the sort throws, the unsorted
				// order is kept.
				Collections.sort(selectedItems);
			} catch (Exception ex) {}

			int num = selectedItems.size();
			for (int i = 0; i < num; i += 1) {
				LanguageEntry langEntry = (LanguageEntry) selectedItems.get(i);
				items.add(langEntry);
			}			
		}

		// The second separator is added only when at least one language is not installed.
		if ((unselectedItems != null) && (unselectedItems.size() > 0)) {
			separator = new LanguageEntry(TYPE_SEPARATOR, "", "", false);
			items.add(separator);

			try {
				Collections.sort(unselectedItems);
			} catch (Exception ex) {}

			int num = unselectedItems.size();
			for (int i = 0; i < num; i += 1) {
				LanguageEntry langEntry = (LanguageEntry) unselectedItems.get(i);
				items.add(langEntry);
			}			
		}

		listView = (ListViewDnD) getListView();
		// Multiple-choice mode lets saveSelection restore one check mark per selected row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		adapter = new LanguageListAdapter(this, this);
		setListAdapter(adapter);

		// Restores check marks and, when new installed languages were appended, saves the full
		// order; a saved order of "eng,fra" plus one new "deu" is stored as "eng,fra,deu".
		saveSelection(bsetup);

		// Drag range and listeners are set only after the adapter and both indexes are final.
		setupListView();
		
		// One install call per refresh, however many languages need a download.
		if (needsAiTypeDownload) {
			if (messenger == null) {
				LanguageHandler handler = new LanguageHandler(this);
				messenger = new Messenger(handler);
			}
			AiTypeLanguageManager.installLanguagePack(this, messenger);
		}
	}

	/**
	 * Maps the AiType state of a table index to the row's status text; a null state leaves the
	 * text unchanged, and exceptions are ignored.
	 */
	private void applyAiTypeStatus(LanguageEntry entry, int langIndex) {
		try {
			LanguageState state = AiTypeLanguageManager.getLanguageStateByIndex(langIndex, aiTypeKey);
			if (state != null) {
				if (state == LanguageState.INSTALLED) {
					entry.statusText = installLabel;
				} else if (state == LanguageState.SHOULD_DOWNLOAD) {
					// Side effect that makes refreshList start an install.
					needsAiTypeDownload = true;
					entry.statusText = getResources().getString(R.string.language_aitype_downloading);
				} else {
					entry.statusText = "";
				}
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onItemClick(AdapterView av, View view, int position, long id) {
		// Guards against positions outside items.
		if ((items != null) && (position >= 0) && (position < items.size())) {
			LanguageEntry entry = (LanguageEntry) items.get(position);
			if (entry != null) {
				// Installed rows toggle their selected flag and persist the change; other rows
				// open the pack download.
				if (entry.installed) {
					// Check box
					entry.selected = !entry.selected;

					if (listView != null) {
						boolean bchecked = listView.isItemChecked(position);
						// The list view's own checked state, not entry.selected, decides whether
						// the language is added or removed.
						applyDictionaryChange(entry.langCode, bchecked);
					}
				} else {
					downloadPack(entry.langCode);
				}
			}
		}
	}

	private void downloadPack(String langCode) {
		try {
			try {
				// First tries an app store page for the language's pack; if no activity handles
				// that link, opens a web download of the pack file instead, and any other failure
				// is only logged.
				String packName = "com.zendezo.language." + langCode + ".pack";
		        Uri packageURI = Uri.parse("market://details?id=" + packName);
		        Intent uninstallIntent = new Intent(Intent.ACTION_VIEW, packageURI);
		        startActivity(uninstallIntent);
		        
			} catch (ActivityNotFoundException anfEx) {
				String fileName = langCode + ".apk";
				// For code "fra" the file name appended here is "fra.apk".
				Uri packageURI = Uri.parse("http://downloads.example/Android/LanguagePacks/LanguagePack" + fileName);
				Intent uninstallIntent = new Intent(Intent.ACTION_VIEW, packageURI);
				startActivity(uninstallIntent);
			}
		} catch (Exception ex) {
			Log.e("PrefDownloadLanguagePack", "Failed downloadPack " + ex.getMessage());
		}
	}
	
	/**
	 * Selected language is changed or deselected.
	 * Other thread cannot change list or call this method.
	 * @param langCode
	 * @param bselected
	 */
	private synchronized void applyDictionaryChange(String langCode, boolean bselected) {
		// Selecting rewrites both the using list and the order from the current rows; deselecting
		// removes only this code from the using list and leaves the order alone.
		if (bselected) {
			// Selected. Save order
			saveOrder();
		} else {
			LanguageManager langUtil = new LanguageManager();
			langUtil.removeUsingLanguage(this, langCode);
		}
	}

	/**
	 * Re-applies check marks from the entry flags of the installed block; when bsave is true it
	 * also stores the codes of all installed rows, comma-separated, in row order.
	 */
	private void saveSelection(boolean bsave) {
		try {			
			// -----------------------------
			// Restore check marks
			// -----------------------------
			listView.clearChoices();

			String languageOrder ="";
			boolean bused = false;
			// Only rows firstIndex through lastIndex are visited, so separators and uninstalled
			// rows are never checked or saved.
			for (int i = firstIndex; i <= lastIndex; i += 1) {
				LanguageEntry entry = (LanguageEntry) items.get(i);
				if (entry != null) {
					if (entry.installed && entry.selected) {
						listView.setItemChecked(i, true);
					}

					// Save the custom language order
					if (bsave) {
						if (entry.installed) { 
							// The comma goes before each code after the first, so two rows give
							// "eng,fra" with no trailing comma.
							if (bused) {
								languageOrder += ",";
							}
							bused = true;
							languageOrder += entry.langCode;
						}
					}
				}
			}

			// Save language order
			if (bsave) {
				LanguageManager.saveLanguageOrder(this, languageOrder);
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Refresh the AiType statuses of installed languages and redraw the list.
	 */
	final synchronized void refreshStatuses() {
		// Walks rows until the first uninstalled language row, where the uninstalled block begins,
		// updating status text only for language rows with a code; separators are passed over.
		try {
			if ((items != null) && (items.size() > 0)) {
				int num = items.size();

				for (int i = 0; i < num; i += 1) {
					LanguageEntry entry = (LanguageEntry) items.get(i);
					if (entry != null) {
						if ((entry.type == TYPE_DICTIONARY) && (!entry.installed)) {
							// Not installed
							break;
						}

						// Installed
						if ((entry.type == TYPE_DICTIONARY) && (!TextUtils.isEmpty(entry.langCode))) {
							int langIndex = SlideItUtil.findLanguageIndex(entry.langCode);
							applyAiTypeStatus(entry, langIndex);
						}
					}
				}

				// One redraw after all statuses are updated.
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Asks the user to confirm importing the language's pack; OK hands the code to
	 * LanguageInstallListener, and Cancel just closes the dialog.
	 */
	private void confirmImport(String languageCode) {
		try {
			Resources resources = getResources();
			String languagename = SlideItUtil.getLanguageName(languageCode);
			String message      = String.format(
						resources.getString(R.string.dialog_import_replacemsg),
						languagename
					);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			dlgBuilder.setTitle(R.string.dialog_import_title);
			dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			dlgBuilder.setMessage(message);
			dlgBuilder.setCancelable(true);
			dlgBuilder.setPositiveButton(R.string.alert_button_ok,
				new LanguageInstallListener(this, languageCode));
			dlgBuilder.setNegativeButton(R.string.alert_button_cancel, null);
			dlgBuilder.create().show();
		} catch (Exception ex) {
		}
	}
	
	private void setupListView() {
		try {
			// Limits dragging to the installed block, so rows cannot be moved among separators or
			// uninstalled languages.
			listView.setDragPositionRange(firstIndex, lastIndex);

			listView.setOnItemClickListener(this);
		
			listView.setDragListener(this);
		
			listView.setDropListener(this);
			
			listView.setGrabberID(R.id.cont_grabber);
			listView.setHeaderID(TYPE_SEPARATOR);
			
			// Enables the language menu built in onCreateContextMenu.
			registerForContextMenu(listView);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Save and commit current language order.
	 */
	private void saveOrder() {		
		// Builds two comma-separated lists from the installed block in row order: every installed
		// code for the order, and installed selected codes for the using list; rows eng (checked),
		// fra, deu (checked) give order "eng,fra,deu" and using "eng,deu".
		if (items != null) {
			boolean bused = false;

			String languageOrder = "";
			String usingLangs = "";
			boolean brightused = false;
			
			for (int i = firstIndex; i <= lastIndex; i += 1) {
				LanguageEntry entry = (LanguageEntry) items.get(i);
				if (entry != null) {
					// Language code
					String languageCode = entry.langCode;

					// Installed or not
					if (entry.installed) {
						if (bused) {
							languageOrder += ",";
						}
						bused = true;
						
						languageOrder += languageCode;
					}

					if (entry.installed && entry.selected) {
						if (brightused) {
							usingLangs += ",";
						}
						brightused = true;
						usingLangs += languageCode;
					}
				}
			}
			
			// Both are written on every call, so the using list always follows the displayed
			// order.
			LanguageManager.saveUsingLanguages(this, usingLangs);
			LanguageManager.saveLanguageOrder(this, languageOrder);
		}
	}

	@Override
	public synchronized void onLayoutChanged(int w, int h) {
	}

	@Override
	public synchronized void onPositionChanged(int from, int to) {
		// A drop in place needs only a redraw.
		if (from == to) {
			adapter.notifyDataSetChanged();
			return;
		}

		// Moves with either end outside the installed block are ignored.
		if ((from < firstIndex) || (from > lastIndex)
			|| (to < firstIndex) || (to > lastIndex)) {
			return;
		}

		if ((items != null) && (adapter != null)) {
			// Remove, then insert at `to`: moving row 1 to 3 in rows A,B,C at 1..3 gives B,C,A.
			LanguageEntry entry = (LanguageEntry) items.remove(from);
			items.add(to, entry);

			// Saved first; saveSelection(false) then re-applies check marks, since the list view
			// keeps checks by position and the rows have moved.
			saveOrder();

			adapter.notifyDataSetChanged();
			listView.resetScroll(to);
			
			saveSelection(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Export
		menu.add(0, MENU_EXPORT, 0, R.string.menuitem_lang_export);

		// Import
		menu.add(0, MENU_IMPORT, 0, R.string.menuitem_lang_import);
		
		// Remove
		menu.add(0, MENU_REMOVE, 0, R.string.menuitem_lang_remove);
	
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bret = false;
		Class cls = null;
		
		// Each options item opens its screen without a language extra, unlike the context menu.
		switch (item.getItemId()) {
			case MENU_EXPORT:
				bret = true;
				cls = PrefExportDictionary.class;
				break;
	
			case MENU_IMPORT:
				bret = true;
				cls = PrefImportDictionary.class;
				break;
	
			case MENU_REMOVE:
				bret = true;
				cls = PrefRemoveDictionary.class;
				break;
		}
		
		if (bret) {
			if (cls != null) {
				Intent intent = new Intent();
				intent.setClass(this, cls);
				startActivity(intent);
			}
		} else {
			// IDs not handled here go to the superclass.
			bret = super.onOptionsItemSelected(item);
		}

		return bret;
	}
	
	// Language package information
	private final String packNames[] = {
		"",
		"LGSlideITFrenchPack",
		"",
		"",
		"LGSlideITHebrewPack",
		"LGSlideITSpanishPack",
		"LGSlideITGermanPack",
		"LGSlideITItalianPack",
		"LGSlideITPortuguesePack",
		"LGSlideITRussianPack",
		"LGSlideITArabicPack",
		"LGSlideITHungarianPack",
		"LGSlideITSwedishPack",
		"",
		"LGSlideITDanishPack",
		"LGSlideITCzechPack",
		"LGSlideITNorwegianPack",
		"LGSlideITDutchPack",
		"",
		"LGSlideITCroatianPack",
		"SlideITBulgarianPack",
		"",
		"LGSlideITGreekPack",
		"LGSlideITPolishPack",
		"LGSlideITRomanianPack",
		"LGSlideITSlovakPack",
		"LGSlideITSlovenianPack",
		"LGSlideITTurkishPack",
		"LGSlideITSerbianLatinPack",
		"LGSlideITPersianPack",
		"LGSlideITLithuanianPack",
		"",
		"SlideITEnglishDvorakPack",
		"LGSlideITEnglishColemakPack",
		"",
		"LGSlideITUkrainianPack",
		"",
		"LGSlideITBrazilianPack",
		"LGSlideITAfrikaansPack",
		"LGSlideITSwahiliPack",
		"",
		"",
		"",
		"LGSlideITAlbanianPack",
		"LGSlideITSerbianCyrillicPack",
	};
}
