/*
 * Stand-in for the obfuscated class com.android.vending.licensing.s of the Android market licensing
 * library: the data of a licence response as the policy keeps it (response code, the number of
 * retries allowed, and the time in ms until which the response is valid).
 */
package com.android.vending.licensing;

public class s {
	final int responseCode;
	final int maxRetries;
	final long validityTimestamp;

	public s(int responseCode, int maxRetries, long validityTimestamp) {
		this.responseCode = responseCode;
		this.maxRetries = maxRetries;
		this.validityTimestamp = validityTimestamp;
	}
}
