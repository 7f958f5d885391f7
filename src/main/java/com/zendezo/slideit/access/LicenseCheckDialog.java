/*
 * Runs one license check through a LicenseManager4 and turns its numeric result into user-facing
 * alerts. startCheck posts a 35-second timeout message to a LicenseCheckHandler. In demo mode it
 * also shows a progress dialog and posts a start message 500 ms later; otherwise it starts the
 * check at once through retryOrCheck. The result comes back through onResult, either from the
 * worker, from the handler's timeout (370) or from the offline shortcut (371). onResult clears the
 * progress UI and either shows an alert or calls the LicenseCallback directly. When an alert is
 * shown, its dismissal forwards the stored code and retryable flag through onDismiss.
 */
package com.zendezo.slideit.access;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

public class LicenseCheckDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, LicenseResultListener {
	private final int demoType = 1;
	private final int productType = 2;
	private LicenseManager4 worker = null;
	private Context context = null;
	private LicenseCallback listener = null;
	private boolean demo = true;
	private boolean silent = true;
	private int resultCode = 0;
	private boolean retryable = false;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDialog = null;
	private LicenseCheckHandler timeoutHandler = null;
	/**
	 * Package-private so LicenseCheckHandler can read it. retryOrCheck sets it to false and
	 * onResult sets it to true, so a timeout message that arrives after a real result is ignored.
	 */
	boolean finished = false;
	/**
	 * Set by startCheck and cleared only in onResult, so calls to startCheck are ignored until a
	 * result (real, timeout or offline) has been reported.
	 */
	private boolean inProgress = false;
	/**
	 * Counts checks attempted while offline. It is never reset, so only the first offline attempt
	 * takes the 371 shortcut.
	 */
	private int retryCount = 0;
	
	public LicenseCheckDialog(Context app_context, LicenseCallback l, boolean demo, boolean silent) {
		this.context = app_context;
		this.listener = l;
		this.demo = demo;
		this.silent = silent;
	
    	// This dialog is passed in as the result listener, so the worker's checkLicense ends in
    	// this object's onResult.
    	this.worker = new LicenseManager4(this.context, null, this, true);
    	this.retryCount = 0;
    	this.inProgress = false;
    	this.resultCode = 0;
    	this.retryable = false;
	}
	
	/**
	 * Registers this object as the dismiss listener, so closing the alert reports resultCode and
	 * retryable through onDismiss. If createAlertDialog returns null or an exception is thrown,
	 * nothing is shown and this path produces no callback.
	 */
	private void showAlert(String subHead, String message) {
		
		try {
			Resources res = this.context.getResources();
    	
			this.alertDialog = SlideItUtil.createAlertDialog(this.context, subHead, message);
			if(this.alertDialog != null) {
				String strOk = res.getString(R.string.alert_button_ok);
				this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, strOk, this);
				this.alertDialog.setOnDismissListener(this);
				this.alertDialog.show();
			}

		} catch (Exception e) {
		}
	}

	
	/**
	 * Called directly or from the handler's delayed message 1. When there is no network, the first
	 * call raises retryCount to 1 (below 2) and reports 371 without contacting the worker. A later
	 * offline call raises it to 2 and runs the real check anyway.
	 */
	final void retryOrCheck() {
		if(!SlideItUtil.isNetworkAvailable(this.context, true)) {
			retryCount++;
			if(retryCount < 2) {
				this.onResult(371);
				return;			
			}
		}  
		
		// Reset before each real check so that the pending timeout message can still report 370 if
		// the worker does not answer.
		this.finished = false;
  	  	this.worker.checkLicense();					
	}
	
	private void showErrorAlert(String subHead, String message) {
		
		try {
			Resources res = this.context.getResources();
    	
			this.alertDialog = SlideItUtil.createAlertDialog(this.context, subHead, message);
			if(this.alertDialog != null) {
				String strOk = res.getString(R.string.alert_button_ok);
				this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, strOk, this);
				this.alertDialog.setOnDismissListener(this);
				this.alertDialog.show();
			}

		} catch (Exception e) {
		}
	}
	
	  /**
	   * Guards against re-entry, then arms the timeout. The progress wording is chosen from the
	   * license state: the demo strings by default, the update strings when License.exists2 is
	   * true, and otherwise the product strings when the worker reports no valid license.
	   */
	  public void startCheck() {
		  
		  if(this.inProgress) {
			  return;
		  }
		  this.inProgress = true;
		  
		  if(this.timeoutHandler == null) {
			  this.timeoutHandler = new LicenseCheckHandler(this);
		  }
		  
		  if(this.timeoutHandler != null) {
			  // timeout message
			  this.timeoutHandler.sendEmptyMessageDelayed(2, 35000);			  
		  }
		  
		  if(demo) {
			      	 
		    	Resources res = this.context.getResources();
		    	String strTitle = res.getString(R.string.progress_demolicense_title); 
		    	String strMsg = res.getString(R.string.progress_demolicense_msg);

		    	if(License.exists2(this.context)) {
		    		strTitle = res.getString(R.string.progress_updatelicense_title);
			    	strMsg = res.getString(R.string.progress_updatelicense_msg);			    	

		    	} else if(!this.worker.isLicenseValid(false)) {
			    	strTitle = res.getString(R.string.progress_productlicense_title);
			    	strMsg = res.getString(R.string.progress_productlicense_msg);			    	
		    	}
	
				this.progressDialog = new ProgressDialog(this.context);
				this.progressDialog.setTitle(strTitle);
				this.progressDialog.setIcon(R.drawable.slideit_logo);
				this.progressDialog.setMessage(strMsg);
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.show(); 
				  							  
		        // start the check once the progress dialog is shown
		        this.timeoutHandler.sendEmptyMessageDelayed(1, 500);		

		  } else {
			  // Without a progress dialog there is nothing to wait for, so the check runs
			  // immediately.
			  this.retryOrCheck();					
		  }
	  }

	@Override
	public void onResult(int result) {
		// Marking finished and clearing inProgress first lets a pending timeout be ignored and
		// lets startCheck run again, even if the UI steps below throw.
		this.finished = true;
		this.inProgress = false;
		this.resultCode = result;
		
		try {
			if(this.progressDialog != null) {
				this.progressDialog.dismiss();
				this.progressDialog = null;				
			}			
			if(this.timeoutHandler != null) {
				// Only the timeout (what 2) is removed; the progress dialog has already been
				// dismissed above.
				this.timeoutHandler.removeMessages(2);
			}
			
		} catch (Exception e) {
		}
		
		Resources res = this.context.getResources();
		String szSubHead = "";
		String szMsg = "";			
		
		switch(result) {
		case 1:
		case 8:
			szSubHead = res.getString(R.string.progress_demolicense_title);
			szMsg = res.getString(R.string.dialog_demolicense_success);
			this.showAlert(szSubHead, szMsg);
			break;
			
		case 2:
		case 7:
		case 10:
			szSubHead = res.getString(R.string.dialog_productlicense_title);
			szMsg = res.getString(R.string.dialog_productlicense_msg2);			
			this.showAlert(szSubHead, szMsg);
			break;
			
		default:
    		// retryable is updated only when a LicenseAlert exists for the code; otherwise it
    		// keeps its value from an earlier result.
    		LicenseAlert alert = LicenseAlert.forErrorCode(this.context, result);
    		if(alert != null) {
    			retryable = alert.isCancelable();
    			szSubHead = alert.getTitle();
    			szMsg = alert.getMessage();
    		} 
    		
    		// When not silent, codes 316 and 43 skip the alert and go straight to the callback.
    		// Other codes show an error alert only when both title and message are non-empty, and
    		// fall back to the callback otherwise.
    		if(!this.silent && (result == 316 || result == 43) && this.listener != null) {
    			this.listener.onLicenseResult(this.resultCode, this.retryable);	    				
    		} else if(!TextUtils.isEmpty(szSubHead) && !TextUtils.isEmpty(szMsg)) {
    			this.showErrorAlert(szSubHead, szMsg);
    			
    		} else if(this.listener != null) {
    			this.listener.onLicenseResult(this.resultCode, this.retryable);    			
    		}			
    			break;
		}    
  }

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(this.listener != null) {
			this.listener.onLicenseResult(this.resultCode, this.retryable);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
