/*
 * Generic popup host. The launching intent picks the layout (default viewalert_popup), optional
 * size fractions, the title and message, and an extra bundle, string parameter and Messenger that
 * the inflated view can read back through the getters. The inflated view is kept in contentView so
 * that, if it implements DialogResultListener, its onConfirm runs when the activity is destroyed.
 * The popup closes on a ClosePopup action, or when a child started with request code 10 returns 2
 * or 4.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendezo.slideit.view.DialogResultListener;
import com.zendezo.slideit.vt.lite.R;

public class ActivityPopupAlert extends Activity {

	private View contentView = null;
	private Bundle extras = null;
	private String extraParam = null;
	private Messenger messenger = null;

	/**
	 * Called from both onNewIntent and onResume; no action, or any other action, leaves the popup
	 * open.
	 */
	private void finishOnClosePopup(Intent intent) {
		try {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if ("com.zendezo.slideit.ClosePopup".equals(action)) {
					finish();
				}
			}
		} catch (Exception e) {}
	}

	public Bundle getExtras() {
		return extras;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public Messenger getMessenger() {
		return messenger;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 2 and 4 are the two codes ActivationActivity.finishWithResult can pass back; any
		// other request or result goes to the default handling.
		if (requestCode == 10) {
			if (resultCode == 2 ||
				resultCode == 4) {
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
							 WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Intent intent = getIntent();

		int viewId = intent.getIntExtra("com.zendezo.slideit.popupview", R.layout.viewalert_popup);
		float pwidth = intent.getFloatExtra("com.zendezo.slideit.popupwidth", 0.0f);
		float pheight = intent.getFloatExtra("com.zendezo.slideit.popupheight", 0.0f);

		// Each extra is read in its own try block, so a failure leaves only that field null and
		// the remaining extras are still read.
		try {
			this.extras = intent.getBundleExtra("com.zendezo.slideit.popupextrabundle");
		} catch (Exception e) {}

		try {
			this.extraParam = intent.getStringExtra("com.zendezo.slideit.popupextraparam");
		} catch (Exception e) {}

		try {
			Parcelable parcelable = intent.getParcelableExtra("com.zendezo.slideit.popupmessenger");
			// Only a Messenger is kept; any other Parcelable under this key leaves messenger null.
			if (parcelable != null && parcelable instanceof Messenger) {
				this.messenger = (Messenger)parcelable;
			}
		} catch (Exception e) {}

		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(viewId, null);
			// Stored before setContentView, so onDestroy can still call onConfirm even if sizing
			// or setContentView throws.
			contentView = v;
			if (v != null && v instanceof DialogResultListener) {
				String title = intent.getStringExtra("com.zendezo.slideit.popuptitle");
				String message = intent.getStringExtra("com.zendezo.slideit.popupmsg");
				((DialogResultListener)v).onValuesChosen(title, message);
			}

			
			// Unlike ActivityMarket, one positive fraction is enough here: a missing width becomes
			// FILL_PARENT and a missing height WRAP_CONTENT. For example, pwidth 0.8 with pheight
			// 0 on a 480-wide display gives 384 pixels by wrap content.
			if (pheight > 0 || pwidth > 0) {
				Display display = getWindowManager().getDefaultDisplay();
				int sw = pwidth > 0 ? (int)(display.getWidth() * pwidth) : ViewGroup.LayoutParams.FILL_PARENT;
				int sh = pheight > 0 ? (int)(display.getHeight() * pheight) : ViewGroup.LayoutParams.WRAP_CONTENT;

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sw, sh);
				setContentView(v, params);
			} else
				setContentView(v);

		} catch (Exception e) {
			Log.e("ActivityPopupAlert", "Failed create View " + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// onConfirm runs on every destroy, whatever closed the popup, and any exception it throws
		// is ignored.
		try {
			if (contentView != null &&
				contentView instanceof DialogResultListener) {
				((DialogResultListener)contentView).onConfirm();
			}
		} catch (Exception e) {}
		contentView = null;
		messenger = null;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent does not replace getIntent, so this checks the newly delivered intent while
		// onResume keeps checking the original one.
		finishOnClosePopup(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		finishOnClosePopup(getIntent());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
