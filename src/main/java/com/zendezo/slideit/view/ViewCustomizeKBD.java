/*
 * A three-step setup wizard page. setViewStep fills the title, message, icon and button label and
 * picks the settings screen for the step, and the setup button opens that screen after posting a
 * notification. Skip moves forward and Back moves back, never below minStep, which is 2 when
 * LanguageManager reports extra database languages, so the language step is passed over. Moving
 * past step 3 hands control to page 3 of the host. launchTarget only ever raises the stored step,
 * while nextStep overwrites it.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.preference.PrefLanguage;
import com.zendezo.slideit.preference.PrefSyncDictionary;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.theme.ActivityThemeList;
import com.zendezo.slideit.vt.lite.R;

/**
 * Customize wizard. Steps 1 to 3 are language, dictionary sync and theme, and each opens its
 * settings screen. The last reached step is kept under "zendezo.slideit_customize_step".
 */
public class ViewCustomizeKBD extends RelativeLayout implements View.OnClickListener {

	private TextView titleText, messageText;
	private ImageView iconImage;
	private Button skipButton, backButton, setupButton;
	/**
	 * Chosen by setViewStep, so launchTarget needs a step from 1 to 3 set first; otherwise the
	 * intent fails and the catch hides it.
	 */
	private Class targetActivity = null;

	private int step = 0;

	/**
	 * The lowest step Back can reach and the step at which Back is hidden; computed once in
	 * bindListeners.
	 */
	private int minStep = 1;

	public ViewCustomizeKBD(Context context) {
		super(context);
	}

	public ViewCustomizeKBD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewCustomizeKBD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only step 1 is changed: with extra database languages it becomes 2, and only then, and only
	 * if save is true, is it stored. So (ctx, 1, true) returns and stores 2, while (ctx, 3, true)
	 * returns 3 and stores nothing.
	 */
	public static int resolveStep(Context context, int step, boolean save) {
		boolean modified = false;
		if (step == 1 && LanguageManager.hasAdditionalDatabaseLanguages(context)) {
			step++;
			modified = true;
		}

		if (modified && save) {
			(new PreferenceStore()).putInt(context, "zendezo.slideit_customize_step",
					step);
		}
		return step;
	}

	private void bindListeners() {
		skipButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		setupButton.setOnClickListener(this);

		minStep = getMinStep();
	}

	private void launchTarget() {
		try {
			String msgTitle = "", msgContent = "";
			Resources resources = getResources();
			switch (step) {
			case 1:
				msgTitle = resources.getString(R.string.notify_customize_title);
				msgContent = resources
						.getString(R.string.notify_customize_lang);

				break;
			case 2:
				msgTitle = resources.getString(R.string.notify_customize_title);
				msgContent = resources
						.getString(R.string.notify_customize_sync);

				break;
			case 3:
				msgTitle = resources.getString(R.string.notify_customize_title);
				msgContent = resources
						.getString(R.string.notify_customize_theme);

				break;
			}

			PreferenceStore store = new PreferenceStore();
			// Stored progress keeps the highest step launched: if 3 is stored, launching step 2
			// leaves 3.
			int currentStep = store.getInt(getContext(),
					"zendezo.slideit_customize_step", 0);
			if (step > currentStep) {
				store.putInt(getContext(), "zendezo.slideit_customize_step", step);
			}

			// Both strings are set only for steps 1 to 3, so no notification is posted for other
			// steps.
			if (!TextUtils.isEmpty(msgTitle) && !TextUtils.isEmpty(msgContent)) {
				SlideITApp.showNotification(getContext(), msgTitle, msgContent);
			}

			Intent intent = new Intent();
			intent.setClass(getContext().getApplicationContext(),
					targetActivity);
			getContext().startActivity(intent);

		} catch (Exception e) {
		}

	}

	private void nextStep() {
		Context context = getContext();
		if (context != null && context instanceof SlideITApp) {
			// If showPromoIfNeeded returns false, the advance is cancelled and the step stays
			// unchanged.
			if (!((SlideITApp) context).showPromoIfNeeded()) {
				return;
			}
		}
		step++;
		// From step 0 this gives 1, then 2 when extra languages exist; the result is stored
		// unconditionally, even if it is lower than the stored value.
		step = resolveStep(getContext(), step, false);

		(new PreferenceStore()).putInt(getContext(),
				"zendezo.slideit_customize_step", step);

		// Past step 3, for example at step 4, the host shows page 3 and the field keeps the value
		// 4.
		if (step >= 1 && step <= 3) {
			setViewStep(step);
		} else if (context != null && context instanceof SlideITApp) {
			((SlideITApp) context).showPageAnimated(3);
		}
	}

	private void previousStep() {

		step--;
		// From step 1, step becomes 0 and snaps to minStep. Back is hidden at minStep, so it
		// cannot be pressed there.
		if (step < 1) {
			step = minStep;
		}
		if (step >= 1 && step <= 3) {
			setViewStep(step);
		}

	}

	private int getMinStep() {
		return resolveStep(getContext(), 1, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip_customize:
			nextStep();
			break;
		case R.id.btn_back_customize:
			previousStep();
			break;
		case R.id.btn_setup:
			launchTarget();
			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleText = (TextView) findViewById(R.id.text_customizekbd_title);
		messageText = (TextView) findViewById(R.id.text_customizekbd_msg);
		iconImage = (ImageView) findViewById(R.id.img_customizekbd);
		skipButton = (Button) findViewById(R.id.btn_skip_customize);
		backButton = (Button) findViewById(R.id.btn_back_customize);
		setupButton = (Button) findViewById(R.id.btn_setup);
		bindListeners();

	}

	public void setViewStep(int step) {
		this.step = step;
		targetActivity = null;
		int title = 0, msg = 0, icon = 0, btn = 0;

		switch (this.step) {
		case 1:
			targetActivity = PrefLanguage.class;
			title = R.string.customize_language_title;
			msg = R.string.customize_language_msg;
			icon = R.drawable.ic_langs;
			btn = R.string.customize_language_btn;
			break;
		case 2:
			targetActivity = PrefSyncDictionary.class;
			title = R.string.customize_dictionary_title;
			msg = R.string.customize_dictionary_msg;
			icon = R.drawable.ic_imports;
			btn = R.string.customize_dictionary_btn;
			break;
		case 3:
			targetActivity = ActivityThemeList.class;
			title = R.string.customize_theme_title;
			msg = R.string.customize_theme_msg;
			icon = R.drawable.ic_skin;
			btn = R.string.customize_theme_btn;
			break;

		}
		// At or below minStep Back is hidden, so the first reachable step shows no way back.
		if (this.step <= minStep) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
		// For a step outside 1 to 3 the ids stay 0, setText(0) throws a resource error, and the
		// old texts remain.
		try {
			titleText.setText(title);
			messageText.setText(msg);
			iconImage.setImageResource(icon);
			setupButton.setText(btn);
		} catch (Exception e) {
		}
	}

}
