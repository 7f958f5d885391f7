/*
 * Stand-in for the obfuscated enum com.android.vending.licensing.l of the Android market licensing
 * library: the application error codes a licence check can report.
 */
package com.android.vending.licensing;

public enum l {
	INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY, MISSING_PERMISSION
}
