/*
 * Activity with no title bar that shows the right-to-left language alert view. The language comes
 * from an intent extra and, when that one is not right-to-left, from chooseLanguage. The activity
 * finishes without showing anything if the inflated view is not a ViewAlertRightlang or
 * SlideItUtil does not contain the language.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zendezo.slideit.DefaultConfig;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.view.ViewAlertRightlang;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class PrefRightLang extends Activity {

	private String language = "";
	
	/**
	 * Tries sources in order: the current keyboard language, the first translation of the UI
	 * language, the first database language with a right-to-left script, "heb" if it is a database
	 * language, the first right-to-left default keyboard language, and finally the literal "heb".
	 * The do-while(false) only provides a block that break can leave, returning the current
	 * rtlLang. An exception returns hebLang, which may be empty.
	 */
	private String chooseLanguage() {
		String hebLang = "";
		String rtlLang;

		try {
			do {
				rtlLang = LanguageManager.getCurrentLanguage(this);
				if(TextUtils.isEmpty(rtlLang) == false && LanguageManager.isRightToLeft(rtlLang)) {
					break;
				}
				
				Resources rsc = this.getResources();
				String uiLang = Preferences2.getString2(this, 
						rsc.getString(R.string.pref_uilanguage_key));
				rtlLang = TextFormatter.getFirstTranslation(uiLang, rtlLang, rsc);
				
				if(TextUtils.isEmpty(rtlLang) == false && LanguageManager.isRightToLeft(rtlLang)) {
					break;
				}
				
				// If no entry passes isRightToLeftScript but "heb" is listed, the loop ends and
				// "heb" is returned through hebLang.
				ArrayList languages = LanguageManager.listDatabaseLanguages(this, false);
				
				if(languages != null) {
					int count = languages.size();
					for(int i = 0; i < count; i++) {
						rtlLang = (String)languages.get(i);
						if(LanguageManager.isRightToLeftScript(rtlLang)) {
							return rtlLang;
						} else if (rtlLang.equals("heb")) {
							hebLang = "heb";
						}
					}
				}
				rtlLang = hebLang;
				
				try {
					if(TextUtils.isEmpty(rtlLang)) {
						String[] defaultLangs = DefaultConfig.defaultKeyboardLanguages;
						int count = defaultLangs.length;
						for(int i = 0; i < count; i++) {
							String defaultLang = defaultLangs[i];
							if(LanguageManager.isRightToLeft(defaultLang)) {
								return defaultLang;
							}
						}
						return "heb";
					}
				} catch(Exception e) {
				}
			} while (false);
		} catch(Exception e) {
			rtlLang = hebLang;
		}
		
		return rtlLang;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			Intent intent = getIntent();
			language = intent
					.getStringExtra("com.zendezo.slideit.popupextraparam");
		} catch (Exception e) {
		}
		// An extra that is already right-to-left is kept; anything else is replaced by
		// chooseLanguage's pick.
		if (LanguageManager.isRightToLeft(language) == false) {
			language = this.chooseLanguage();
		}

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.viewalert_rightlang, null);

		if (view == null || (view instanceof ViewAlertRightlang) == false
				|| SlideItUtil.containsLanguage(language) == false) {
			this.finish();
		} else {
			((ViewAlertRightlang) view).setLanguage(language);
			this.setContentView(view);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
