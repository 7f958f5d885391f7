/*
 * Static wrapper over one SharedPreferences file named after the package plus "_preferences". init
 * must run before getPreference or setPreference, since both dereference the static prefs; later
 * init calls keep the first file. Writes use Editor.apply when reflection finds it, and commit
 * otherwise.
 */
package com.zendezo.slideit.aitype;

import android.content.Context;
import android.content.SharedPreferences;

import com.client.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {
	private static final Method		applyMethod	= findApplyMethod();
	private static SharedPreferences	prefs;

	public static String getPreference(String key) {
		// A missing key reads as an empty string.
		return prefs.getString(key, "");
	}

	private static Method findApplyMethod() {
		Method apply = null;
		try {
			apply = SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException unused) {
			apply = null;
		}

		return apply;
	}

	public static void init(Context context, AppLogger logger) {
		if (prefs == null) {
			String name = context.getPackageName() + "_preferences";
			prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}

	public static void applyOrCommit(android.content.SharedPreferences.Editor editor) {
		// If the reflective apply call fails, control falls through to commit.
		if (applyMethod != null) try {
			applyMethod.invoke(editor);
			return;
		} catch (InvocationTargetException ex) {
		} catch (IllegalAccessException ex) {
		}

		editor.commit();
	}

	public static void setPreference(String key, String value) {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		applyOrCommit(editor.putString(key, value));
	}
}
