/*
 * Describes one outgoing request for HttpRestClient: a URI, a method, whether credentials are
 * attached, and an ordered list of KeyValue headers. A caller constructs it, adds headers through
 * addHeader, addDeviceHeaders, addAppHeaders or setModeTypeZero, then passes it to
 * HttpRestClient.execute. execute reads getMethod, getUri, getHeaders and isAuthenticated. The
 * method is "GET" in every case here, as only the constructor assigns it.
 */
package com.zendezo.slideit.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zendezo.slideit.ReferrerReceiver;
import com.zendezo.slideit.language.ScreenMetrics;
import com.zendezo.slideit.language.SlideItUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class RestRequest {

	private URI uri = null;
	private String method = "";
	/**
	 * KeyValue entries in insertion order; duplicate names are kept, and each pair with a
	 * non-empty name and value is sent.
	 */
	private List headers;
	/**
	 * True by default; only the two-argument constructor can turn it off, as fetchBasePath does.
	 */
	private boolean authenticated = true;
	private final String requestTypeHeader = "Request-Type";
	private final String modeTypeHeader = "ModeType";
	private final String userAgentHeader = "ZENDEZO_User-Agent";
	private final String referrerHeader = "ZENDEZO_Referrer";
	private final String deviceModelHeader = "ZENDEZO_Device-Model";
	private final String deviceVersionHeader = "ZENDEZO_Device-Version";
	private final String fingerprintHeader = "ZENDEZO_FingerPrint";
	private final String displayHeader = "ZENDEZO_Device-Display";
	private final String appStoreHeader = "ZENDEZO_AppStore"; 

	public RestRequest(URI uri) 
	{
		this.uri = uri;		
		method = "GET";
		headers = new ArrayList(2);
		authenticated = true;
	}
	
	public RestRequest(URI uri, boolean isAuthenticStr)
	{
		this(uri);
		authenticated = isAuthenticStr;
	}
	
	public URI getUri() {
		return uri;
	}
	
	/**
	 * Each identifier is read in its own try block, so one failure does not stop the rest. An
	 * exception sends "ENULL" and an empty value sends "EMPTY", so these headers are always added.
	 * The dimension header is the exception: it is silently skipped on failure.
	 */
	public void addDeviceHeaders(Context context)
	{
		try
		{
			String identifier = "";			
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tManager != null)
			{
				identifier = tManager.getDeviceId();
				if (TextUtils.isEmpty(identifier))
				{
					identifier = "EMPTY";
				}
				
				String type = Integer.toString(tManager.getPhoneType());
				String simState = Integer.toString(tManager.getSimState());

				// Example: an empty device id, phone type 1 and SIM state 5 give
				// "EMPTY,TYPE=1,SIM_STATE=5".
				identifier += ",TYPE=" + type;
				identifier += ",SIM_STATE=" + simState;
			}
			else
			{
				// "NULL" marks a missing telephony service, distinct from "ENULL" for an
				// exception.
				identifier = "NULL";
			}
			addHeader("ZENDEZO_IMEI", identifier);
		}
		catch (Exception ex) 
		{
			addHeader("ZENDEZO_IMEI", "ENULL");
		}
		
		try
		{
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidId)) {
				androidId = "EMPTY";
			}
			addHeader("ZENDEZO_ANDROIDID", androidId);			
		}
		catch (Exception ex) 
		{
			addHeader("ZENDEZO_ANDROIDID", "ENULL");
		}
		
		try
		{
			// Reads ANDROID_ID through Settings.System rather than Settings.Secure and sends it
			// under a separate header name.
			String androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			if (TextUtils.isEmpty(androidId)) 
			{
				androidId = "EMPTY";
			}
			addHeader("ZENDEZO_ANDROIDID-2", androidId);			
		}
		catch (Exception ex) 
		{
			addHeader("ZENDEZO_ANDROIDID-2", "ENULL");
		}

		try
		{
			String uniqueDeviceId = SlideItUtil.getUniqueDeviceId(context);
			if (TextUtils.isEmpty(uniqueDeviceId)) 
			{
				uniqueDeviceId = "EMPTY";
			}
			addHeader("ZENDEZO_UNIQUE", uniqueDeviceId);			
		}
		catch (Exception ex) 
		{
			addHeader("ZENDEZO_UNIQUE", "ENULL");
		}

		
		try
		{
			// Reads a named system setting; where it is not set the header carries "EMPTY".
			String androidId = Settings.System.getString(context.getContentResolver(), "archos.product_key");
			if (TextUtils.isEmpty(androidId)) 
			{
				androidId = "EMPTY";
			}
			addHeader("ZENDEZO_PRODUCTKEY", androidId);			
		}
		catch (Exception ex) 
		{
			addHeader("ZENDEZO_PRODUCTKEY", "ENULL");
		}

		try
		{
			Resources resources = context.getResources();
			if (resources != null)
			{
				DisplayMetrics metric = resources.getDisplayMetrics();
				if (metric != null)
				{
					// Integer pixel sizes also go through Float.toString, so the order
					// xdpi|ydpi|height|width|density|scaledDensity gives something like
					// "…|1920.0|1080.0|3.0|3.0".
					String displayInfo = Float.toString(metric.xdpi) + "|" + 
						   Float.toString(metric.ydpi) + "|" + 
						   Float.toString(metric.heightPixels) + "|" + 
						   Float.toString(metric.widthPixels) + "|" + 
						   Float.toString(metric.density) + "|" + 
						   Float.toString(metric.scaledDensity); 
					if (!TextUtils.isEmpty(displayInfo))
					{
						addHeader("ZENDEZO_DIMENSION", displayInfo);
					}
				}						
			}			
		}
		catch (Exception ex) 
		{
		}
	}
	
	/**
	 * Unlike addDeviceHeaders, a single outer try covers every step, so an exception in one step
	 * skips all later headers. Only the package and screen lookups have their own inner try.
	 */
	public void addAppHeaders(Context context, boolean withRequestType, boolean addReferrerHeader) 
	{
		try
		{
			if (withRequestType)
			{
				addHeader(requestTypeHeader, "1");
			}
			
			String value = Build.VERSION.RELEASE + "/" + Build.VERSION.SDK;			
			addHeader(deviceVersionHeader, value);
			
			value = Build.MODEL;
			addHeader(deviceModelHeader, value);
			
			value = Build.FINGERPRINT;			
			addHeader(fingerprintHeader, value);
			
			value = "";
			try {
				String packageName = context.getPackageName();
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				if (info != null)
				{
					String versionCode = Integer.toString(info.versionCode);		
					// Example: version name "1.2" and code 12 give "<package>/1.2/12". If the
					// lookup throws, the value stays "" and buildRequest later drops the header.
					value = info.packageName + "/" + info.versionName + "/" + versionCode;
				}
				else
				{
					value = context.getPackageName();
				}
			}catch (Exception ex) {}
			addHeader(userAgentHeader, value);
			
			value = "";
			try {
				ScreenMetrics metric = ScreenMetrics.create(context.getResources());
				if (metric != null) {
					value = metric.describe();
				}
			}catch (Exception ex) {}
			if (!TextUtils.isEmpty(value)) {
				addHeader(displayHeader, value);
			}
			
			if (addReferrerHeader)
			{
				value = ReferrerReceiver.getClientMarket(context);
				if (!TextUtils.isEmpty(value))
				{
					addHeader(referrerHeader, value);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Appends without checking for an existing name, and recreates the list if it is null.
	 */
	public void addHeader(String key, String value)
	{
		if (this.headers == null)
		{
			this.headers = new ArrayList(5);
		}
		
		KeyValue keyValue = new KeyValue(key, value);
		this.headers.add(keyValue);				
	}
	
	public String getMethod()
	{
		return method;
	}

	public List getHeaders() 
	{
		return headers;
	}	
	
	public boolean isAuthenticated() 
	{
		return authenticated;
	}
	
	public void setModeTypeZero()
	{
		addHeader(modeTypeHeader, "0");
	}

	/**
	 * Lists every header with its value, so the text includes the device identifiers added above.
	 */
	@Override
	public String toString() 
	{
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Request [");
		strBuilder.append(" mHTTPMethod=").append(method);
		strBuilder.append(" isAuthentication=").append(authenticated);
		strBuilder.append(" ]").append("\n");
		if (uri != null)
		{
			strBuilder.append(uri.toString()).append("\n");
			strBuilder.append("query= ").append(uri.getQuery());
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
