/*
 * Shows either an update-check screen or the plain update screen, depending on the intent action.
 * For the checkupdate action it inflates view_checkupdate and posts message 5 to an
 * UpdateActivityHandler after 500 ms. startCheck sends a checkupdate intent to ServiceUpdate under
 * a wake lock, with notifications off and a Messenger around that handler so the service can reply
 * to this activity. Pending handler messages are removed on destroy.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.vt.lite.R;

public class UpdateActivity extends Activity {

	private final int checkMessage = 5;

	private UpdateActivityHandler updateHandler = null;
	private Messenger messenger = null;

	View checkView = null;

	final void startCheck() {
		Intent i = new Intent(this, ServiceUpdate.class);
		i.setAction("zendezo.slideit.checkupdate");
		i.putExtra("zendezo.slideit.shownotification", false);
		// The Messenger is created once and reused; it wraps updateHandler, so it relies on the
		// checkupdate branch of onCreate having created that handler.
		if (messenger == null)
			messenger = new Messenger(updateHandler);
		i.putExtra("zendezo.slideit.messengerupdate", messenger);
		ServiceUpdate.startServiceWithWakeLock(this, i, 55000L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		String action = intent.getAction();
		try {
			// No action, any other action, or an exception all fall back to view_update.
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("zendezo.slideit.action.checkupdate")) {
					LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					checkView = factory.inflate(R.layout.view_checkupdate, null);
					setContentView(checkView);
					updateHandler = new UpdateActivityHandler(this);
					updateHandler.sendEmptyMessageDelayed(checkMessage, 500);
				} else
					setContentView(R.layout.view_update);
			} else {
				setContentView(R.layout.view_update);
			}
		} catch (Exception e) {
			setContentView(R.layout.view_update);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the delayed message so it cannot reach the handler after the activity is gone.
		if (updateHandler != null)
			updateHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
