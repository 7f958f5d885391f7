/*
 * Handles messages for a KeyboardManager, dispatching on what: 4 repeats a key, 5 finishes a
 * touch, and 1200 unlocks the engine and reloads settings.
 */
package com.zendezo.slideit.core;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	final KeyboardManager keyboard;
	
	MessageHandler(KeyboardManager keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// A null message is switched on 0, which reaches the default branch and is ignored.
		switch(msg != null ? msg.what : 0) {

			case 4:		// Key Repeat
				// Repeats only when a repeater exists and repeatKey is not NO_KEY.
				if (keyboard.keyRepeater != null && keyboard.repeatKey != SpecialKey.NO_KEY) {
					keyboard.keyRepeater.repeatKey();
				}
				
				break;

			case 5:		// Finish Touch
				keyboard.finishTouch();
				break;
		
			case 1200:
				// Unlock the engine and reload the settings
				IEngineLib.setEngineLock(false);
				
				this.keyboard.reloadSettings();
				
				break;

			default:
				break;
		}
	}
};
