/*
 * Runs license checks through d instead of the base class's g, while MarketCallback writes each
 * outcome into the base class's t. createChecker builds d from the package name and a key string,
 * calls d.a(true) and passes this manager to t.a. checkAccess skips d when t.d() is at most
 * 450000000 ms ahead and t.a() is true; otherwise it starts d with a MarketCallback. destroy drops
 * d and t, and the next checkAccess rebuilds both. errorMessage and isRetryableCode are static and
 * work from an error ordinal alone.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.res.Resources;
import android.os.Messenger;

import com.android.vending.licensing.k;
import com.zendezo.slideit.vt.lite.R;

import de.androidpit.a.a_2;
import de.androidpit.a.d;
import de.androidpit.a.h;

public class MarketLicenseManager extends LicenseManager3 {
	/**
	 * The super constructor calls createChecker, which assigns checker and callback before this
	 * class's field initializers run. Giving either of them an initializer would wipe it.
	 */
	private d checker;
	private h callback;
	private final long validityMillis = 432000000L; // 5 Days
	private final int maxRetries = 10;
	boolean autoValidate = false;
	boolean finishAfterCheck = false;
	
	/**
	 * The fallback shows the ordinal plus 300, so ordinal 4, if neither not-authenticated nor
	 * retryable, shows 304.
	 */
	public static String errorMessage(int errorCode, Resources res) {
		if (errorCode == a_2.ERROR_NOT_AUTHENTICATED.ordinal()) {
			return res.getString(R.string.alert_marketpit_login);
		} else if (isRetryableCode(errorCode)) {
			return res.getString(R.string.alert_marketpit_clientdl);
		}
		return String.format(res.getString(R.string.alert_pit_body),
				Integer.toString(errorCode + 300));
	}
	public static boolean isRetryableCode(int code) {
		// An ordinal outside a_2.values() counts as not retryable instead of throwing.
		if (code >= 0 && code < a_2.values().length) {
			return isRetryableError(a_2.values()[code]);
		}
		return false;
	}
	public static boolean isRetryableError(a_2 error) {
		return error != null && (error == a_2.ERROR_COMMUNICATING_WITH_APPCENTER_0111 || 
				error == a_2.ERROR_COMMUNICATING_WITH_APPCENTER_0211);
	}
	
	/**
	 * MarketCallback stores at most 432000000 ms ahead, which passes. A value 518400000 ms (6
	 * days) ahead is more than 450000000 and forces a fresh check. A null licenseChecker counts as
	 * valid.
	 */
	private boolean isCacheValid() {
		if (licenseChecker != null) {
			long nowMillis = System.currentTimeMillis();
			long validPeriod = licenseChecker.d() - nowMillis;
			if (validPeriod > 450000000L) {
				return false;
			}
		}
		return true;
	}
	/**
	 * This path sends no client message, and inProgress is cleared only when status is non-null.
	 */
	private void markLicensed() {
		if (status != null) {
    		status.idle = true;
    		LicenseManager2.inProgress = false;
    	}
	}
	
	public MarketLicenseManager(final Context context, final LicenseManager2 status,
			final Messenger messenger, boolean notifyClient) {
		super(context, status, messenger, notifyClient);
		// autoValidate reaches d only through setAutoValidate, once checker exists.
		autoValidate = false; finishAfterCheck = false;
	}	
	@Override
	protected void setUpChecker() {
		super.setUpChecker();
	}
	
	public void setAutoValidate(boolean autoV) {
		this.autoValidate = autoV;
		if (checker != null) {
			checker.b(autoV);
		}
	}
	@Override
	protected void createChecker() {
		callback = new MarketCallback(this);
		String publicKey = ("rO0ABXNyABRqYXZhLm1hdGguQmlnSW50ZWdlcoz8nx+pO/sdAwA" + 
			"GSQAIYml0Q291bnRJAAliaXRMZW5ndGhJABNmaXJzdE5vbnplcm9C" + 
			"eXRlTnVtSQAMbG93ZXN0U2V0Qml0SQAGc2lnbnVtWwAJbWFnbml0" + 
			"dWRldAACW0J4cgAQamF2YS5sYW5nLk51bWJlcoaslR0LlOCLAgA" + 
			"AeHD///////////////7////+AAAAAXVyAAJbQqzzF/gGCFTgAg" + 
			"AAeHAAAACA19l5SGP2iqkuo+9pUUk/kFyP9sOBIbifrMBqcTm2g" + 
			"esldQg0R1U0Dqht0tV22VNP3twIEuIgr1hwuCWy5hLUDydIJ7O/" + 
			"rKwZyQW52J0dbsLecacqMnkyZB5KNVeLIIa2r2bpVh1XcNVzz4m" + 
			"L4+xAGSkBsnqUXofza8XLy4oHtB14c3EAfgAA///////////////" + 
			"+/////gAAAAF1cQB+AAQAAAADAQABeA==");
		checker = new d(context, context.getPackageName(), publicKey);
		checker.a(true);
		// setUpChecker passed the LicenseCallback2 to licenseChecker.a; now null and then this
		// manager are passed. resultListener still holds the callback, and MarketCallback calls it
		// directly.
		if (licenseChecker != null) {
			licenseChecker.a((k)null);
			licenseChecker.a(this);
		}
	}
	public void setFinishAfterCheck(final boolean fA) {
		this.finishAfterCheck = fA;
	}
	@Override
	public void checkAccess() {
		try {
			// After destroy both references are null; rebuilding reapplies autoValidate to the new
			// d.
			if (licenseChecker == null || checker == null) {
				this.setUpChecker(); this.createChecker();
				setAutoValidate(autoValidate);
			}
			// licenseChecker.a() is consulted only when the stored value is in range.
			if (isCacheValid() == true && licenseChecker.a() == true) {
				markLicensed();
			} else {
				checker.a(callback);
			}	
		} catch (Exception err) {}
	}
	
	/**
	 * The base keyedChecker is never created here because createChecker is overridden, so only d
	 * is released.
	 */
	@Override
	public void destroy() {
		try {
	      if (checker != null) {
	    	  checker.b();
	      }
		  checker = null;
		  licenseChecker = null;
		} catch (Exception err) {}
	}
	
	/**
	 * Leaves inProgress and any stored error untouched.
	 */
	public void markUnlicensed() {
		if (status != null) {
    		status.idle = false;
    	}
	}
		
}
