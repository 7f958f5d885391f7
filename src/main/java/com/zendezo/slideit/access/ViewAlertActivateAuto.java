/*
 * Popup panel that runs license activation from stored credentials. Pressing the activate button
 * calls startActivation. An "action.autoactivation" extra from the hosting ActivityPopupAlert
 * instead shows progress and posts message 1 to an AutoActivateHandler after 1000 ms.
 * startActivation builds one RegistrationDialog from the stored email and transaction id and
 * starts registration, while the button is swapped for a progress bar. Failure restores the
 * button; success forwards the code to the popup's Messenger and closes the popup.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;
import com.zendezo.slideit.view.DialogResultListener;

public class ViewAlertActivateAuto extends LinearLayout implements View.OnClickListener, RegistrationListener, DialogResultListener {
	private Button autoActivateButton, cancelButton;
	private View progressContainer;
	private ProgressBar progressBar;
	private RegistrationDialog presenter=null;
	private AutoActivateHandler handler=null;

	
	public ViewAlertActivateAuto(Context context) {
		super(context);
		
	}

	public ViewAlertActivateAuto(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	
	
	/**
	 * true hides the button (GONE) and shows an indeterminate progress bar; false reverses this.
	 * Null views are skipped, so after onConfirm clears the progress fields, only the button
	 * changes.
	 */
	private synchronized void setProgressVisible(boolean visible) {
		try {
			if (autoActivateButton != null) {
				if (visible)
					autoActivateButton.setVisibility(View.GONE);
				else 
					autoActivateButton.setVisibility(View.VISIBLE);
			}
			
			if (progressContainer != null) {
				if (visible) {
					progressContainer.setVisibility(View.VISIBLE);
					
					progressBar.setIndeterminate(true);
					
				} else {
					progressBar.setIndeterminate(false);
					progressContainer.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * Runs once after inflation. It hides progress first, so the panel starts in button mode
	 * unless the host's extra parameter asks for automatic activation.
	 */
	private void initView() {
		autoActivateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		setProgressVisible(false);
		
		try {
			Context context = getContext();
			if (null!=context && context instanceof ActivityPopupAlert) {
				String action=((ActivityPopupAlert)context).getExtraParam();
				if (!TextUtils.isEmpty(action) && action.equals("action.autoactivation")) {
					// Created lazily; onConfirm can clear it, and this recreates it.
					if (null == handler)
						handler = new AutoActivateHandler(this);
					setProgressVisible(true);
					handler.sendEmptyMessageDelayed(1, 1000);	
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * The presenter is built once, on the first call, so later calls reuse the email and
	 * transaction id read at that time. Synchronized together with setProgressVisible.
	 */
	final synchronized void startActivation() {
		try {
			
			if (null == presenter) {
				Context context = getContext();
				String email=LicenseManager4.getActivationEmail(context);
				String transactionId=LicenseManager4.getActivationTid(context);
				presenter = new RegistrationDialog(context, this, email, transactionId);
			}
			setProgressVisible(true);
			presenter.startRegistration();	
		
		} catch (Exception e) {
			
		}
	}
	
	
	private void closeAlert() {
		try {
			
			Context context = getContext();
			if (null!=context && context instanceof ActivityPopupAlert) {
				((ActivityPopupAlert)context).finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the handler and progress views, so later progress toggles only affect the button.
	 */
	@Override
	public void onConfirm() {
		try {
			
			handler=null;
			progressContainer=null;
			progressBar = null;
			
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public void onFailure(int errorCode) {
		try {
					
			setProgressVisible(false);
		
		} catch (Exception e) {
		}
	}

	@Override
	public void onValuesChosen(String title, String message) {
		try {
			
			if (!TextUtils.isEmpty(title)) {
				TextView tv=(TextView)findViewById(R.id.textalert_autoactivate_title);
				tv.setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView tv=(TextView)findViewById(R.id.textalert_autoactivate_msg);
				tv.setText(message);
			}
		} catch (Exception e) {
		}
	}



	@Override
	public void onSuccess(int errorCode) {
		try {

			Context context = getContext();
			if (null!=context && context instanceof ActivityPopupAlert) {
				Messenger messenger = ((ActivityPopupAlert)context).getMessenger();
				if (null!=messenger) {
					Message msg = Message.obtain();
					msg.what = errorCode;		
					messenger.send(msg);
				}	
			}
						
		} catch (Exception e) {
			
		}
		
		closeAlert();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnalert_autoactivate:
			startActivation();
			break;
			
		case R.id.btnalert_autoactivate_cancel:
			closeAlert();
			break;
		
		}	
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		autoActivateButton = (Button) findViewById(R.id.btnalert_autoactivate);
		cancelButton = (Button) findViewById(R.id.btnalert_autoactivate_cancel); 
		
		progressContainer=findViewById(R.id.cont_progress_activate);
		progressBar=(ProgressBar)findViewById(R.id.progress_activate);
		
		initView();
	}

	

}
