/*
 * Stand-in for the obfuscated policy class com.android.vending.licensing.t of the Android market
 * licensing library (a server-managed policy). Only the members the app calls. It keeps the last
 * licence response, its validity time and retry counts in the app's shared preferences, obfuscated
 * with the a_2 it is given, and decides from them whether access is allowed:
 * a(q, s) records a response (and tells the listener set with a(k) whether access is now allowed),
 * a() allowed, b() the last response, c() a revalidation is due, d() the validity time.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class t {
	private static final String PREFS_FILE = "com.android.vending.licensing.ServerManagedPolicy";
	private static final long MILLIS_PER_MINUTE = 60000L;

	private final SharedPreferences preferences;
	private final a_2 obfuscator;

	private q lastResponse;
	private long lastResponseTime;
	private long validityTimestamp;
	private long retryUntil;
	private int maxRetries;
	private int retryCount;

	k listener;
	private Object owner;
	private boolean revalidate;

	public t(Context context, a_2 obfuscator) {
		this.preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
		lastResponse = q.valueOf(read("lastResponse", q.RETRY.name()));
		lastResponseTime = Long.parseLong(read("lastResponseTime", "0"));
		validityTimestamp = Long.parseLong(read("validityTimestamp", "0"));
		retryUntil = Long.parseLong(read("retryUntil", "0"));
		maxRetries = Integer.parseInt(read("maxRetries", "0"));
		retryCount = Integer.parseInt(read("retryCount", "0"));
	}

	private String read(String key, String defValue) {
		String stored = preferences.getString(key, null);
		if (stored == null) {
			return defValue;
		}
		try {
			String value = obfuscator.b(stored);
			if (key.equals("lastResponse")) {
				q.valueOf(value);
			} else {
				Long.parseLong(value);
			}
			return value;
		} catch (RuntimeException e) {
			// stored under another key or tampered with: start from the default
			return defValue;
		}
	}

	/** Sets the callback told about each recorded response (null: nobody is told). */
	public void a(k listener) {
		this.listener = listener;
	}

	/** Sets the object that owns this policy (kept, not called). */
	public void a(Object owner) {
		this.owner = owner;
	}

	/** Turns on revalidation: c() then reports when access rests only on the retry grace. */
	public void a(boolean revalidate) {
		this.revalidate = revalidate;
	}

	/** Records a licence response; data may be null (no extras). */
	public void a(q response, s data) {
		long now = System.currentTimeMillis();
		if (response != q.RETRY) {
			retryCount = 0;
		} else {
			retryCount++;
		}
		if (response == q.LICENSED) {
			validityTimestamp = (data != null) ? data.validityTimestamp : now + MILLIS_PER_MINUTE;
			retryUntil = validityTimestamp;
			maxRetries = (data != null) ? data.maxRetries : 0;
		} else if (response == q.NOT_LICENSED) {
			validityTimestamp = 0;
			retryUntil = 0;
			maxRetries = 0;
		}
		lastResponse = response;
		lastResponseTime = now;
		preferences.edit()
				.putString("lastResponse", obfuscator.a(lastResponse.name()))
				.putString("lastResponseTime", obfuscator.a(Long.toString(lastResponseTime)))
				.putString("validityTimestamp", obfuscator.a(Long.toString(validityTimestamp)))
				.putString("retryUntil", obfuscator.a(Long.toString(retryUntil)))
				.putString("maxRetries", obfuscator.a(Integer.toString(maxRetries)))
				.putString("retryCount", obfuscator.a(Integer.toString(retryCount)))
				.commit();
		k l = listener;
		if (l != null) {
			if (a()) {
				l.a();
			} else {
				l.b();
			}
		}
	}

	/** Whether access is allowed by the recorded response. */
	public boolean a() {
		long now = System.currentTimeMillis();
		if (lastResponse == q.LICENSED) {
			return now <= validityTimestamp;
		}
		if (lastResponse == q.RETRY && now < lastResponseTime + MILLIS_PER_MINUTE) {
			return now <= retryUntil || retryCount <= maxRetries;
		}
		return false;
	}

	public q b() {
		return lastResponse;
	}

	/** Revalidation is on and access rests on a retry, not on a licensed answer. */
	public boolean c() {
		return revalidate && lastResponse != q.LICENSED;
	}

	public long d() {
		return validityTimestamp;
	}
}
