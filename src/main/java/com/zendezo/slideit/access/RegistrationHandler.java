/*
 * Passes each reply code from the registration service to its RegistrationDialog, first through
 * notifyFailure. Codes 2 and 4 then count as success, 3 needs nothing further, and any other code
 * opens the error dialog.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class RegistrationHandler  extends Handler {

	final RegistrationDialog owner;
	
	RegistrationHandler(RegistrationDialog	emitter) {
		this.owner = emitter;
	}

	@Override
	public void handleMessage(Message message) {
		int errorCode = message.what;
    	
		try {
    		this.owner.notifyFailure(errorCode);
    	} catch (Exception e) {
    	}   		
		
		switch(errorCode) {
		case 2:
		case 4:
			this.owner.notifySuccess(errorCode);
			
			break;

		case 3:
			break;
			
		default :
			this.owner.showErrorDialog(errorCode);
			break;
		}
	}
	
}
