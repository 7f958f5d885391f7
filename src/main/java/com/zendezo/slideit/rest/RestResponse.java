/*
 * Holds the outcome of one HTTP exchange as HttpRestClient.toRestResponse builds it: status code,
 * status line, fully buffered body and an ordered list of KeyValue headers. toString renders these
 * for logging.
 */
package com.zendezo.slideit.rest;

import java.util.ArrayList;
import java.util.List;

public class RestResponse {

	private int statusCode = 0;
	private String statusLine = "";
	/**
	 * Null when the response carried no entity.
	 */
	private byte[] body = null; 
	private List headers;
	
	/**
	 * Leaves headers null; addHeader creates the list on first use, and toString copes with null.
	 */
	public RestResponse() {}
	
	
	public RestResponse(int status, String statusLine, byte[] result)
	{
		this.statusCode = status;
		this.statusLine = statusLine;			
		this.body = result;
		this.headers = new ArrayList(2);
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public void addHeader(String key, String value)
	{
		if (this.headers == null)
		{
			this.headers = new ArrayList(2);
		}
		KeyValue keyValue = new KeyValue(key, value);
		this.headers.add(keyValue);	
	}

	public byte[] getBody() 
	{
		return body;
	}

	@Override
	public String toString() 
	{		
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Response ");
		strBuilder.append(" mStatusCode=").append(statusCode);
		strBuilder.append(" mStatusLine=").append(statusLine);
				
		strBuilder.append("\n");
		if (body != null)
		{
			// Decoded with the platform default charset, unlike the parsers, which try UTF-8
			// first.
			strBuilder.append(new String(body));
		}
		
		strBuilder.append("\n");
		if (headers != null && headers.size() > 0)
		{
			int size = headers.size();
			for (int i = 0; i < size; i++)
			{
				KeyValue pair = (KeyValue) headers.get(i);
				strBuilder.append("[").append(pair.key).append(",").append(pair.value).append("] ");
			}
		}
		
		return strBuilder.toString();
	}
}
