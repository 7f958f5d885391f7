package com.zendezo.slideit.access;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendezo.slideit.language.SlideItUtil;

/**
 * Forgets the device id this app generated (kept obfuscated in the system settings), so the next
 * SlideItUtil.getUniqueDeviceId makes a new one. Ids read from the device (telephony, Android ID)
 * are not affected.
 */
public class ImeiHelper {
	private final Context context;

	/** The second argument is not used: the stored id is forgotten whichever it is. */
	public ImeiHelper(Context context, String deviceId) {
		this.context = context;
	}

	public void reset() {
		String key = SlideItUtil.buildDeviceKey();
		String stored = Settings.System.getString(context.getContentResolver(), key);
		if (TextUtils.isEmpty(stored)) {
			return;
		}
		Settings.System.putString(context.getContentResolver(), key, "");
	}
}
