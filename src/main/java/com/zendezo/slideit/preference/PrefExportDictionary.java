/*
 * Runs an activity that lists the installed language databases in a multi-choice list and exports
 * the checked ones one at a time. startExport queues the checked entries in pendingQueue, and
 * exportNextDictionary takes one entry per call. If a backup of that entry already exists, it asks
 * for confirmation through a dialog handled by ExportDialogListener; otherwise runExport shows a
 * progress dialog and starts a DataLoadThread that reports to an ExportHandler. Once the queue is
 * empty, showSummaryDialog shows the accumulated message text, and dismissing that dialog finishes
 * the activity. The busy flag keeps runs from overlapping, and an intent carrying the export
 * action and a language code preselects and starts an export on the first resume.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.engine.DataLoadThread;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class PrefExportDictionary extends Activity
    implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, android.view.View.OnClickListener
{
	
	/**
	 * Rows map one-to-one, by position, to the entries in dictionaries, because the adapter is
	 * built from that list in the same order.
	 */
	private ListView dictionaryList;
	/**
	 * FIFO of SortableFile entries still waiting to be exported; a new queue is built on every
	 * startExport, so leftovers from an earlier run are dropped.
	 */
	private Queue pendingQueue = null;
	private ArrayList dictionaries = null;
	/**
	 * The entry being exported now; both the confirmation prompt and runExport read it after poll
	 * sets it.
	 */
	private SortableFile currentDictionary = null;
	/**
	 * Created on first use and then reused for every replace prompt; its result is reset to -1
	 * before each prompt.
	 */
	private ExportDialogListener listener = null;
	/**
	 * Summary text built up by appendMessage; the summary dialog appears only when this is
	 * non-empty.
	 */
	String message = "";
	/**
	 * When above zero, the summary gets an extra first line naming the backup folder.
	 */
	int folderCount = 0;

	/**
	 * Appends with no separator, so any line breaks must be in text.
	 */
	void appendMessage(String text) {
		message += text;
	}

	ProgressDialog progressDialog = null;
	private Button exportButton = null;
	/**
	 * Set while an export run is in progress, so a second tap on Export is ignored. Cleared on
	 * every early exit and in showSummaryDialog.
	 */
	private boolean busy = false;
	/**
	 * Set once selectRequestedLanguage has checked and started a requested export, so later
	 * resumes do not start it again.
	 */
	boolean preselected = false;

	private void bindViews(View parentView) {
		exportButton = (Button)parentView.findViewById(R.id.btn_export);
		Button cancelButton = (Button)parentView.findViewById(R.id.btn_cancel_export);
		dictionaryList = (ListView)parentView.findViewById(R.id.listview_dictionary);
		exportButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);			
	}
	
	
	/**
	 * Keeps the Export button's enabled state matching the flag; the null check covers calls made
	 * before bindViews.
	 */
	private void setBusy(boolean isBusy) {
		busy = isBusy;
		if (exportButton != null) {
			exportButton.setEnabled(!busy);
		}
	}	
	
	/**
	 * Check if there are any pre-selection
	 * @return true if it was requested
	 */
	private boolean selectRequestedLanguage() {
		// The intent extra is matched against each entry's fileName, not the label shown. If it
		// equals the fileName at position 2, row 2 is checked and the export starts. Any exception
		// is swallowed and false is returned.
		boolean result = false;
		try {
			Intent it = this.getIntent();
			int index = -1;
			String action = it.getAction();
			
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("com.zendezo.slideit.action.exportlangpack")) {
					String lang = it.getStringExtra("slideit.langcode");
					if (!TextUtils.isEmpty(lang)) {
						if (dictionaries != null) {
							int n = dictionaries.size();
							for(int i = 0; i < n; i++) {
								SortableFile file = (SortableFile) dictionaries.get(i);
								if (lang.equals(file.fileName)) {
									index = i;
									break;
								}
							}
						}
						// With no match, index stays -1, nothing is checked and false is returned,
						// so the next onResume tries again.
						if (index >= 0) {
							dictionaryList.setItemChecked(index, true);
							startExport();
							result = true;
						}
					}
				}	
			}
		} catch (Exception e) {
			// trap for nullptr when intent not found
		}
		return result;
	}
	
	private synchronized void startExport() {
		if (busy) {
			return;
		}
		
		setBusy(true);
		
		// if SDCARD is not found, show message
		if (!SlideItUtil.isExternalStorageMounted()) {
			SlideItUtil.showAlertFromResources(this, R.string.dialog_export_title, R.string.backupdictionary_errsd, 
					android.R.drawable.ic_dialog_alert, null, false);
			// Every early exit clears busy so the Export button is enabled again.
			setBusy(false);
			return;
		}
		
		if (dictionaries == null) {
			setBusy(false);
			return;
		}
		int n = dictionaries.size();
		pendingQueue = new LinkedList();
		
		// push the selected ones in a queue
		for(int i = 0; i < n; i++) {
			// Depends on list rows and dictionaries indices staying aligned, which onResume
			// ensures.
			if (dictionaryList.isItemChecked(i)) {
				pendingQueue.add(dictionaries.get(i));
			}
		}
		
		// check if something is selected
		if ((pendingQueue == null) || (pendingQueue.size() <= 0)) {
			setBusy(false);
			return;
		}
		exportNextDictionary();
	}
	
	final void exportNextDictionary() {
		if ((pendingQueue != null) && (!pendingQueue.isEmpty())) {
			// poll removes the head, so each entry is handled only once per run.
			currentDictionary = (SortableFile)pendingQueue.poll();
			if (currentDictionary != null) {
				// check if dictionary exist in sdcard
				if (LanguageRepository.backupExists(currentDictionary.fileName)) {
					Resources resources = getResources();
					if (listener == null) {
						listener = new ExportDialogListener(this);
					}
					listener.result = -1;
					String langName =
						SlideItUtil.getLanguageName(currentDictionary.fileName);
					// This local string is only the replace prompt; it shadows the summary field,
					// which is left unchanged.
					String message =
						String.format(resources.getString(R.string.dialog_exportreplace_msg), langName);
					AlertDialog.Builder builder =
						new AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_export_title);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(message);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.alert_button_ok, listener);
					builder.setNegativeButton(R.string.alert_button_cancel, listener);				
					AlertDialog alert = builder.create();
					// Set as the dismiss listener as well, so the listener also hears when the
					// cancelable dialog is closed without a button.
					alert.setOnDismissListener(listener);					
					alert.show();
				} else {
					// No existing backup means nothing to overwrite, so the export starts without
					// asking.
					runExport();
				}
			}
		} else {
			/* we have nothing to export to show summary of export */
			showSummaryDialog();
		}
	}
	
	final void runExport() {
		try {
			Resources resources = getResources();
			String langName =
				SlideItUtil.getLanguageName(currentDictionary.fileName);
			String msg = String.format(resources.getString(R.string.dialog_export_msg), langName);
			// Kept in a field so it can be reached after this method returns; if creating or
			// showing it throws, the export thread still starts.
			progressDialog = SlideItUtil.createProgressDialog(this, "", -1, msg, null, 0, 0, 0);
			progressDialog.show();
		} catch (Exception e) {
			/* ignore this one */
		}
		ExportHandler handler = new ExportHandler(this);
		DataLoadThread t = new DataLoadThread(this, currentDictionary, false, handler);
		t.start();
	}
	
	final void closeActivity() {
		finish();
	}
	
	/**
	 * Clears busy first; when no message text was gathered, no dialog is shown and the activity
	 * stays open.
	 */
	private synchronized void showSummaryDialog() {
		setBusy(false);
		String msg = "";
		Resources resources = getResources();
		if (!TextUtils.isEmpty(message)) {
			try {
				// show which folder it is backuped
				if (folderCount > 0) {
					String folderPath = LanguageRepository.getBackupFolder();
					msg = String.format(resources.getString(R.string.save_dictionary_floder), folderPath);
					msg += "\n";
				}
				// If the folder lookup or formatting throws, msg may hold only part of the text.
				msg += message;
			} catch (Exception e) {
				// not should get here
			}
			AlertDialog dialog = SlideItUtil.createAlertDialogWithIcon(
					this, 
					resources.getString(R.string.dialog_export_title),
					msg,
					android.R.drawable.ic_dialog_info);
			if (dialog != null) {
				// OK goes to onClick(DialogInterface, int), which dismisses; onDismiss then
				// finishes the activity.
				dialog.setButton(DialogInterface.BUTTON1, resources.getString(R.string.alert_button_ok), this);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
		}
		return;
	}

	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// dismiss the alert and close this activity
		arg0.dismiss();
		return;
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
			case R.id.btn_export: startExport(); break;
			case R.id.btn_cancel_export: closeActivity(); break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Language setup runs before inflation; the database list itself is loaded later, in
		// onResume.
		LanguageRepository.setupLanguage(this, 
			LanguageRepository.getLanguageConfig(), false);	

		// inflate and bind the views
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_dictionaryexport, null);
		bindViews(view);
		setContentView(view);
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// dismiss the backup activity as this dialog is dismissed
		closeActivity();
	}
	
	
	/**
	 * Rereads the installed list each time the activity becomes visible. The requested language is
	 * preselected only once.
	 */
	@Override
	protected void onResume() {
		// called once it is visible (for first time) and once it becomes visible from backgrnd
		super.onResume();
		
		// Reread on every resume, which replaces the list and rebuilds the adapter below.
		dictionaries = LanguageRepository.listDatabaseLanguages(this, false);
		
		// Reapplies the current busy state to the button after the activity comes back.
		setBusy(busy);
		
		if (dictionaries != null) {
			try {
				// A failed sort leaves the list unsorted, but labels are built after this from the
				// same list, so rows and entries stay aligned.
				Collections.sort(dictionaries);
			} catch (Exception e) {
				/* ignore if sort is having errors */
			}
			dictionaryList.setItemsCanFocus(true);
			dictionaryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			int n = dictionaries.size();
			String[] names = new String[n];
			for(int i = 0; i < n; i++) {
				SortableFile f = (SortableFile) dictionaries.get(i);
				// The sort key doubles as the visible label.
				names[i] = f.sortKey;
			}
			ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, names);
			dictionaryList.setAdapter(adapter);
			if (!preselected) {
				preselected = selectRequestedLanguage();
			}
		}
	}
}
