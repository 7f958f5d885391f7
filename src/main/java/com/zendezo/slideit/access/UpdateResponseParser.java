/*
 * Turns an update-server response into an UpdateInfo: raw bytes are decoded to text, read as a
 * JSON object, and six named string fields are pulled out, with the download link and update
 * message URL-decoded.
 */
package com.zendezo.slideit.access;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponseParser
{
	private final String responseCodeKey = "ResponseCode"; //$NON-NLS-1$
	private final String downloadLinkKey = "DownloadLink"; //$NON-NLS-1$
	private final String md5SumKey = "Md5Sum"; //$NON-NLS-1$
	private final String updateMessageKey = "UpdateMessage"; //$NON-NLS-1$
	private final String versionNumberKey = "VersionNumber"; //$NON-NLS-1$
	private final String priorityKey = "Priority"; //$NON-NLS-1$
	
	public UpdateResponseParser()
	{
	}
	
	/**
	 * Returns the input unchanged when URL-decoding throws, such as on a malformed percent escape;
	 * a null input also comes back as null.
	 */
	private String decodeUrl(String url)
	{
		try
		{
			url = URLDecoder.decode(url, "UTF-8"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
		} 
		return url;
	}
	
	/**
	 * Parse JSON data and return UpdateInfo object
	 */
	public UpdateInfo parseJson(String jsonData)
	{
		UpdateInfo data = null;
		if(!TextUtils.isEmpty(jsonData))
		{
			try
			{
				JSONObject jobj = new JSONObject(jsonData);
				// Missing keys become null instead of failing, so a JSON object without these
				// fields still yields an UpdateInfo; empty text, invalid JSON or a failure while
				// building it returns null.
				String code = jobj.optString(responseCodeKey, null);
				String downloadLink = jobj.optString(downloadLinkKey, null);
				String md5 = jobj.optString(md5SumKey, null);
				String updateMsg = jobj.optString(updateMessageKey, null);
				String version = jobj.optString(versionNumberKey, null);
				String priorityStr = jobj.optString(priorityKey, null);
				data = new UpdateInfo(code, decodeUrl(downloadLink), md5, decodeUrl(updateMsg), version, priorityStr);
			}
			catch(JSONException jsonex)
			{ }
			catch(Exception gEx)
			{ }
		}
		return data;
	}
	
	/**
	 * Convert response data into string (trying UTF-8, then US-ASCII, then the
	 * default charset) and try to parse JSON into UpdateInfo object.
	 */
	public UpdateInfo parse(byte[] data)
	{
		UpdateInfo ui = null;
		String charSets[] = {"UTF-8", "US-ASCII"}; //$NON-NLS-1$ //$NON-NLS-2$
		for(int i=0; i < charSets.length; i++)
		{
			try
			{
				String jsonData = new String(data, charSets[i]);
				ui = parseJson(jsonData);
				if(ui != null)
					break;
			}
			catch (UnsupportedEncodingException e)
			{
			}
			catch(Exception ex)
			{
			}
		}
		// When neither UTF-8 nor US-ASCII text parsed, a last try uses the platform default
		// charset, and null is returned if that fails too.
		if(ui == null)
		{
			ui = parseJson(new String(data));
		}
		return ui;
	}
}
