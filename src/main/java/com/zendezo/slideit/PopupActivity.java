/*
 * Shows the update-dictionary layout as a title-less popup, handing clicks on its finish button to
 * PopupCloseListener.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.zendezo.slideit.vt.lite.R;

public class PopupActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_updatedictionary);
		Button close = (Button)findViewById(R.id.button_finish);
		// The null check lets the layout leave out the finish button without a crash.
		if (close != null)
			close.setOnClickListener(new PopupCloseListener(this));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
