/*
 * A popup confirming the replacement of an installed language pack. Install reads the package key
 * from the hosting ActivityPopupAlert and, when the key is non-empty, starts LanguagePackInstall
 * through ComponentReceiver.startServiceWithWakeLock. It then posts message 1 to a DismissHandler
 * after one second. When the window becomes GONE, any showing progress dialog is dismissed and
 * pending message 1 is removed. onConfirm clears both references so that a later install press can
 * post a new message.
 */
package com.zendezo.slideit.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.ComponentReceiver;
import com.zendezo.slideit.LanguagePackInstall;
import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.vt.lite.R;

public class ViewReplaceLangPack extends LinearLayout implements
		View.OnClickListener, DialogResultListener {

	private Button cancelButton;
	private Button installButton;

	/**
	 * Non-null after the first install press, so further presses start the service again but post
	 * no second message until onConfirm clears it.
	 */
	private DismissHandler dismissHandler = null;
	
	/**
	 * Dismissed in onWindowVisibilityChanged if showing, and cleared by onConfirm.
	 */
	ProgressDialog progressDialog;

	public ViewReplaceLangPack(Context context) {
		super(context);
	}

	public ViewReplaceLangPack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		installButton.setOnClickListener(this);

	}

	private void installLangPack() {
		try {
			String data = null;

			Context context = getContext();

			if (context != null && context instanceof ActivityPopupAlert) {
				data = ((ActivityPopupAlert) context).getExtraParam();
			}

			// A null or empty key makes Install do nothing and leaves the popup open.
			if (!TextUtils.isEmpty(data)) {
				Intent installIntent = new Intent(context
						.getApplicationContext(), LanguagePackInstall.class);
				installIntent.putExtra("packagekey", data);
				installIntent.putExtra("language.install.alert", true);
				// The replace and alert extras, the packagekey and the actioninstall action are
				// what the install service receives.
				installIntent.putExtra("language.install.replace", true);
				installIntent.setAction("actioninstall");
				ComponentReceiver.startServiceWithWakeLock(context
						.getApplicationContext(), installIntent);

				if (dismissHandler == null) {
					dismissHandler = new DismissHandler(ViewReplaceLangPack.this);
					// Message 1 is delivered after 1000 ms; what it does is decided by
					// DismissHandler.
					dismissHandler.sendEmptyMessageDelayed(1, 1000L);
				}

			}
		} catch (Exception e) {
		}
	}

	final void closeAlert() {

		try {
			Context context = getContext();
			if (context != null && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert) context).finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onValuesChosen(String title, String message) {

		try {
			if (!TextUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.textalert_replacelang_title))
						.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				((TextView) findViewById(R.id.textalert_replacelang_msg))
						.setText(message);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_replacelang_install:
			installLangPack();
			break;
		case R.id.btn_replacelang_cancel:
			closeAlert();
			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		cancelButton = (Button) findViewById(R.id.btn_replacelang_cancel);
		installButton = (Button) findViewById(R.id.btn_replacelang_install);

		bindListeners();

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		// Only GONE triggers cleanup; INVISIBLE leaves the dialog and any pending message alone.
		if (visibility == View.GONE) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (dismissHandler != null) {
					// Removing message 1 stops the delayed message from arriving after the window
					// is gone.
					dismissHandler.removeMessages(1);
				}

			} catch (Exception e) {
			}
		}
		
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void onConfirm() {
		try {
			// Dropping the handler re-arms installLangPack, which creates a new handler on the
			// next press.
			dismissHandler = null;
			progressDialog = null;
		} catch (Exception e) {
		}
	}

}
