/*
 * Builds and owns the objects for one license check and routes their results to a
 * LicenseCallback2. Both constructors run setUpChecker and then createChecker. setUpChecker builds
 * an a_2 from createPolicy, wraps it in a t and passes the callback to t.a. createChecker wraps
 * that t in a g with two key strings. The order matters because createChecker reads
 * licenseChecker, and subclasses override both steps. checkAccess starts a check through g with
 * the same callback, and destroy releases g and drops both references.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import com.android.vending.licensing.a_2;
import com.android.vending.licensing.g;
import com.android.vending.licensing.k;
import com.android.vending.licensing.t;
import com.zendezo.slideit.language.SlideItUtil;

public class LicenseManager3 {
    private static final byte[] salt = new byte[] {
    		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
    		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
    		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
    		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
    		(byte) 0, (byte) 0, (byte) 0, (byte) 0
    };
	/**
	 * context, status, messenger, notifyClient, licenseChecker and resultListener are read
	 * directly by LicenseCallback2 and MarketCallback, so they are protected and filled before any
	 * check starts.
	 */
	protected Context context;
	protected LicenseManager2 status;
	protected t licenseChecker = null;
	protected k resultListener;
	protected Messenger messenger = null;
	protected boolean notifyClient = false;
	private g keyedChecker;
	
	public LicenseManager3(final Context context, final LicenseManager2 status) {
		this.context = context; this.status = status;
		// Without a messenger the callbacks only update status and may show a toast.
		messenger = null; notifyClient = false;
		setUpChecker();
		createChecker();
	}
	public LicenseManager3(final Context context, final LicenseManager2 status, 
			final Messenger messenger, final boolean notifyClient) {
		this.context = context; this.status = status;
		this.messenger = messenger; this.notifyClient = notifyClient;
		setUpChecker();
		createChecker();
	}
	
	/**
	 * The third argument is "ak5uo" plus the device id plus "72b82", or "ak5uo72b82" when no id is
	 * available, so the value differs per device. It is static so subclasses reuse the same
	 * policy.
	 */
	protected static a_2 createPolicy(final Context contxt) {
		String deviceId = SlideItUtil.getUniqueDeviceId(contxt);
		String secString = (!TextUtils.isEmpty(deviceId))? "ak5uo" + deviceId : "ak5uo";
		secString += "72b82";
	    return new a_2(salt, contxt.getPackageName(), secString);
	}
	protected void setUpChecker() {
		a_2 policy = createPolicy(context);
	    licenseChecker = new t(context, policy);
	    resultListener = new LicenseCallback2(this);
	    licenseChecker.a(resultListener);
	}

	protected void createChecker() {
	    keyedChecker = new g(context, licenseChecker, 
	    	"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCaTPNV9tJMcRJ/" + 
	    	"rJ6gUFylZh3eYVEPA3KWydD3TRWSdzm9RWz837q+9BlYwSxEvyuTVtK" + 
	    	"2MPrKSvDagOrH4aAs7M2HsWMjva6spodvCVqxBFz7PDzw6PseN4tl+M" + 
	    	"Z3OQzlLH2lvn2wA+y5bPKiNIMHuAOVM75HfVj3zpsvLsiQ6wIDAQAB", 
	    	"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvvL65O1JJ" + 
	    	"JtoeGGnpJxgkenBolX619LE9sVYXsgmPhKBFk0UFPlFdbhEUXij6mFZ" + 
	    	"+QrphZEtNSbDpFhHYi4F5C8mTrHTCWqpGEphy8WrpK+jj9jv7bxSb/Z" + 
	    	"Gm6ATWWxQkF3xxPkga3O9QCP+GgFbFU+W1pXf8Zm6Cn1adccEe4YqUM" + 
	    	"+/2oOqtH4y5KhXuel0jnEUJCHPVHTNnMwgTz5DCl7hUjfZQm+hWQvT8" + 
	    	"PJTOPeU5z+AbJBsifBbaItJEx8YNGkjn0NmckX9UKtKkZcVMfPBIj0W" + 
	    	"0ypo5k++iaBssPCzYVAB1WUI13pspTSnrT4yXwtyYaAxEPdZOYhHOLl" + 
	    	"ioQIDAQAB"
	    );
	}

	/**
	 * Errors are swallowed, including the one raised when keyedChecker is null after destroy;
	 * results arrive only through resultListener.
	 */
	public void checkAccess() {
		try {
			keyedChecker.a(resultListener);
		} catch (Exception err) {}
	}
	
	/**
	 * The null check lets destroy run more than once.
	 */
	public void destroy() {
		try {
	      if (keyedChecker != null) {
	    	  keyedChecker.a();
	      }
		  keyedChecker = null;
		  licenseChecker = null;
		} catch (Exception err) {}
	}
		
}
