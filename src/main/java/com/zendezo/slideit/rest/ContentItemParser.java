/*
 * Turns a JSON response body into a ContentItem holding an id, title, description and url. parse
 * decodes the bytes as UTF-8, then US-ASCII, then the platform default charset. It hands each
 * string to parseJson and returns the first non-null result. parseJson reads the four fields and
 * URL-decodes the three text fields through decodeValue.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItemParser 
{
	private final String idKey = "id";
	private final String titleKey = "title";
	private final String descriptionKey = "description";
	private final String urlKey = "url";
		
	public ContentItemParser()
	{
	}
	
	/**
	 * URL-decodes as UTF-8; on any exception the input is returned unchanged, so a null or
	 * malformed value passes through as it was.
	 */
	private String decodeValue(String value)
	{
		try 
		{
			value = URLDecoder.decode(value, "UTF-8");
		} 
		catch (Exception ex)
		{				
		}
	
		return value;
	}

	/**
	 * Returns null for an empty string or for text that is not a JSON object; missing fields
	 * become id 0 and null text.
	 */
	public ContentItem parseJson(String responseStr)
	{
		ContentItem content = null;
		
		if (!TextUtils.isEmpty(responseStr))
		{
			try 
			{		
				JSONObject jsonObject = new JSONObject(responseStr);
				int id = jsonObject.optInt(idKey, 0);
				String title = jsonObject.optString(titleKey, null);
				String description = jsonObject.optString(descriptionKey, null);
				String url = jsonObject.optString(urlKey, null);								
				
				title = decodeValue(title);
				description = decodeValue(description);
				url = decodeValue(url);					
				
				content = new ContentItem(id, title, description, url);
			} 
			catch (JSONException jex) 
			{				
			} 
			catch (Exception ex) 
			{			
			}
		}	
		
		return content;
	}

	public ContentItem parse(byte[] responseData)
	{
		ContentItem content = null;
		String responseStr = null;
		
		String[] charsets = new String[]{"UTF-8", "US-ASCII"};
		int size = charsets.length;
		// Valid JSON yields a non-null item at once, so the next charset is only tried when the
		// previous decoding gave text that would not parse.
		for (int i = 0; i < size; i++)
		{
			try {
				
				responseStr = new String(responseData, charsets[i]);			
				content = parseJson(responseStr);	
				if (content != null) {
					return content;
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
		content = parseJson(responseStr);				
				
		return content;			
	}	
}
