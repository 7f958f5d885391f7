/*
 * Handles the licence server's reply on the handler's thread: every message first clears the
 * shared inProgress flag, what 1 is a positive result, 0 a negative one and 2 a retry.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class LicenseCheckerHandler extends Handler {
	
	final AccessLicenseChecker owner;
	
	public LicenseCheckerHandler(AccessLicenseChecker owner){
		super();
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg)
	{
		LicenseManager2.inProgress = false;
		boolean stored = true;
		switch(msg.what)
		{
		// Case 0 falls through into case 1 with stored set to false, so both cases share the
		// block/unblock step and the onLicenseResult call.
		case 0:
			stored = false;
		case 1:
			if (stored){
				owner.blockAccess();
			}else{
				owner.unblockAccess();
			}
			owner.onLicenseResult(stored);
			break;
		case 2:
			owner.handleRetry();
			break;
		default:
			break;
		}
	}

}
