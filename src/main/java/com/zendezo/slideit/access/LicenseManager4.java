package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.android.vending.licensing.a_2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.rest.ServiceClientRest;

/**
 * Checks this device's licence: the licence file first, then the licence server through
 * ServiceClientRest. Results: 7/10 (2 from the server) product licence, 8/9 (1 from the server) demo
 * licence, 43 demo licence expired, other codes the server's or the file's error (LicenseAlert).
 * The result goes to the LicenseManager2 given (licensed, trialActive, alertType) and to the
 * listener.
 */
public class LicenseManager4 {
	private static final byte[] salt = new byte[] {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};

	private final Context context;
	private final LicenseManager2 status;
	private final LicenseResultListener listener;
	private final boolean askServer;
	private Handler handler = null;
	private boolean bound = true;

	public LicenseManager4(Context context, LicenseManager2 status) {
		this(context, status, null, false);
	}

	/**
	 * askServer: the server is asked even when the licence file holds a valid licence (it renews
	 * it).
	 */
	public LicenseManager4(Context context, LicenseManager2 status, LicenseResultListener listener, boolean askServer) {
		this.context = context;
		this.status = status;
		this.listener = listener;
		this.askServer = askServer;
	}

	public static String getActivationEmail(Context context) {
		return new RegistrationSettings(context, null).getEmail();
	}

	public static String getActivationTid(Context context) {
		return new RegistrationSettings(context, null).getTid();
	}

	/**
	 * The obfuscator for values bound to this device. It must not depend on
	 * SlideItUtil.getUniqueDeviceId, which uses it to keep a generated id.
	 */
	public static a_2 createDeviceObfuscator(Context context) {
		String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.ID;
		return new a_2(salt, context.getPackageName(), "slideit" + device + "zendezo");
	}

	/** The licence file's state: a verify code, 43 for an expired demo licence, 356 for none. */
	private int checkLicenseFile() {
		License license = License.exists2(context) ? License.load(context) : null;
		if (license == null) {
			return 356;
		}
		int code = license.verifyForDevice(context);
		if ((code == 8 || code == 9) && license.getDaysRemaining() <= 0) {
			return 43;
		}
		return code;
	}

	/** Whether the licence file holds a valid product licence (or, with demo, any valid licence). */
	public boolean isLicenseValid(boolean demo) {
		int code = checkLicenseFile();
		return code == 7 || code == 10 || (demo && (code == 8 || code == 9));
	}

	public void checkLicense() {
		bound = true;
		int code = checkLicenseFile();
		boolean valid = code == 7 || code == 10 || code == 8 || code == 9;
		if (valid && !askServer) {
			onResult(code);
		} else if (!SlideItUtil.isNetworkAvailable(context, false)) {
			onResult(valid ? code : 371);
		} else {
			String tid = getActivationTid(context);
			requestLicense(TextUtils.isEmpty(tid) ? 1 : 4);
		}
	}

	/** Asks the server to issue again the licence of the stored transaction, if there is one. */
	public void markTransactionBackup() {
		if (!TextUtils.isEmpty(getActivationTid(context)) && SlideItUtil.isNetworkAvailable(context, false)) {
			requestLicense(4);
		}
	}

	private void requestLicense(int action) {
		String email = getActivationEmail(context);
		String tid = getActivationTid(context);
		LicenseRequest request = new LicenseRequest(action, tid == null ? "" : tid,
				SlideItUtil.getUniqueDeviceId(context), email == null ? "" : email);
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (bound) {
						onResult(msg.what);
					}
				}
			};
		}
		Intent intent = new Intent(context, ServiceClientRest.class);
		intent.putExtra("com.zendezo.slideit.registrationdata", request);
		intent.putExtra("com.zendezo.slideit.keyaction", 1);
		intent.putExtra("com.zendezo.slideit.keymessenger", new Messenger(handler));
		ServiceClientRest.start(context, intent);
	}

	final void onResult(int code) {
		if (code == 4) {
			// a re-issued licence: what it is shows in the file just saved
			code = checkLicenseFile();
		}
		if (status != null) {
			switch (code) {
			case 2:
			case 7:
			case 10:
				status.markFree();
				status.alertType = 0;
				break;
			case 1:
			case 8:
			case 9:
				status.licensed = true;
				status.trialActive = true;
				status.alertType = 0;
				License license = License.load(context);
				if (license != null && license.getParsedLicense() != null) {
					status.scheduleReminder(license.getParsedLicense().getExpirationTime());
				}
				break;
			default:
				status.licensed = false;
				status.alertType = code;
				break;
			}
			status.idle = status.licensed;
			LicenseManager2.inProgress = false;
		}
		if (listener != null) {
			listener.onResult(code);
		}
	}

	/** Stops taking results: a reply that comes later is dropped. */
	public void unbindService() {
		bound = false;
	}
}
