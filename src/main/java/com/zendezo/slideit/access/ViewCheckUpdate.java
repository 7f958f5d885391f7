package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

/**
 * UpdateActivity's page while it asks the server for an update: a progress line that
 * UpdateCheckHandler refreshes until the answer comes, then the update's message with a button to
 * the update page (view_update), or an error.
 */
public class ViewCheckUpdate extends LinearLayout implements View.OnClickListener {
	private ProgressBar progressBar;
	private TextView messageView;
	private Button updateButton;
	private Button closeButton;
	private UpdateCheckHandler handler = null;
	private boolean checking = true;
	private int ticks = 0;

	public ViewCheckUpdate(Context context) {
		super(context);
	}

	public ViewCheckUpdate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(R.id.progress_checkupdate);
		messageView = (TextView) findViewById(R.id.text_checkupdate_msg);
		updateButton = (Button) findViewById(R.id.btn_checkupdate_update);
		closeButton = (Button) findViewById(R.id.btn_checkupdate_close);
		updateButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		updateButton.setVisibility(View.GONE);
		handler = new UpdateCheckHandler(this);
		refresh();
	}

	/** While checking: one more dot on the progress line every half second. */
	final void refresh() {
		if (!checking) {
			return;
		}
		StringBuilder text = new StringBuilder(getResources().getString(R.string.txt_update_checking));
		for (int i = 0; i < ticks % 4; i++) {
			text.append('.');
		}
		ticks++;
		messageView.setText(text);
		handler.sendEmptyMessageDelayed(1, 500);
	}

	private void stopChecking() {
		checking = false;
		handler.removeMessages(1);
		progressBar.setVisibility(View.GONE);
	}

	/** An update is available: its message (or the plain notice) and the update button. */
	public void showMessage(String message) {
		stopChecking();
		String text = getResources().getString(R.string.txt_update_available);
		if (!TextUtils.isEmpty(message)) {
			text += "\n" + message;
		}
		messageView.setText(text);
		updateButton.setVisibility(View.VISIBLE);
	}

	public void showError(String message) {
		stopChecking();
		messageView.setText(message);
		updateButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkupdate_update:
			((Activity) getContext()).setContentView(R.layout.view_update);
			break;
		case R.id.btn_checkupdate_close:
			stopChecking();
			((Activity) getContext()).finish();
			break;
		}
	}
}
