/*
 * Handles the outcomes of a check started by MarketLicenseManager and writes them into the owner's
 * licenseChecker and status. Success stores q.LICENSED with a timestamp five days ahead and
 * forwards to the owner's resultListener. Not-licensed stores NOT_LICENSED and forwards b(). An
 * error either opens ActivityMarket with an explanatory message, or records NOT_LICENSED or RETRY,
 * updates status and messages the client. The alert path always destroys the owner; every other
 * path does so only when finishAfterCheck is set.
 */
package com.zendezo.slideit.access;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.android.vending.licensing.q;
import com.android.vending.licensing.s;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.vt.lite.R;

import de.androidpit.a.a_2;
import de.androidpit.a.h;

class MarketCallback implements h {
	final MarketLicenseManager owner;

	MarketCallback(MarketLicenseManager owner) {
  		this.owner = owner;
  	}
	
	@Override
	public void a() {
		long ts = System.currentTimeMillis();
		// 5 × 24 × 3600 × 1000 = 432000000, so a check at time T stores T + 432000000.
		final long validity = 432000000L;//5 days
		ts = ts + validity;
		s ldata = new s(q.LICENSED.ordinal(), 10, ts);
		owner.licenseChecker.a(q.LICENSED, ldata);
		if (owner.resultListener != null) {
			// resultListener is the LicenseCallback2, so its a() clears inProgress, sets idle and
			// messages or toasts; none of that is repeated here.
			owner.resultListener.a();
		}
		if (owner != null && owner.finishAfterCheck == true) {
			owner.destroy();
		}		
	}
	@Override
	public void a(a_2 error) {
		LicenseManager2.inProgress = false;
		// The alert is shown only when autoValidate is off and the error is
		// ERROR_NOT_AUTHENTICATED or one of the two communication errors.
		if (error != null && owner.autoValidate == false &&
			(error == a_2.ERROR_NOT_AUTHENTICATED || 
			owner.isRetryableError(error) == true)) {
			final Resources res = owner.context.getResources();
			Intent alertView = new Intent(owner.context, ActivityMarket.class);
			alertView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final String title = res.getString(R.string.alert_pit_title);
			final String body =	owner.errorMessage(error.ordinal(), res);
			alertView.putExtra("com.zendezo.slideit.popupview", R.layout.viewalert_market);
			alertView.putExtra("com.zendezo.slideit.popuptitle", title);
			alertView.putExtra("com.zendezo.slideit.popupmsg", body);
			// Not-authenticated switches to trial mode and sets the autovalidation extra; a
			// retryable error passes its ordinal as the responsecode extra.
			if (error == a_2.ERROR_NOT_AUTHENTICATED) {
				LicenseManager2.setTrialMode(true);
				alertView.putExtra("com.zendezo.slideit.autovalidation", true);
			} else if (owner.isRetryableError(error) == true) {
				alertView.putExtra("com.zendezo.slideit.responsecode", error.ordinal());
			}
			// The owner is destroyed regardless of finishAfterCheck, so the next checkAccess
			// rebuilds its checkers.
			owner.destroy();
			owner.context.startActivity(alertView);
			((SlideITIME)owner.context).requestHideSelf(0);
		} else {
		 	// Retryable errors record NOT_LICENSED with idle false. Any other error, including
		 	// null or not-authenticated with autoValidate on, records RETRY and takes idle from
		 	// licenseChecker.a().
		 	if (owner.isRetryableError(error) == true) {
		 		owner.licenseChecker.a(q.NOT_LICENSED, null);
		 		if (owner.status != null) {
		 			owner.status.idle = false;
		 			owner.status.adHelper = error;
		 		}
		 	} else {
		 		owner.licenseChecker.a(q.RETRY, null);
		 		if (owner.status != null) {
		 			owner.status.idle = owner.licenseChecker.a();
		 			owner.status.adHelper = error;
		 		}
		 	}
		 	try {
		 		// Same message shape as LicenseCallback2.a(l): what 0, with the ordinal under the
		 		// same key.
		 		if (owner.notifyClient && owner.messenger != null) {
		 			Message msg = Message.obtain();
		 			msg.what = 0;
		 			if (error != null) {
		 				final int eCode = error.ordinal();
		 				Bundle b = new Bundle();
		 				b.putInt("licensing.ApplicationErrorCode", eCode);
		 				msg.setData(b);
		 			}
		 			owner.messenger.send(msg);
		 		}
		 	} catch (Exception err) {}
		 	if (owner != null && owner.finishAfterCheck == true) {
		 		owner.destroy();
		 	}
		}
	}
	@Override
	public void b() {
		// No timestamp is stored here; resultListener.b() then clears the stored reason and sends
		// what 1.
		owner.licenseChecker.a(q.NOT_LICENSED, null);
		if (owner.status != null) {
			owner.status.idle = false;
			owner.status.adHelper = null;
		}
		if (owner.resultListener != null) {
			owner.resultListener.b();
		}
		if (owner != null && owner.finishAfterCheck == true) {
			owner.destroy();
		}
	}
}
