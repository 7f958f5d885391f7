/*
 * Shows the activation layout with no title bar, then on every resume shows a demo-activation
 * toast and closes at once, so the screen never stays open. finishWithResult hands a result back
 * only when the caller set the sendresult extra and the code is 2 or 4; any other code just
 * finishes.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class ActivationActivity extends Activity {

	private final String activityTag = "ActivityA";
	private final String shortTag = "t";
	private final String shortCode = "e";
	private final String autoMode = "auto";

	private boolean sendResult = false;
	private boolean launched = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void finishWithResult(int code) {
		if (sendResult &&
			(code == 2 || code == 4))
			setResult(code);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launched = false;
		Intent it = this.getIntent();
		// Read once at creation; the false default means finishWithResult sets no result unless
		// the launching intent opted in.
		sendResult = it.getBooleanExtra("com.zendezo.slideit.activation.sendresult", false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_activationproduct);
	}

	@Override
	protected void onDestroy() {
		launched = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SlideItUtil.showToastMessage(this.getApplicationContext(), R.string.text_activation_demo, 5000);
		// finish follows the toast directly, so the activity closes on its first resume.
		finish();
	}
}
