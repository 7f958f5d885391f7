/*
 * Popup panel with two buttons. Activate starts ActivationActivity as a new task and then closes
 * the hosting ActivityPopupAlert; cancel just closes it. onValuesChosen replaces the title and
 * message text when they are non-empty, and onConfirm does nothing.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;
import com.zendezo.slideit.view.DialogResultListener;

public class ViewAlertActivation extends LinearLayout implements View.OnClickListener, DialogResultListener {
	
	private Button activateButton=null, cancelButton=null;
	
		
	public ViewAlertActivation(Context context) {
		super(context);
		
		
	}

	public ViewAlertActivation(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	
	
	
	private void setupListeners() {	
		activateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
	}
	
	
	/**
	 * The finally block closes the popup even when starting the activity fails.
	 */
	private void openActivation() {
		try {
			Context context = getContext();
			Intent intent = new Intent(context, ActivationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);	
		} catch (Exception e) {
			
		} finally {
			closeAlert();
		}
		
	}
	
	
	/**
	 * Finishes only when hosted by ActivityPopupAlert; in any other context nothing happens.
	 */
	private void closeAlert() {
		try {
			
			Context context = getContext();
			if (null!=context && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert)context).finish();
			}
		} catch (Exception e) {
		}
	}

	
	@Override
	public void onConfirm() {
		
		
	}

	

	/**
	 * A null or empty title or message keeps the layout's own text.
	 */
	@Override
	public void onValuesChosen(String title, String message) {
		try {
			
			if (!TextUtils.isEmpty(title)) {
				TextView tv=(TextView)findViewById(R.id.textalert_activation_title);
				tv.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView tv=(TextView)findViewById(R.id.textalert_activation_msg);
				tv.setText(message);
			}
		} catch (Exception e) {
		}

	} 
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnalert_activation:
			openActivation();
			break;
			
		case R.id.btnalert_activation_cancel:
			closeAlert();
			break;
			
		}
		
	}
	
	
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		cancelButton = (Button) findViewById(R.id.btnalert_activation_cancel); 
		activateButton = (Button) findViewById(R.id.btnalert_activation);
		
		// Listeners are set after both lookups; if a button id is missing from the layout,
		// findViewById returns null and setupListeners throws.
		setupListeners();
	}

		

}
