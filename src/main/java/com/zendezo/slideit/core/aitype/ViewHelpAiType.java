/*
 * Help panel for AiType: after inflation it finds the movie text view and registers itself as that
 * view's click listener, and a click there opens the help video in whatever app handles the view
 * intent.
 */
package com.zendezo.slideit.core.aitype;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.vt.lite.R;

public class ViewHelpAiType extends RelativeLayout implements android.view.View.OnClickListener {
	private TextView movieText;

	private Dialog dialog = null;
	private DialogPreference dialogPreference = null;
	private boolean listenerAttached = false;

	public ViewHelpAiType(Context context) {
		super(context);
	}

	public ViewHelpAiType(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewHelpAiType(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// onFinishInflate runs after the children exist, so the lookup succeeds only if the layout
		// contains this id; otherwise attachListener fails on a null view.
		movieText = (TextView)findViewById(R.id.text_aitypehelp_movie);
		attachListener();
	}

	private void attachListener() {
		listenerAttached = false;
		movieText.setOnClickListener(this);
	}

	public void setDialogPreference(DialogPreference preference) {
		dialogPreference = preference;
	}
	
	public void setDialog(Dialog d) {
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		// Only the movie text is registered, so other ids fall through without action.
		switch (v.getId()) {
		case R.id.text_aitypehelp_movie:
			openHelpMovie();
			break;
		default:
			break;
		}
	}

	/** This method opens the aitype help movie link in a viewer */
	private void openHelpMovie() {
		try {
			Uri uri = Uri.parse("http://www.keyboard-help.example/links/watch.php?v=newfeatureaitype");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Any failure to start the viewer, such as no app handling the URI, is swallowed.
			getContext().startActivity(intent);
		} catch (Exception e) {
		}
	}
}
