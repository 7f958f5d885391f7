/*
 * A popup asking whether to contact support. Confirming calls PrefGetSupport.sendSupportEmail and
 * Cancel just closes, and both finish the hosting ActivityPopupAlert. The host supplies the title
 * and message through onValuesChosen.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.preference.PrefGetSupport;
import com.zendezo.slideit.vt.lite.R;

public class ViewGetSupport extends LinearLayout implements View.OnClickListener,
		DialogResultListener {

	public ViewGetSupport(Context context) {
		super(context);
	}

	public ViewGetSupport(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewGetSupport(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void sendSupportRequest() {
		try {

			PrefGetSupport.sendSupportEmail(getContext());
		} catch (Exception e) {
		} finally {
			// The finally block closes the popup whether sending succeeded or threw.
			closeAlert();
		}

	}

	private void closeAlert() {
		try {
			Context context = getContext();
			// Only an ActivityPopupAlert host is finished; any other host stays open.
			if (context != null && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert) context).finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onValuesChosen(String title, String message) {
		try {
			// A null or empty value keeps the layout's text; a missing TextView throws and is
			// swallowed.
			if (!TextUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.textalert_getsupport_title))
						.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				((TextView) findViewById(R.id.textalert_getsupport_msg))
						.setText(message);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onConfirm() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnalert_getsupport:
			sendSupportRequest();
			break;
		case R.id.btnalert_getsupport_cancel:
			closeAlert();
			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// If a button is missing, its setOnClickListener throws and is swallowed, leaving that
		// button and any later one unbound.
		try {
			Button yesButton = (Button) findViewById(R.id.btnalert_getsupport);
			Button noButton = (Button) findViewById(R.id.btnalert_getsupport_cancel);
			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);

		} catch (Exception e) {
		}

	}

}
