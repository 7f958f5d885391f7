/*
 * Drives auto-repeat of a held editing key. begin stores the editor, handler and key and performs
 * the first action. Each repeatKey call applies the key to the EditorManager and schedules message
 * code 4 on the handler, with a delay that shrinks as repeatCount grows.
 */
package com.zendezo.slideit.engine;

import android.os.Handler;

import com.zendezo.slideit.core.EditorManager;
import com.zendezo.slideit.core.SpecialKey;

public class KeyCommandHandler {

	private final String tag = "KeyCommandHandler";
	
	private EditorManager keyboard;
	
	private Handler handler;
	
	private int repeatCount;
	
	private boolean enabled;
	
	private SpecialKey key;
	
	private int repeatDelay = 200;
	
	public KeyCommandHandler() {
		repeatCount = 0;
		enabled = true;
	}
	
	public void repeatKey() {
		
		try {
			
			// Without an editor there is nothing to apply, and no further repeat is scheduled.
			if (null == keyboard)
				return;
			
			switch(key) {
			case SPACE_KEY:
				keyboard.commitSpace();
				break;
			case BACK_SPACE_KEY:
				keyboard.deleteBackward();
				break;
			case ARROW_LEFT_KEY:
				keyboard.moveCursorLeft();
				break;
			case ARROW_RIGHT_KEY:
				keyboard.moveCursorRight();
				break;
			case ARROW_UP_KEY:
				keyboard.moveCursorUp();
				break;
			case ARROW_DOWN_KEY:
				keyboard.moveCursorDown();
				break;
			case NO_KEY:
				break;
			default:
				// Any key not listed above ends the repeat without scheduling another message.
				return;
			}
			
			if (key != SpecialKey.NO_KEY) {
			
				repeatCount++;
				
				// The repeat speeds up the longer the key is held
				if (repeatCount <= 2)
					repeatDelay = 200;
				else if (repeatCount > 2 && repeatCount <= 7)
					repeatDelay = 100;
				else if (repeatCount > 7)
					repeatDelay = 50;
			
				// Repeats 1 to 2 wait 200 ms, 3 to 7 wait 100 ms, and 8 onward wait 50 ms. For
				// example, the eighth repeat is scheduled after 50 ms.
				handler.sendEmptyMessageDelayed(4, repeatDelay);
			}
			
		} catch (Exception ex) {
			// Ignore
		}
		
	}

	public void begin(EditorManager keyboard, Handler handler, SpecialKey key, int delay) {
		
		this.keyboard = keyboard;
		
		this.handler = handler;
		
		this.key = key;
		
		this.repeatCount = 0;
				
		this.enabled = true;
		
		repeatKey();
		
	}
	
	/**
	 * Sets state without acting, so a restored repeatCount keeps the current delay tier.
	 */
	public void configure(EditorManager keyboard, Handler handler, SpecialKey key, int repeatCount, boolean enabled) {
		
		this.keyboard = keyboard;
		
		this.handler = handler;
		
		this.key = key;
		
		this.repeatCount = repeatCount;
				
		this.enabled = enabled;
		
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}

}
