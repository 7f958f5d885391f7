/*
 * Runs an activity that lists the backup dictionaries found on external storage in a single-choice
 * list and imports the chosen one. loadDictionaries fills the list, or switches to an empty-state
 * panel with a refresh button. importSelected asks for confirmation when a database for that
 * language already exists. startImport then shows progress and starts an EngineInitThread that
 * reports through an ImportHandler. showImportResult turns the word count in a Message into a
 * success or error alert. The selected field carries the chosen entry from importSelected to
 * startImport and showImportResult.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.engine.EngineInitThread;
import com.zendezo.slideit.language.DictionaryLoader;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.Collections;

public class PrefImportDictionary extends Activity
    implements DialogInterface.OnClickListener, android.view.View.OnClickListener
{
	
	private ListView dictionaryList;
	private ArrayList dictionaries = null;
	/**
	 * Set by importSelected; startImport and showImportResult both depend on it being non-null.
	 */
	private SortableFile selected = null;
	ProgressDialog progressDialog = null;
	/**
	 * Kept so setEmptyState can look up its views after inflation.
	 */
	private View rootView;

	private void bindViews(View parentView) {
		Button doImportButton = (Button)parentView.findViewById(R.id.btn_import);
		Button cancelImportButton = (Button)parentView.findViewById(R.id.btn_cancel_import);
		dictionaryList = (ListView)parentView.findViewById(R.id.listview_import);
		doImportButton.setOnClickListener(this);
		cancelImportButton.setOnClickListener(this);					
	}
	
	
	/**
	 * With empty set, noDictionary selects the empty-folder message before disabled selects the
	 * storage error; if both are false the message is blank. When empty is false, the list, hint
	 * and Import button come back. View lookup failures are swallowed.
	 */
	private void setEmptyState(boolean empty, boolean noDictionary, boolean disabled) {
		try {
			View containerFolder = rootView.findViewById(R.id.cont_import_emptyfolder);
			View messageView= rootView.findViewById(R.id.text_import_msg);
			Button importButton = (Button)rootView.findViewById(R.id.btn_import);
			if (empty) {
				containerFolder.setVisibility(View.VISIBLE);
				dictionaryList.setVisibility(View.GONE);
				messageView.setVisibility(View.GONE);
				importButton.setEnabled(false);
				
				TextView messageContainer = (TextView)containerFolder.
					findViewById(R.id.text_import_emptyfolder);
				Button refreshButton = (Button)containerFolder.
					findViewById(R.id.btn_import_refresh);
				String msg = "";
				Resources res = this.getResources();
				if (noDictionary) {
					String folder = LanguageRepository.getBackupFolder();
					msg = String.format(res.getString(R.string.importdictionary_empty), folder);
				} else if (disabled) {
					msg = res.getString(R.string.importdictionary_errsd); 
				}
				messageContainer.setText(msg);
				// The refresh button routes through onClick(View) to loadDictionaries, so the list
				// can be rebuilt without leaving the activity.
				refreshButton.setOnClickListener(this);
			} else {
				containerFolder.setVisibility(View.GONE);
				dictionaryList.setVisibility(View.VISIBLE);
				messageView.setVisibility(View.VISIBLE);
				importButton.setEnabled(true);			
			}
		} catch (Exception e) {
			/* ignore null point */ 
		}
	}
	
	private void loadDictionaries() {
		if (!SlideItUtil.isExternalStorageMounted()) {
			// The storage error state leaves dictionaries holding whatever it held before.
			setEmptyState(true, false, true);
		} else {
			dictionaries = LanguageRepository.listBackupDictionaries(this);
			if ((dictionaries != null) && (dictionaries.size() > 0)) {
				try {
					Collections.sort(dictionaries);
				} catch (Exception e) {
					/* ignore sort errors: we will get it unsorted */
				}
				setEmptyState(false, false, false);
				dictionaryList.setItemsCanFocus(true);
				// Single choice, so getCheckedItemPosition gives the one entry to import.
				dictionaryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	
				int n = dictionaries.size();
				String[] names = new String[n];
				
				for(int i = 0; i < n; i++) {
					SortableFile f = (SortableFile) dictionaries.get(i);
					names[i] = f.sortKey;             
				}
				ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_list_item_single_choice, names);
				dictionaryList.setAdapter(adapter);
			} else {
				setEmptyState(true, true, false);
			}
		}
	}
	
	
	/**
	 * msg.arg1 decides the text: above zero means success, -2 means a checksum error, and anything
	 * else (such as 0 or -1) means a general error. If the name lookup throws, the alert still
	 * appears with an empty message.
	 */
	synchronized void showImportResult(Message msg)
	{
		try {
			String errorMsg = "";
			Resources res = this.getResources();
			try {
				int numberOfWords = msg.arg1;
				String langName = 
					SlideItUtil.getLanguageName(this.selected.fileName);
				
				if (numberOfWords > 0) {
					errorMsg = 
						String.format(res.getString(R.string.importdictionary_success), langName);
				} else if (numberOfWords == -2) {
					errorMsg = 
						String.format(res.getString(R.string.importdictionary_errchecksum), langName);
				} else {
					// default error
					errorMsg = 
						String.format(res.getString(R.string.importdictionary_err), langName);
				}
			} catch (Exception e) {
				// do nothing
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_import_title);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(errorMsg);
			builder.setCancelable(true);
			// OK has no listener, so it only closes the alert and the activity stays open.
			builder.setPositiveButton(R.string.alert_button_ok, null);	
			AlertDialog alert = builder.create();
			alert.show();					
		} catch (Exception e) {
			// display alert, just in case
		}
	}	
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Only the positive button of the replace prompt is routed here; its Cancel has no
		// listener.
		if (arg1 == DialogInterface.BUTTON_POSITIVE) {
			startImport();
		}
	}
	

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
			case R.id.btn_import:importSelected(); break;
			case R.id.btn_cancel_import: closeActivity(); break;
			case R.id.btn_import_refresh: loadDictionaries(); break;
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// we need to set up the language module
		LanguageRepository.setupLanguage(this, 
			LanguageRepository.getLanguageConfig(), false);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.view_dictionaryimport, null);
		bindViews(rootView);
		setContentView(rootView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume, so backups added while the activity was away appear.
		loadDictionaries();
	}
	
	private synchronized void importSelected() {
		if (dictionaryList != null) {
			// A value of -1 (no row checked) fails the lower bound; the upper bound also guards
			// against a list that shrank after a refresh.
			int index = dictionaryList.getCheckedItemPosition();
			if ((index >= 0) && (index < dictionaries.size())) {
				selected = (SortableFile)dictionaries.get(index);
				// if it already exist, ask for replacement
				boolean exist = LanguageRepository.hasDatabase(this, selected.fileName);
				if (exist) {
					Resources resources = getResources();
					String langName =
						SlideItUtil.getLanguageName(selected.fileName);
					String message =
						String.format(resources.getString(R.string.dialog_import_replacemsg), langName);
					AlertDialog.Builder builder =
						new AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_import_title);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(message);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.alert_button_ok, this);
					// Cancel only closes the prompt; nothing is imported.
					builder.setNegativeButton(R.string.alert_button_cancel, null);				
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					startImport();
				}
			}
		}
	}
	
	
	private synchronized void startImport() {
		try {
			// If creating or showing the progress dialog throws, the import thread still starts.
			progressDialog = SlideItUtil.createProgressDialog(
				this, "", -1, 
				String.format(getResources().getString(R.string.dialog_import_msg), 
				SlideItUtil.getLanguageName(selected.fileName)), null, 0, 0, 0);
			progressDialog.show();
		} catch (Exception e) {
			// ignore it, just in case
		}
		String language = selected.fileName;
		
		// check whether the selected language is the current one and the engine is ready
		boolean active = false;
		{
			// The current language is read from preferences obtained again right here, not from an
			// instance kept by this activity.
			Preferences2.reset();
			Preferences2 pref = Preferences2.getOrCreate(this);
			String lang = pref.languageCurrent;
			// active becomes true only when the imported language equals the current one and
			// DictionaryLoader reports it is ready; this flag is passed to the thread.
			active = !TextUtils.isEmpty(lang) && lang.equals(language);
			
			if (active) {
				active = !DictionaryLoader.isNotReady();
			}
		}

		ImportHandler handler = new ImportHandler(this);
		EngineInitThread t = new EngineInitThread(this, selected, active, handler);
		t.start();
	}
	
	private void closeActivity() {
		finish();
	}
}
