/*
 * Supplies the client library with device identity, settings and storage. Identifiers and the
 * version string come from Android settings and Build fields, settings go through PrefsHelper, and
 * objects and bytes go through an ObjectArchive built from the context. PrefsHelper.init must have
 * run before getSetting or setSetting, because both read its static preferences. Both server
 * addresses are built from one base that a system property can replace.
 */
package com.zendezo.slideit.aitype;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.client.ClientConfig;
import com.client.ConfigKey;
import com.app.storage.StorageException;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo implements ClientConfig {
	private ContentResolver	resolver;
	private ObjectArchive	store;
	private Context			context	= null;

	public DeviceInfo(ContentResolver resolver, Context context) {
		this.resolver = resolver;
		this.context = context;
		this.store = new ObjectArchive(context);
	}

	/**
	 * Returns the host address of the first non-loopback address found while walking every
	 * interface in enumeration order, which may be an IPv6 address; no such address, or any
	 * exception, gives "Unknown".
	 */
	private String getIpAddress() {
		String ipAddress = "Unknown";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = (interfaces.nextElement()).getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()) {
						ipAddress = address.getHostAddress().toString();

						return ipAddress;
					}
				}
			}
		} catch (SocketException ex) {
			;
		} catch (Exception e) {
			;
		}
		return "Unknown";
	}

	@Override
	public String getClientId() {
		String phoneID = "Unknown";
		try {
			String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
			// A missing or empty ID stays "Unknown"; otherwise it gets an "A" prefix, e.g. abc123
			// becomes "Aabc123".
			androidId = androidId == null || androidId.isEmpty() ? "Unknown" : "A" + androidId;
			phoneID = androidId;
		} catch (Exception ex) {
			;
		}

		return phoneID;
	}

	@Override
	public String getSetting(ConfigKey key) {
		return PrefsHelper.getPreference(key.getStorageKey());
	}

	@Override
	public void setSetting(ConfigKey key, String value) {
		PrefsHelper.setPreference(key.getStorageKey(), value);
	}

	@Override
	public void saveObject(Object objectToSave, String fileName) throws StorageException {
		store.saveObject(objectToSave, fileName);
	}

	@Override
	public Object loadObject(String fileName) throws StorageException {
		// An absent file yields null without asking the archive to load it.
		if (store.hasFile(fileName)) {
			return store.loadObject(fileName);
		}
		else
			return null;
	}

	@Override
	public String getClientVersion() {
		String clientVersion = "Unknown";
		try {
			StringBuilder sb = new StringBuilder();
			// Gives brand;model (codename+release), with codename and release joined with no
			// separator between them.
			sb.append(android.os.Build.BRAND).append(";")
					.append(android.os.Build.MODEL).append(" (")
					.append(android.os.Build.VERSION.CODENAME)
					.append(android.os.Build.VERSION.RELEASE).append(")");

			clientVersion = sb.toString();
		} catch (Exception e) {
			;
		}

		return clientVersion;
	}

	@Override
	public String getClientIp() {
		return getIpAddress();
	}

	@Override
	public boolean hasKey(String key) {
		return true;
	}

	@Override
	public String getEngineVersion() {
		return "1.0";
	}

	/**
	 * The prediction service's address. The setting "zendezo.slideit.server" (scheme, host and
	 * port, e.g. http://127.0.0.1:8080) points it at another server, such as one on this machine.
	 */
	private static String server() {
		String server = System.getProperty("zendezo.slideit.server");
		// An unset or empty property falls back to the built-in base.
		return server == null || server.length() == 0 ? "http://203.0.113.26" : server;
	}

	@Override
	public String getEngineServerListAddress() {
		return server() + "/beta081/servers";
	}

	@Override
	public String getServerListUrl() {
		return null;
	}

	@Override
	public String getAnnouncementsUrl() {
		return server() + "/beta081";
	}

	@Override
	public InputStream getConfigStream() {
		return null;
	}

	@Override
	public byte[] loadBytes(String fileName) throws StorageException {
		return store.loadBytes(fileName);
	}

	@Override
	public void saveBytes(String fileName, byte[] bytes, int offset, int length) throws StorageException {
		// The archive takes the bytes first and the file name last, the reverse of this method's
		// order.
		store.saveBytes(bytes, offset, length, fileName);
	}
}
