/*
 * A preference row that runs an action chosen by comparing its key with four string resources. The
 * actions are: start the upgrade intent against SlideITApp, open a share chooser with a text
 * message, show the change log popup, or show the privacy policy dialog. A key that is empty or
 * matches none of them does nothing. Each action swallows its own exceptions, so a failed launch
 * leaves the screen unchanged.
 */
package com.zendezo.slideit.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.view.PrivacyPolicyDialog;
import com.zendezo.slideit.vt.lite.R;

public class PrefCustomAction extends PreferenceBase {

	public PrefCustomAction(Context context) {
		super(context);
	}

	public PrefCustomAction(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefCustomAction(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void openUpgrade() {
		try {
			Intent intent = new Intent("com.zendezo.slideit.upgrade.product");
			intent.setClass(getContext(), SlideITApp.class);
			// The launch time in epoch milliseconds is sent as the lastupgrade extra.
			intent.putExtra("com.zendezo.slideit.lastupgrade", System.currentTimeMillis());
			
			getContext().startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void shareApp() {
		try {
			Resources res = getContext().getResources();

			String shareSubject = res.getString(R.string.share_subject);
			String shareText = res.getString(R.string.share_body);
			String shareChooser = res.getString(R.string.share_chooser);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);

			// Wrapping the intent in a chooser makes the system list the apps that can take it
			// under the chooser title.
			getContext().startActivity(Intent.createChooser(intent, shareChooser));
		} catch (Exception e) {
		}
	}

	private void showNews() {
		try {
			Resources res = getContext().getResources();
			// The title puts the app name on one line and the version label with the version
			// string on the next.
			String sTitle = res.getString(R.string.app_name) + "\n" + res.getString(R.string.about_version) + " " + SlideItUtil.getVersionName(getContext());

			SlideItUtil.showPopupActivity(getContext(), R.layout.view_changelog, sTitle, "", -1f, -1f, true);
		} catch (Exception e) {
		}
	}

	private void showPrivacyPolicy() {
		try {
			final PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(getContext(), null, false, true);
			privacyPolicyDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected void onClick() {
		String key = getKey();

		if (!TextUtils.isEmpty(key)) {
			Resources res = getContext().getResources();
			if (key.equals(res.getString(R.string.pref_upgradedemo_key))) {
				openUpgrade();	
			} else if (key.equals(res.getString(R.string.pref_share_key))) {
				shareApp();
			} else if (key.equals(res.getString(R.string.pref_news_key))) {
				showNews();
			} else if (key.equals(res.getString(R.string.pref_privacypolicy_key))) {
				showPrivacyPolicy();
			}
		}
	}
}
