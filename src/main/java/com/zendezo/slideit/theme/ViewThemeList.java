/*
 * A layout that connects its two inflated buttons to preview or apply the selected theme. After
 * inflation each button's clicks go through onClick. Preview either forces the soft keyboard or
 * starts the app activity, depending on an IME flag. Apply may toggle the keyboard first and then
 * dismisses the hosting ActivityThemeList.
 */
package com.zendezo.slideit.theme;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.vt.lite.R;

public class ViewThemeList extends RelativeLayout implements View.OnClickListener {
	private Button previewButton;
	private Button applyButton;

	public ViewThemeList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewThemeList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewThemeList(Context context) {
		super(context);
	}

	private void bindListeners() {
		this.previewButton.setOnClickListener(this);
		this.applyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_themelist_preview:
			showPreview();
			break;
		case R.id.btn_themelist_apply:
			applyTheme();
			break;
		default:
			return;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so the buttons are looked up here rather than in a
		// constructor; the layout must contain both ids, or bindListeners fails on a null button.
		this.previewButton = (Button) findViewById(R.id.btn_themelist_preview);
		this.applyButton = (Button) findViewById(R.id.btn_themelist_apply);
		bindListeners();
	}

	/**
	 * Synchronized on the view, so overlapping preview calls run one at a time.
	 */
	private synchronized void showPreview() {
		try {
			// With flag 128 set, the keyboard is shown by a forced toggle; otherwise an activity
			// is launched instead.
			if (SlideITIME.isFlagSet(128)) {
				((InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
						InputMethodManager.SHOW_FORCED, 0);
			} else {
				Intent intent = new Intent(getContext(), SlideITApp.class);
				getContext().startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("ViewThemeList",
					"Failed handlePreview " + e.getMessage());
		}
	}

	private void applyTheme() {
		// With flag 32 set, the keyboard is toggled before the screen is dismissed.
		if (SlideITIME.isFlagSet(32)) {
			try {
				((InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 0);
			} catch (Exception e) {
			}
		}
		try {
			Context context = getContext();
			// Dismisses only when the view's context is the theme list activity; under any other
			// host the click has no further effect.
			if ((context != null) && ((context instanceof ActivityThemeList))) {
				((ActivityThemeList) context).dismiss();
			}
		} catch (Exception e) {
		}
	}

	public void setPreviewText(boolean start) {
		try {
			Resources res = getResources();
			// true selects the hide label and false the preview label.
			String text = start ? res.getString(R.string.theme_kbd_hide)
					: res.getString(R.string.theme_kbd_preview);

			this.previewButton.setText(text);
		} catch (Exception e) {
		}
	}
}
