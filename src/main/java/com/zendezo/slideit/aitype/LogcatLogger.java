package com.zendezo.slideit.aitype;

import android.content.Context;
import android.util.Log;

import com.client.AppLogger;

/**
 * Logs to Logcat under the tag "ZENDEZO", with the thread name in front, e.g. "main||message". The
 * Logcat levels do not follow the method names: trace uses i/w, debug uses w/d, info uses d/e, and
 * warn and error use e.
 */
public class LogcatLogger implements AppLogger {
	/**
	 * Static, and set only to false in the constructor, so isLoggable always returns false.
	 */
	private static boolean enabled;

	public LogcatLogger(Context context) {
		enabled = false;
	}

	private String formatMessage(String message) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(Thread.currentThread().getName()).append("||").append(message);
		return buffer.toString();
	}

	@Override
	public void trace(String message) {
		Log.i("ZENDEZO", formatMessage(message));
	}

	@Override
	public void trace(String message, Throwable exception) {
		Log.w("ZENDEZO", formatMessage(message), exception);
	}

	@Override
	public boolean isLoggable() {
		return enabled;
	}

	@Override
	public void debug(String message) {
		Log.w("ZENDEZO", formatMessage(message));
	}

	@Override
	public void debug(String message, Throwable exception) {
		Log.d("ZENDEZO", formatMessage(message), exception);
	}

	@Override
	public void info(String message) {
		Log.d("ZENDEZO", formatMessage(message));
	}

	@Override
	public void info(String message, Throwable exception) {
		Log.e("ZENDEZO", formatMessage(message), exception);
	}

	@Override
	public void warn(String message) {
		Log.e("ZENDEZO", formatMessage(message));
	}

	@Override
	public void warn(String message, Throwable exception) {
		Log.e("ZENDEZO", formatMessage(message), exception);
	}

	@Override
	public void error(String message) {
		Log.e("ZENDEZO", formatMessage(message));
	}
}
