/*
 * Registers a product key and transaction id for this device. startRegistration builds a
 * LicenseRequest of type 2 with the device id and hands it to ServiceClientRest in an intent. The
 * intent carries a Messenger backed by RegistrationHandler, so the service's reply codes come back
 * as Handler messages. The handler then calls notifyFailure, notifySuccess or showErrorDialog,
 * which report to the RegistrationListener or show a toast or an error alert. Listener exceptions
 * are caught and dropped in each notify path.
 */
package com.zendezo.slideit.access;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Messenger;
import android.text.TextUtils;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.vt.lite.R;

public class RegistrationDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	private Context context = null;
	private RegistrationListener listener = null;
	private AlertDialog dialog = null;
	private String productKey = "";
	private String transactionId = "";
	private Messenger messenger = null;
	
	public RegistrationDialog(Context ctx, RegistrationListener l, String pkey, String tid) {
		this.context = ctx;
		this.listener = l;
		this.productKey = pkey;
		this.transactionId = tid;		
	}
	
	void notifyFailure(int errorCode) {
		try {
			if(this.listener != null) {
				this.listener.onFailure(errorCode);
			}
		} catch (Exception e) {
		}
	}

	void notifySuccess(int type) {
		try {
			SlideItUtil.showToastMessage(this.context, R.string.dialog_devicekey_success, 5000);

			if(this.listener != null) {
				this.listener.onSuccess(type);
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * Maps reply codes to messages. 370 and 371 are the timeout and offline codes that
	 * LicenseCheckDialog also uses, and both show the internet error. Unlisted codes keep the
	 * not-found text, and those in 300–320 or 350–400 get the code appended: 317 gives "...\nError
	 * 317", while 330 shows the text alone.
	 */
	void showErrorDialog(int errorCode) {
		
		Resources res = context.getResources();
		String msg = res.getString(R.string.licensedevicekey_not_found);
		
		switch(errorCode) {
		case 301:
			msg = res.getString(R.string.license_err_general);
			break;			
		case 303:
		case 304:
		case 305:
			msg = res.getString(R.string.license_err_tid);
			break;
		case 306:
			msg = res.getString(R.string.license_err_306);
			break;
		case 308:
			msg = res.getString(R.string.license_err_308);
			break;
		case 309:
			msg = res.getString(R.string.license_err_309);
			break;
		case 311:
			msg = res.getString(R.string.license_err_311);
			break;
		case 312:
			msg = res.getString(R.string.license_err_refund);
			break;
		case 313:
			msg = res.getString(R.string.license_errcd_week);
			break;
		case 314:
			msg = res.getString(R.string.license_errcd_maxtime);
			break;
		case 370:
		case 371:
			msg = res.getString(R.string.license_err_internet);
			break;
		default :
			if((errorCode >= 350 && errorCode <= 400) || (errorCode >= 300 && errorCode <= 320)) {
				msg += "\nError " + Integer.toString(errorCode);
			}
			break;
		}
		
		try {			
			this.dialog = SlideItUtil.createAlertDialog(context, res.getString(R.string.dialog_productlicense_title), msg);
			if(this.dialog != null) {
				String strOk = res.getString(R.string.alert_button_ok);
				this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, strOk, this);
				this.dialog.show();
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * Without a network, or with an empty device id, it reports 301 and shows a toast, and no
	 * request is sent.
	 */
	public void startRegistration() {
		String devId = SlideItUtil.getUniqueDeviceId(this.context);
				
		LicenseRequest req = new LicenseRequest(2, 
				this.transactionId, devId, this.productKey);

		if(!SlideItUtil.isNetworkAvailable(context, true)) {
			this.notifyFailure(301);
			SlideItUtil.showToastMessage(this.context, R.string.alert_network_conn, 5000);
			
		} else if(TextUtils.isEmpty(devId)) {
			this.notifyFailure(301);
			SlideItUtil.showToastMessage(this.context, R.string.license_err_deviceid, 5000);
			
		} else {
			Intent myIntent = new Intent(context.getApplicationContext(), ServiceClientRest.class);
			
			// The Messenger is created once and reused, so repeated registrations reply to the
			// same handler.
			if(this.messenger == null) {
				this.messenger = new Messenger(new RegistrationHandler(this));
			}
			myIntent.putExtra("com.zendezo.slideit.keymessenger", this.messenger);
			myIntent.putExtra("com.zendezo.slideit.registrationdata", req);
			myIntent.putExtra("com.zendezo.slideit.keyaction", 1);
			// The application context is used so the service start does not depend on the lifetime
			// of the calling context.
			ServiceClientRest.start(context.getApplicationContext(), myIntent);				
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			if(this.listener != null) {
				this.listener.onSuccess(2);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}	
}
