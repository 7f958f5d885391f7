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
        // Codes as the view sends them: 1 clears the banner, 2 long press, 4 a pause while
        // sliding (suggestions without the long-press vibration), 3 shows the toast, 5 dismisses
        // the popup, 6 long-press vibration. Other codes are ignored.
        switch(msg.what) {
            case 1:
                keyboard.clearBanner(true);
                break;
            case 2:
                keyboard.sendTrailToSuggestions(false);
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
                keyboard.sendTrailToSuggestions(true);
                break;
            case 5:
                keyboard.dismissPopupIfShowing();
                break;
            case 6:
                if (keyboard.inputController != null) {
                    keyboard.inputController.vibrateLongPress(KeyArea.LETTERS_AREA);
                }
                break;
            default:
                break;
            
        }
    }
}
