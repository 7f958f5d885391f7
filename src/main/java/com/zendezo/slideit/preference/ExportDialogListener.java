/*
 * Handles clicks and dismissal of the export confirmation dialog for a PrefExportDictionary. The
 * button pressed is stored in result, and the choice is acted on when the dialog is dismissed.
 */
package com.zendezo.slideit.preference;

import android.content.DialogInterface;

final class ExportDialogListener implements DialogInterface.OnClickListener,
	DialogInterface.OnDismissListener {
	final PrefExportDictionary owner;
	
	/**
	 * Stays at -1 unless the positive button was pressed.
	 */
	public int result = -1; // -1 = Cancel, 1 = OK
	
	public ExportDialogListener(PrefExportDictionary owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			result = 1; 
		}
		
		dialog.dismiss();
	}

	public void onDismiss(DialogInterface dialog) {
		// Any dismissal without OK, including the back key, takes the cancel path.
		if (result == 1) {
			owner.runExport();
		} else {
			if (owner.preselected) {
				owner.closeActivity();
			} else {
				owner.exportNextDictionary();
			}
		}
		
	}
	
}
