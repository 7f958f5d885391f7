/*
 * A purchase screen panel. After inflation it shows or hides the app-store and PayPal options
 * according to two SlideItUtil.hasFlag checks, and wires their icons, labels and the activate
 * button to onClick. The register button and, later, try again pass through isAccessAllowed.
 * Unless the hosting SlideITApp is in demo mode or trialLocked is already set, that method starts
 * a LicenseCheckDialog through onDismissed instead of moving on. The dialog answers through
 * onLicenseResult, which either opens page 5 of the host or swaps in the skip and try-again
 * buttons.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.access.ActivationActivity;
import com.zendezo.slideit.access.LicenseCallback;
import com.zendezo.slideit.access.LicenseCheckDialog;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class ViewAppVALBuy extends RelativeLayout implements View.OnClickListener,
		LicenseCallback {

	private ImageView buyMarketIcon, buyLicenseIcon;
	private TextView marketText, paypalText;
	private Button activateButton, registerButton;
	private Button skipButton, tryAgainButton;
	private TextView demoText;

	/**
	 * Created on the first check and reused afterwards, so each try-again press restarts the same
	 * dialog with this view as its callback.
	 */
	private LicenseCheckDialog activationDialog = null;
	/**
	 * Set only by an accepted result in onLicenseResult; once true, isAccessAllowed lets the user
	 * through without another check.
	 */
	private boolean trialLocked = false;

	public ViewAppVALBuy(Context context) {
		super(context);
	}

	public ViewAppVALBuy(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewAppVALBuy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the register button is bound here; the purchase options get listeners in
	 * onFinishInflate depending on the flags, and skip and try again in onLicenseResult.
	 */
	private void bindListeners() {
		registerButton.setOnClickListener(this);
	}

	private void openPayPal() {
		try {

			Context context = getContext();
			// Two different literals are compared, so the test is false and host is always
			// "ANDROID", giving a URL ending in os=ANDROID.
			String host = "demomarket".equals("AppAttach") ? "AppAttach"
					: "ANDROID";

			String uriString = "http://www.vendor.example/paypal/buynow.php?os="
					+ host;

			Uri uri = Uri.parse(uriString);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even if the view's context is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Any failure, such as no app able to open the URI, is swallowed and the tap does
			// nothing.
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void openMarket() {
		try {
			Context context = getContext();

			// The market scheme opens the details page in an installed store app; if none handles
			// it, the exception is caught below.
			String uriString = "market://details?id=com.zendezo.slideit";
			Uri uri = Uri.parse(uriString);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void startActivation() {
		Context context = getContext();
		Intent activate = new Intent(context, ActivationActivity.class);
		activate
				.putExtra("com.zendezo.slideit.activation.sendresult", true);
		// Only a SlideITApp host starts activation for a result, with request code 10, matching
		// the sendresult extra; otherwise it is a plain start with no result returned.
		if (context != null && context instanceof SlideITApp) {
			((SlideITApp) context).startActivityForResult(activate, 10);
		} else {
			context.startActivity(activate);
		}

	}

	/**
	 * Returns false when it has handed control to onDismissed, so the caller must not navigate;
	 * returns true in demo mode, once trialLocked is set, or when the host is not a SlideITApp.
	 */
	private boolean isAccessAllowed() {
		boolean success = true;

		Context context = getContext();
		if (context != null && context instanceof SlideITApp) {
			if (!((SlideITApp) context).isDemoMode() && !trialLocked) {
				// start the license check instead of continuing
				onDismissed();
				// Returning false keeps onClick from also opening the main screen; navigation then
				// waits for onLicenseResult or the offline shortcut in onDismissed.
				success = false;
			}

		}

		return success;
	}

	private void openMainScreen() {
		Context context = getContext();
		if (context != null && context instanceof SlideITApp) {
			((SlideITApp) context).showPageAnimated(5);

		}
	}

	@Override
	public void onLicenseResult(int resultCode, boolean active) {
		// These five result codes let the user continue, and the active flag is not consulted.
		// Code 8, for example, sets trialLocked and opens page 5, while code 3 shows the retry
		// buttons.
		if (resultCode == 1
				|| resultCode == 8
				|| resultCode == 2
				|| resultCode == 7
				|| resultCode == 10) {
			trialLocked = true;
			openMainScreen();
		} else {
			try {
				View tryAgainContainer = findViewById(R.id.contbottom_albuy_try);
				// Checking visibility makes the swap happen once; a later failure finds the
				// container already visible and changes nothing.
				if (tryAgainContainer != null
						&& tryAgainContainer.getVisibility() != View.VISIBLE) {
					// The register button is hidden and disabled so that try again takes its place
					// in the same flow.
					registerButton.setVisibility(View.GONE);
					registerButton.setEnabled(false);
					
					tryAgainContainer.setVisibility(View.VISIBLE);
					skipButton = (Button) tryAgainContainer
							.findViewById(R.id.btn_albuy_skip);
					skipButton.setOnClickListener(this);
					tryAgainButton = (Button) tryAgainContainer
							.findViewById(R.id.btn_albuy_tryagain);
					tryAgainButton.setOnClickListener(this);

				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onDismissed() {
		try {
			Context context = getContext();
			if (context != null && context instanceof SlideITApp
					&& ((SlideITApp) context).isUpgradeComplete()
					&& !SlideItUtil.isNetworkAvailable(getContext(), true)) {
				openMainScreen();
				return;
			}

			if (activationDialog == null) {
				activationDialog = new LicenseCheckDialog(getContext(), this,
						true, true);
			}
			activationDialog.startCheck();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnapp_al_buymarket:
		case R.id.textapp_al_buymarket:
			openMarket();
			break;
		case R.id.btnapp_al_buylicense:
		case R.id.textapp_al_buypaypal:
			openPayPal();
			break;
		case R.id.btn_albuy_activate:
			startActivation();
			break;
		case R.id.btn_albuy_register:
		// Register and try again share the access gate, while skip below goes to page 5 without
		// it.
		case R.id.btn_albuy_tryagain:
			if (isAccessAllowed()) {
				openMainScreen();
			}
			break;
		case R.id.btn_albuy_skip:
			openMainScreen();
			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If this flag test fails, the store option and the shared divider are hidden and no store
		// listeners are set.
		if (SlideItUtil.hasFlag(2, 2)) {
			buyMarketIcon = (ImageView) findViewById(R.id.btnapp_al_buymarket);
			marketText = (TextView) findViewById(R.id.textapp_al_buymarket);
			buyMarketIcon.setOnClickListener(this);
			marketText.setOnClickListener(this);
		} else {
			findViewById(R.id.cont_app_buymarket).setVisibility(View.GONE);
			findViewById(R.id.divider_contapp_buy).setVisibility(View.GONE);
		}
		activateButton = (Button) findViewById(R.id.btn_albuy_activate);
		// The PayPal option also controls the activate button; the divider is hidden if either
		// option is off.
		if (SlideItUtil.hasFlag(2, 4)) {
			buyLicenseIcon = (ImageView) findViewById(R.id.btnapp_al_buylicense);
			paypalText = (TextView) findViewById(R.id.textapp_al_buypaypal);
			buyLicenseIcon.setOnClickListener(this);
			paypalText.setOnClickListener(this);
			activateButton.setOnClickListener(this);
		} else {
			findViewById(R.id.cont_app_buylicense).setVisibility(View.GONE);
			findViewById(R.id.divider_contapp_buy).setVisibility(View.GONE);
			activateButton.setVisibility(View.GONE);
		}

		registerButton = (Button) findViewById(R.id.btn_albuy_register);
		demoText = (TextView) findViewById(R.id.text_albuy_demo);

		bindListeners();

	}
}
