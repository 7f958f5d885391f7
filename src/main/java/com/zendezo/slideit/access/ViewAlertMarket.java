/*
 * Shows why the app-center licence check failed and runs the check again on request. A retry click
 * calls startValidation, which shows a progress dialog, creates a single MarketLicenseManager on
 * first use and starts the check. The manager reports through a MarketLicenseHandler wrapping this
 * view, and the handler's calls to onError, onResult and onLicensed either set the message or
 * finish the hosting activity.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.view.DialogResultListener;
import com.zendezo.slideit.vt.lite.R;

/**
 * The app-center licence alert hosted by ActivityMarket: shows why the licence check failed and
 * lets the user validate again. The check runs in a MarketLicenseManager whose answers come back
 * through MarketLicenseHandler.
 */
public class ViewAlertMarket extends LinearLayout implements View.OnClickListener, DialogResultListener {
	ProgressDialog dialog = null;
	boolean inProgress = false;
	private MarketLicenseManager manager = null;

	public ViewAlertMarket(Context context) {
		super(context);
	}

	public ViewAlertMarket(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.btn_market_retry).setOnClickListener(this);
		findViewById(R.id.btn_market_cancel).setOnClickListener(this);
	}

	private void setMessage(String message) {
		((TextView) findViewById(R.id.text_market_msg)).setText(message);
	}

	@Override
	public void onValuesChosen(String title, String message) {
		// An empty title or message keeps the text the layout or an earlier call already set.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.text_market_title)).setText(title);
		}
		if (!TextUtils.isEmpty(message)) {
			setMessage(message);
		}
	}

	@Override
	public void onConfirm() {
	}

	/** Shows the message of an app-center error code. */
	public void setResponseCode(int code) {
		setMessage(MarketLicenseManager.errorMessage(code, getResources()));
	}

	public void startValidation() {
		if (inProgress) {
			return;
		}
		// The flag is set before the dialog and manager are created, so a second retry during a
		// running check returns at once instead of opening another dialog.
		inProgress = true;
		dialog = ProgressDialog.show(getContext(), getResources().getString(R.string.alert_pit_title),
				getResources().getString(R.string.progress_productlicense_msg), true);
		// The manager is created on the first retry and kept, so later retries reuse it and its
		// handler.
		if (manager == null) {
			manager = new MarketLicenseManager(getContext(), null, new Messenger(new MarketLicenseHandler(this)), true);
			manager.setAutoValidate(true);
			manager.setFinishAfterCheck(true);
		}
		manager.checkAccess();
	}

	final void onError(int code) {
		setResponseCode(code);
	}

	/** 1: not licensed; 0: no answer. */
	final void onResult(int code) {
		setMessage(getResources().getString(code == 1 ? R.string.alert_marketpit_login : R.string.alert_marketpit_clientdl));
	}

	final void onLicensed() {
		close();
	}

	/**
	 * Finishing happens only when the view sits in an Activity; in any other context, cancel and a
	 * licensed answer leave the view on screen.
	 */
	private void close() {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_market_retry:
			startValidation();
			break;
		case R.id.btn_market_cancel:
			close();
			break;
		}
	}
}
