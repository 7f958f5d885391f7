/*
 * Presents a purchase screen whose store controls come from one of two view stubs and whose
 * register button gates progress on a license check. Register or try-again calls canProceed, which
 * starts a LicenseCheckDialog and returns false outside demo mode until a license has been
 * granted. The dialog reports back through onLicenseResult, which either marks the view unlocked
 * and moves the SlideITApp host to page 5, or swaps the register button for skip and try-again
 * buttons. The unlocked flag and the lazily created dialog persist across presses.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.access.LicenseCallback;
import com.zendezo.slideit.access.LicenseCheckDialog;
import com.zendezo.slideit.access.RequestThrottle;
import com.zendezo.slideit.vt.lite.R;

public class ViewAppBuy extends RelativeLayout implements View.OnClickListener, LicenseCallback {
	
	private TextView demoText;
	private Button registerButton;
	private ImageView marketIcon;
	private TextView marketText;
	private Button vzButton;
	private ImageView logiaIcon;
	private TextView logiaText;
	private View inflatedView;
	
	private Button skipButton;
	private Button tryAgainButton;
	
	private LicenseCheckDialog accessDialog;
	private boolean unlocked;
	
	public ViewAppBuy(Context context) {
		super(context);
		marketIcon = null;
		marketText = null;
		vzButton = null;
		logiaIcon = null;
		logiaText = null;
		tryAgainButton = null;
		accessDialog = null;
		unlocked = false;
	}
	
	public ViewAppBuy(Context context, AttributeSet attrs) {
		super(context, attrs);
		marketIcon = null;
		marketText = null;
		vzButton = null;
		logiaIcon = null;
		logiaText = null;
		tryAgainButton = null;
		accessDialog = null;
		unlocked = false;
	}
	
	public ViewAppBuy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		marketIcon = null;
		marketText = null;
		vzButton = null;
		logiaIcon = null;
		logiaText = null;
		tryAgainButton = null;
		accessDialog = null;
		unlocked = false;
	}
	
	/**
	 * Inflates only one of the two stubs. A ViewStub can be inflated only once, so this must run
	 * once per view, and the controls of the branch not taken stay null.
	 */
	private void setupButtons() {
		boolean isVerizon = !TextUtils.isEmpty("demomarket") && "demomarket".equals("logia_verizon");
		
		if (isVerizon) {
			inflatedView = ((ViewStub)findViewById(R.id.viewstub_buyvz)).inflate();
			vzButton = (Button)inflatedView.findViewById(R.id.textapp_buyvz);
			vzButton.setOnClickListener(this);
		} else {
			inflatedView = ((ViewStub)findViewById(R.id.viewstub_demomarket)).inflate();
			marketIcon = (ImageView)inflatedView.findViewById(R.id.btnapp_buymarket);
			marketText = (TextView)inflatedView.findViewById(R.id.textapp_buymarket);
			marketIcon.setOnClickListener(this);
			marketText.setOnClickListener(this);
		}
			
		registerButton.setOnClickListener(this);
	}
	
	/**
	 * Opens the store details page in a new task; any failure, such as no app handling the market
	 * scheme, is swallowed.
	 */
	private void openMarket() {
		try {
			Context context = getContext();
			Uri uri = Uri.parse("market://details?id=com.zendezo.slideit");
			Intent marketintent = new Intent(Intent.ACTION_VIEW, uri);
			marketintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketintent);
		} catch(Exception e) {
		}
	}
	
	private void openVerizonStore() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("vzw://ky/LGSlideIT"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} catch(Exception e) {
		}
	}
	
	private void openLogiaPurchase() {
		RequestThrottle throttle = new RequestThrottle(getContext());
		throttle.reset();
	}
	
	/**
	 * Returns true when the context is not a SlideITApp, when the host is in demo mode, or once a
	 * license result has unlocked the view. Otherwise it starts a license check and returns false,
	 * and onLicenseResult later advances the page.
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
		// Response codes 1 and 8 unlock the view. Any other code reveals the retry container only
		// the first time, because the visibility check skips it once shown, so the skip and
		// try-again listeners are bound once.
		if (responseCode==1 || responseCode==8) {
			unlocked = true;
			showPaywall();
		} else {
			try {
				View bottomCont = findViewById(R.id.contbottom_buy_try);
				if (bottomCont!=null && bottomCont.getVisibility()!=VISIBLE) {
					registerButton.setVisibility(GONE);
					registerButton.setEnabled(false);
					bottomCont.setVisibility(VISIBLE);
					skipButton = (Button)bottomCont.findViewById(R.id.btn_buy_skip);
					skipButton.setOnClickListener(this);
					tryAgainButton = (Button)bottomCont.findViewById(R.id.btn_buy_tryagain);
					tryAgainButton.setOnClickListener(this);
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * Null views or empty strings leave the current text in place; before inflation both fields
	 * are null and nothing changes.
	 */
	public void setLabels(String demoinfo, String registerbtn) {
		if (demoText!=null && !TextUtils.isEmpty(demoinfo)) {
			demoText.setText(demoinfo);
		}
		
		if (registerButton!=null && !TextUtils.isEmpty(registerbtn)) {
			registerButton.setText(registerbtn);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.zendezo.slideit.access.LicenseCallback#onDismissed()
	 */
	@Override
	public void onDismissed() {
			// The dialog is created once and reused, and each call starts a new check that answers
			// through onLicenseResult.
			if (accessDialog==null) {
				accessDialog = new LicenseCheckDialog(getContext(), this, true, true);
			}
			accessDialog.startCheck();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnapp_buymarket:
			case R.id.textapp_buymarket:
				openMarket();
				break;
				
			case R.id.textapp_buyvz:
				openVerizonStore();
				break;
				
			case R.id.btnapp_logiabuy:
			case R.id.textapp_logiabuy:
				openLogiaPurchase();
				break;
				
			case R.id.btn_buy_register:
			case R.id.btn_buy_tryagain:
				boolean isReady = canProceed();
				if(isReady) {
					showPaywall();
				}
				break;
			
			// Skip moves the host to page 5 without any license check.
			case R.id.btn_buy_skip:
				showPaywall();
				break;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		demoText = (TextView)findViewById(R.id.text_buydemo);
		registerButton = (Button)findViewById(R.id.btn_buy_register);
		// Runs after the register button is found, because setupButtons binds its listener.
		setupButtons();
	}
}
