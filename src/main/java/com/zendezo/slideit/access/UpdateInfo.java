package com.zendezo.slideit.access;

/**
 * The server's answer to an update check: ResponseCode (1 an update is available), DownloadLink,
 * Md5Sum, UpdateMessage, VersionNumber and Priority, kept as the text the server sent.
 */
public class UpdateInfo {
	private final String code;
	private final String downloadLink;
	private final String md5;
	private final String updateMsg;
	private final String version;
	private final String priority;

	public UpdateInfo(String code, String downloadLink, String md5, String updateMsg, String version, String priority) {
		this.code = code;
		this.downloadLink = downloadLink;
		this.md5 = md5;
		this.updateMsg = updateMsg;
		this.version = version;
		this.priority = priority;
	}

	public String getResponseCode() {
		return code;
	}

	/** The response code as a number; 0 when it is missing or not a number. */
	public int getStatus() {
		try {
			return Integer.parseInt(code.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public String getMd5Sum() {
		return md5;
	}

	public String getUpdateMessage() {
		return updateMsg;
	}

	public String getVersionNumber() {
		return version;
	}

	public String getPriority() {
		return priority;
	}
}
