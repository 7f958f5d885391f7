/*
 * Stand-in for the obfuscated class com.android.vending.licensing.a_2 of the Android market
 * licensing library: the device-bound obfuscator the policy t keeps its stored state with, and that
 * the app uses to keep a generated device id. Only the members the app calls: a(String) obfuscates,
 * b(String) unobfuscates (IllegalArgumentException when the text was made under another key).
 * Same working encoding as AESObfuscator.
 */
package com.android.vending.licensing;

public class a_2 extends AESObfuscator {

	public a_2(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}

	public String a(String original) {
		return obfuscate(original);
	}

	public String b(String obfuscated) {
		return unobfuscate(obfuscated);
	}
}
