package com.zendezo.slideit.access;

import java.io.Serializable;

/**
 * One licence request for ServiceClientRest: the action (1 demo licence, 2 registration with a
 * transaction id, 4 licence re-issue, 8 registration check, or the client type of an activation
 * form), the transaction id, the device id and the e-mail address. Travels as a Serializable extra.
 */
public class LicenseRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int action;
	private final String tid;
	private final String imei;
	private final String email;

	public LicenseRequest(int action, String tid, String imei, String email) {
		this.action = action;
		this.tid = tid;
		this.imei = imei;
		this.email = email;
	}

	public int getAction() {
		return action;
	}

	/** The action as the server's "type" parameter. */
	public String getType() {
		return Integer.toString(action);
	}

	public String getTid() {
		return tid;
	}

	public String getImei() {
		return imei;
	}

	public String getEmail() {
		return email;
	}
}
