/*
 * Click handler that finishes the activity's instance without setting any result.
 */
package com.zendezo.slideit.access;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final MobirooActivity activity;
	
	DismissClickListener(MobirooActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View view) {
		activity.instance.finish();
	}

}
