/*
 * Handles the registration service's reply: every message clears the shared inProgress flag, what
 * 5 sets the callback's idle flag and 980 clears it; with no callback, only inProgress changes.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class LicenseManagerHandler extends Handler {
	
	final LicenseManager owner;
	
	public LicenseManagerHandler(LicenseManager owner){
		super();
		this.owner = owner;
	}
	@Override
	public void handleMessage(Message msg)
	{
		LicenseManager2.inProgress = false;
		switch(msg.what)
		{
		case 5:
			if (owner.callback != null){
				owner.callback.idle = true;
			}
			break;
		case 980:
			if (owner.callback != null){
				owner.callback.idle = false;
			}
			break;
		default:
			break;
		}
	}

}
