package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.android.vending.licensing.AESObfuscator;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.vt.lite.R;

/** 
 * This class do server-side registration.
 *
 */
public class LicenseManager{

	private Context context;
	private LicenseManagerHandler handler = null;
	private Messenger messenger = null;
	
	LicenseManager2 callback = null;
	
	private boolean showErrors = true;
	private boolean showNetworkAlert = true;
	/**
	 * Set by verifyLicense and read through isRegistered; it starts false for each instance and
	 * keeps its value between calls.
	 */
	private boolean registrationValid = false;
	
	// Salt key
	private static final byte[] salt = new byte[] { 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};
	
	public LicenseManager(Context ctx, LicenseManager2 callback){
		context = ctx;
		this.callback = callback;
		registrationValid = false;
		this.showErrors = true;
		this.showNetworkAlert = true;
	}
	
	/** 
	 * Constructor
	 * @param ctx
	 * @param callback
	 * @param showErrors Boolean that errors should be shown
	 * @param showNetworkAlert Boolean that the network alert should be shown
	 */
	public LicenseManager(Context ctx, LicenseManager2 callback, boolean showErrors, boolean showNetworkAlert){
		this(ctx, callback);
		this.showErrors = showErrors;
		this.showNetworkAlert = showNetworkAlert;
	}
	
	private boolean checkStoredRegistration(){
		boolean bOK = false;
		try{
			String stored = Preferences2.getString2(context, "rgtid");
			if (!TextUtils.isEmpty(stored)){
				AESObfuscator obfuscator = createObfuscator();
				String hashed = obfuscator.unobfuscate(stored);
				if (!TextUtils.isEmpty(hashed) && hashed.startsWith(SlideItUtil.getUniqueDeviceId(context)) && hashed.endsWith("slideitfull") &&
						hashed.contains("demomarket")){
					bOK = true;
				}
			}
		}catch(Exception ex){
		}
		return bOK;
	}
	
	private AESObfuscator createObfuscator(){
		AESObfuscator obfuscator = null;
		try{
			String pkg = context.getPackageName();
			String deviceId = SlideItUtil.getUniqueDeviceId(context);
			String key = "slideit";
			if (!TextUtils.isEmpty(deviceId)){
				key += deviceId;
			}
			key += "zendezo";
			obfuscator = new AESObfuscator(salt, pkg, key);
		}catch(Exception ex){
		}
		return obfuscator;
	}
	
	/** 
	 * Checks the stored registration and starts the server-side registration when needed
	 * @return false if checkRegistration() found a matching registration, true otherwise
	 */
	public synchronized boolean verifyLicense(){
		// Traced: a valid "slideitfull" marker leaves registrationValid unchanged and skips the
		// preference check. Without one, registrationValid becomes true. In either case, a
		// "slideitblk" marker for the current version sets registrationValid and makes the result
		// false.
		boolean success = true;
		try
		{
			boolean needToCheckOnline = true;
			
			if (checkStoredRegistration()){
				needToCheckOnline = false;
			}else{
				registrationValid = true;
			}
			
			if (checkRegistration(needToCheckOnline)){
				registrationValid = true;
				success = false;
			}
		}
		catch(Exception ex){			
			registrationValid = true;
		}finally
    	{ 
			// AccessLicenseChecker builds its manager with showErrors false, so for it this block
			// only clears inProgress. With errors shown, a request starts when online; offline
			// with a false result shows the network toast if showNetworkAlert is set.
			if(registrationValid == true && showErrors){
				//check connection 
				if(SlideItUtil.isNetworkAvailable(context,!success)){
					startRegistrationService();
				}else if (!success && showNetworkAlert){
					SlideItUtil.showToastMessage(context, R.string.alert_network_conn, 5000);
				}
			}else{
				LicenseManager2.inProgress = false;
			}
    	}
		return success;
	}
	
	/** 
	 * Check whether a stored registration matches this market and version
	 * @param checkOnline the boolean
	 * @return the boolean
	 */
	public boolean checkRegistration(boolean checkOnline){
		// Accepts a decrypted value that starts with "slideitblk" and contains both "demomarket"
		// and the current version name. The system setting is checked first; the preference is
		// checked only when checkOnline is true.
		String version = SlideItUtil.getVersionName(context);
		AESObfuscator obfuscator = null;
		
		try{
			String type = android.provider.Settings.System.getString(context.getContentResolver(), "zendezo.slideit.type.rgt");
			if (!TextUtils.isEmpty(type)){
				obfuscator = createObfuscator();
				String hashed = obfuscator.unobfuscate(type);
				if (hashed.startsWith("slideitblk") && hashed.contains("demomarket")){
					// Check version
					if (hashed.contains(version)){
						return true;
					}
				}				
			}	
		}catch(Exception ex){}
		
		if (checkOnline){
			try{
				String stored = Preferences2.getString2(context, "rgtid");
				if (!TextUtils.isEmpty(stored)){
					if (obfuscator == null){
						obfuscator = createObfuscator();
					}
					String hashed = obfuscator.unobfuscate(stored);
					if (!TextUtils.isEmpty(hashed) && hashed.startsWith("slideitblk") && hashed.contains("demomarket")){
						// Check version
						if (hashed.contains(version)){
							return true;
						}
					}
				}
			}catch(Exception ex){
			}
		}
		return false;
	}

	/** 
	 * Check whether registration or not
	 * @return the boolean true or false
	 */
	public boolean isRegistered(){
		return registrationValid;
	}
	
	/** 
	 * Store the registration type
	 */
	public void storeRegistration(){
		//Save this information with lowest priority for the key
		String stored = "";
		// Uses the same form that checkRegistration accepts: "slideitblk" + "demomarket" + version
		// name.
		String state = "slideitblk" + "demomarket" + SlideItUtil.getVersionName(context);
		try{
			AESObfuscator obfuscator = createObfuscator();
			stored = obfuscator.obfuscate(state);
			Preferences2.putString(context, "rgtid", stored);
		}catch(Exception ex){}
		// Key = "zendezo.slideit.type.rgt" more higher priority.
		try{
			// The system setting reuses the preference's encrypted value and encrypts again only
			// if the first attempt failed. Any failure, such as lacking permission to write system
			// settings, is ignored.
			if (TextUtils.isEmpty(stored)){
				AESObfuscator obfuscator = createObfuscator();
				stored = obfuscator.obfuscate(state);
			}
			android.provider.Settings.System.putString(context.getContentResolver(), "zendezo.slideit.type.rgt", stored);
		}catch(Exception ex){}
	}
	
	/** 
	 * Start the registration service depending on Connection available or not
	 * @return the boolean true or false
	 */
	public boolean startRegistrationService(){
		// True once the request is handed to ServiceClientRest; false when offline or on any
		// exception. The actual reply arrives later through the handler.
		boolean bOK = false;
		try{
			if(SlideItUtil.isNetworkAvailable(context,false)){

				String deviceNum = SlideItUtil.getUniqueDeviceId(context);
				LicenseRequest registrationData = new LicenseRequest(8,"",deviceNum,"");
				Intent intent = new Intent(context, ServiceClientRest.class);
	
				intent.putExtra("com.zendezo.slideit.registrationdata", registrationData);
				intent.putExtra("com.zendezo.slideit.keyaction",1);
				try {
					// Handler and messenger are created once and reused until resetMessenger
					// clears them.
					if (handler == null) {
						this.handler = new LicenseManagerHandler(this);
						this.messenger = new Messenger(this.handler);
					}
					intent.putExtra("com.zendezo.slideit.keymessenger", this.messenger);
				} catch (Exception e) {
				}
				ServiceClientRest.start(context, intent);
				bOK = true;
			}
		}catch(Exception ex){
		}
		return bOK;
	}
	
	/**
	 * The next startRegistrationService then builds a fresh handler and messenger.
	 */
	public void resetMessenger(){
		try{
			handler = null;
			messenger = null;
		}catch(Exception ex){}
	}
}
