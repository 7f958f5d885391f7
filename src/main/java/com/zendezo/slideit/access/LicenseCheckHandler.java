/*
 * Turns delayed messages posted by LicenseCheckDialog into calls back on it. what 1 starts the
 * check. what 2 is the 35-second timeout, which reports 370 unless a result already arrived.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class LicenseCheckHandler extends Handler {

	final LicenseCheckDialog owner;
	
	public LicenseCheckHandler(LicenseCheckDialog emitter) {
		this.owner = emitter;		
	}
	
	@Override
    public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			owner.retryOrCheck();
    		break;
		case 2:
			// no response before the timeout
    	  if(!owner.finished) {
    		  owner.onResult(370);
    	  }
    	  break;
    	default:
    		break;
		}
	}	
}
