/*
 * Sends a message to a handler after a pause that grows longer while speech input is active.
 */
package com.zendezo.slideit.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendezo.slideit.SpeechToText;

public class DelayedMessageThread extends Thread {

	private final int maxAttempts = 5;
	
	private Handler target = null;
	
	private Message message = null;
	
	public DelayedMessageThread(Handler target, Message message) {
		this.target = target;
		this.message = message;
	}
	
	@Override
	public void run() {
		
		int counter = 1;
		
		try {
			// A fixed 350 ms wait comes first. An interrupt only cuts it short, and the message is
			// still sent.
			sleep(350);
		} catch (InterruptedException ex) {
			// Ignore
		} catch (Exception ex) {
			// Ignore
		}
		
		// Wait a little longer while speech input is active
		while(SpeechToText.active && counter < maxAttempts) {
			// counter starts at 1 and the loop stops at 5, so speech input adds at most four 200
			// ms waits, 800 ms in all.
			counter++;
	    	try {
	    		sleep(200);
	    	} catch (InterruptedException ex) {
				Log.e("TaskMessageHandler", "Failed " + ex.getMessage());
	    	} catch (Exception ex) {
				Log.e("TaskMessageHandler", "Failed " + ex.getMessage());
	    	}
		}
    	
    	// Sent whether or not speech input has ended.
    	target.sendMessage(message);
    	
	}
	
}
