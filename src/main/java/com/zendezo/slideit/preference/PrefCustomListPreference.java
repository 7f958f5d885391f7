/*
 * A list preference that stores its selection as an int rather than a string, converting between
 * the two in the persisted-string overrides. When the currentValueSummary attribute is true, it
 * shows the chosen entry's label as its summary. Its dialog uses a CustomListAdapter over the
 * entries, and refresh opens that dialog by calling onClick.
 */
package com.zendezo.slideit.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class PrefCustomListPreference extends ListPreference implements Refreshable {
	private final String namespace = "http://schemas.android.com/apk/res/com.zendezo.slideit.vt.lite";
	private final String attributeName = "currentValueSummary";
	private boolean showValueSummary;

	private void readAttributes(AttributeSet attrs) {
		// Only the attribute-set constructor calls this, so the one-argument constructor leaves
		// showValueSummary false.
		showValueSummary = attrs.getAttributeBooleanValue(namespace, attributeName, false);
	}

	public PrefCustomListPreference(Context context) {
		super(context);
	}

	public PrefCustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		String value;
		try
		{
			// defaultReturnValue is ignored; a missing stored int reads as -1, so the result is
			// "-1" when nothing was saved.
			int id = getPersistedInt(-1);

			// Update summary if required
			if (showValueSummary) {
				int index = findIndexOfValue(Integer.toString(id));

				if (index >= 0) {
					CharSequence[] entries = getEntries();
					setSummary(entries[index]);
				}
			}

			value = Integer.toString(id);
		} catch(Exception ex) {
			value = Integer.toString(-1);
		}

		return value;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		// If entries or values are missing or differ in length, the method returns before the base
		// class prepares the builder.
		if(entries != null && entryValues != null && entries.length == entryValues.length) {
			builder.setAdapter(new CustomListAdapter(this, getContext(), android.R.layout.select_dialog_singlechoice, android.R.id.text1, entries), null);
		} else {
			return;
		}
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected boolean persistString(String value) {
		try	{
			if (!TextUtils.isEmpty(value)) {
				// A non-numeric value throws here and is reported as not persisted; an empty value
				// is rejected before parsing.
				int iValue = Integer.parseInt(value);

				// Update summary if required
				if (showValueSummary) {
					int index = findIndexOfValue(value);

					if (index >= 0) {
						CharSequence[] entries = getEntries();
						setSummary(entries[index]);
					}
				}

				return persistInt(iValue);
			}
		} catch(Exception ex) {
		}
		return false;
	}

	@Override
	public void refresh() {
		onClick();
	}
}
