/*
 * Reports build-variant facts by comparing market names against the fixed literal "demomarket".
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendezo.slideit.vt.lite.R;

/*
 * Version information for the market this build targets.
 */
public final class VersionInfo {

	/**
	 * The second comparison always holds, so this always returns true.
	 */
	public static boolean isFullVersion() {
		return "fullmarket".equals("demomarket") || "demomarket".equals("demomarket");
	}
	
	/**
	 * Always returns 1; ctx is not read.
	 */
	public static int getLicenseType(Context ctx) {
		return 1;
	}
	
	/**
	 * With "demomarket" the chain selects version_lite, so this returns that string. It returns
	 * null only if the resource lookup throws.
	 */
	public static String getVersionName(Resources resources) {
		String name = null;
		try {
			int id = R.string.version_shareware;

			if (TextUtils.isEmpty("demomarket")) {
				id = -1;
			}else if ("demomarket".equals("fullmarket")) {
				id = R.string.version_full;
			} else if ("demomarket".equals("demomarket")) {
				id = R.string.version_lite;
			} else if ("demomarket".equals("shareware") || "demomarket".equals("logia_verizon")) {
				id = R.string.version_shareware;
			} else if ("demomarket".equals("androidpit")) {
				id = R.string.version_androidpit;
			} else if ("demomarket".equals("Lava")) {
				id = R.string.version_lava;
			} else if ("demomarket".equals("PCTreasure")) {
				id = R.string.version_pctreasure;
			} else if ("demomarket".equals("ambt")) {
				id = R.string.version_ambt;
			} else if ("demomarket".equals("AppAttach")) {
				id = R.string.version_appattach;
			} else if ("demomarket".equals("mobiroo")) {
				id = R.string.version_mobiroo;
			} else {
				id = -1;
			}
			if (id > 0){
				name = resources.getString(id);
			}
		} catch (Exception ex) {
		}
		return name;
	}
}
