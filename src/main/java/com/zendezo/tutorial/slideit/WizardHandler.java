/*
 * Handler that closes the wizard on MSG_WIZARD_DONE and ignores every other message. Its
 * no-argument super() binds it to the creating thread's Looper.
 */
package com.zendezo.tutorial.slideit;

import android.os.Handler;
import android.os.Message;

class WizardHandler extends Handler {

    final HorizontalPagerWizard wizard;

    WizardHandler(HorizontalPagerWizard wizard) {
        super();
        this.wizard = wizard;

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WizardConstants.MSG_WIZARD_DONE: {
                wizard.closeWizard();
            }
            break;
        }
    }
}
