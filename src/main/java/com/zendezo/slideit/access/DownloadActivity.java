package com.zendezo.slideit.access;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.zendezo.slideit.vt.lite.R;

/**
 * Opened from the download notification: shows the download's progress (ViewDownload).
 */
public class DownloadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_download);
	}
}
