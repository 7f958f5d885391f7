/*
 * Handles the confirm button of an add-shortcut dialog: it reads the name and value fields, asks
 * the activity's shortcut store to save them, and on success closes the dialog, shows a
 * confirmation and refreshes the shortcut list.
 */
package com.zendezo.slideit;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zendezo.slideit.vt.lite.R;

class AddShortCutListener implements View.OnClickListener{
	final ShortCutActivity activity;
	final EditText nameField;
	final EditText valueField;
	final AlertDialog dialog;

	AddShortCutListener(ShortCutActivity activity,EditText nameField, EditText valueField, AlertDialog dialog){
		this.activity = activity;
		this.nameField = nameField;
		this.valueField = valueField;
		this.dialog =dialog;
	}

	@Override
	public synchronized void onClick(View v){
		if (nameField==null || valueField==null){
			return;
		}
		String name=nameField.getText().toString();
		String value=valueField.getText().toString();
		try{
			// On a false result the dialog stays open so the user can correct the entry; only a
			// thrown exception closes it without a message.
			if (activity.shortCutStore.saveShortCut(name, value, false)){
				dialog.dismiss();
				activity.showMessage(name, R.string.alert_shortcut_add);
				activity.refreshList();
			}else{
				activity.showMessage(name, R.string.alert_illegal_addshortcut);
			}
		}catch (Exception e) {
			dialog.dismiss();
		}
	}
}
