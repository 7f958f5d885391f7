package com.zendezo.slideit.core;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for the delayed callbacks of the keyboard view.
 */
class ViewKeyboardHandler extends Handler {
    /**
     * The parent
     */
    final SlideKeyboardView keyboard;

    /**
     * Create a new callback
     * @param vkeyboard
     */
    ViewKeyboardHandler(SlideKeyboardView vkeyboard) {
        this.keyboard = vkeyboard;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes: 1 long press, 2 and 4 clear the banner (false or true), 3 show the toast, 5
        // dismiss the popup, 6 long-press vibration. Other codes are ignored.
        switch(msg.what) {
            case 1:
                keyboard.longPressCallback(true);
                break;
            case 2:
                keyboard.clearBanner(false);
                break;
            case 3:
                try {
                    if (keyboard.toast != null) {
                        // The token is set before show(). Any exception from showing is swallowed.
                        keyboard.toastToken = 1; // Lock
                        keyboard.toast.show();
                    }
                } catch (Exception ex) {
                    
                }
                break;
            case 4:
                keyboard.clearBanner(true);
                break;
            case 5:
                keyboard.dismissPopupIfShowing();
                break;
            case 6:
                if (keyboard.feedback != null) {
                    keyboard.feedback.vibrateLongPress(KeyArea.LETTERS_AREA);
                }
                break;
            default:
                break;
            
        }
    }
}
