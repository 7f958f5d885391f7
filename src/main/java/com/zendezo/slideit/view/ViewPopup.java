/*
 * A generic message popup. The host fills the title and message through onValuesChosen, and OK
 * finishes the hosting ActivityPopupAlert; onConfirm does nothing.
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
import com.zendezo.slideit.vt.lite.R;

public class ViewPopup extends LinearLayout implements View.OnClickListener,
		DialogResultListener {

	private Button okButton;

	public ViewPopup(Context context) {
		super(context);
	}

	public ViewPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void bindListeners() {

		// okButton comes from the lookup just before this call in onFinishInflate; if the layout
		// lacks it, this line throws and nothing catches it.
		okButton.setOnClickListener(this);
	}

	private void closeAlert() {
		try {
			Context context = getContext();
			// OK only closes an ActivityPopupAlert host; in any other host it does nothing.
			if (context != null && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert) context).finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onValuesChosen(String title, String message) {
		try {
			// Each text is replaced only when it is non-empty, so null or "" keeps the layout's
			// default.
			if (!TextUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.text_alertpopup_title))
						.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				((TextView) findViewById(R.id.text_alertpopup_msg))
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

		case R.id.btn_alertpopup_ok:
			closeAlert();
			break;

		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		okButton = (Button) findViewById(R.id.btn_alertpopup_ok);

		bindListeners();

	}

}
