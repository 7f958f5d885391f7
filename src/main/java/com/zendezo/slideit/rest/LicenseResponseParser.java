/*
 * Converts a license server's JSON reply into a License. parseResponse decodes the bytes as UTF-8,
 * then US-ASCII, then the platform charset, passing each result to parseJson until one parses.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;

import com.zendezo.slideit.access.License;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponseParser extends BaseResponseParser 
{
	public LicenseResponseParser()
	{
	}
	
	/**
	 * Returns null for empty or non-JSON input; missing fields become empty strings and code 0.
	 * Example: {"ResponseCode":"12","ResponseMessage":"ok"} gives code 12, message "ok", empty
	 * data and signature, and firstActivation false.
	 */
	public License parseJson(String responseStr)
	{
		License license = null;
		
		if (!TextUtils.isEmpty(responseStr))
		{
			try 
			{		
				JSONObject jsonObject = new JSONObject(responseStr);
				String code = jsonObject.optString("ResponseCode", "0");
				String data = jsonObject.optString("LicenseData", "");
				String signature = jsonObject.optString("Signature", "");
				String message = jsonObject.optString("ErrorMessage", "");
				// ErrorMessage wins; ResponseMessage is read only when ErrorMessage is absent or
				// empty.
				if (TextUtils.isEmpty(message)) {
					message = jsonObject.optString("ResponseMessage", "");
				}
				String isFirstActivation = jsonObject.optString("IsFirstActivation", "");

				int respCode = 0;
				try {
					// A non-numeric code such as "abc" leaves respCode at 0 instead of failing the
					// whole parse.
					respCode = Integer.parseInt(code);
				} catch (Exception ex) {
				}

				boolean firstActivation = false;
				try {
					if (!TextUtils.isEmpty(isFirstActivation)
							&& isFirstActivation.equalsIgnoreCase("true")) {
						firstActivation = true;
					}
				} catch (Exception ex) {
				}

				license = new License(respCode, message, data, signature, firstActivation);
			} 
			catch (JSONException jex) 
			{				
			} 
			catch (Exception ex) 
			{			
			}
		}	
		
		return license;
	}

	@Override
	public License parseResponse(byte[] responseData)
	{
		License license = null;
		
		String responseStr = null;
		String[] charsets = new String[]{"UTF-8", "US-ASCII"};
		
		int size = charsets.length;
		for (int i = 0; i < size; i++)
		{
			try {
				
				responseStr = new String(responseData, charsets[i]);			
				license = parseJson(responseStr);	
				if (license != null) {
					return license;
				}
			}			
			catch (UnsupportedEncodingException enc)
			{				
			}
			catch (Exception ex)
			{				
			}
		}
				
		responseStr = new String(responseData);			
		license = parseJson(responseStr);	
				
		return license;			
	}	
}
