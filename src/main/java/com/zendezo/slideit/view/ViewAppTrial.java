/*
 * Shows a trial screen whose register button gates progress on a license check, in the same flow
 * as the purchase screen but without store buttons. Register or try-again calls canProceed, which
 * outside demo mode and before unlocking starts a LicenseCheckDialog. The dialog answers through
 * onLicenseResult, which either unlocks the view and moves the SlideITApp host to page 5, or
 * reveals skip and try-again buttons in place of register.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.access.LicenseCallback;
import com.zendezo.slideit.access.LicenseCheckDialog;
import com.zendezo.slideit.vt.lite.R;

public class ViewAppTrial extends RelativeLayout implements View.OnClickListener, LicenseCallback {
	
	private TextView demoText;
	private Button registerButton;
	
	private Button skipButton;
	private Button tryAgainButton;
	
	private LicenseCheckDialog accessDialog;
	private boolean unlocked;
	
	public ViewAppTrial(Context context) {
		super(context);
		
		accessDialog = null;
		unlocked = false;
	}
	
	public ViewAppTrial(Context context, AttributeSet attrs) {
		super(context, attrs);
		accessDialog = null;
		unlocked = false;
	}
	
	public ViewAppTrial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		accessDialog = null;
		unlocked = false;
	}
	
	private void bindListeners() {
		registerButton.setOnClickListener(this);
	}
	
	/**
	 * Returns false and starts a license check only when the host is a SlideITApp not in demo mode
	 * and no earlier result has unlocked the view; otherwise it returns true.
	 */
	private boolean canProceed() {
		Context context = getContext();
		if (context!=null && context instanceof SlideITApp) {
			boolean isDemo = ((SlideITApp)context).isDemoMode();
			if (!isDemo) {
				if (!unlocked) {
					onDismissed();
					return false;
				}
			}
		}
		
		return true;
	}
	
	private void showPaywall() {
		Context context = getContext();
		if (context!=null && context instanceof SlideITApp) {
			((SlideITApp)context).showPageAnimated(5);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.zendezo.slideit.access.LicenseCallback#onLicenseResult(int, boolean)
	 */
	@Override
	public void onLicenseResult(int responseCode, boolean bindResult) {
		// Codes 1 and 8 unlock the view and advance it. Other codes reveal the retry container
		// once, since it is skipped when already visible.
		if (responseCode==1 || responseCode==8) {
			unlocked = true;
			showPaywall();
		} else {
			try {
				View bottomCont = findViewById(R.id.contbtm_try);
				if (bottomCont!=null && bottomCont.getVisibility()!=VISIBLE) {
					registerButton.setVisibility(GONE);
					registerButton.setEnabled(false);
					bottomCont.setVisibility(VISIBLE);
					skipButton = (Button)bottomCont.findViewById(R.id.btn_trialappstore_skip);
					skipButton.setOnClickListener(this);
					tryAgainButton = (Button)bottomCont.findViewById(R.id.btn_trialappstore_tryagain);
					tryAgainButton.setOnClickListener(this);
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.zendezo.slideit.access.LicenseCallback#onDismissed()
	 */
	@Override
	public void onDismissed() {
		// The dialog is created lazily and reused, and each call starts a fresh check.
		if (accessDialog==null) {
			accessDialog = new LicenseCheckDialog(getContext(), this, true, true);
		}
		accessDialog.startCheck();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_trialappstore_register:
			case R.id.btn_trialappstore_tryagain:
				boolean isReady = canProceed();
				if(isReady) {
					showPaywall();
				}
				break;
			
			// Skip advances to page 5 without checking the license.
			case R.id.btn_trialappstore_skip:
				showPaywall();
				break;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		demoText = (TextView)findViewById(R.id.textdemo_trialappstore);
		registerButton = (Button)findViewById(R.id.btn_trialappstore_register);
		// bindListeners relies on registerButton being found first; skip and try-again are bound
		// later, only when onLicenseResult reveals their container.
		bindListeners();
	}
}
