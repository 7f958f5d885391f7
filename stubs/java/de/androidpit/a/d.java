/*
 * Stand-in for the obfuscated class de.androidpit.a.d of the AndroidPIT app-center licensing
 * library (the licence checker). Only the members the app calls. The app center is not here, so
 * every check is answered "not licensed" (the callback's b()). a(boolean) and b(boolean) set the
 * checker's options (caching of answers, automatic validation); b() destroys it.
 */
package de.androidpit.a;

import android.content.Context;

public class d {
	private final String packageName;
	private boolean cacheAnswers;
	private boolean autoValidate;
	private boolean destroyed;

	public d(Context context, String packageName, String publicKey) {
		this.packageName = packageName;
	}

	public void a(boolean cacheAnswers) {
		this.cacheAnswers = cacheAnswers;
	}

	public void b(boolean autoValidate) {
		this.autoValidate = autoValidate;
	}

	/** Checks the licence of the package: the answer is always "not licensed". */
	public void a(h callback) {
		if (destroyed) {
			throw new IllegalStateException("checker destroyed: " + packageName);
		}
		callback.b();
	}

	public void b() {
		destroyed = true;
	}
}
