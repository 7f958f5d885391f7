/*
 * Receives a registration outcome: a failure code or a success type.
 */
package com.zendezo.slideit.access;

public interface RegistrationListener {

	public void onFailure(int errorCode);
	public void onSuccess(int type);
}
