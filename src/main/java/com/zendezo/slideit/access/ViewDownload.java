/*
 * Keeps the download progress view polled while it is on screen. Attaching posts message 1 to a
 * DownloadProgressHandler that is created once. Detaching removes any pending message 1, and
 * finishDownload removes it as well before closing the hosting activity.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

/**
 * Shows the progress of ServiceUpdate's download; DownloadProgressHandler polls it every 1.2 s
 * and calls finishDownload when it is complete or has stalled.
 */
public class ViewDownload extends LinearLayout {
	/**
	 * -1 lies outside the 0 to 100 range set on progressBar.
	 */
	int lastProgress = -1;
	int stallCount = 0;
	TextView percentText = null;
	ProgressBar progressBar = null;
	Handler handler = null;

	public ViewDownload(Context context) {
		super(context);
	}

	public ViewDownload(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		percentText = (TextView) findViewById(R.id.text_download_percent);
		progressBar = (ProgressBar) findViewById(R.id.progress_download);
		progressBar.setMax(100);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (handler == null) {
			handler = new DownloadProgressHandler(this);
		}
		// The message is sent on every attach, including a reattach, because detaching removed any
		// pending poll.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (handler != null) {
			handler.removeMessages(1);
		}
		super.onDetachedFromWindow();
	}

	final void finishDownload() {
		// Relies on onAttachedToWindow having created handler.
		handler.removeMessages(1);
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}
}
