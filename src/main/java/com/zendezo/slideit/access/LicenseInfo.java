package com.zendezo.slideit.access;

/**
 * The fields of a licence's data (Type, TransactionId, Email, MachineCode, ExpirationDate in ms,
 * AitypePlugin), as LicenseResponseParser reads them.
 */
public class LicenseInfo {
	private final String type;
	private final String txnId;
	private final String email;
	private final String machineCode;
	private final long expires;
	private final String aitypePlugin;

	public LicenseInfo(String type, String txnId, String email, String machineCode, long expires, String aitypePlugin) {
		this.type = type;
		this.txnId = txnId;
		this.email = email;
		this.machineCode = machineCode;
		this.expires = expires;
		this.aitypePlugin = aitypePlugin;
	}

	public String getType() {
		return type;
	}

	/** The device the licence was issued for. */
	public String getDeviceId() {
		return machineCode;
	}

	public long getExpirationTime() {
		return expires;
	}

	@Override
	public String toString() {
		return "Type=" + type + " TransactionId=" + txnId + " Email=" + email + " MachineCode=" + machineCode
				+ " ExpirationDate=" + expires + " AitypePlugin=" + aitypePlugin;
	}
}
