/*
 * Stand-in for the obfuscated enum com.android.vending.licensing.q of the Android market licensing
 * library: the policy's view of the last licence response.
 */
package com.android.vending.licensing;

public enum q {
	LICENSED, NOT_LICENSED, RETRY
}
