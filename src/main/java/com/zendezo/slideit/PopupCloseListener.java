/*
 * Finishes the owning PopupActivity when the attached view is clicked, closing the popup screen.
 */
package com.zendezo.slideit;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
	final PopupActivity activity;
	PopupCloseListener(PopupActivity activity){	
		this.activity = activity;
	}

	@Override
	public void onClick(View v){
		this.activity.finish();
	}
}
