/*
 * Shows a settings panel for right-to-left text with two radio pairs, one for directional drawing
 * and one for letter joining, each beside sample text shown plain and transformed. onFinishInflate
 * binds the child views, and initStyle then sets the directional radios from the stored
 * preference. setLanguage must be called next to load the sample strings, apply the custom
 * typeface and attach the change listeners. onCheckedChanged writes each toggle both to the shared
 * Preferences2 instance and to persisted preferences, and the OK button finishes the hosting
 * Activity.
 */
package com.zendezo.slideit.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.ArabicTextPreprocessor;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.LocalizedTextLoader;
import com.zendezo.slideit.language.PaintCache;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.vt.lite.R;

public class ViewAlertRightlang extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Language code in use; setLanguage replaces a Persian-family code with "arb", and the value
	 * "heb" hides the joining row and skips Arabic processing of the directional sample.
	 */
	private String language = "";
	
	private String directionalText = "";
	private String joiningText = "";
	
	private RadioButton directionalOffRadio;
	private RadioButton directionalOnRadio;
	
	private RadioButton joiningOffRadio;
	private RadioButton joiningOnRadio;
	
	private LabelView directionalLabel;
	private LabelView directionalOnLabel;
	private TextView joiningLabel;
	private TextView joiningOnLabel;
	
	private Button okButton;
	
	public ViewAlertRightlang(Context context) {
		super(context);
	}
	
	public ViewAlertRightlang(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Runs from onFinishInflate before any change listener is attached, so checking the radios
	 * here writes nothing back to preferences. Any exception ends the method quietly and leaves
	 * the later steps, such as label size and color, unapplied.
	 */
	private void initStyle() {
		try {
			Resources resources = getResources();
			boolean directional = Preferences2.getBoolean2(
					getContext(),
					resources.getString(R.string.pref_directionaldrawstring_key),
					false);
			
			setDirectionalState(directional);
			okButton.setOnClickListener(this);
			
			// Converts 18 sp to pixels for the current display; a result that is not positive,
			// including NaN, falls back to the raw value 18.
			float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, resources.getDisplayMetrics());
			if(!(textSize>0)) {
				textSize = 18;
			}
			
			directionalLabel.setTextSize(textSize);
			directionalLabel.setTextColor(Color.BLACK);
			
			directionalOnLabel.setTextSize(textSize);
			directionalOnLabel.setTextColor(Color.BLACK);
		} catch(Exception e) {
		}
	}
	
	/**
	 * Sets both radios explicitly so exactly one of the pair is checked, whether or not they share
	 * a group.
	 */
	private void setDirectionalState(boolean isdirectional) {
		if(isdirectional) {
			directionalOnRadio.setChecked(true);
			directionalOffRadio.setChecked(false);
		} else {
			directionalOnRadio.setChecked(false);
			directionalOffRadio.setChecked(true);
		}
	}
	
	/**
	 * Shows the prepared joining sample unchanged in the first label and after process() in the
	 * second, so both forms appear side by side; any failure leaves the labels as they were.
	 */
	private void setEditJoining(boolean isjoining) {
		try {
			String text = joiningText;
			ArabicTextPreprocessor proc = ArabicTextPreprocessor.getInstance();
			text = proc.prepareText(text);
			joiningLabel.setText(text);
			joiningOnLabel.setText(proc.process(text));
		} catch(Exception e) {
		}
	}
	
	private void setJoiningState(boolean isjoining) {
		if(isjoining) {
			joiningOnRadio.setChecked(true);
			joiningOffRadio.setChecked(false);
		} else {
			joiningOnRadio.setChecked(false);
			joiningOffRadio.setChecked(true);
		}
	}
	
	/**
	 * For every language except "heb" the sample goes through the Arabic processor, and the buffer
	 * replaces the text only when process returns true; the second label then shows the same text
	 * reversed by TextFormatter.
	 */
	private void setLabelDirectional(boolean isdirectional) {
		try {
			String text = directionalText;
			if(!language.equals("heb")) {
				StringBuffer newbuffer = new StringBuffer();
				ArabicTextPreprocessor proc = ArabicTextPreprocessor.getInstance();
				if(proc.process(text, newbuffer)) {
					text = newbuffer.toString();
				}
			}
			directionalLabel.setText(text);
			directionalOnLabel.setText(TextFormatter.reverseString(text));
		} catch(Exception e) {
		}
	}
	
	/**
	 * Needs the child views from onFinishInflate. For example, a Persian-family code loads
	 * txt_test_rightlang_fa and txt_test_joining_fa under "arb", so the joining row stays visible
	 * and the later "heb" checks fail.
	 */
	public void setLanguage(String lang) {
		try {
			language = lang;
			Context context = getContext();
			Resources res = getResources();
			boolean directional = Preferences2.getBoolean2(context, res.getString(R.string.pref_directionaldrawstring_key), false);
			
			String defstringkey = "txt_test_rightlang";
			String joiningkey = "txt_test_joining";
			
			if(LanguageManager.isPersianFamily(lang)) {
				language = "arb";
				defstringkey = "txt_test_rightlang_fa";
				joiningkey = "txt_test_joining_fa";
			}
			
			LocalizedTextLoader loader = new LocalizedTextLoader(res);
			directionalText = loader.getString(language, defstringkey);
			
			Typeface typeface = PaintCache.loadCustomTypeface(context);
			if(typeface!=null) {
				directionalLabel.setTypeface(typeface);
				directionalOnLabel.setTypeface(typeface);
			}
			
			setLabelDirectional(directional);
			// Listeners are attached only after the labels and radio states are set, so this setup
			// triggers no preference writes.
			directionalOffRadio.setOnCheckedChangeListener(this);
			directionalOnRadio.setOnCheckedChangeListener(this);
			
			// For "heb" the joining text is never loaded and the joining listeners are not
			// attached here.
			if (language.equals("heb")) {
				findViewById(R.id.cont_rightlang_joining).setVisibility(View.GONE);
				joiningLabel.setVisibility(View.GONE);
				
			} else {
				joiningText = loader.getString(language, joiningkey);
				boolean joiningLetters = Preferences2.getBoolean2(getContext(), res.getString(R.string.pref_joiningletters_key), false);
				setJoiningState(joiningLetters);
				joiningOffRadio.setOnCheckedChangeListener(this);
				joiningOnRadio.setOnCheckedChangeListener(this);
				
				if(typeface!=null) {
					joiningLabel.setTypeface(typeface);
					joiningOnLabel.setTypeface(typeface);
				}
				joiningLabel.setEnabled(false);
				joiningOnLabel.setEnabled(false);
				
				setEditJoining(joiningLetters);
			}
			
		} catch(Exception e) {
		}
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		int id = btn.getId();
		boolean isEnable = false;
		int strId = -1;
		
		// All four listeners are removed while one change is handled, because setDirectionalState
		// and setJoiningState call setChecked, which would otherwise re-enter this method. They
		// are restored at the end, the joining pair included, even when setLanguage never attached
		// it.
		directionalOffRadio.setOnCheckedChangeListener(null);
		directionalOnRadio.setOnCheckedChangeListener(null);
		joiningOffRadio.setOnCheckedChangeListener(null);
		joiningOnRadio.setOnCheckedChangeListener(null);
		
		Preferences2 prefs = Preferences2.getOrCreate(getContext());
		
		switch(id) {
		case R.id.item_directional:
		case R.id.item_directional_enable:
			// The off radio maps to the negated checked state and the on radio to the checked
			// state. Checking the off radio (isChecked true) gives false, and checking the on
			// radio gives true.
			isEnable = (id == R.id.item_directional ? !isChecked : id == R.id.item_directional_enable ? isChecked : false);
			prefs.directionalDrawString = isEnable;
			setDirectionalState(isEnable);
			strId = R.string.pref_directionaldrawstring_key;
			break;
			
		case R.id.item_joining:
		case R.id.item_joining_enable:
			isEnable = (id == R.id.item_joining ? !isChecked : id == R.id.item_joining_enable ? isChecked : false);
			prefs.joiningLetters = isEnable;
			setJoiningState(isEnable);
			strId = R.string.pref_joiningletters_key;
			break;
		}
		
		// strId stays -1 for any other view id, so nothing is persisted; for a known id both the
		// in-memory field and the stored key get the same value.
		if(strId>0) {
			Resources res = getResources();
			Preferences2.putBoolean(getContext(), res.getString(strId), isEnable);
		}
		
		directionalOffRadio.setOnCheckedChangeListener(this);
		directionalOnRadio.setOnCheckedChangeListener(this);
		joiningOffRadio.setOnCheckedChangeListener(this);
		joiningOnRadio.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Casts the view's context to Activity, so the cast throws if the view is hosted in any
		// other context.
		case R.id.btn_righlang_ok:
			((Activity)getContext()).finish();
			break;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		directionalOffRadio = (RadioButton)findViewById(R.id.item_directional);
		directionalOnRadio = (RadioButton)findViewById(R.id.item_directional_enable);
		joiningOffRadio = (RadioButton)findViewById(R.id.item_joining);
		joiningOnRadio = (RadioButton)findViewById(R.id.item_joining_enable);
		
		directionalLabel = (LabelView)findViewById(R.id.labelcheck_directional);
		directionalOnLabel = (LabelView)findViewById(R.id.labelcheck_directional_enable);
		joiningLabel = (TextView)findViewById(R.id.labelcheck_joining);
		joiningOnLabel = (TextView)findViewById(R.id.labelcheck_joining_enable);
		okButton = (Button)findViewById(R.id.btn_righlang_ok);
		
		initStyle();
	}
}
