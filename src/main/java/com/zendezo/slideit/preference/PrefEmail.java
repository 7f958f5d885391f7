/*
 * An activity for editing an email address. It starts from the value cached in Preferences2 and
 * saves the edited text to stored preferences and to that cached object. It closes on save or
 * cancel. When started with the display-tip action, it also shows a hint toast each time it
 * resumes.
 */
package com.zendezo.slideit.preference;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

/**
 * Activity for editing the user's e-mail address
 */
public class PrefEmail extends Activity implements View.OnClickListener {
	private String savedEmail = "";
	private EditText emailField;

	/**
	 * Intent action that makes onResume show the empty-email tip.
	 */
	public static String displayTipAction = "com.zendezo.slideit.displaytip";


	private void saveEmail() {
		try {
			String userEmail = emailField.getText().toString();

			Preferences2.putString(this, getResources().getString(R.string.pref_emailuser_key), userEmail);

			// Also updates the in-memory object that onCreate reads the starting value from.
			Preferences2.getOrCreate(this).emailUser = userEmail;
		} catch(Exception e) {
		}

		// Outside the try, so the screen closes even when saving fails.
		closeScreen();
	}

	private void bindViews(View parentView) {
		emailField = (EditText)parentView.findViewById(R.id.edit_email);
		// An empty saved value leaves the field with the layout's own content.
		if (emailField != null && !TextUtils.isEmpty(savedEmail)) {
			// Restore last content
			emailField.setText(savedEmail);
		}
		Button applyButton = (Button)parentView.findViewById(R.id.btn_email_save);
		Button closeButton = (Button)parentView.findViewById(R.id.btn_email_cancel);

		applyButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	private void closeScreen() {
		try {
			finish();
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_email_save:
			saveEmail();
			break;

		case R.id.btn_email_cancel:
			closeScreen();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedEmail = Preferences2.getOrCreate(this).emailUser;

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View panelView = inflater.inflate(R.layout.view_edit_email, null);

		// Views are bound before setContentView, which works because they are looked up on the
		// inflated panel, not on the activity.
		bindViews(panelView);
		setContentView(panelView);
	}

	@Override
	protected void onResume() {
		super.onResume();

		String action = getIntent().getAction();

		try {
			// The tip shows on every resume while the starting intent carries this action.
			if (!TextUtils.isEmpty(action) && action.equals(displayTipAction)) {
				// Show tip info
				SlideItUtil.showToastMessage(this, R.string.texttip_emailuser_empty, 4000);
			}
		} catch (Exception e) {
		}
	}
}
