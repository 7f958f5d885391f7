/*
 * Shows a setup step whose single button sends the user to the system input-method settings to
 * enable the keyboard. openInputSettings first asks a SlideITApp host whether to continue, then
 * posts a setup notification and launches the settings screen. If anything on that path throws, an
 * alert with an API-dependent message is shown instead.
 */
package com.zendezo.slideit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.vt.lite.R;

public class ViewAppEnable extends RelativeLayout implements View.OnClickListener {
	
	private Button nextButton;
	
	public ViewAppEnable(Context context) {
		super(context);
	}
	
	public ViewAppEnable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewAppEnable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void bindListeners() {
		nextButton.setOnClickListener(this);
	}
	
	private void openInputSettings() {
		int msgres = R.string.alert_enableime_1;
		try {
			Context context = getContext();
			if (context!=null && context instanceof SlideITApp) {
				// When showPromoIfNeeded returns false, the method returns with no notification
				// and no settings screen.
				boolean isLicensed = ((SlideITApp)context).showPromoIfNeeded();
				if(!isLicensed) {
					return;
				}
			}
			
			Resources res = getResources();
			String title = res.getString(R.string.notify_setup_title);
			String msg = res.getString(R.string.notify_setup_enable);
			SlideITApp.showNotification(getContext(), title, msg);
			
			Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
			getContext().startActivity(intent);
		} catch (Exception e) {
			try {
				// Show Alert.
				int apiver = Integer.parseInt(Build.VERSION.SDK);
				if(apiver>Build.VERSION_CODES.DONUT) {
					msgres = R.string.alert_enableime_2;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.app_name);
				builder.setIcon(R.drawable.slideit_logo);
				builder.setMessage(msgres);
				builder.setCancelable(true);
				// The alert offers only a cancel button with no listener, so pressing it just
				// closes the alert.
				builder.setNegativeButton(R.string.alert_button_cancel, null);
				
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e1) {
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_enable_next:
			openInputSettings();
			break;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		nextButton = (Button)findViewById(R.id.btn_enable_next);
		bindListeners();
	}
}
