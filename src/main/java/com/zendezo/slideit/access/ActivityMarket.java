/*
 * Hosts a popup whose layout comes from the launching intent, falling back to viewalert_market,
 * optionally sized as a fraction of the screen. LicenseManager2 trial mode is switched on in
 * onCreate and off again in onStop and onDestroy. On resume the responsecode and autovalidation
 * extras are passed to a ViewAlertMarket found by id, so they only take effect when the inflated
 * layout contains that view. A LicenseManager3 registered through setCallback is destroyed along
 * with the activity.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendezo.slideit.view.DialogResultListener;
import com.zendezo.slideit.vt.lite.R;

public class ActivityMarket extends Activity {

	private LicenseManager3 callback = null; 

	public void setCallback(LicenseManager3 cb) {
		callback = cb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LicenseManager2.setTrialMode(true);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
							 WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Intent i = getIntent();

		int viewId = i.getIntExtra("com.zendezo.slideit.popupview", R.layout.viewalert_market);
		float pwidth = i.getFloatExtra("com.zendezo.slideit.popupwidth", 0.0f);
		float pheight = i.getFloatExtra("com.zendezo.slideit.popupheight", 0.0f);

		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(viewId, null);
			// Views that implement DialogResultListener receive the title and message extras;
			// either can be null if the caller left it out.
			if (v != null && v instanceof DialogResultListener) {
				String title = i.getStringExtra("com.zendezo.slideit.popuptitle");
				String message = i.getStringExtra("com.zendezo.slideit.popupmsg");
				((DialogResultListener)v).onValuesChosen(title, message);
			}

			// Both fractions must be positive for explicit sizing; for example 0.9 and 0.5 on a
			// 480x800 display give 432x400 pixels. If either is zero, the view keeps its own
			// layout size.
			if (pwidth > 0 && pheight > 0) {
				Display display = getWindowManager().getDefaultDisplay();
				int sw = (int)(display.getWidth() * pwidth);
				int sh = (int)(display.getHeight() * pheight);

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sw, sh);
				setContentView(v, params);
			} else
				setContentView(v);

		} catch (Exception e) {
			// Inflation or sizing errors are only logged, which leaves the activity with no
			// content.
			Log.e("ActivityMarket", "Failed create View " + e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		int responseCode = intent.getIntExtra("com.zendezo.slideit.responsecode", -1);
		final int APP_PRODUCT_ID = R.id.viewalert_market;
		// The -1 default means no code was passed, so only non-negative codes are forwarded.
		if (responseCode >= 0) {
			View v = findViewById(APP_PRODUCT_ID);
			if (v != null && v instanceof ViewAlertMarket) {
				((ViewAlertMarket)v).setResponseCode(responseCode);
			}
		}

		boolean autoValidation = intent.getBooleanExtra("com.zendezo.slideit.autovalidation", false);
		if (autoValidation) {
			View v = findViewById(APP_PRODUCT_ID);
			if (v != null && v instanceof ViewAlertMarket) {
				((ViewAlertMarket)v).startValidation();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions from clearing trial mode or destroying the callback are swallowed so
		// super.onDestroy still runs.
		try {
			LicenseManager2.setTrialMode(false);
			if (callback != null)
				callback.destroy();
		} catch (Exception e) { }
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Trial mode also ends on stop, and only onCreate turns it on again, so a restarted
		// instance runs without it.
		LicenseManager2.setTrialMode(false);
		super.onStop();
	}
}
