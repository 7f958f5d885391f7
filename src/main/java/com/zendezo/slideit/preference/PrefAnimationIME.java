/*
 * An activity that lists the animation styles and lets the user preview one in the input method or
 * apply it to preferences. Each choice is sent to the IME as a private command carrying a new
 * random token, which is also stored in preferences under tokenID. onResume installs a status
 * handler and sets IME flags. restoreSettings undoes them once per resume and, if nothing was
 * applied, re-sends the previously saved style. Apply saves the chosen style code, hides the
 * keyboard when flag 32 is set, then restores and finishes.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.engine.SyncMessageHandler;
import com.zendezo.slideit.engine.SyncStatusListener;
import com.zendezo.slideit.vt.lite.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for choosing animation ime settings
 */
public class PrefAnimationIME extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SyncStatusListener {
	private final String tag = "PrefAnimationIME";
	/**
	 * Filled from AnimationStyle.values() in setupList; list row positions index into this array.
	 */
	private AnimationStyle[] styles = null;
	private SyncMessageHandler modeReceiver = null;
	private ListView listView;
	private Button previewButton;
	/**
	 * Style code read from preferences in onCreate; it pre-checks the list and is what a cancel
	 * re-sends.
	 */
	private int selectedStyle = -1;
	/**
	 * Set by a successful apply so that restoreSettings skips re-sending the old style.
	 */
	private boolean applied = false;
	/**
	 * Makes the cleanup in restoreSettings run once per resume, although onStop, onDestroy and
	 * onApply all call it.
	 */
	private boolean cleanedUp = false;

	/**
	 * Returns the style code that was sent, or -1 when no valid row is checked or anything throws.
	 * With cancel true it sends the saved selectedStyle instead of the checked row.
	 */
	private int sendCommand(boolean isDisplay, boolean cancel) {
		try {
			int styleIndex = -1;
			int styleId = 0;

			if (cancel) {
				styleIndex = selectedStyle;
				styleId = AnimationStyle.fromIndex(selectedStyle).windowAnimations;
			} else {
				int position = listView.getCheckedItemPosition();
				if (position < 0 || position >= styles.length) {
					return -1;
				}
				styleIndex = styles[position].code;
				styleId = styles[position].windowAnimations;
			}
			int token = new SecureRandom().nextInt();

			Preferences2.putInt(this, "tokenID", token);
			Bundle bundle = new Bundle();
			bundle.putInt("zendezo.slideit.key.tokenID", token);
			bundle.putInt("animationStyle", styleId);
			bundle.putBoolean("isDisplay", isDisplay);
			InputMethodManager inputService = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputService.sendAppPrivateCommand(null, "zendezo.slideit.private.command.AnimationIME", bundle);
			return styleIndex;
		} catch (Exception e) {
			return -1;
		}
	}

	private void restoreSettings() {
		try {
			// Flag 2048 is cleared on every call, even when cleanup has already run.
			SlideITIME.clearFlag(2048);

			if (!cleanedUp) {
				cleanedUp = true;
				modeReceiver = null;
				SlideITIME.setFlag(1024);	// reset
				SlideITIME.clearFlag(64);
				SlideITIME.setStaticHandler((Handler) null);

				if (!applied) {
					// Restore the previously saved animation style
					sendCommand(false, true);
				}
			}
		} catch (Exception e2) {
		}
	}

	private void bindViews(View parentView) {
		previewButton = (Button) parentView.findViewById(R.id.btn_animation_preview);
		Button applyButton = (Button) parentView.findViewById(R.id.btn_animation_apply);

		previewButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		setupList(parentView);
	}

	private void updatePreviewLabel(boolean isPreviewing) {
		int resId = (isPreviewing ? R.string.animation_preview_out : R.string.animation_preview_in);

		try {
			previewButton.setText(resId);
		} catch (Exception e) {
		}
	}

	private void onPreview() {
		try {
			// The label comes from the inverse of flag 32, read before the preview command is
			// sent.
			updatePreviewLabel(!SlideITIME.isFlagSet(32));
			sendCommand(true, false);
		} catch (Exception e) {
		}
	}

	private void setupList(View parentView) {
		int checkedItemIndex = -1;

		listView = (ListView)parentView.findViewById(R.id.list_animation);

		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);

		final Resources res = getResources();
		styles = AnimationStyle.values();

		String[] fromKeys = new String[]{"name", "description"};
		int[] toIDs = new int[]{R.id.itemlist_name, R.id.itemlist_description};

		List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();

		if (styles != null && styles.length > 0) {
			int n = styles.length;
			AnimationStyle style;
			for (int i = 0; i < n; i++) {
				style = styles[i];

				HashMap<String, String> entry = new HashMap<String,String>();
				entry.put(fromKeys[0], res.getString(style.nameRes));
				// The description column is left blank for every style.
				entry.put(fromKeys[1], "");
				data.add(entry);

				// Pre-checks the row whose code matches the stored style; if none matches, no row
				// starts checked and an apply before any tap sends nothing.
				if (style.code == selectedStyle) {
					checkedItemIndex = i;
				}
			}

			// Adapter
			SimpleAdapter dataAdapter = new SimpleAdapter(this, data, R.layout.viewitem_scm_list, fromKeys, toIDs);
			listView.setAdapter(dataAdapter);

			// Set selected
			if (checkedItemIndex >= 0) {
				listView.setItemChecked(checkedItemIndex, true);
			}
		}
	}

	private void onApply() {
		try {
			int res = sendCommand(false, false);

			// Only a valid checked row saves its style code and marks the change as applied.
			if (res >= 0) {
				applied = true;
				Preferences2.putInt(PrefAnimationIME.this, getResources().getString(R.string.pref_animationime_key), res);
			}

			if (SlideITIME.isFlagSet(32)) {
				try {
					InputMethodManager inputService = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// Hide the keyboard
					inputService.toggleSoftInput(0, 0);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		} finally {
			// In finally, so cleanup and finish happen even when sending or hiding throws.
			restoreSettings();
			finish();
		}
	}

	@Override
	public void onStatusChanged(int status) {
		try {
			// Here the label follows flag 32 directly, unlike onPreview, which uses its inverse.
			updatePreviewLabel(SlideITIME.isFlagSet(32));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_animation_preview:
			onPreview();
			break;
		case R.id.btn_animation_apply:
			onApply();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Resources res = getResources();
		selectedStyle = Preferences2.getInt2(this, res.getString(R.string.pref_animationime_key), AnimationStyle.DEFAULT.code);
		// A negative stored value falls back to PrefDefaults.animationDefault.
		if (selectedStyle < 0) {
			selectedStyle = PrefDefaults.animationDefault;
		}

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View panelView = inflater.inflate(R.layout.view_animationime, null);
		setContentView(panelView);

		bindViews(panelView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		restoreSettings();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (styles != null && position >= 0 && position < styles.length) {
			// A tap sends the row's style to the IME at once as a non-display command, without
			// saving it.
			sendCommand(false, false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// restoreSettings nulls modeReceiver, so each resume after a cleanup installs a new
		// handler.
		if (modeReceiver == null) {
			modeReceiver = new SyncMessageHandler(this);
			SlideITIME.setStaticHandler(modeReceiver);
		}

		SlideITIME.setFlag(64);
		SlideITIME.clearFlag(1024);
		SlideITIME.setFlag(2048);

		// Reset so that the next stop or destroy cleans up again and re-sends the saved style
		// unless apply runs first.
		cleanedUp = false;
		applied = false;
	}

	@Override
	protected void onStop() {
		restoreSettings();
		super.onStop();
	}
}
