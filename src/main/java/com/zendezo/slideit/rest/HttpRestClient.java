/*
 * Sends requests described by RestRequest with the Apache HTTP client. execute builds the request
 * via buildRequest, whose address passes through redirect, then attaches credentials and a timeout
 * and runs it. It copies status, body and headers into a RestResponse via toRestResponse and shuts
 * the client down. get instead returns the live HttpResponse and leaves the client open in the
 * shared httpClient field until releaseClient or closeClient is called. fetchBasePath is an
 * unauthenticated execute whose body becomes a base path string.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.access.LicenseManager2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class HttpRestClient {
	
	private final String logTag = "HttpClientRest";
	private final String basePathUrl = "http://service.example/ws/getBasePath.php?output=json";
	/**
	 * Connection timeout in milliseconds for execute; get sets its own.
	 */
	private final int connectionTimeout = 25000; // 25 seconds 
	/**
	 * Client of the call in progress; every execute or get replaces it, so a response from get
	 * should be finished and released before the next call.
	 */
	private DefaultHttpClient httpClient = null;
    
	public HttpRestClient() 
	{
	}
	
	// The setting "zendezo.slideit.server" (scheme, host and port, e.g. http://127.0.0.1:8080)
	// sends every request to that server instead of the host the address names.
	private static URI redirect(URI uri)
	{
		String server = System.getProperty("zendezo.slideit.server");
		if (TextUtils.isEmpty(server) || uri == null)
			return uri;
		String query = uri.getRawQuery();
		// Keeps only the raw path and query of the original address: for a server value S, path
		// "/ws/a.php" and query "x=1" the result is S + "/ws/a.php?x=1", and any fragment is
		// dropped.
		return URI.create(server + uri.getRawPath() + (query != null ? "?" + query : ""));
	}
		
	/**
	 * Reads the whole entity into memory so the body stays usable after execute shuts the client
	 * down. Status code 0 and an empty status line remain when the response has no status line;
	 * null is returned when responseObj is null or the body read fails.
	 */
	private RestResponse toRestResponse(HttpResponse responseObj) 
	{
		String statusLine = "";
		int statusCode = 0;
		HttpEntity entity = null;
		InputStream inputStream = null;
		RestResponse response = null;

		if (responseObj != null) 
		{
			StatusLine sl = responseObj.getStatusLine();
			if (sl != null) 
			{
				statusCode = sl.getStatusCode();
				statusLine = sl.toString();
			}

			try 
			{
				byte[] result = null;

				entity = responseObj.getEntity();
				if (entity != null) {
					inputStream = entity.getContent();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int bytesRead = -1;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
					}
					result = output.toByteArray();
				}

				// Built only after the body is fully read, so a read failure returns null instead
				// of a partial body.
				response = new RestResponse(statusCode, statusLine, result);

				Header[] headers = responseObj.getAllHeaders();
				if (headers != null && headers.length > 0) {
					for (Header header : headers) {
						if (header != null) {
							response.addHeader(header.getName(), header.getValue());
						}
					}
				}
			} 
			catch (Exception e)
			{
				Log.e(logTag, "Failed reading response " + e.getMessage());
			} 
			finally 
			{
				// a failed close skips consuming the entity
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (entity != null) {
						entity.consumeContent();
					}
				} catch (Exception ex3) {
				}
			}
		}

		return response;
	}
	
	private HttpRequestBase buildRequest(RestRequest request)
	{		
		String method = request.getMethod();
		URI uri = redirect(request.getUri());
				
		HttpRequestBase requestObj = null;
		// Only the exact strings "GET" and "POST" are recognised; a POST goes out with no body,
		// since none is set here.
		if (!TextUtils.isEmpty(method) && method.equals("GET"))
		{		
			requestObj = new HttpGet(uri);
		} 
		else if (!TextUtils.isEmpty(method) && method.equals("POST"))
		{		
			requestObj = new HttpPost(uri);
		} 
		else
		{
			// default action is to do a GET
			requestObj = new HttpGet(uri);		
		}
		
		List headers = request.getHeaders();
		if (headers != null && headers.size() > 0)
		{
			int size = headers.size();
			for (int i = 0; i < size; i++)
			{
				KeyValue pair = (KeyValue) headers.get(i);
				// Pairs with an empty name or value are dropped here, so headers that RestRequest
				// fills with "" never reach the server.
				if (!TextUtils.isEmpty(pair.key) && !TextUtils.isEmpty(pair.value))
				{
					requestObj.addHeader(new BasicHeader(pair.key, pair.value));
				}
			}
		}
		
		return requestObj;
	}
	 
	/**
	 * Returns null on any failure, after logging it; nothing is thrown. The finally block shuts
	 * the client down, which is why toRestResponse must buffer the body first.
	 */
	public RestResponse execute(RestRequest request)
	{		
		HttpRequestBase requestObj = buildRequest(request);		
		HttpResponse responseObj = null;
		RestResponse response = null;

		try 
		{					
			httpClient = new DefaultHttpClient();
			
			UsernamePasswordCredentials creds = null;
			if (request.isAuthenticated())						
			{
				creds = new UsernamePasswordCredentials(LicenseManager2.decodeTextTwo(), LicenseManager2.decodeTextThree());
				URI targetUri = requestObj.getURI();
				// Credentials are scoped to the host and port after redirection, for any realm and
				// scheme, so they match the server actually contacted.
				AuthScope authScope = new AuthScope(targetUri.getHost(), targetUri.getPort(), AuthScope.ANY_REALM, AuthScope.ANY_SCHEME);
				httpClient.getCredentialsProvider().setCredentials(authScope, creds);
			}
			
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), connectionTimeout);

			responseObj = httpClient.execute(requestObj);
			response = toRestResponse(responseObj);
		} 
		catch (ClientProtocolException cpe)
		{
        	Log.e(logTag, "Failed executeRequest " + cpe.getMessage());							
		}
        catch (IOException ioe) 
        {
        	Log.e(logTag, "Failed executeRequest " + ioe.getMessage());						
        	
        }
		catch (Exception e)
		{
        	Log.e(logTag, "Failed executeRequest " + e.getMessage());			
		}
		finally
		{
			try {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
			} catch (Exception ex) {
			}
		}		

		return response;
	}

	/**
	 * Appends a fixed verkind parameter to basePathUrl; returns "" when the request fails, has no
	 * body, or parsing throws.
	 */
	public String fetchBasePath()
	{
        String basePath = "";
		try 
		{
			String url;
			String verkind = "demomarket";
			if (!TextUtils.isEmpty(verkind))
			{
				url = basePathUrl + "&verkind=" + verkind;
			}
			else
			{
				url = basePathUrl;
			}
			URI uri = new URI(url);
			RestResponse response = execute(new RestRequest(uri, false));
			if (response != null && response.getBody() != null)
			{
				basePath = new BaseLinkParser().parseBaseLink(response.getBody());
			}
		}
		catch (Exception ex)
		{
		}

		return basePath;
	}
	
	/**
	 * Returns the unbuffered response, or null on failure. The client is left open so the entity
	 * can still be streamed; the caller must call releaseClient or closeClient when done.
	 */
	public HttpResponse get(String address)
	{
		HttpResponse httpResponse = null;
		
		try
		{
			httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 600000); // 10 minute		
			HttpGet getRequest = new HttpGet(redirect(URI.create(address)));
			httpResponse = httpClient.execute(getRequest);				
		}
		catch (ClientProtocolException cpe)
		{
        	Log.e(logTag, "Failed executeRequest " + cpe.getMessage());							
		}
        catch (IOException ioe) 
        {
        	Log.e(logTag, "Failed executeRequest " + ioe.getMessage());						
        	
        }
		catch (Exception e)
		{
        	Log.e(logTag, "Failed executeRequest " + e.getMessage());			
		}			
		
		return httpResponse;
	}
	
	/**
	 * Clears the field even if shutdown throws, whereas closeClient keeps the field when shutdown
	 * fails.
	 */
	public void releaseClient()
	{
		try
		{
			if (httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
		catch (Exception ex)
		{}
		finally
		{
			httpClient = null;
		}
	}

	public void closeClient()
	{
		try
		{
			if (httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
		catch (Exception ex)
		{}		
	}
	
}
