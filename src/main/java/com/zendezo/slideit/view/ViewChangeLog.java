/*
 * Content for a popup about new features. The movie text opens a video page in a browser, the
 * changelog text opens a changelog page tagged with the app version, and OK finishes the hosting
 * ActivityPopupAlert. As a DialogResultListener it takes only a title from the host, and onConfirm
 * does nothing.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class ViewChangeLog extends RelativeLayout implements View.OnClickListener,
		DialogResultListener {

	private TextView movieText, changelogText;
	private Button okButton;

	public ViewChangeLog(Context context) {
		super(context);
	}

	public ViewChangeLog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void bindListeners() {
		movieText.setOnClickListener(this);
		changelogText.setOnClickListener(this);
		okButton.setOnClickListener(this);

	}

	private void openMovie() {
		try {

			String uriString = "http://www.vendor.example/links/watch.php?v=newfeatures2";
			Uri uri = Uri.parse(uriString);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Without FLAG_ACTIVITY_NEW_TASK this start relies on the view's context being an
			// Activity; any exception is swallowed.
			getContext().startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void openChangelog() {
		try {

			// The version name is appended as it is, with no URL encoding, after show=1.
			String versionParam = "&ver=" + SlideItUtil.getVersionName(getContext());
			String uriString = "http://www.vendor.example/Product/SlideIT/Android/Changelog.php?show=1"
					+ versionParam;
			Uri uri = Uri.parse(uriString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void closeAlert() {
		try {
			Context context = getContext();
			// Only an ActivityPopupAlert host is finished; in any other host OK does nothing.
			if (context != null && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert) context).finish();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onValuesChosen(String title, String message) {
		try {
			// A null or empty title keeps the layout's text, and the message argument is ignored.
			if (!TextUtils.isEmpty(title)) {
				((TextView) findViewById(R.id.text_slidetutorial_title))
						.setText(title);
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
		case R.id.text_slidetutorial_movie:
			openMovie();
			break;
		case R.id.text_slidetutorial_changelog:
			openChangelog();
			break;
		case R.id.btn_slidetutorial_ok:
			closeAlert();
			break;

		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		movieText = (TextView) findViewById(R.id.text_slidetutorial_movie);
		changelogText = (TextView) findViewById(R.id.text_slidetutorial_changelog);
		okButton = (Button) findViewById(R.id.btn_slidetutorial_ok);

		bindListeners();
	}

}
