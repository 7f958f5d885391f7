package com.zendezo.slideit.engine;

import android.os.Handler;
import android.os.Message;

/**
 * Turns message 1200, sent when an EngineTask ends, into listener.onFinished. Other messages are
 * ignored and listener exceptions are swallowed.
 */
final class CallbackHandler extends Handler {
	
	final EngineTask owner;
	
	private TaskListener listener;
     
    public CallbackHandler(EngineTask owner, TaskListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	/*
     * handleMessage() defines the operations to perform when
     * the Handler receives a new Message to process.
     */
    @Override
    public void handleMessage(Message inputMessage) {

    	if (inputMessage.what == 1200) {
    		try {
    			if (null != listener)
    				listener.onFinished();
    		} catch (Exception ex) {
    			//Ignore
    		}
    	}

    }
    
}
