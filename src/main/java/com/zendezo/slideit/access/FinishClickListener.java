/*
 * Click handler that finishes the activity's instance and sets no result.
 */
package com.zendezo.slideit.access;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final MobirooActivity activity;
    
    FinishClickListener(MobirooActivity activity) {
    	this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.instance.finish();
    }
}
