package com.zendezo.slideit.access;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The registration the licence server accepted: the account's e-mail and transaction id, and the
 * last error code the server gave for this device. Kept in the shared preferences
 * "com.zendezo.slideit.registration" unless other preferences are given.
 */
public class RegistrationSettings {
	private static final String FILE = "com.zendezo.slideit.registration";

	private final SharedPreferences preferences;
	private String email;
	private String tid;

	public RegistrationSettings(Context context, SharedPreferences preferences) {
		this.preferences = preferences != null ? preferences : open(context);
		this.email = this.preferences.getString("email", "");
		this.tid = this.preferences.getString("tid", "");
	}

	private static SharedPreferences open(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public void setAccount(String email, String tid) {
		this.email = email;
		this.tid = tid;
	}

	public String getEmail() {
		return email;
	}

	public String getTid() {
		return tid;
	}

	/** Stores the account and clears the last error. */
	public void save() {
		preferences.edit().putString("email", email).putString("tid", tid).putInt("errorcode", 0).commit();
	}

	public void setErrorCode(int code) {
		preferences.edit().putInt("errorcode", code).commit();
	}

	/** Forgets everything, the last error included. */
	public void clear() {
		email = "";
		tid = "";
		preferences.edit().clear().commit();
	}

	/** Forgets the stored account. */
	public static void remove(Context context) {
		open(context).edit().remove("email").remove("tid").commit();
	}

	public static void setEmail(Context context, String email) {
		open(context).edit().putString("email", email).commit();
	}

	public static void setTid(Context context, String tid) {
		open(context).edit().putString("tid", tid).commit();
	}
}
