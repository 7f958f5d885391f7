/*
 * Receives the three outcomes of a license check on behalf of a LicenseManager3 and turns each
 * into shared state plus an optional message to a client. Every callback first clears the static
 * LicenseManager2.inProgress flag and updates the owner's status object when present. Then, if the
 * owner has notifyClient set and a Messenger, it sends a Message whose what is 2 for a(), 0 for
 * a(l) and 1 for b(). Exceptions from sending or toasting are swallowed, so no callback throws
 * back into its caller.
 */
package com.zendezo.slideit.access;

import android.os.Bundle;
import android.os.Message;

import com.android.vending.licensing.k;
import com.android.vending.licensing.l;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

class LicenseCallback2 implements k {
	final LicenseManager3 owner;

  	LicenseCallback2(LicenseManager3 owner) {
  		this.owner = owner;
  	}
  	
    @Override
    public void a() {
    	LicenseManager2.inProgress = false;
    	if (owner.status != null) {
    		owner.status.idle = true;
    	}
    	try {
    		// Flags 8 and 16 are cleared on the client path too, so a later a() with no client
    		// does not show the toast; the toast needs both flags set at once.
    		if (owner.notifyClient && owner.messenger != null) {
    			SlideITIME.clearFlag(8);
    			SlideITIME.clearFlag(16);
                Message msg = Message.obtain();
                msg.what = 2;
                owner.messenger.send(msg);
            } else if (SlideITIME.isFlagSet(8) &&
            		SlideITIME.isFlagSet(16)) {
            	SlideITIME.clearFlag(8);
    			SlideITIME.clearFlag(16);
            	try {
            		SlideItUtil.showToastMessage(owner.context, R.string.alert_market_success,
                        5000);
            	} catch (Exception e) {}
            }
        } catch (Exception err) {}
    }
    @Override
    public void a(l policyReason) {
    	LicenseManager2.inProgress = false;
    	if (owner.status != null) {
    		owner.status.idle = false;
    		// The reason is kept in status so it can be read after this call returns.
    		owner.status.licenseChecker = policyReason;
    	}
        try {
        	if (owner.notifyClient && owner.messenger != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                // A null reason still sends what 0, just without the error-code bundle.
                if (policyReason != null) {
                	// Only the ordinal travels, so the receiver must map it back using the same
                	// enum order.
                	final int eCode = policyReason.ordinal();
                	Bundle b = new Bundle();
                    b.putInt("licensing.ApplicationErrorCode", eCode);
                    msg.setData(b);
                }
                owner.messenger.send(msg);
            }
        } catch (Exception err) {}
    }
    @Override
    public void b() {
    	LicenseManager2.inProgress = false;
    	if (owner.status != null) {
    		owner.status.idle = false;
    		// Clearing the stored reason is what tells this outcome apart from a(l), which also
    		// sets idle to false.
    		owner.status.licenseChecker = null;
    	}
        try {
            if (owner.notifyClient && owner.messenger != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                owner.messenger.send(msg);
            }
        } catch (Exception err) {}
    }
}
