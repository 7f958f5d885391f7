/*
 * Form view where the user enters a transaction id and an email to activate a license. On the
 * activate button, submit reads both fields and validateInput rejects empty ones. registerLicense
 * then starts ServiceClientRest with a LicenseRequest, action key 1, and a Messenger wrapping an
 * ActivationHandler bound to this view, and shows an indeterminate progress dialog. The
 * package-visible methods handleLicenseFail, showLicenseInfo and confirmLicenseChange show the
 * outcome dialogs. Cancelling, or dismissing the success dialog, stops the service and finishes
 * ActivationActivity with lastResultCode.
 */
package com.zendezo.slideit.access;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.vt.lite.R;

public class ViewActivationProduct extends RelativeLayout implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnClickListener {
	private final String logTag="ViewActivationProduct";
	private EditText emailInput, transactionIdInput;
	private Button activateButton, cancelButton;
	private RelativeLayout paypalContainer=null;
	private ImageView emailHelpIcon, tidHelpIcon, buyLicenseIcon;
	private TextView buyPaypalText;
	/**
	 * Replaced by a new dialog each time registerLicense gets past its checks; the previous one is
	 * not dismissed here.
	 */
	ProgressDialog progressDialog;
	/**
	 * Created lazily on the first request and then reused, so every request replies to the same
	 * handler.
	 */
	private Messenger messenger=null;
	private AlertDialog alertDialog;
	/**
	 * Values from the last submit; confirmLicenseChange reads the input fields only when these are
	 * empty.
	 */
	String savedTransactionId=null, savedEmail=null;
	/**
	 * Passed to finishWithResult on cancel; starts at -1, and this class only reads it.
	 */
	int lastResultCode=-1;
	private final Handler handler;
	
	
	public ViewActivationProduct(Context context) {
		super(context);
		handler = new ActivationHandler(this);
	}

	public ViewActivationProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ActivationHandler(this);	
	}

	
	
	/**
	 * Starts from the generic msg3 text and swaps in a specific message for the listed codes, with
	 * 370/371 and 303–305 sharing one message each. Because && binds tighter than ||, the default
	 * test covers two ranges: 302 gives msg3 plus "\nError 302", while 500 gives msg3 alone.
	 */
	final void handleLicenseFail(int errorcode) {
		Resources res = getResources();
		String message=res.getString(R.string.dialog_productlicense_msg3);
		switch(errorcode) {
			case 301: message=res.getString(R.string.license_err_general);break;
			case 370:
			case 371:
				message=res.getString(R.string.license_err_internet);
				break;
			
			case 306: message=res.getString(R.string.license_err_306);break;
			case 308: message=res.getString(R.string.license_err_308);break;
			case 309: message=res.getString(R.string.license_err_309);break;
			case 311: message=res.getString(R.string.license_err_311);break;
			case 312: message=res.getString(R.string.license_err_refund);break;
			case 313: message=res.getString(R.string.license_errcd_week);break;
			case 314: message=res.getString(R.string.license_errcd_maxtime);break;
			case 303:
			case 304:
			case 305:
				message=res.getString(R.string.license_err_tid);
				break;
			
			default:
				if (errorcode>=350 && errorcode<=400 || errorcode >= 300 && errorcode <= 320)
					message=message+"\nError "+Integer.toString(errorcode);
				break;								
		}
		
		// A null dialog shows nothing, and creation failures are only logged.
		try {
			String title=res.getString(R.string.dialog_productlicense_title);
			alertDialog = SlideItUtil.createAlertDialog(getContext(), title, message);
			if (null != alertDialog) {
				String label=res.getString(R.string.alert_button_ok);
				// The OK button only dismisses the dialog; no dismiss listener is set here, so the
				// form stays open for another try.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, label, this);
				alertDialog.show();	
			}
		} catch (Exception e) {
			Log.e(logTag, "Failed handleLicenseFail "+e.getMessage());
			
		}	
	}
		
	
	
	/**
	 * Checks network first and device id second; either failure shows a 5000 ms toast and sends no
	 * request.
	 */
	final void registerLicense(int clientType, String transactionId, String email) {
		String deviceId=SlideItUtil.getUniqueDeviceId(getContext());
		// Built before the checks, so it is simply discarded when either check fails.
		LicenseRequest licenseRequest = new LicenseRequest(clientType, transactionId, deviceId, email);
		
		
		if (!SlideItUtil.isNetworkAvailable(getContext(), true)) {
			SlideItUtil.showToastMessage(getContext(), R.string.alert_network_conn, 5000);
			
		} else if (TextUtils.isEmpty(deviceId)) {
			SlideItUtil.showToastMessage(getContext(), R.string.license_err_deviceid, 5000);
		} else {
		
			Intent intent = new Intent(getContext(), ServiceClientRest.class);
			if (null == messenger)
				messenger = new Messenger(handler);
			intent.putExtra("com.zendezo.slideit.keymessenger", messenger);
			intent.putExtra("com.zendezo.slideit.registrationdata", licenseRequest);
			intent.putExtra("com.zendezo.slideit.keyaction", 1);
			
			ServiceClientRest.start(getContext(), intent);
			
			Resources res = getResources();		
			String title=res.getString(R.string.progress_productlicense_title);
			String message=res.getString(R.string.progress_productlicense_msg);
			
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setTitle(title);
			progressDialog.setIcon(R.drawable.slideit_logo);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
	}
	
	
	
	/**
	 * Checks both fields so that one toast can list every problem. For example, both empty gives
	 * the transaction-id message, a newline, then the email message.
	 */
	private boolean validateInput(String transactionId, String email) {
		boolean retval=true;
		String message="";
		
		if (TextUtils.isEmpty(transactionId)) {
			retval=false;
			message=getResources().getString(R.string.alert_invalid_tid);
		}
	
		if (TextUtils.isEmpty(email)) {
			retval=false;
			
			// Despite the indentation, only the newline is conditional; the email message is
			// appended whenever the email is empty.
			if (!TextUtils.isEmpty(message))
					message=message+"\n";
				message=message+getResources().getString(R.string.alert_invalid_email);
			
		}
		
		if (!retval)
			SlideItUtil.showToastText(getContext(), message, 4000);
		
		return retval;	
	}
	
	
	
	private void setupListeners() {
		
		// Prefills the stored activation email; an empty value leaves the inflated text.
		String email=LicenseManager4.getActivationEmail(getContext());
		if (!TextUtils.isEmpty(email))
			emailInput.setText(email);
		
		activateButton.setOnClickListener(this);
		buyPaypalText.setOnClickListener(this);
		buyLicenseIcon.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		emailHelpIcon.setOnClickListener(this);
		tidHelpIcon.setOnClickListener(this);
		
	}
	
	
		
	/**
	 * Opens the purchase page in a browser as a new task, a flag needed when the context is not an
	 * Activity; any failure, such as no browser, is ignored.
	 */
	private void openBuyPage() {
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
	
	
	private void showEmailHelp() {
		SlideItUtil.showAlertFromResources(getContext(), R.string.txthelp_apemail_title, R.string.txthelp_ap_email, R.drawable.ic_help, null, false);
	} 
	
	private void showTidHelp() {
		SlideItUtil.showAlertFromResources(getContext(), R.string.txthelp_aptidl_title, R.string.txthelp_ap_tid, R.drawable.ic_help, null, false);
	} 
	
	
	/**
	 * Success dialog: closing it in any way triggers onDismiss, which runs cancelActivation and
	 * closes the screen.
	 */
	final void showLicenseInfo() {
		try {
			
			Resources res = getResources();
			String title=res.getString(R.string.dialog_productlicense_title);
			String message=res.getString(R.string.dialog_productlicense_msg2);
			alertDialog = SlideItUtil.createAlertDialog(getContext(), title, message);
			if (null != alertDialog) {
				String label=res.getString(R.string.alert_button_ok);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, label, this);
				alertDialog.setOnDismissListener(this);
				alertDialog.show();	
			}
		} catch (Exception e) {
			
		}	
	}
	
	
	
	/**
	 * Stops the REST service, then finishes with lastResultCode only when hosted by
	 * ActivationActivity; in other hosts it just stops the service.
	 */
	private void cancelActivation() {
		try {
			
			ServiceClientRest.stopService(getContext());
			
			Context context = getContext();
			if (null!=context && context instanceof ActivationActivity) {
				((ActivationActivity)context).finishWithResult(lastResultCode);
			}
			
		} catch (Exception e) {
			
		}
			
	}

	
	/**
	 * Asks before replacing an existing license. OK hands this view to ActivationDialogListener,
	 * and Cancel just closes. Saved values from the last submit take precedence over the current
	 * field text.
	 */
	final void confirmLicenseChange() {
		
		try {
			if (TextUtils.isEmpty(savedTransactionId))
				savedTransactionId=transactionIdInput.getText().toString();
			if (TextUtils.isEmpty(savedEmail))
				savedEmail=emailInput.getText().toString();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.dialog_licensechange_title);
			builder.setIcon(R.drawable.slideit_logo);
			builder.setMessage(R.string.dialog_licensechange_msg);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.alert_button_ok, new ActivationDialogListener(this));
			builder.setNegativeButton(R.string.alert_button_cancel, null);
			builder.create().show();	
		
		} catch (Exception e) {
			
		}
		
	}
	
	
	/**
	 * A missing input view leaves its value empty, which validateInput then rejects; a valid form
	 * registers with client type 2.
	 */
	public void submit() {
		String transactionId="";
		String email="";
		
		if (transactionIdInput != null) {
			transactionId=transactionIdInput.getText().toString();
			savedTransactionId=transactionId;
		}
		if (emailInput != null) {
			email=emailInput.getText().toString();
			savedEmail=email;
		}
		
		if (validateInput(transactionId, email)) {
			registerLicense(2, transactionId, email);
		}
		
	}
		

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shared by the alert buttons this view creates; it only dismisses, and any follow-up
		// comes from a dismiss listener.
		dialog.dismiss();
		
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from ids not listed are ignored.
		switch(v.getId()) {
		case R.id.button_productlicense:
			submit();
			break;
			
		case R.id.btn_ap_buylicense:
		case R.id.text_ap_buypaypal:
			openBuyPage();
			break;
			
		case R.id.button_cancel_activation:
			cancelActivation();
			break;
			
		case R.id.ichelp_ap_email:
			showEmailHelp();
			break;
			
		case R.id.ichelp_ap_tid:
			showTidHelp();
			break;
		}
		
		
	}
		
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered only on the showLicenseInfo dialog.
		cancelActivation();
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		emailInput = (EditText) findViewById(R.id.edit_productlicense_email);
		transactionIdInput = (EditText) findViewById(R.id.edit_productlicense_tid);
		emailHelpIcon=(ImageView)findViewById(R.id.ichelp_ap_email);
		tidHelpIcon=(ImageView)findViewById(R.id.ichelp_ap_tid);
		activateButton = (Button) findViewById(R.id.button_productlicense);
		buyPaypalText=(TextView) findViewById(R.id.text_ap_buypaypal);
		buyLicenseIcon = (ImageView) findViewById(R.id.btn_ap_buylicense);
		cancelButton = (Button) findViewById(R.id.button_cancel_activation);
		
		
		
		// When SlideItUtil.hasFlag(2, 1) holds, the PayPal container is hidden but keeps its
		// layout space, since it is INVISIBLE rather than GONE.
		if (SlideItUtil.hasFlag(2, 1)) {
			paypalContainer = (RelativeLayout) findViewById(R.id.cont_ap_paypal);
			paypalContainer.setVisibility(View.INVISIBLE);
		}
		
		// setupListeners uses the views looked up above, so it must run after them.
		setupListeners();
		
	}


	/**
	 * Null or empty values, and calls made before inflation, are ignored, so prefilling only takes
	 * effect after onFinishInflate.
	 */
	public void setEmail(String email) {
		if (null != emailInput) {
			if (!TextUtils.isEmpty(email))
				emailInput.setText(email);
		}
	}

	public void setTransactionID(String transactionId) {
		if (null != transactionIdInput) {
			if (!TextUtils.isEmpty(transactionId))
				transactionIdInput.setText(transactionId);
		}
	}

}
