/*
 * Receives the outcome of a license check, as a result code plus a flag saying whether the user
 * may retry.
 */
package com.zendezo.slideit.access;

public interface LicenseCallback {

	public void onLicenseResult(int code, boolean retryable);
	public void onDismissed();
}
