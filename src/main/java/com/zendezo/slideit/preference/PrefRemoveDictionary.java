/*
 * Activity that removes one installed language dictionary, in one of two modes chosen from the
 * launching intent's action. Without a recognized action, it lists database languages other than
 * "eng" in a single-choice list. Picking one either opens the system uninstall screen for a
 * matching language pack or shows an inline confirmation dialog. With a recognized action, it
 * shows a confirmation screen with no title bar for the language code passed as an extra.
 * Confirming either removes the dictionary directly or hands off to a DataLoadThread that backs it
 * up first. Every completed removal ends in onRemoveFinished, and the fields action, selectedLang
 * and the two dialogs carry state from one step to the next.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.engine.DataLoadThread;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.engine.TaskListener;
import com.zendezo.slideit.language.DictionaryLoader;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrefRemoveDictionary extends Activity implements View.OnClickListener, TaskListener {

	/**
	 * Inflated once in onCreate, then bound and set as content in every onResume, so the views
	 * bound there must exist in whichever layout onCreate chose.
	 */
	private View contentView = null;
	/**
	 * Set only by bindRemoveLangViews in list mode and stays null in action mode.
	 */
	private ListView listView = null;

	// Language list
	private ArrayList langList = null;
	/**
	 * Language being removed, taken from the intent extra in action mode or from the checked list
	 * row; its fileName holds the language code that database file names are built from.
	 */
	private SortableFile selectedLang = null;

	/**
	 * Stays null unless a remove-confirmation view was bound, and onClick then treats backup as
	 * off; after showConfirmDialog it points at the checkbox in the dialog's view.
	 */
	private CheckBox backupCheckBox = null;

	// Confirmation dialog
	private AlertDialog confirmDialog = null;
	/**
	 * Shared by showProgress, removeLanguageInternal and onFinished; removeLanguageInternal
	 * replaces it with a language-init dialog when the engine must reload.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Holds any non-empty intent action, and handleRemove overwrites it with the internal-remove
	 * action; deleteDatabaseFile, startBackupThenRemove and onRemoveFinished branch on the
	 * "removelangpack" value.
	 */
	private String action = "";
	private boolean isActionMode = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the layout choice below, because it fills the action field that the
		// choice compares.
		isActionMode = this.parseIntentAction();

		int layoutId = R.layout.view_dictionaryremove;
		
		// The title bar is removed here because window features must be requested before content
		// is set, which happens later in onResume.
		if (isActionMode) {
			// remove title bar
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (action.equals("com.zendezo.slideit.action.removelangpack")) {
				layoutId = R.layout.view_confirm_backuplang;
			} else if (action.equals("com.zendezo.slideit.action.removelanginternal")) {
				layoutId = R.layout.view_confirm_removelang;
			}
			
		}
		LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Not shown yet: onResume binds listeners into this view and then calls setContentView on
		// it.
		contentView = lInflater.inflate(layoutId, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(this.isActionMode) {
			// Re-read on every resume, and an empty code or "eng" finishes the activity before
			// anything is bound.
			selectedLang = getLangFromIntent();
			if(selectedLang == null) {
				this.finish();
				return;
			}
			
			if (action.equals("com.zendezo.slideit.action.removelangpack")) {
				bindBackupConfirm(contentView);
			} else if (action.equals("com.zendezo.slideit.action.removelanginternal")) {
				bindRemoveConfirm(contentView);
			}
		} else {
			bindRemoveLangViews(contentView);
		}

		setContentView(contentView);

		if(!this.isActionMode) {
			// Loaded after setContentView, because loadLanguageList may call setEmptyState, which
			// toggles views inside contentView.
			loadLanguageList();
		}
	}

	/**
	 * Returns true only for the two remove actions, compared ignoring case. Any other non-empty
	 * action is still stored in the action field. An exception leaves the activity in list mode.
	 */
	private boolean parseIntentAction() {
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (TextUtils.isEmpty(action) == false) {
				this.action = action;
				if (action.equalsIgnoreCase("com.zendezo.slideit.action.removelangpack")
						|| action
								.equalsIgnoreCase("com.zendezo.slideit.action.removelanginternal")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Rejects an empty code and "eng" in any case by returning null, which onResume treats as
	 * nothing to remove; otherwise it pairs the code with its display name from SlideItUtil.
	 */
	private SortableFile getLangFromIntent() {
		Intent intent = getIntent();
		String langCode = intent.getStringExtra("slideit.langcode");

		if (TextUtils.isEmpty(langCode) == false
				&& langCode.equalsIgnoreCase("eng") == false) {
			String langName = SlideItUtil.getLanguageName(langCode);
			SortableFile lang = new SortableFile(
					2, langCode, langName);
			return lang;
		}
		return null;
	}

	/**
	 * Fills the backup prompt with the language name and routes OK and cancel to onClick;
	 * selectedLang must already be set.
	 */
	private void bindBackupConfirm(View contentView) {
		Resources res = this.getResources();
		String langName = SlideItUtil
				.getLanguageName(selectedLang.fileName);
		String message = String.format(res
				.getString(R.string.dialog_backuplang_msg), langName);
		TextView textAlert = (TextView) contentView
				.findViewById(R.id.textalert_confirmbackup_msg);
		textAlert.setText(message);

		Button okButton = (Button) contentView.findViewById(R.id.btn_confirmbackup_ok);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_confirmbackup_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Also used by showConfirmDialog on a separately inflated view, so the buttons and checkbox
	 * that receive listeners belong to whichever view is passed in.
	 */
	private void bindRemoveConfirm(View contentView) {
		Resources res = this.getResources();
		String langName = SlideItUtil
				.getLanguageName(selectedLang.fileName);
		String message = String.format(res
				.getString(R.string.dialog_removelang_msg), langName);
		TextView textAlert = (TextView) contentView
				.findViewById(R.id.textalert_confirmremove_msg);
		textAlert.setText(message);

		Button cancelButton = (Button) contentView
				.findViewById(R.id.btn_confirmremove_cancel);
		Button removeButton = (Button) contentView.findViewById(R.id.btn_confirmremove_ok);

		backupCheckBox = (CheckBox) contentView
				.findViewById(R.id.btncheck_backupopt);

		cancelButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
	}

	/**
	 * Static removal path that needs no activity, synchronized on the class. It drops the code
	 * from the in-use languages and switches the current language away if it was the one removed.
	 * It then renames the database rather than deleting it: for code "fra", "fra.dat" in the app's
	 * databases directory becomes "fra.datTemp". Empty codes and "eng" do nothing, and every
	 * exception is swallowed.
	 */
	public static synchronized void backupAndRenameDatabase(Context context, String langCode) {
		try {
			if (TextUtils.isEmpty(langCode) == false
					&& langCode.equals("eng") == false) {
				Preferences2.reset();
				Preferences2 pref2 = Preferences2.getOrCreate(context);
				String currLang = pref2.languageCurrent;

				LanguageManager langManager = new LanguageManager();
				langManager.removeUsingLanguage(context, langCode);

				// Change setting here.
				if (TextUtils.isEmpty(currLang) == false
						&& currLang.equals(langCode)) {
					// When no other language is returned, "eng" becomes current.
					String newLang = langManager.nextLanguage(context);
					if (TextUtils.isEmpty(newLang)) {
						newLang = "eng";
					}
					pref2.languageCurrent = newLang;

					// The engine is reloaded with the new language only when the dictionary loader
					// reports ready, and runIfIdle starts it only if no task is already running.
					if (DictionaryLoader.isNotReady() == false) {
						// Load new dictionary...
						EngineTask task = EngineTask.acquire(context, null,
								EngineAction.INIT_ENGINE, newLang, false, 0L,
								EngineMode.MODE_CHANGE_LANGUAGE);

						task.runIfIdle();
					}
				}

				File dir = context.getDir("databases", Context.MODE_PRIVATE);
				String databaseName = langCode + ".dat";
				String databaseFilePath = dir.getPath() + "/" + databaseName;
				File file = new File(databaseFilePath);

				// isInDirectory keeps the rename inside the databases directory, so a code
				// containing "../" that resolves elsewhere is skipped.
				if (file != null && file.exists() && isInDirectory(dir, file)) {
					String tmpFilePath = dir.getPath() + "/" + databaseName + "Temp";
					File tmpFile = new File(tmpFilePath);
					file.renameTo(tmpFile);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Looks for an installed package named "com.zendezo.language.<code>.pack", comparing names
	 * ignoring case. Returns false on an empty code, a null package list or any exception.
	 */
	public static synchronized boolean isLanguagePackInstalled(Context context,
			String inLangCode) {
		try {
			PackageManager pm = context.getPackageManager();
			List packages = pm
					.getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (packages == null) {
				return false;
			}
			if (TextUtils.isEmpty(inLangCode)) {
				return false;
			}

			// The same package-name pattern is built in uninstallLanguagePack and handleRemove.
			String toFind = "com.zendezo.language." + inLangCode + ".pack";

			int count = packages.size();
			for (int i = 0; i < count; i++) {
				PackageInfo packInfo = (PackageInfo) packages.get(i);

				if (packInfo == null) {
					continue;
				}
				String name = packInfo.packageName;
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				if (name.equalsIgnoreCase(toFind)) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Fires ACTION_DELETE with a "package:" URI to open the system uninstall screen and returns at
	 * once, without waiting for the user's choice; launch failures are ignored.
	 */
	public static synchronized void uninstallLanguagePack(Context context,
			String inLangCode) {
		try {
			String pkgName = "com.zendezo.language." + inLangCode + ".pack";
			Uri packageURI = Uri.parse("package:" + pkgName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			context.startActivity(uninstallIntent);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View view) {
		// One listener serves the list layout, both confirmation layouts and the inline dialog, so
		// each button id selects its own branch.
		switch (view.getId()) {
		case R.id.btn_cancel_removelang:
			closeActivity();
			break;
		case R.id.btn_removelang:
			handleRemove();
			break;
		// In list mode this only closes the inline dialog and stays on the list; in action mode
		// the activity closes as well.
		case R.id.btn_confirmremove_cancel:
			try {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
			} catch (Exception e) {
			}

			if (this.isActionMode) {
				closeActivity();
			}
			break;
		// The progress dialog is shown before either path starts; backup runs only when a checkbox
		// was bound and is checked.
		case R.id.btn_confirmremove_ok:
			showProgress(R.string.progress_removelang_msg);
			boolean backupDb = false;
			if (backupCheckBox != null && backupCheckBox.isChecked()) {
				backupDb = true;
			}
			if (backupDb) {
				startBackupThenRemove();
			} else {
				removeLanguageInternal();
			}
			break;
		// Declining backup in the "removelangpack" flow deletes the file at once, and for that
		// action deleteDatabaseFile targets "<code>.datTemp".
		case R.id.btn_confirmbackup_cancel:
			deleteDatabaseFile();
			closeActivity();
			break;
		case R.id.btn_confirmbackup_ok:
			showProgress(R.string.progress_backuplang_msg);
			startBackupThenRemove();
			break;
		}
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Final step of every removal: it dismisses both dialogs, then either finishes (for the
	 * "removelangpack" action) or shows a result dialog. The message is the success text only when
	 * result > 0, which deleteDatabaseFile returns as 1. Any other value, such as -1, picks the
	 * error text.
	 */
	private synchronized void onRemoveFinished(int result) {

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
		
		try {
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(action) == false
				&& action.equals("com.zendezo.slideit.action.removelangpack")) {
			finish();
		} else {

			try {
				String msg;
				Resources resources = getResources();
				String langName = SlideItUtil
						.getLanguageName(selectedLang.fileName);
				if (result > 0) {
					msg = String.format(resources
							.getString(R.string.removelang_success), langName);
				} else {
					msg = String.format(resources
							.getString(R.string.removelang_err), langName);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_removelang_title);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage(msg);
				builder.setCancelable(true);
				builder
						.setPositiveButton(R.string.alert_button_ok, null);
				AlertDialog dialog = builder.create();

				// What happens after the result dialog closes is left to RemoveDismissListener.
				dialog.setOnDismissListener(new RemoveDismissListener(this));

				dialog.show();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Returns 1 once delete() has been called on an existing file inside the databases directory,
	 * whatever delete() returns; otherwise it returns -1. For code "fra" it targets "fra.dat", or
	 * "fra.datTemp" under the "removelangpack" action. removeUnusedLanguagePack runs whether or
	 * not a file was found.
	 */
	private int deleteDatabaseFile() {
		int result = -1;
		try {
			String langCode = selectedLang.fileName;

			File file = getDir("databases", Context.MODE_PRIVATE);
			File baseDir = file;
			String databaseName = langCode + ".dat";
			String databaseFilePath;
			if (TextUtils.isEmpty(action) == false
					&& action.equals("com.zendezo.slideit.action.removelangpack")) {
				databaseName += "Temp";
			}
			databaseFilePath = file.getPath() + "/" + databaseName;
			file = new File(databaseFilePath);

			if (file != null && file.exists() && isInDirectory(baseDir, file)) {
				file.delete();
				result = 1;
			}
			AiTypeLanguageManager.removeUnusedLanguagePack(this, langCode);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. Appending the separator stops a
	 * sibling such as ".../databases2/x" from matching the base ".../databases". An IOException
	 * counts as outside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Passes the selected language to DataLoadThread on a separate thread, with the uninstall flag
	 * true only for the "removelangpack" action. RemoveHandler receives the outcome.
	 */
	private void startBackupThenRemove() {
		boolean isUninstall = !TextUtils.isEmpty(action)
				&& action.equals("com.zendezo.slideit.action.removelangpack");

		RemoveHandler result = new RemoveHandler(this);
		DataLoadThread backupThread = new DataLoadThread(this, selectedLang,
				isUninstall, result);
		backupThread.start();
	}

	/**
	 * Needs selectedLang set; on any failure no progress dialog is shown and progressDialog may
	 * keep its old value.
	 */
	private void showProgress(int messageResId) {
		try {
			Resources resources = getResources();

			String langName = SlideItUtil.getLanguageName(selectedLang.fileName);
			String prompt;

			prompt = String.format(resources.getString(messageResId), langName);

			progressDialog = SlideItUtil.createProgressDialog(this, "",
					-1, prompt, null, 0,
					0, 0);

			progressDialog.show();
		} catch (Exception e) {
		}
	}

	private void bindRemoveLangViews(View contentView) {
		Button removeBtn = (Button) contentView
				.findViewById(R.id.btn_removelang);
		Button cancelBtn = (Button) contentView
				.findViewById(R.id.btn_cancel_removelang);
		listView = (ListView) contentView.findViewById(R.id.listview_removelang);
		removeBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Only the first "eng" entry is removed, and the break right after remove keeps the loop from
	 * indexing past the shortened list. An empty or null list shows the empty state and skips
	 * adapter setup. After sorting, row i shows langList[i].sortKey, so checked positions index
	 * langList directly, as handleRemove relies on.
	 */
	private void loadLanguageList() {
		langList = LanguageRepository.listDatabaseLanguages(this, false);
		if (langList != null) {
			// Remove english
			int count = langList.size();
			for (int i = 0; i < count; i++) {
				SortableFile file = (SortableFile) langList.get(i);
				if (file == null) {
					continue;
				}
				if ("eng".equals(file.fileName)) {
					langList.remove(i);
					break;
				}
			}
		}

		if (langList == null || langList.size() <= 0) {
			setEmptyState(true);
			return;
		}
		setEmptyState(false);
		try {
			Collections.sort(langList);
		} catch (Exception e) {
		}

		listView.setItemsCanFocus(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int count = langList.size();
		String[] langNames = new String[count];
		for (int i = 0; i < count; i++) {
			SortableFile file = (SortableFile) langList.get(i);
			langNames[i] = file.sortKey;
		}
		ArrayAdapter<String> converter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, langNames);
		listView.setAdapter(converter);
	}

	/**
	 * Nothing happens when no row is checked (a negative position) or the position is out of
	 * range. An installed pack gets the system uninstall screen, and the activity finishes in the
	 * finally block even if launching it failed. Otherwise action switches to internal removal so
	 * later steps take that path.
	 */
	private void handleRemove() {
		try {
			int selectedPos = listView.getCheckedItemPosition();
			if (selectedPos < 0 || selectedPos >= langList.size()) {
				return;
			}

			selectedLang = (SortableFile) langList.get(selectedPos);

			String code = selectedLang.fileName;

			boolean isLangPackInstalled = isLanguagePackInstalled(this,
					code);
			if (isLangPackInstalled) {
				try {
					String pkgName = "com.zendezo.language." + code + ".pack";
					Uri packageURI = Uri.parse("package:" + pkgName);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
							packageURI);
					startActivity(uninstallIntent);
				} catch (Exception e) {
				} finally {
					this.finish();
				}
			} else {
				action = "com.zendezo.slideit.action.removelanginternal";
				showConfirmDialog();
			}
		} catch (Exception e) {
			Log.e("PrefRemoveDictionary", "Failed handleRemove " + e.getMessage());
		}
	}

	/**
	 * Removes the language from the in-use list. If it was current, it picks the next language,
	 * falling back to "eng" when none is returned or SlideItUtil lacks it. If the dictionary is
	 * loaded, it shows a non-cancelable progress dialog, starts the engine with this as listener
	 * and returns early. For example, removing current "fra" with next "deu" reloads "deu", and
	 * onFinished later deletes "fra.dat".
	 */
	final void removeLanguageInternal() {
		int result = -1;
		try {

			String removeLang = selectedLang.fileName;

			Preferences2.reset();
			Preferences2 pref2 = Preferences2.getOrCreate(this);
			String currLang = pref2.languageCurrent;

			LanguageManager langManager = new LanguageManager();
			langManager.removeUsingLanguage(this, removeLang);

			// Change setting here.
			if (TextUtils.isEmpty(currLang) == false
					&& currLang.equals(removeLang)) {
				String newLang = langManager.nextLanguage(this);
				if (TextUtils.isEmpty(newLang)
						|| SlideItUtil.containsLanguage(newLang) == false) {
					newLang = "eng";
				}
				pref2.languageCurrent = newLang;
				
				langManager.setCurrentLanguage(this, newLang);

				if (DictionaryLoader.isNotReady() == false) {
					// Load new dictionary...
					Resources resources = getResources();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = SlideItUtil.createProgressDialog(this, "",
							-1, resources
									.getString(R.string.txt_langinit), null,
							0, 0, 0);
					progressDialog.setCancelable(false);
					progressDialog.show();
					EngineTask task = EngineTask.acquireSilently(this, 
							EngineAction.INIT_ENGINE, newLang,
							EngineMode.MODE_CHANGE_LANGUAGE);
					task.addListener(this);
					// acquireSilently may return a task that is already running; it is started
					// only when idle, and the listener is added in both cases.
					if (task.isRunning() == false) {
						task.start();
					}
					return;
				}
			}

			// Reached when the removed language was not current or no reload was needed, so the
			// file is deleted right away.
			result = this.deleteDatabaseFile();
		} catch (Exception ex) {
		}
		this.onRemoveFinished(result);
	}

	/**
	 * Engine-task callback for the deferred path of removeLanguageInternal; deletion and reporting
	 * sit in finally so they run even if dismissing the progress dialog throws.
	 */
	@Override
	public void onFinished() {
		int result = -1;
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		} finally {
			result = this.deleteDatabaseFile();
			onRemoveFinished(result);
		}
	}

	/**
	 * Shows either the list with its text and an enabled remove button, or the empty-state
	 * container with the button disabled; failures are ignored.
	 */
	private void setEmptyState(boolean empty) {
		try {
			View langView = contentView.findViewById(R.id.cont_removelang_empty);
			View textView = contentView.findViewById(R.id.text_removelang_msg);
			Button button = (Button) contentView.findViewById(R.id.btn_removelang);
			if(empty) {
				listView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				button.setEnabled(false);
				langView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				button.setEnabled(true);
				langView.setVisibility(View.GONE);
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Inflates a fresh confirmation view instead of reusing contentView and keeps the dialog in
	 * confirmDialog so the cancel button or onRemoveFinished can dismiss it; the view is set with
	 * zero spacing.
	 */
	private void showConfirmDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View uninstallOption = li.inflate(R.layout.view_confirm_removelang, null);

		bindRemoveConfirm(uninstallOption);

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		confirmDialog = builder.create();
		confirmDialog.setView(uninstallOption, 0, 0, 0, 0);
		confirmDialog.show();
	}
}
