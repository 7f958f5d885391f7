/*
 * Drives a setup step that asks the user to pick this keyboard as the active input method.
 * stepIndex counts presses of the next button. The first press relabels the button and opens the
 * system input-method picker. Each later press checks whether the keyboard is selected: if so it
 * resets the count and moves the SlideITApp host to page 2, otherwise it reopens the picker.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

public class ViewAppSelectIME extends RelativeLayout implements View.OnClickListener {
	
	private Button nextButton;
	/**
	 * Number of accepted presses; the value 1 leads to the relabel-and-pick branch, and any other
	 * value leads to the selection check.
	 */
	private int stepIndex = 0;
	private boolean pickerShown = false;
	
	public ViewAppSelectIME(Context context) {
		super(context);
	}
	
	public ViewAppSelectIME(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewAppSelectIME(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void resetState() {
		stepIndex = 0;
		pickerShown = false;
	
		nextButton.setOnClickListener(this);
	}
	
	/**
	 * Any failure getting the input method manager or showing the picker is swallowed.
	 */
	private void showImePicker() {
		try {
			pickerShown = true;
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showInputMethodPicker();
		} catch (Exception e) {
		}
	}
	
	private void advanceStep() {
		Context context = getContext();
		if (context!=null && context instanceof SlideITApp) {
			boolean isLicensed = ((SlideITApp)context).showPromoIfNeeded();
			if(!isLicensed) {
				return;
			}
		}
		
		// Example: the first press makes stepIndex 1 and shows the picker. A second press makes it
		// 2 and, if the keyboard is not selected, shows the picker again; a third press makes it 3
		// and checks again.
		stepIndex++;
		if (stepIndex==1) {
			// If the button is null, no picker is shown on this press, but stepIndex has still
			// advanced.
			if (nextButton!=null) {
				try {
					Resources res = getResources();
					nextButton.setText(res.getString(R.string.txt_btn_next));
					Drawable icon = res.getDrawable(R.drawable.ic_next);
					nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				} catch(Exception e) {
				}
				
				// Now show ime picker.
				showImePicker();
			}
		} else {
			boolean slideitSelected = SlideItUtil.isSlideItDefaultInput(getContext());
			
			// Falls back to the stored "zendezo.slideit_ime_status" flag when the default-input
			// check says no.
			if(!slideitSelected) {
				slideitSelected = (new PreferenceStore()).getBoolean(getContext(), "zendezo.slideit_ime_status", false);
			}
			
			if(slideitSelected) {
				completeSetup();
			} else {
				showImePicker();
			}
		}
	}
	
	private void completeSetup() {
		Context context = getContext();
		// Resetting to 0 makes the next press start again at the relabel-and-pick step.
		stepIndex = 0;
		
		if (context!=null && context instanceof SlideITApp) {
			((SlideITApp)context).showPageAnimated(2);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
			case R.id.btn_select_next:
				advanceStep();
				break;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nextButton = (Button)findViewById(R.id.btn_select_next);
		resetState();
	}
}
