/*
 * A welcome page whose single next button asks the hosting SlideITApp to show page 0 with
 * animation. Outside a SlideITApp the button does nothing. The button is looked up and bound in
 * onFinishInflate, once the layout's children exist.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.vt.lite.R;

public class ViewAppWelcome extends RelativeLayout implements View.OnClickListener {

	private Button nextButton;

	public ViewAppWelcome(Context context) {
		super(context);
	}

	public ViewAppWelcome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewAppWelcome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void bindListener() {
		nextButton.setOnClickListener(this);
	}

	private void openNextStep() {
		Context context = getContext();
		if (context != null && context instanceof SlideITApp) {
			((SlideITApp) context).showPageAnimated(0);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_welcome_next:
			openNextStep();
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children exist only after inflation, so the lookup must stay here and not in the
		// constructors.
		nextButton = (Button) findViewById(R.id.btn_welcome_next);

		bindListener();
	}

}
