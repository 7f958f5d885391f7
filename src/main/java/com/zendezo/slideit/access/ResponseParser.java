/*
 * Turns a JSON reply into an ErrorStatus from its ResponseCode and ResponseMessage fields. The
 * byte form decodes as UTF-8, then US-ASCII, then the default charset, and returns the first
 * non-null result.
 */
package com.zendezo.slideit.access;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	private final String responseCodeKey = "ResponseCode";
	private final String responseMessageKey = "ResponseMessage";

	/**
	 * Returns null for empty input, invalid JSON or a non-numeric code. A missing code gives 0,
	 * e.g. {"ResponseMessage":"x"} yields code 0 and message "x"; a missing message stays null.
	 */
	public ErrorStatus parseResponse(String responseString) {
		ErrorStatus status = null;
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject object = new JSONObject(responseString);
				String code = object.optString(responseCodeKey, null);
				String message = object.optString(responseMessageKey, null);
				int c = 0;

				if (!TextUtils.isEmpty(code)) {
					c = Integer.parseInt(code);
				}
				status = new ErrorStatus(c, message);
			} catch (JSONException ex) {
			} catch (Exception ex) {
			}
		}
		return status;
	}

	public ErrorStatus parseResponse(byte[] responseBytes) {
		String encodings[] = { "UTF-8", "US-ASCII" };
		ErrorStatus status;

		for (int i = 0; i < encodings.length; i++) {
			try {
				status = parseResponse(new String(responseBytes, encodings[i]));
				if (status != null) {
					return status;
				}
			} catch (UnsupportedEncodingException e) {
				continue;
			} catch (Exception e) {
				continue;
			}
		}

		// Last attempt with the platform default charset; this can still return null.
		status = parseResponse(new String(responseBytes));
		return status;
	}
}
