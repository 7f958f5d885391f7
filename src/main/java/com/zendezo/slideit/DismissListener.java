/*
 * Closes the given dialog on click without saving anything; the stored activity reference is never
 * read here.
 */
package com.zendezo.slideit;

import android.app.AlertDialog;
import android.view.View;

class DismissListener implements View.OnClickListener{
	final ShortCutActivity activity;
	final AlertDialog dialog;

	DismissListener(ShortCutActivity activity, AlertDialog dialog){
		this.activity = activity;
		this.dialog =dialog;
	}

	@Override
	public void onClick(View v){
		this.dialog.dismiss();
	}
}
