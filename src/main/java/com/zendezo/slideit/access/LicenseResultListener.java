/*
 * Receives the numeric result code of a license check.
 */
package com.zendezo.slideit.access;

public interface LicenseResultListener {

	public void onResult(int code);
}
