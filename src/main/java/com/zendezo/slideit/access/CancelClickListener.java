/*
 * Click handler that gives the activity's instance a cancelled result and closes it, so the caller
 * that launched it receives RESULT_CANCELED.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final MobirooActivity activity;
    
    CancelClickListener(MobirooActivity activity) {
    	this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.instance.setResult(Activity.RESULT_CANCELED);
        activity.instance.finish();
    }
}
