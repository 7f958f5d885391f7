/*
 * Builds the popup shown after a theme install inside an ActivityPopupAlert host, with an apply
 * button, a link to the theme list and an OK button. Once inflated, it finds the three views and
 * reads the host's extras. Their theme_name labels the apply button, and their component_name is
 * later passed to ThemeManager as the theme to set. Each of the three buttons ends by finishing
 * the host activity, except that a failed apply leaves the popup open.
 */
package com.zendezo.slideit.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.view.DialogResultListener;
import com.zendezo.slideit.vt.lite.R;

import java.security.SecureRandom;

public class ViewAlertInstallTheme extends LinearLayout implements
		View.OnClickListener, DialogResultListener {

	private TextView prefsLabel;

	private Button applyButton;

	private Button okButton;

	/**
	 * Extras taken from the host activity. When this is null, apply does nothing, including after
	 * onConfirm clears it.
	 */
	private Bundle themeArgs = null;

	public ViewAlertInstallTheme(Context context) {
		super(context);
	}

	public ViewAlertInstallTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void bindInfo() {
		try {
			applyButton.setOnClickListener(this);
			prefsLabel.setOnClickListener(this);
			okButton.setOnClickListener(this);
			Context context = getContext();
			if ((context != null) && (context instanceof ActivityPopupAlert)) {
				themeArgs = ((ActivityPopupAlert) context).getExtras();
				// Without a theme_name, the label is formatted with an empty name.
				String themeName = "";
				if (themeArgs != null)
					themeName = themeArgs.getString("theme_name");
				if (themeName == null)
					themeName = "";
				String themeLabel = String.format(
						getResources().getString(R.string.txt_installtheme_apply),
						themeName);
				applyButton.setText(themeLabel);
			}
		} catch (Exception exi) {
		}
	}

	private void applyTheme() {
		boolean applied = false;
		try {
			if (themeArgs != null) {
				String componentName = themeArgs.getString("component_name");
				if (!TextUtils.isEmpty(componentName)) {
					// Mode 3 is passed with the component name. Only a true result shows the
					// success toast, sends the restart request and lets the finally block close
					// the popup.
					applied = ThemeManager.setThemePreference(getContext(),
							componentName, 3);
					if (applied) {
						String themeName = "";
						if (themeArgs != null)
							themeName = themeArgs.getString("theme_name");
						if (themeName == null)
							themeName = "";

						String themeLabel = String
								.format(getResources().getString(
										R.string.txt_themeapply_success),
										themeName);
						SlideItUtil.showToastText(getContext(), themeLabel, 5000);

						// ask the running keyboard to restart with the new theme
						if (SlideITIME.isFlagSet(32)) {
							Context context = getContext();
							// The restart request goes out as a broadcast carrying the command
							// name and a token bundle. The same token is stored under tokenID in
							// preferences.
							int tokenID = (new SecureRandom()).nextInt();
							Preferences2.putInt(context, "tokenID", tokenID);
							Bundle customData = new Bundle();
							customData.putInt("zendezo.slideit.key.tokenID", tokenID);
							Intent command = new Intent(
									"com.zendezo.slideit.IMEBroadcast");
							command.putExtra("com.zendezo.slideit.KeyCommand",
									"zendezo.slideit.private.command.RestartKBD");
							command.putExtra(
									"zendezo.slideit.key.data",
									customData);
							context.sendBroadcast(command);
						}
					}
				}
			}
		} catch (Exception exx) {
		} finally {
			if (applied)
				dismissAlert();
		}
	}

	private void openPreferences() {
		try {
			Context context = getContext().getApplicationContext();
			Intent themeListIntent = new Intent(context, ActivityThemeList.class);
			// Because the application context is used, the new-task flag is needed to start the
			// activity. The popup closes even when starting fails.
			themeListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(themeListIntent);
		} catch (Exception exo) {
		} finally {
			dismissAlert();
		}
	}

	private void dismissAlert() {
		try {
			Context context = getContext();
			if ((context != null) && (context instanceof ActivityPopupAlert))
				((ActivityPopupAlert) context).finish();
		} catch (Exception exi) {
		}
	}

	@Override
	public void onConfirm() {
		try {
			// Dropping the extras makes a later apply do nothing.
			themeArgs = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onValuesChosen(String title, String message) {
		try {
			// An empty title or message leaves the current text in place.
			if (!TextUtils.isEmpty(title)) {
				TextView titlebar = (TextView) findViewById(R.id.textalert_themeinstall_title);
				titlebar.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView msgbar = (TextView) findViewById(R.id.textalert_themeinstall_msg);
				msgbar.setText(message);
			}
		} catch (Exception exx) {
		}
	}

	@Override
	public void onClick(View v) {
		int itemId = v.getId();
		// Clicks from any other view are ignored.
		switch (itemId) {
		case R.id.btnalert_applytheme:
			applyTheme();
			break;
		case R.id.btnalert_preftheme:
			openPreferences();
			break;
		case R.id.btnalert_themeinstall_ok:
			dismissAlert();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		applyButton = (Button) findViewById(R.id.btnalert_applytheme);
		prefsLabel = (TextView) findViewById(R.id.btnalert_preftheme);
		okButton = (Button) findViewById(R.id.btnalert_themeinstall_ok);
		// The child views must be looked up before bindInfo attaches listeners and sets the label.
		bindInfo();
	}
}
