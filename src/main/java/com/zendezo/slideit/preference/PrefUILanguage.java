/*
 * A ListPreference whose choices are rebuilt each time its dialog opens: two fixed values,
 * "langLocale" and "langDictionary", followed by every language that LocalizedTextLoader reports,
 * each with its code as the value and its name as the label. refresh reopens the dialog.
 */
package com.zendezo.slideit.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zendezo.slideit.dataobject.LanguageEntry;
import com.zendezo.slideit.language.LocalizedTextLoader;
import com.zendezo.slideit.vt.lite.R;

import java.util.List;

public class PrefUILanguage extends ListPreference implements Refreshable {

	public PrefUILanguage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefUILanguage(Context context) {
		super(context);
	}

	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		populateEntries();
		
		super.onPrepareDialogBuilder(builder);
	}
	
	
	private void populateEntries() {
		
        Context context = getContext();
        Resources resources = context.getResources();
        
        LocalizedTextLoader textLoader = new LocalizedTextLoader(resources);
        List languages = textLoader.getLanguages();
        
        // Two fixed slots plus one per language; with 5 languages the arrays hold 7 entries, and
        // language i sits at i + 2. A null list leaves only the two fixed entries.
        int offset = 2;
        int size = 0;
        if (languages != null) {
            size = languages.size();
            offset += size;
        }
        
        String[] values = new String[offset];
        String[] entries = new String[offset];
        
        
        // add preference items.
        values[0] = "langLocale";
        entries[0] = resources.getString(R.string.pref_uilanguage_itemlanglocale);
        
        values[1] = "langDictionary";
        entries[1] = resources.getString(R.string.pref_uilanguage_itemdependlang);
        
        LanguageEntry languageEntry = null;
        
        for (int i = 0; i < size; i++) {
            languageEntry = (LanguageEntry)languages.get(i);
            values[i + 2] = languageEntry.langCode;
            entries[i + 2] = languageEntry.langName;
        }
        
        this.setEntries(entries);
        this.setEntryValues(values);
    }


	@Override
	public void refresh() {
		// onClick on a DialogPreference shows its dialog, which rebuilds the entries on the way.
		this.onClick();
	}

}
