/*
 * Plain mutable record for one installed package: label, package name, version and icon.
 */
package com.zendezo.slideit.aitype;

import android.graphics.drawable.Drawable;

public class AddonInfo {
	public String label = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	public Drawable icon;
}
