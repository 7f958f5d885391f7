/*
 * Scrollable alert showing which download preconditions are unmet. setContState hides the internet
 * warning when state.stateInternet is true and the storage warning when state.stateExternal is
 * true, and shows each one otherwise. It must be called after onFinishInflate, because the text
 * views are looked up there.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

public class ViewAlertDownload extends ScrollView {
	private TextView internetText, storageText;
	

	public ViewAlertDownload(Context context) {
		super(context);
	}

	public ViewAlertDownload(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public ViewAlertDownload(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		internetText = (TextView) findViewById(R.id.txt_alert_internet);
		storageText = (TextView) findViewById(R.id.txt_alert_storage);
	}

	/**
	 * A null state leaves visibility unchanged. For example, internet available and storage
	 * missing shows only the storage warning.
	 */
	public void setContState(DownloadState state) {
		if (null!=state) {
		
			if (state.stateInternet)
				internetText.setVisibility(View.GONE);
			else 
				internetText.setVisibility(View.VISIBLE);
		
			if (state.stateExternal)
				storageText.setVisibility(View.GONE);
			else 
				storageText.setVisibility(View.VISIBLE);
		
		}
	}	

}
