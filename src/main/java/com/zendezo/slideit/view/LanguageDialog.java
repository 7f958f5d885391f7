/*
 * Builds and handles a single-choice language picker dialog for the keyboard. The constructor
 * stores the context, the KeyboardManager and the current language code, then buildDialog creates
 * the AlertDialog. populateLanguages fills the languages list in the same order as the choice
 * items, so onClick can map a tapped position straight back to a LanguageEntry. A tapped item goes
 * to applyLanguage, which forwards its code to KeyboardManager.setLanguage, while the positive
 * button opens the PrefLanguage screen. Every click ends by dismissing the dialog, and clearDialog
 * drops the held references so later clicks apply nothing.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.core.KeyboardManager;
import com.zendezo.slideit.dataobject.LanguageEntry;
import com.zendezo.slideit.dataobject.SortableFile;
import com.zendezo.slideit.preference.PrefLanguage;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LanguageRepository;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.Collections;

public class LanguageDialog extends DialogWrapper implements DialogInterface.OnClickListener {
	/**
	 * Language code the list preselects and that applyLanguage refuses to reapply; it starts as
	 * the code passed to the constructor.
	 */
	private String selectedLanguage = "";
	private KeyboardManager settingsListener;
    private Context context;
    /**
     * Holds the entries in the same order as the dialog's choice strings, so a click position is
     * also a list index; null after clearDialog.
     */
    private ArrayList languages;
	
    /**
     * The fields must be set before buildDialog runs, because it reads context and
     * selectedLanguage.
     */
    public LanguageDialog(Context ctx, KeyboardManager settings, IBinder token, String currentLanguage) {
    	context = ctx;
    	settingsListener = settings;
    	selectedLanguage = currentLanguage;
    	buildDialog(token);
    }
    
    /**
     * Lists the ordered languages that have a database first, then the remaining local database
     * files sorted, and preselects the first entry whose code equals selectedValue.
     */
    private void populateLanguages(Context context, AlertDialog.Builder builder, String selectedValue) {
        try {
        	languages = new ArrayList();
            // Stays -1 when nothing matches, which AlertDialog treats as no item checked.
            int selectedIndex = -1;
            
        	ArrayList localLanguages = LanguageRepository.listDatabaseLanguages(context, true);
        	// This list fixes the order of the built-in entries; an entry is shown only if
        	// hasDatabase confirms its database.
        	ArrayList orderedLanguages = LanguageManager.getLanguageOrder(this.context);
        	if (orderedLanguages != null && orderedLanguages.size() > 0) {
        		int fileCount = orderedLanguages.size();
        		for (int i = 0; i < fileCount; i++) {
        			String fileName = (String) orderedLanguages.get(i);
        			if (LanguageRepository.hasDatabase(this.context, fileName)) {
	        			// drop the local entry that duplicates a built-in language
	        			if (localLanguages != null && localLanguages.size() > 0) {
	    	        		int localCount = localLanguages.size();
	    	        		for (int j = 0; j < localCount; j++) {
	    	        			SortableFile localfile = (SortableFile)localLanguages.get(j);
	    	        			if (localfile != null) {
	    	        				String localName = localfile.fileName;
	    	        				if (fileName.equals(localName)) {
	    	        					// Removing shifts later indices and makes localCount
	    	        					// stale, so the loop must break right after the first
	    	        					// match.
	    	        					localLanguages.remove(j);
	    	        					break;
	    	        				}
	    	        			}
	    	        		}
	    	        	}
	        			
	        			// The label comes from LanguageTables.displayNames at the index
	        			// SlideItUtil reports for this code; an exception here ends population
	        			// through the outer catch.
	        			int langIndex = SlideItUtil.findLanguageIndex(fileName);
	        			String name = LanguageTables.displayNames[langIndex];
	        			// Built-in and local entries differ only in the last constructor flag.
	        			LanguageEntry lang = new LanguageEntry(2, fileName, name, true, true);
	        			languages.add(lang);
	                    
	        			if (selectedIndex < 0 && fileName.equals(selectedValue)) {
	                        selectedIndex = languages.size() - 1;
	                    }
        			}
        		}
        	}
        	
        	if (localLanguages != null && localLanguages.size() > 0) {
	            try {
	            	// Uses SortableFile's natural ordering; if sorting throws, the repository
	            	// order is kept.
	            	Collections.sort(localLanguages);
	            } catch (Exception ex){}
	            
	        	int fileCount = localLanguages.size();
	        	for (int i = 0; i < fileCount; i++) {
	        		SortableFile localfile = (SortableFile)localLanguages.get(i);
	        		String fileName = localfile.fileName;
	        		// Local files show their sortKey as the label instead of a table name.
	        		String disName = localfile.sortKey;
	        		LanguageEntry lang = new LanguageEntry(2, fileName, disName, true, false);
	        		languages.add(lang);
	        		
	        		if (selectedIndex < 0
	                        && !TextUtils.isEmpty(fileName)
	                        && fileName.equals(selectedValue)) {
	                    selectedIndex = languages.size() - 1;
	                }
	        	}
        	}
        	
        	// With no entries the builder gets no items, and the dialog shows only its title and
        	// buttons.
        	int langSize = languages.size();
        	if (langSize > 0) {
	            String[] choices = new String[langSize];
	            for (int i = 0; i < langSize; i++) {
	            	choices[i] = ((LanguageEntry)languages.get(i)).langName;
	            }
	        	
	        	builder.setSingleChoiceItems(choices, selectedIndex, this);
        	}

        } catch (Exception ex) {
            // A failure leaves languages holding whatever was added so far; if it happens before
            // setSingleChoiceItems, the dialog has no list.
            Log.e("DialogLanguage", "Failed setListAdapter " + ex.getMessage());
        }
    }
    
    private void buildDialog(IBinder token) {
    	try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The item listener and both buttons all route to this object's onClick.
            populateLanguages(context, builder, selectedLanguage);
   
            builder.setCancelable(true);
			builder.setTitle(R.string.langpopup_title);
			builder.setPositiveButton(R.string.langpopup_btn_opesetting, this);
            builder.setNegativeButton(R.string.langpopup_btn_cancel, this);
           
            dialog = builder.create();
	        // Touches outside do not close the dialog, but the back key still can because it is
	        // cancelable.
	        dialog.setCanceledOnTouchOutside(false);
    		Window window = dialog.getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	// With a token, the window is attached to that window as
	    	// TYPE_APPLICATION_ATTACHED_DIALOG; without one, the builder's default type stays.
	    	if (token != null) {
	    		lp.token = token;
	    		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	    		window.setAttributes(lp);
	    	}
        		
	    	// FLAG_ALT_FOCUSABLE_IM inverts how the window's focusability affects input method
	    	// interaction.
	    	window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } catch (Exception ex) {
        	Log.e("DialogLanguage", "Faile buildDialog " + ex.getMessage());
        }
    }
    
    /**
     * Does nothing after clearDialog, for codes SlideItUtil does not contain, or for the language
     * already current; errors are swallowed.
     */
    private void applyLanguage(LanguageEntry lang) {
    	try {
	    	if (settingsListener == null) {
	    		return;
	    	}
	    	String fileName = lang.langCode;
	    	if (!SlideItUtil.containsLanguage(fileName) || fileName.equals(this.selectedLanguage)) {
	    		return;
	    	}
	    	settingsListener.setLanguage(true, true, false, fileName);
    	} catch (Exception ex) {
    		
    	}
    }
    
    private void openLanguageSettings() {
    	try {
	    	Intent intent = new Intent();
			intent.setClass(this.context, PrefLanguage.class);
			// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity;
			// CLEAR_TOP reuses an existing PrefLanguage in the task by clearing the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
	        this.context.startActivity(intent);
    	} catch (Exception ex) {
    	}
    }

	@Override
    public void onClick(DialogInterface dialog, int which) {
		try {
    		// Buttons arrive as negative BUTTON_* constants and list taps as item positions, so
    		// the bounds check keeps any other code away from the list.
    		if (which == DialogInterface.BUTTON_POSITIVE) {
    			openLanguageSettings();
    		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
    			dismissDialog();
    		} else if (languages != null && which >= 0 && which < languages.size()) {
    			LanguageEntry selectedLang = (LanguageEntry)languages.get(which);
    			if (selectedLang != null) {
    				applyLanguage(selectedLang);
    			}
    		}
    		
		} catch (Exception ex) {} finally {
			// Runs on every path, so a single tap on an item both applies it and closes the
			// dialog.
			dismissDialog();
		}
    }
	
	@Override
	public void clearDialog() {
		try {
			// Nulling these makes later clicks no-ops: the item branch sees a null list and
			// applyLanguage sees a null listener.
			context = null;
			settingsListener = null;
			languages = null;
			super.clearDialog();
		} catch(Exception ex) {}
	}
}
