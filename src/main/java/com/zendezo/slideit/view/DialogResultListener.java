/*
 * Callback contract for reporting a chosen key and value, or a confirmation.
 */
package com.zendezo.slideit.view;

public interface DialogResultListener {
	void onValuesChosen(String key, String value);
	void onConfirm();
}
