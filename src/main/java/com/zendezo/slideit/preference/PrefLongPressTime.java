/*
 * Preference that edits a long-press time in milliseconds through a seek-bar dialog. showDialog
 * reads the stored value (550 when missing), shifts it down by PROGRESS_OFFSET into the bar's
 * range and shows it in seconds. onProgressChanged keeps the label current. Save stores the bar
 * value shifted back up, Reset stores 550, and Cancel stores nothing.
 */
package com.zendezo.slideit.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

import java.text.DecimalFormat;

public class PrefLongPressTime extends PreferenceBase
	implements DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	private DecimalFormat format = null;

	private SeekBar seekBar = null;
	private TextView valueText = null;

	private final int MAX_PROGRESS = 1400;  // Progress 0..1400 maps to 100..1500 ms.
	private final int PROGRESS_OFFSET = 100;
	/**
	 * Fallback unit, replaced from resources each time the dialog opens.
	 */
	private String unitLabel = "Seconds";

	public PrefLongPressTime(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	public PrefLongPressTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		showDialog();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (seekBar != null) {
					int progress = seekBar.getProgress();
					progress += PROGRESS_OFFSET;
					// Clamps the saved time to 100..1500 ms; bar progress 450 saves 550.
					if (progress > (MAX_PROGRESS + PROGRESS_OFFSET)) {
						progress = MAX_PROGRESS + PROGRESS_OFFSET;
					}
					if (progress < PROGRESS_OFFSET) {
						progress = PROGRESS_OFFSET;
					}

					saveTime(progress);
				}
				break;

			case DialogInterface.BUTTON_NEUTRAL:
				// Reset stores the default 550 ms without reading the bar.
				saveTime(550);
				break;
		}

		// Cancel only reaches this dismissal.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void saveTime(int time) {
		try {
			SharedPreferences.Editor editor = getEditor();
			if (editor != null) {
				// Stored under this preference's key; if anything fails, the previous value stays.
				editor.putInt(getKey(), time);
				editor.commit();
			}
		} catch (Exception ex) {
		}
	}        

	private void showDialog() {
		Context context = getContext();

		LayoutInflater inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timeView = inflater.inflate(R.layout.dialog_longpresstime, null);
		format = new DecimalFormat("#.##");
		unitLabel = getContext().getResources().getString(R.string.seekbar_secondtime);

		seekBar = (SeekBar) timeView.findViewById(R.id.bar_longpress_time);
		valueText = (TextView) timeView.findViewById(R.id.txtdialog_longpresstime);

		seekBar.setMax(MAX_PROGRESS);

		SharedPreferences preferences = getSharedPreferences();
		int progress;

		if (preferences != null) {
			// A stored 2000 becomes 1900 and is clamped to 1400 (1.5 s); a stored 50 becomes -50
			// and is clamped to 0.
			progress = preferences.getInt(getKey(), 550) - PROGRESS_OFFSET;
			if (progress > MAX_PROGRESS) {
				progress = MAX_PROGRESS;
			}
			if (progress < 0) {
				progress = 0;
			}
		} else {
			progress = 550 - PROGRESS_OFFSET;
		}

		// The listener is attached only after setProgress, so the initial label has to be set
		// here.
		updateLabel(progress);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.pref_longpresstime_title);
		builder.setView(timeView);
		builder.setPositiveButton(R.string.alert_button_save, this);
		builder.setNegativeButton(R.string.alert_button_cancel, this);
		builder.setNeutralButton(R.string.txt_reset, this);
		builder.create().show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateLabel(progress);
	}

	/**
	 * Converts bar progress to seconds for display: progress 1400 is 1500 ms, shown as 1.5 with up
	 * to two decimals plus the unit.
	 */
	private void updateLabel(int progress) {
		progress += PROGRESS_OFFSET;
		double seconds = progress;
		seconds = seconds / 1000;

		if (format == null) {
			format = new DecimalFormat("#.##");
		}

		// An empty resource string falls back to the default unit.
		if (TextUtils.isEmpty(unitLabel)) {
			unitLabel = "Seconds";
		}

		String timeText = format.format(seconds)
				+ " " + unitLabel;
		valueText.setText(timeText);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
