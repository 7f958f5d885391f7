/*
 * Drives the licence check: checkAccess consults a LicenseManager registration and the inherited
 * licenseChecker, then either toggles the shared status idle flag or asks ServiceClientRest
 * (action 2) to check with the server. The service replies through a Messenger wrapping a
 * LicenseCheckerHandler, which calls blockAccess or unblockAccess and then onLicenseResult or
 * handleRetry, feeding the outcome back into licenseChecker. The static LicenseManager2.inProgress
 * flag is set while a request is pending and cleared when a reply arrives or no network is found.
 * Static helpers open the activation screen and build device identifier strings.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Messenger;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.vending.licensing.k;
import com.android.vending.licensing.q;
import com.android.vending.licensing.s;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.rest.ServiceClientRest;

public class AccessLicenseChecker extends LicenseManager3 {
	
	/**
	 * How long a positive server result stays valid: 1000 ms × 3600 × 24 × 5 = 432,000,000 ms,
	 * added to the current time in onLicenseResult.
	 */
	private final long licenseDuration = 1000L * 3600L * 24L * 5L; //5 days
	/**
	 * Passed as the retry count inside the response that onLicenseResult builds.
	 */
	private final int maxRetries = 10;
	
	/**
	 * Handler and messenger are created on the first server check and then reused, so every
	 * request sends replies back to this same instance.
	 */
	private LicenseCheckerHandler handler = null;
	private Messenger messenger2 = null; 
	/**
	 * Built on first use in checkAccess with showErrors and showNetworkAlert both false.
	 */
	private LicenseManager manager = null;
	
	/**
	 * Set when a server or registration request is started, and reset at the start of each
	 * checkAccess.
	 */
	private boolean checking = false;

	public AccessLicenseChecker(Context ctx, LicenseManager2 callback){
		super(ctx, callback);
	}
	
	/**
	 * Display the activation screen and print information on the screen
	 * @param ctx
	 * @param wrongUser
	 * @param error
	 */
	public static void showLicenseScreen(Context ctx, boolean wrongUser, int error){
		Intent licenseIntent = new Intent(ctx, MobirooActivationActivity.class);
		// The new-task flag is set only when wrongUser is false; starting an activity from a
		// non-activity context needs it.
		if (wrongUser == false){
			licenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		licenseIntent.putExtra("com.zendezo.slideit.Startfromapp", wrongUser);
		// A zero or negative error adds no response-code extra.
		if (error > 0){
			licenseIntent.putExtra("com.zendezo.slideit.Responsecode", error);
		}

		ctx.startActivity(licenseIntent);

		// When called from the SlideITIME service its window is hidden; any failure here is
		// ignored, so the launch above still stands.
		try{
			if (ctx instanceof SlideITIME){
				((SlideITIME)ctx).requestHideSelf(0);				
			}
		}catch(Exception ex){
		}
	}

	/**
	 * Get the device ID
	 * @param ctx Context
	 * @return the device ID
	 */
	public static String getDeviceId2(Context ctx){
		// Returns an empty string rather than null when no telephony id exists or the lookup
		// throws.
		String deviceId = "";
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();

			if (TextUtils.isEmpty(deviceId)){
				deviceId = "";
			}
		}catch(Exception ex){
		}
		return deviceId;
	}
	
	/**
	 * Returns a representation of the device's fingerprint
	 * @param ctx
	 * @return the fingerprint
	 */
	public static String getDeviceFingerprint(Context ctx){
		String fingerprint = "";

		try{
			String deviceId = "";
			try
			{
				TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();

				if (TextUtils.isEmpty(deviceId)){
					deviceId = "";
				}
			}catch(Exception ex){
			}
			// A four-character prefix plus one digit per Build field, that field's length modulo
			// 10; e.g. a MODEL of "Nexus 5" (7 chars) adds "7". Eleven fields give a 15-character
			// string. A null field throws and the outer catch returns "".
			String platformId = "4567";
			platformId += Build.BOARD.length() % 10;
			platformId += Build.BRAND.length() % 10;
			platformId += Build.DEVICE.length() % 10;
			platformId += Build.DISPLAY.length() % 10;
			platformId += Build.HOST.length() % 10;
			platformId += Build.ID.length() % 10;
			platformId += Build.MODEL.length() % 10;
			platformId += Build.PRODUCT.length() % 10;
			platformId += Build.TAGS.length() % 10;
			platformId += Build.TYPE.length() % 10;
			platformId += Build.USER.length() % 10;

			String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidId)){
				androidId = "";
			}

			// Each missing part becomes an empty string, so the result joins only the parts that
			// exist.
			String macAddress = "";
			try{
				WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				macAddress = wifiManager.getConnectionInfo().getMacAddress();
			}catch(Exception ex){
			}

			if (TextUtils.isEmpty(macAddress)){
				macAddress = "";
			}
			fingerprint = deviceId + platformId + androidId + macAddress;
		}catch(Exception ex){
		}

		return fingerprint;
	}
	
	/**
	 * Handle the license retry
	 */
	final void handleRetry()
	{
		// Reports RETRY with no response data; does nothing after destroy has cleared the checker.
		try{
			if (licenseChecker != null){
				licenseChecker.a(q.RETRY, null);
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Request server check if device is connected
	 */
	private void requestServerCheck()
	{
		// Only with network is a request sent; otherwise inProgress is cleared so nothing waits
		// for a reply that will not come.
		if (SlideItUtil.isNetworkAvailable(context,true)){
			LicenseManager2.inProgress = true;
			this.checking = true;
			if (this.handler == null){
				this.handler = new LicenseCheckerHandler(this);
			}
			if (this.messenger2 == null){
				this.messenger2 = new Messenger(this.handler);
			}
			
			Intent intent = new Intent(context, ServiceClientRest.class);
			intent.putExtra("com.zendezo.slideit.keymessenger", this.messenger2);
			// Action 2 asks for the licence check; LicenseManager uses action 1 for registration.
			intent.putExtra("com.zendezo.slideit.keyaction", 2);
			ServiceClientRest.start(context, intent);
		}else{
			LicenseManager2.inProgress = false;
		}
	}
	
	@Override
	protected void setUpChecker()
    {
        super.setUpChecker();
    }
	
	/**
	 * Passes the server result to the license checker.
	 * @param license
	 */
	public void onLicenseResult(boolean license) {
		try{
			if (licenseChecker != null){
				if (license){
					// Positive: LICENSED with expiry now + licenseDuration (now + 432,000,000 ms)
					// and maxRetries 10. Negative: NOT_LICENSED with no response data.
					long expirationDate = System.currentTimeMillis() + licenseDuration;
					s response = new s(q.LICENSED.ordinal(), this.maxRetries, expirationDate);
					licenseChecker.a(q.LICENSED, response);
				}
				else{
					licenseChecker.a(q.NOT_LICENSED, null);
				}
			}
		}catch(Exception ex){
		}
	}
	
	@Override
	protected void createChecker(){
		// Creates nothing; it only calls the existing checker's a overloads with a null k and with
		// true, and skips both when there is no checker.
		if (licenseChecker != null) {
			licenseChecker.a((k)null);
			licenseChecker.a(true);
		}
	}
	
	/**
	 * Check whether license is valid
	 */
	@Override
	public void checkAccess(){
		// If licenseChecker is null, the first a() call throws and the catch swallows it, so no
		// check happens.
		try{
			boolean needLicenseCheck = true;
			boolean hasRegServices = false;

			if(this.manager == null){
				this.manager = new LicenseManager(context,null,false,false); 
			}
			
			this.checking = false;
			// Three outcomes. When a() is false: unblock and stop. When verifyLicense returns
			// true: block, and ask the server only if c() is true and the manager holds no
			// registration. Otherwise: unblock, set alert type 80 and start the registration
			// service.
			if (licenseChecker.a()) {
				if (this.manager.verifyLicense()){
					needLicenseCheck = true;
					blockAccess();
					if (licenseChecker.c() && !manager.isRegistered()){
						needLicenseCheck = true;
					}else{
						needLicenseCheck = false;
					}
				}else{
					unblockAccess();
					if (status != null){
						status.alertType = 80;
					}
					needLicenseCheck = false;
					if (this.manager.startRegistrationService()){
						hasRegServices = true;
						LicenseManager2.inProgress = true;
						this.checking = true;
					}					
				}
			}else{
				needLicenseCheck = false;
				unblockAccess();
			}

			if (needLicenseCheck){
				requestServerCheck();
			}else{
				// With no server check, a recorded registration plus a LICENSED state starts
				// registration, unless the branch above already started it.
				if (this.manager.isRegistered()){
					q status = licenseChecker.b();

					if (!hasRegServices && status == q.LICENSED){
						if (this.manager.startRegistrationService()){
							LicenseManager2.inProgress = true;
							this.checking = true;
						}
					}
				}
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Releases the registration messenger and the license checker
	 */
	@Override
	public void destroy()
	{
		try{
			// After this, handleRetry and onLicenseResult do nothing, and checkAccess fails
			// silently on the null checker.
			if(this.manager != null){
				this.manager.resetMessenger();
			}
			
			licenseChecker = null;
		}catch(Exception ex){
		}
	}
	
	/**
	 * Sets the callback's idle flag and clears the in-progress flag
	 */
	public void blockAccess(){
		// inProgress is cleared only when status exists.
		if (status != null){
			status.idle = true;
			LicenseManager2.inProgress = false;
		}
	}
	
	/**
	 * Returns whether the license is checked
	 */
	public boolean isLicensed()
	{
		// False after destroy, since the checker is then null.
		return (licenseChecker != null && licenseChecker.b() == q.LICENSED);
	}
	
	/**
	 * Clears the callback's idle flag
	 */
	public void unblockAccess(){
		if (status != null){
			status.idle = false;
		}
	}
}
