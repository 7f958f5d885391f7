/*
 * Turns progress messages from a library load into actions on the activity it was built with. It
 * reads that activity's dialog, periodicCheck flag and error_msg directly.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MobirooLoadHandler extends Handler {

  final MobirooActivity activity;

  MobirooLoadHandler(MobirooActivity activity) {
      this.activity = activity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void handleMessage(Message msg) {
    // arg1 is shown as progress, then read as a code. 2 loads the library, 0 retries or reports a
    // connection failure, and 1 reports a write failure. Any other value only moves the progress
    // bar.
    int total = msg.arg1;
    activity.progressDialog.setProgress(total);
    // 2: library loaded
    if (total == 2) {
      activity.dismissDialog(0);
      activity.loadLib();
    }
    // 0: connection error
    if (total == 0) {
      Log.e("MobirooActivity", "Library Connection Error");
      activity.dismissDialog(0);
      if (activity.periodicCheck){
        activity.loadLib();
      }else{
        activity.onLibraryFailure("Could not connect to remote location, please check your connection and try again later.", activity.error_msg);                                                              
      }
    }
    // 1: write error
    if (total == 1) {
      Log.e("MobirooActivity", "Library Write Error");
      activity.dismissDialog(0);
      activity.onLibraryFailure("Could not save required data to device.", activity.error_msg);
    }
  }
}
