/*
 * Click handler that sets RESULT_OK and marks launchingApp. It then starts
 * MobirooActivity.MAIN_ACTIVITY when needStartApp() is true and otherwise finishes the activity.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class OkClickListener implements View.OnClickListener {
    final MobirooActivity activity;
	
	OkClickListener(MobirooActivity activity) {
		this.activity = activity;
	}
	
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.launchingApp = true;        
        if (activity.needStartApp()) {
            activity.instance.startActivity(new Intent(activity.instance, MobirooActivity.MAIN_ACTIVITY));
        }
        else
            activity.instance.finish();
    }
}
