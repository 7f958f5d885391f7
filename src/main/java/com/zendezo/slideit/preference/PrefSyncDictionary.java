/*
 * A two-step screen for syncing dictionaries. The first view offers three item types to sync; Next
 * stores their checks in checkedStates[1..3] and requires at least one. When LanguageManager
 * reports multiple databases, a second view lists the languages and Sync collects the chosen file
 * names; otherwise the database language list is taken as the selection. startSync shows a modal
 * progress dialog, posts a MSG_TIMEOUT, and calls runSyncStep. That step either reposts MSG_RETRY
 * while the dictionary loader is not ready, starts a first-init EngineTask, or takes the engine
 * lock and runs a SyncThread, all reporting to syncHandler. stopSync undoes this when the activity
 * stops or is destroyed.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.engine.DictionaryManager;
import com.zendezo.slideit.engine.EngineAction;
import com.zendezo.slideit.engine.EngineMode;
import com.zendezo.slideit.engine.EngineTask;
import com.zendezo.slideit.engine.SyncThread;
import com.zendezo.slideit.language.DictionaryLoader;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.Collections;

public class PrefSyncDictionary extends Activity implements View.OnClickListener {
	private final int MSG_RETRY = 1;
	private final int MSG_TIMEOUT = 3;
	private final int MSG_IDLE = 0;
	private final int MSG_START = 1;
	private final int MSG_STOP = 2;
	/**
	 * 55 seconds, posted as MSG_TIMEOUT when a sync starts and removed by stopSync.
	 */
	private final int TIMEOUT_MS = 55000;
	private ListView listView;
	private ArrayList languageLabels = null;
	/**
	 * Sorted SortableFile entries; entry i belongs to row i of the language list.
	 */
	private ArrayList syncResults;
	private ArrayList selectedLanguages = null;
	/**
	 * Four slots: slot 0 is always false, and slots 1 to 3 mirror the three item rows. They
	 * outlive the view swaps, so Back can restore the checks.
	 */
	private boolean[] checkedStates = null;
	private boolean hasLanguageSetup = false;
	private boolean syncItem1 = false;
	private boolean syncItem2 = false;
	private boolean syncItem3 = false;
	boolean syncing = false;
	private SyncThread syncThread = null;
	/**
	 * True only while this activity has set the global engine lock, so stopSync clears only a lock
	 * that this screen took.
	 */
	private boolean holdsEngineLock = false;
	private ProgressDialog progressDialog = null;
	private SyncHandler syncHandler = null;
	/**
	 * Counts runSyncStep calls for the current sync; startSync resets it.
	 */
	private int retryCount = 0;
	
	
	/**
	 * Fills languageLabels with each entry's sortKey after sorting, so row i matches syncResults
	 * entry i. If sorting fails, the original order is kept for both. languageLabels must already
	 * exist, which setupContactSyncView ensures.
	 */
	private void loadLanguageList() {
		syncResults = LanguageRepository.listDatabaseLanguages(this, true);
		if (syncResults != null) { 
			try {
				Collections.sort(syncResults);
			} catch (Exception e) {
				// ignore
			}
			
			SortableFile sortableFile = null;
			int size = syncResults.size();
			for (int i = 0; i < size; i++) {
				sortableFile = (SortableFile)syncResults.get(i);
				languageLabels.add(sortableFile.sortKey);
			}
		}
		
		listView = null;
		listView = (ListView) findViewById(R.id.list_sync);
		listView.setItemsCanFocus(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, languageLabels);
		listView.setAdapter(adapter);
		listView.clearChoices();
	}
	
	/**
	 * Sums only the positive entries of an int[] result, so [3, -1, 2] gives 5. A total above zero
	 * shows the success toast with that number, otherwise the finish toast. The finally block
	 * closes the activity even when obj is not an int[].
	 */
	final void handleSyncResult(Message msg) {
		try {
			Object obj = msg.obj;
			if (obj != null && obj instanceof int[]) {
				int[] result = (int[])obj;
				
				int total = 0;
				for (int i = 0; i < result.length; i++) {
					if (result[i] > 0) {
						total += result[i];
					}
				}
				
				if (total > 0) {
					String s = String.format(getResources().getString(R.string.alert_dictionarysync_success), Integer.toString(total));
					SlideItUtil.showToastText(this, s, 5000);
				} else {
					SlideItUtil.showToastMessage(this, R.string.alert_dictionarysync_finish, 5000);
				}
			}
		} catch (Exception e) {
		} finally {
			finish();
		}
	}
	
	/**
	 * Runs from onCreate and from Back. It wires the buttons, lists the three item rows and
	 * restores their checks. When called from onCreate, checkedStates is not yet allocated, so the
	 * restore's exception is caught and every row starts unchecked.
	 */
	private void setupDataSyncView(View view) {
		Button nextButton = (Button)view.findViewById(R.id.btn_sync_next);
		Button cancelButton = (Button)view.findViewById(R.id.btn_cancel_syncdata);
		
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// With a language setup, the next step is the language selection screen; otherwise sync starts right away
		hasLanguageSetup = LanguageManager.hasMultipleDatabases(this);

		if (hasLanguageSetup) {
			nextButton.setText(R.string.txt_btn_next);
		} else {
			nextButton.setText(R.string.btntext_dictionarysync);
			// Clears every drawable on the button when it starts the sync directly.
			nextButton.setCompoundDrawables(null, null, null, null);
		}
		
		Resources resources = getResources();
		languageLabels = new ArrayList(3);
		languageLabels.add(0, resources.getString(R.string.contactsync_item1));
		languageLabels.add(1, resources.getString(R.string.contactsync_item2));
		languageLabels.add(2, resources.getString(R.string.contactsync_item3));
		
		listView = (ListView) findViewById(R.id.list_sync_data);
		listView.setItemsCanFocus(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, languageLabels);
		listView.setAdapter(adapter);
		listView.clearChoices();
		
		restoreCheckStates();
	}
	
	
	private void restoreCheckStates() {
		try {
			if (listView != null) {
				// Row i takes slot i + 1.
				listView.setItemChecked(0, checkedStates[1]);
				listView.setItemChecked(1, checkedStates[2]);
				listView.setItemChecked(2, checkedStates[3]);;
			}
		} catch (Exception ex) {
			
		}
	}
	
	
	/**
	 * Starts from a new label list so the item labels of the first view are not mixed into the
	 * language rows.
	 */
	private void setupContactSyncView(View view) {
		Button syncButton = (Button)view.findViewById(R.id.btn_sync_contact);
		Button backButton = (Button)view.findViewById(R.id.btn_back_sync);
		
		syncButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		languageLabels = new ArrayList(3);
		loadLanguageList();
	}
	
	/**
	 * Must run while the first view is still shown, before the view is replaced.
	 */
	private void readCheckStates() {
		try {
			if (listView != null) {
				checkedStates[0] = false;
				checkedStates[1] = listView.isItemChecked(0);
				checkedStates[2] = listView.isItemChecked(1);
				checkedStates[3] = listView.isItemChecked(2);
			}
		} catch (Exception ex) {
			
		}
	}
	
	
	/**
	 * Always starts a new list, so earlier selections are dropped. A checked row with no matching
	 * SortableFile is skipped.
	 */
	private void collectSelectedLanguages() {
		try {
			ListView listView = this.listView;
			this.selectedLanguages = new ArrayList();
			
			if (listView != null) {
				SortableFile sortableFile = null;
				int start = 0;
				int end = languageLabels.size();
		    	for (int i = start; i < end; i++) {
		    		if (listView.isItemChecked(i)) {
		    			if (syncResults != null && i >= 0 && i < syncResults.size()) {
		    				sortableFile = (SortableFile)syncResults.get(i);
		    				selectedLanguages.add(sortableFile.fileName);
		    			}
		    		}
		    	}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies the stored checks into the syncItem flags, which runSyncStep passes to
	 * setSyncOptions.
	 */
	private boolean validateItemSelection() {
		boolean valid = false;
		this.syncItem1 = this.checkedStates[1];
		this.syncItem2 = this.checkedStates[2];
		this.syncItem3 = this.checkedStates[3];
		
		if (! syncItem1 && ! syncItem2 && ! syncItem3) {
			syncing = false;
			SlideItUtil.showToastMessage(this, R.string.alert_invalid_itemsync, 5000);
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	
	/**
	 * A call made while a sync is running does nothing. An empty selection resets the flag and
	 * shows a toast; otherwise the timeout is armed before the first step. The handler is created
	 * once and then reused.
	 */
	private synchronized void startSync() {
		if (syncing) {
		} else {
			syncing = true;
			retryCount = 0;
			
			if (selectedLanguages == null || selectedLanguages.isEmpty()) {
				syncing = false;
				SlideItUtil.showToastMessage(this, R.string.alert_invalid_langsync, 5000);
			} else {
				showProgressDialog();
				
				if (syncHandler == null) {
					syncHandler = new SyncHandler(this);
				}
				
				syncHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
				runSyncStep();
			}
		}
	}
	
	/**
	 * The count rises on every call: calls 1 and 2 repost MSG_RETRY after 1.5 s while the loader
	 * is not ready, and call 3 falls through even if it is still not ready. If another user holds
	 * the engine lock, nothing starts. If the loader is still not ready, the engine is initialized
	 * for the validated current language instead of syncing.
	 */
	final void runSyncStep() {
		boolean notReady =  DictionaryLoader.isNotReady();
		
		// retry a few times; if the engine is still not ready, initialize it instead of syncing
		retryCount += 1;
		if (notReady && retryCount < 3 && syncHandler != null) {
			syncHandler.removeMessages(MSG_RETRY);
			syncHandler.sendEmptyMessageDelayed(MSG_RETRY, 1500);
		} else {
			SlideITIME.clearFlag(4);
			
			if (IEngineLib.isEngineLock()) {
			} else {
				if (notReady) {
					syncHandler.removeMessages(MSG_RETRY);
					
					String languageCode = LanguageManager.getCurrentLanguage(this);
					languageCode = LanguageManager.validateLanguage(this, languageCode);
					
					EngineTask engineTask = EngineTask.create(this, syncHandler, EngineAction.FIRST_INIT, languageCode, false, 0L, EngineMode.MODE_FIRST_INIT);
					engineTask.startTask();
				} else {
					DictionaryManager dmgr = DictionaryManager.create(this);
					dmgr.setResolver(getContentResolver());
					dmgr.setSyncOptions(true, syncItem1, syncItem2, syncItem3);
					dmgr.setDictionaryNames(selectedLanguages);
					
					// The lock is set before the thread starts, and holdsEngineLock records it so
					// that stopSync can release it.
					IEngineLib.setEngineLock(true);
					holdsEngineLock = true;
					syncThread = new SyncThread(dmgr, syncHandler);
					syncThread.start();
				}
			}
		}
	}
	
	/**
	 * Not cancelable, so the user cannot dismiss it while a sync is running; any exception means
	 * no dialog.
	 */
	private void showProgressDialog() {
		try {
			progressDialog = SlideItUtil.createProgressDialog(this, "", -1,
					getResources().getString(R.string.dictionarysync_progress),
					null, 17, 0, 0);
			progressDialog.setCancelable(false);
			if (progressDialog != null) {
				progressDialog.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Can be called repeatedly. It releases only this screen's lock, cancels pending retry and
	 * timeout messages, tells the thread to stop and closes the dialog.
	 */
	final synchronized void stopSync() {
		try {
			if (holdsEngineLock) {
				IEngineLib.setEngineLock(false);
				holdsEngineLock = false;
			}
			
			syncing = false;
			if (syncHandler != null) {
				syncHandler.removeMessages(MSG_RETRY);
				syncHandler.removeMessages(MSG_TIMEOUT);
			}
			
			if (syncThread != null) {
				syncThread.setRunning(false);
			}
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel_syncdata:
			this.finish();
			break;
			
		// Re-inflates the first view; setupDataSyncView restores its checks from checkedStates.
		case R.id.btn_back_sync:
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.view_data_sync, null);
			
        	setContentView(v);
        	setupDataSyncView(v);
        }
			break;
			
		case R.id.btn_sync_contact:
			// The selection must be collected before startSync, which rejects an empty one.
			collectSelectedLanguages();
			startSync();
			break;

		case R.id.btn_sync_next:
			// Saves the checks first, since validation reads them from checkedStates.
			readCheckStates();
			if (validateItemSelection()) {
				if (hasLanguageSetup) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = inflater.inflate(R.layout.view_dictionary_sync, null);
	        		setContentView(v);
	        		setupContactSyncView(v);
				} else {
					selectedLanguages = LanguageManager.listDatabaseLanguages(this, false);
					startSync();
				}
			}
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Any switch to landscape is answered by forcing portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_data_sync, null);
		
		setContentView(view);
		setupDataSyncView(view);
		
		syncing = false;
		// Allocated after setupDataSyncView, so checks start cleared on a new screen.
		checkedStates = new boolean[4];
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopSync();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		try {
			// Leaving the screen ends any running sync and frees the engine lock.
			stopSync();
		} catch (Exception e) {
		}

		super.onStop();
	}
	
}
