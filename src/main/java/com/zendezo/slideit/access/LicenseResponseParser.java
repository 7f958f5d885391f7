/*
 * Turns a JSON license record, given as text or raw bytes, into a LicenseInfo. parseBytes decodes
 * the bytes as UTF-8, then US-ASCII, then the platform default charset, and hands each string to
 * parseJson until one yields a result. parseJson reads six optional string keys and converts the
 * expiration date to epoch milliseconds through parseDateMillis. Any parse failure gives null
 * rather than an exception.
 */
package com.zendezo.slideit.access;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponseParser {
	/**
	 * These fields hold the JSON key names, which are fixed in the constructor.
	 */
	private final String type, transactionId, email;
	private final String machineCode;
	private final String expirationDate;
	private final String aitypePlugin;
	
	public LicenseResponseParser() {
		this.type = "Type";
		this.transactionId = "TransactionId";
		this.email = "Email";
		this.machineCode = "MachineCode";
		this.expirationDate = "ExpirationDate";
		this.aitypePlugin = "AitypePlugin";
	}
	
	/**
	 * Tries the comma-separated weekday form first, then the full-weekday dashed form. An
	 * unparseable or null string returns 0, so a missing date looks the same as the epoch.
	 */
	private long parseDateMillis(String date_str) {
		long expireTimeMillis = 0;
    	Date expirationDate = null;
    	try {
			expirationDate = DateUtils.parseDate(date_str, new String[] {"EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz"});
			if (expirationDate != null) {
				expireTimeMillis = expirationDate.getTime();
			}
		} catch (DateParseException err1) {
		} catch (Exception err) {
		}
		return expireTimeMillis;
	}
	
	public LicenseInfo parseJson(final String inputStr) {
		LicenseInfo inflI = null;
		if (!TextUtils.isEmpty(inputStr)) {
			try {
		        JSONObject json = new JSONObject(inputStr);
		        // Missing keys become null instead of failing, so any valid JSON object yields a
		        // LicenseInfo, even one with none of these keys.
		        String type = json.optString(this.type, null);
		        String machineCode = json.optString(this.machineCode, null);
		        String txnId = json.optString(this.transactionId, null);
		        String email = json.optString(this.email, null);
		        String exDateStr = json.optString(this.expirationDate, null);
		        String aitypePlugin = json.optString(this.aitypePlugin, null);
		        inflI = new LicenseInfo(type, txnId, email, machineCode, 
		        		parseDateMillis(exDateStr), aitypePlugin);
			} catch (JSONException err1) {
			} catch (Exception err) {
			}
		}
		return inflI;
	}
	
	public LicenseInfo parseBytes(final byte[] inputBytes) {
		LicenseInfo inflI = null;
		String[] encodings = {"UTF-8", "US-ASCII"};
		// Stops at the first encoding that gives a non-null result. For plain ASCII input both
		// decodings produce the same text, so a JSON error on the first repeats on the second.
		for (int i = 0; i < encodings.length; ++i) {
			try {
				String js = new String(inputBytes, encodings[i]);
				inflI = parseJson(js);
				if (inflI != null) {
					return inflI;
				}
			} catch (UnsupportedEncodingException e) {
			} catch (Exception err) {
			}
		}
		// This last decode is outside any try, so inputBytes must be non-null; the result may
		// still be null.
		final String js = new String(inputBytes);
		inflI = parseJson(js);
		return inflI;
	}
}
