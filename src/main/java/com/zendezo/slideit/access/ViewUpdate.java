/*
 * Update prompt layout: after inflation it fills its message view with the saved update text and
 * makes itself the listener for both buttons. OK starts the update and Cancel closes the hosting
 * activity. Depending on the version checks, the update opens a store page, opens an app-center
 * page, or downloads through ServiceUpdate under a wake lock after UpdateManager confirms the
 * download state.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.vt.lite.R;

public class ViewUpdate extends RelativeLayout implements View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private TextView messageView;

	public ViewUpdate(Context context) {
		super(context);
	}

	public ViewUpdate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewUpdate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_ok:
			startUpdate();
			break;
		case R.id.btn_update_cancel:
			finishActivity();
			break;

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		okButton = (Button) findViewById(R.id.btn_update_ok);
		cancelButton = (Button) findViewById(R.id.btn_update_cancel);
		messageView = (TextView) findViewById(R.id.text_update_msg);
		loadUpdateMessage();
	}

	private void loadUpdateMessage() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// Without a saved update, or on an error, the view keeps the text from the layout.
		String message = null;
		try {
			UpdateManager manager = new UpdateManager(getContext());
			UpdateInfo info = manager.getSavedUpdateResponse();

			if (info != null) {
				message = info.getUpdateMessage();
			}
			messageView.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception ex) {
		}
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
	}

	/**
	 * synchronized serialises clicks on this view. isFullVersion returns true, so the store-page
	 * branch is the one taken; a missing store app is ignored and the activity still closes.
	 */
	private synchronized void startUpdate() {
		if (VersionInfo.isFullVersion()) {
			try {
				getContext().startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ "com.zendezo.slideit.vt.lite")));
			} catch (ActivityNotFoundException ex) {
			}
			finishActivity();
		} else if ("demomarket".equals("androidpit")) {

			getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri
							.parse("appcenter://package/com.zendezo.slideit")));
			finishActivity();

		} else {
			DownloadState state = UpdateManager
					.createDownloadState(getContext());
			// When the download state is not OK, an alert explains why and no download starts.
			if (!state.stateOk) {
				UpdateManager.showDownloadAlert(getContext(), state);
			} else {
				SlideItUtil.showToastMessage(getContext()
						.getApplicationContext(),
						R.string.txt_startupdate_download, 5000);
				Intent i = new Intent(getContext(), ServiceUpdate.class);
				i.setAction("zendezo.slideit.download");
				// The wake-lock limit is 600000 ms, i.e. 10 minutes.
				ServiceUpdate.startServiceWithWakeLock(getContext()
						.getApplicationContext(), i,
						600000L);
				try {
					// A what-1 message reaches UpdateViewHandler 750 ms later.
					Handler handler = new UpdateViewHandler(this);
					handler.sendEmptyMessageDelayed(1, 750);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Works only when the view's context is an Activity; otherwise the cast throws and nothing
	 * happens.
	 */
	final void finishActivity() {
		try {
			((Activity) getContext()).finish();
		} catch (Exception ex2) {
		}
	}
}
