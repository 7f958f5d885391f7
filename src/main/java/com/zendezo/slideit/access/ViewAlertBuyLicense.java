/*
 * Popup listing ways to get a license: the store page, a PayPal purchase page in the browser, and
 * the activation screen, plus OK to close. SlideItUtil.hasFlag(2, 2) decides whether the store
 * section is wired or hidden. hasFlag(2, 4) does the same for the PayPal section and the
 * activation button. Hidden sections are set to GONE and get no click listener. onValuesChosen
 * fills the title and message when they are non-empty.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;
import com.zendezo.slideit.view.DialogResultListener;

public class ViewAlertBuyLicense extends RelativeLayout implements View.OnClickListener, DialogResultListener {
	
	private TextView buyPaypalText, buyMarketText;
	private Button activationButton, okButton;
	private ImageView buyLicenseIcon, buyMarketIcon;
	
	
	
	
	
	public ViewAlertBuyLicense(Context context) {
		super(context);
		
		
	}

	public ViewAlertBuyLicense(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	
	
	
	private void setupListeners() {	
		okButton.setOnClickListener(this);
		
	}
	
	
	/**
	 * Inside an ActivityPopupAlert, the activation screen starts for a result with request code 10
	 * and the sendresult extra set to true; otherwise it starts plainly. There is no try/catch
	 * here, so a failure reaches onClick.
	 */
	private void openActivation() {
		Context context = getContext();
		Intent intent = new Intent(context, ActivationActivity.class);
		intent.putExtra("com.zendezo.slideit.activation.sendresult", true);
		
		if (null!=context && context instanceof ActivityPopupAlert)
			((ActivityPopupAlert)context).startActivityForResult(intent, 10);
		else
			context.startActivity(intent);	
	
	}
	
	
	
	/**
	 * Opens the purchase page in a browser as a new task; any failure is ignored.
	 */
	private void openPaypal() {
		
		try {	
		
			Context context = getContext();		
			
				String clientType="ANDROID";
				if ("demomarket".equals("AppAttach"))
					clientType="AppAttach";
				
				Uri website = Uri.parse("http://www.vendor.example/paypal/buynow.php?os="+clientType);
				Intent intent = new Intent(Intent.ACTION_VIEW, website);	
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);	
		
			
		} catch (Exception e) {
		}
		
	}
	
	
	
	/**
	 * The market URI opens the store app's details page for com.zendezo.slideit; if no app handles
	 * it, the exception is ignored.
	 */
	private void openMarket() {
		try {	
			
			Context context = getContext();		
			
			Uri market = Uri.parse("market://details?id="+"com.zendezo.slideit");
			Intent intent = new Intent(Intent.ACTION_VIEW, market);	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);	
							
		} catch (Exception e) {
		}	

	}
	

	
	private void closeAlert() {
		try {
		
			Context context = getContext();
			if (null!=context && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert)context).finish();
			}
		} catch (Exception e) {
		}
	}

	
	@Override
	public void onConfirm() {
		
		
	}

	

	@Override
	public void onValuesChosen(String title, String message) {
		try {
			
			if (!TextUtils.isEmpty(title)) {
				TextView tv=(TextView)findViewById(R.id.text_buylicense_title);
				tv.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView tv=(TextView)findViewById(R.id.text_buylicense_msg);
				tv.setText(message);
			}
		} catch (Exception e) {
		}

	} 
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_alertlicense_ok:
				closeAlert();
				break;
				
			case R.id.button_buymarket:
			case R.id.text_buymarket:
				openMarket();
				break;	
				
			case R.id.button_buylicense:
			case R.id.text_buypaypal:
				openPaypal();
				break;	
				
			case R.id.button_activation:
				openActivation();
				break;
		}
		
	}
	
	
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Without this flag, both the store section and the shared divider are removed from
		// layout.
		if (SlideItUtil.hasFlag(2, 2)) {
			buyMarketIcon=(ImageView)findViewById(R.id.button_buymarket);
			buyMarketText=(TextView)findViewById(R.id.text_buymarket);
			buyMarketIcon.setOnClickListener(this);
			buyMarketText.setOnClickListener(this);
		} else {
			findViewById(R.id.cont_alert_buymarket).setVisibility(View.GONE);
			findViewById(R.id.divider_contalert_buy).setVisibility(View.GONE);
		}
		
		activationButton = (Button) findViewById(R.id.button_activation);
		// The activation button is wired only together with PayPal; without the flag it is hidden
		// too, and either missing flag hides the divider.
		if (SlideItUtil.hasFlag(2, 4)) {
			buyLicenseIcon = (ImageView) findViewById(R.id.button_buylicense);
			
			buyPaypalText=(TextView) findViewById(R.id.text_buypaypal);
			buyLicenseIcon.setOnClickListener(this);
			buyPaypalText.setOnClickListener(this);
			activationButton.setOnClickListener(this);
		} else {
			findViewById(R.id.cont_alert_buylicense).setVisibility(View.GONE);
			findViewById(R.id.divider_contalert_buy).setVisibility(View.GONE);
			activationButton.setVisibility(View.GONE);
		}
		
		
		
		// The OK button is wired in every configuration, so the popup can always be closed.
		okButton = (Button) findViewById(R.id.btn_alertlicense_ok);
		setupListeners();	
	}

		

}
