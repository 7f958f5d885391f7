/*
 * Ends a theme pack check on the app when message 1000 arrives: while holding the app's monitor it
 * clears the checking flag, dismisses any progress dialog, drops other queued 1000 messages and,
 * if an update dialog was marked shown, redraws the current page.
 */
package com.zendezo.slideit;

import android.os.Handler;
import android.os.Message;

final class PendingUpdateHandler extends Handler {
    final SlideITApp slideITApp;

    public PendingUpdateHandler(SlideITApp app) {
        slideITApp = app;

    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 1000:
                try {
                    synchronized (slideITApp) {
                        slideITApp.themePackChecking = false;
                        try {
                            if (slideITApp.progressDialog != null) {
                                slideITApp.progressDialog
                                        .dismiss();
                            }
                            // Further pending 1000 messages on checkHandler are dropped so this
                            // reset does not run again for the same check.
                            slideITApp.checkHandler
                                    .removeMessages(1000);
                        } catch (Exception _ex) {
                        }
                        if (slideITApp.updateDialogShown) {
                            // Clearing the flag before redrawing means the page is redrawn once
                            // per shown dialog.
                            slideITApp.updateDialogShown = false;
                            slideITApp.showPage(
                                    slideITApp.currentPage,
                                    slideITApp.animated);
                        }
                    }
                } catch (Exception _ex) {
                }
                break;
        }
    }
}
