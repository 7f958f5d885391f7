/*
 * Stand-in for the obfuscated callback interface com.android.vending.licensing.k of the Android
 * market licensing library (LicenseCheckerCallback): a() allow, b() don't allow, a(l) application
 * error.
 */
package com.android.vending.licensing;

public interface k {
	void a();

	void b();

	void a(l errorCode);
}
