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
	private final String deviceId;

	/** deviceId: the generated id to forget; null forgets whichever is stored. */
	public ImeiHelper(Context context, String deviceId) {
		this.context = context;
		this.deviceId = deviceId;
	}

	public void reset() {
		String key = SlideItUtil.buildDeviceKey();
		String stored = Settings.System.getString(context.getContentResolver(), key);
		if (TextUtils.isEmpty(stored)) {
			return;
		}
		if (deviceId != null) {
			try {
				if (!deviceId.equals(LicenseManager4.createDeviceObfuscator(context).b(stored))) {
					return;
				}
			} catch (Exception e) {
				// stored under another key: not the id asked for
				return;
			}
		}
		Settings.System.putString(context.getContentResolver(), key, "");
	}
}
