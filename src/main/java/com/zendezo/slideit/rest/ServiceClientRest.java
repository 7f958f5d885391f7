/*
 * Carries out license requests in a started Android service whose work runs on a background
 * HandlerThread. The static start method takes a partial wake lock and sets
 * LicenseManager2.inProgress before starting the service. onStart then posts the intent's action
 * number and request data to the handler as a message. checkLicense and processRequest make the
 * HTTP calls, update stored license and registration data, and send an integer result code through
 * the Messenger taken from the latest intent. The stopService methods share start's static lock;
 * they release the wake lock and clear inProgress.
 */
package com.zendezo.slideit.rest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.access.AccessLicenseChecker;
import com.zendezo.slideit.access.ImeiHelper;
import com.zendezo.slideit.access.License;
import com.zendezo.slideit.access.LicenseManager2;
import com.zendezo.slideit.access.LicenseRequest;
import com.zendezo.slideit.access.RegistrationSettings;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;

public class ServiceClientRest extends Service {
	private final String tag = "ServiceCR";
	final Object stateLock = new Object();
	private RestServiceHandler handler;
	private Looper looper;
	private HandlerThread handlerThread;
	private Messenger replyMessenger;
	/**
	 * Shared by every instance and guarded by lock. It is created once and is not
	 * reference-counted, so one release drops it however many times acquire ran.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	private static final Object lock = new Object();
	/**
	 * Counts processRequest calls over the life of this service instance. A server-link refresh
	 * and repeat happens only while it is below 2 after the increment.
	 */
	int retryCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; work arrives only through start and onStart.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Handler messages run on this background-priority thread, which keeps the network calls
		// off the main thread.
		this.handlerThread = new HandlerThread("ServiceClientRest",
				Process.THREAD_PRIORITY_BACKGROUND);
		this.handlerThread.start();
		this.looper = this.handlerThread.getLooper();
		this.handler = new RestServiceHandler(this, this.looper);
	}

	@Override
	public void onDestroy() {
		try {
			if (this.handler != null) {
				Looper looper = this.handler.getLooper();
				if (looper != null) {
					// Quitting the looper ends the handler thread; messages still queued are
					// dropped.
					looper.quit();
				}
			}
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Serializable requestData = intent
				.getSerializableExtra("com.zendezo.slideit.registrationdata");
		Parcelable messenger = intent
				.getParcelableExtra("com.zendezo.slideit.keymessenger");
		// replyMessenger is replaced on every start, so any work still queued reports to whichever
		// Messenger arrived last.
		if (messenger != null) {
			if (messenger instanceof Messenger) {
				this.replyMessenger = (Messenger) messenger;
			} else {
				this.replyMessenger = null;
			}
		} else {
			this.replyMessenger = null;
		}
		try {
			// The action extra becomes the message's what value and defaults to 1 when absent; the
			// request data goes in obj.
			int key = intent.getIntExtra("com.zendezo.slideit.keyaction", 1);
			Message msg = handler.obtainMessage(key);
			if (requestData != null) {
				msg.obj = requestData;
			}
			handler.sendMessage(msg);
		} catch (Exception ex) {
			Log.e(tag, "Failed on onStart " + ex.getMessage());
			// On failure the service stops itself and releases the wake lock taken in start.
			ServiceClientRest.stopService(this);
		}
	}

	// Asks the verification server about this device and sends the reply code to the client.
	final void checkLicense() {
		HttpRestClient httpClient = null;
		RestRequest request = null;
		RestResponse res = null;

		int status = 0;
		int result = 0;
		try {
			httpClient = new HttpRestClient();
			// Makes up to two attempts. Any non-null body ends the loop with its text parsed as an
			// integer, or 302 if it is not one. A non-200 reply without a body sets 303 and tries
			// again. No network gives 301 and a null request leaves the result unchanged; both end
			// the loop at once.
			for (int attempt = 0; attempt < 2; attempt++) {
				if (!SlideItUtil.isNetworkAvailable(this, true)) {
					result = 301;
					break;
				}
				request = createVerifyLink();
				if (request == null) {
					break;
				}
				res = httpClient.execute(request);
				if (res != null) {
					status = res.getStatusCode();
					byte[] data = res.getBody();
					if (data != null) {
						String jsonStr = new String(data, "UTF-8");
						int alert = 302;
						try {
							alert = Integer.parseInt(jsonStr);
						} catch (Exception ex1) {
						}
						result = alert;
						break;
					}
				}
				if (status != 200) {
					result = 303;
				}
			}
		} catch (Exception ex) {
			// Any exception, including a charset failure, reports 300.
			result = 300;
		} finally {
			// The code is sent whatever the outcome, as long as a reply Messenger was supplied.
			try {
				if (this.replyMessenger != null) {
					Message msg = Message.obtain();
					msg.what = result;
					this.replyMessenger.send(msg);
				}
			} catch (Exception ex2) {

			}
		}

	}

	void processRequest(LicenseRequest data) {
		HttpRestClient httpClient = null;
		RestRequest request = null;
		RestResponse res = null;
		int status = 0;
		int result;

		License license = null;
		// Incremented before the checks, so early returns still count toward the retry limit.
		retryCount++;
		// A null request skips this check and fails just below with 351, because createLicenseLink
		// returns null for null data.
		if (data != null
				&& TextUtils.isEmpty(data.getImei())) {
			sendResult(363, null);
			return;
		}

		request = createLicenseLink(data);
		if (request == null) {
			sendResult(351, null);
			return;
		}
		httpClient = new HttpRestClient();
		res = httpClient.execute(request);
		// 372 stays the result when no reply, no body or no parsable license arrives.
		result = 372;
		if (res != null) {
			status = res.getStatusCode();
			byte[] data1 = res.getBody();
			if (data1 != null) {
				LicenseResponseParser parser = new LicenseResponseParser();
				license = parser.parseResponse(data1);
				if (license != null) {
					// The license state becomes the result. States 1, 2 and 4 are checked against
					// this device; other states lead to the cleanup branches below.
					result = license.getState();
					if (result == 2
							|| result == 1
							|| result == 4) {
						license.parse();
						int check = license.verifyForDevice(this);
						// Check 7 or 8 saves the license and marks the shared LicenseManager2
						// licensed: 7 clears trialActive and 8 sets it. Any other check value
						// replaces the result.
						if (check == 7
								|| check == 8) {
							saveLicense(license);
							try {
								LicenseManager2 fv = LicenseManager2.peekInstance();
								if (fv != null) {
									fv.licensed = true;
									if (check == 7) {
										fv.trialActive = false;
									} else if (check == 8) {
										fv.trialActive = true;
									}
								}
							} catch (Exception ex1) {
							}

							RegistrationSettings saveData = null;
							try {
								saveData = new RegistrationSettings(this, null);
								// data cannot be null here, since a null request returned earlier.
								// Only actions 2 and 4 store the request's email and tid before
								// saving.
								int act = data.getAction();
								if (act == 2
										|| act == 4) {
									if(saveData != null) {
										saveData.setAccount(data.getEmail(),
											data.getTid());
									}
								}
							} catch (Exception ex1) {

							}
							try {
								if (saveData != null) {
									saveData.save();
								}
							} catch (Exception ex1) {

							}
						}else {
							result = check;
						}
					} else if (result == 3
							|| result == 312
							|| result == 309) {
						// These states remove the stored license and the registration settings.
						License.delete2(this);
						RegistrationSettings
								.remove(this);
					}else if (result == 316) {
						 // State 316 passes the code to setErrorCode and marks LicenseManager2
						 // unlicensed with alertType 316, without deleting the stored license.
						 RegistrationSettings tt = new  RegistrationSettings(this, null);
						 tt.setErrorCode(result);
						LicenseManager2 fv = LicenseManager2.peekInstance();
	            	    if(fv != null){
	            	    	fv.licensed = false;
	            	    	fv.alertType = result;
	            	    }
						 
					 }else if(result == 980) {
						try{
							// State 980 resets the ImeiHelper data, then deletes the license and
							// removes and clears the registration settings; failures in each step
							// are swallowed.
							ImeiHelper helperIMEI = new ImeiHelper(ServiceClientRest.this, null);
			            	   helperIMEI.reset();
			            }catch(Exception ex){
			            }
						try {
							License.delete2(this);
							RegistrationSettings
									.remove(this);
							RegistrationSettings old = new RegistrationSettings(this, null);
							old.clear();
						} catch (Exception ex1) {

						}
					}  else if (result == 304
							|| result == 303) {
						// States 304 and 303 delete the license and blank the stored email and
						// tid, leaving the other registration settings in place.
						try {
							License.delete2(this);
							RegistrationSettings
									.setEmail(this, "");
							RegistrationSettings
									.setTid(this, "");
						} catch (Exception ex1) {

						}
					}
				}
			}
		}

		// Refresh the server link and try once more before giving up.
		if ((status != 200 && result == 372)
				|| result == 301) {
			// Example: with no reply, status is 0 and the result 372. On the first call retryCount
			// is 1, so the licenser URL is fetched again and the request repeated. On a later call
			// the result becomes the status, 0. The nested call sends its own result, hence the
			// return.
			if (retryCount < 2) {
				ServiceUpdate.fetchLicenserUrl(this, new UpdateManager(
						this));
				processRequest(data);
				return;
			} else {
				result = status;
			}
		}

		String jsonStr = null;
		// Only codes 999 and 980 carry the server's message text on to sendResult.
		if (result == 999
				|| result == 980) {
			if (license != null) {
				jsonStr = license.getServerMessage();
			}
		}
		scheduleRetry(result, data);
		sendResult(result, jsonStr);
	}

	private void sendResult(int result, String jsonStr) {
		try {
			// A popup needs code 999 or 980 and a non-empty message.
			if ((result == 999 || result == 980)
					&& !TextUtils.isEmpty(jsonStr)) {
				Resources res = getResources();
				String appname = res.getString(R.string.app_name);
				boolean hasAlert = false;
				// For 980 the message is read as a number: "0", or text that is not an integer,
				// shows the popup, while "1" suppresses it. For 999 it always shows.
				if(result == 980) {
					int visiblewarning;
					try {
						visiblewarning = Integer.parseInt(jsonStr);
					}catch(Exception ex){
						visiblewarning = 0;
					}
					if(visiblewarning == 0)
						hasAlert = true;
				}else {
					hasAlert = true;
				}
	
				if(hasAlert){
					SlideItUtil.showPopupAlert(ServiceClientRest.this
							, R.layout.viewalert_ecl, appname, jsonStr);
				}
			}
			// The client receives the code in the message's what field.
			if (this.replyMessenger != null) {
				Message msg = Message.obtain();
				msg.what = result;
				this.replyMessenger.send(msg);
			}
		} catch (RemoteException er) {
			Log.e(tag, "Faile Send inter-process message " + er.getMessage());
		} catch (Exception ex) {
			Log.e(tag, "Faile Send inter-process message " + ex.getMessage());
		}
	}

	// Schedules a follow-up request ten seconds later for some action/result pairs.
	void scheduleRetry(int result, LicenseRequest data) {
		// Example: action 2 answered with state 2 schedules action 4 in ten seconds. Action 1 with
		// 1 schedules action 1, action 4 with 4 repeats action 4, and any other pair, or null
		// data, schedules nothing.
		int retryAction = 0;
		boolean hasAction = true;
		if (data != null) {
			try {
				int action = data.getAction();
				if (action == 1
						&& result == 1) {
					retryAction = 1;
				} else if (action == 2
						&& result == 2) {
					retryAction = 4;
				} else if (action == 4
						&& result == 4) {
					retryAction = 4;
				} else {
					hasAction = false;
				}
				if (hasAction) {
					UpdateManager.scheduleActivation(ServiceClientRest.this,
							10 * 1000, retryAction);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Takes the shared partial wake lock with a 300000 ms (five-minute) timeout, marks a request
	 * in progress and starts the service. All of this runs under lock, so it cannot interleave
	 * with stopService; wake-lock failures are swallowed and the service still starts.
	 */
	public static void start(Context context, Intent intent) {
		try {
			synchronized (lock) {
				try {
					if (ServiceClientRest.wakeLock == null) {
						ServiceClientRest.wakeLock = ((PowerManager) context
								.getSystemService(Context.POWER_SERVICE))
								.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
										"ServiceClientRest");
						ServiceClientRest.wakeLock.setReferenceCounted(false);
					}
					ServiceClientRest.wakeLock.acquire(300000L);
				} catch (Exception ex) {
				}
				LicenseManager2.inProgress = true;
				context.startService(intent);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Stops the running service, releases the wake lock and clears inProgress. Nulling wakeLock
	 * makes the next start create a new one.
	 */
	public static void stopService(android.app.Service service) {
		synchronized (lock) {
			try {
				if (service != null) {
					service.stopSelf();
				}
				if (ServiceClientRest.wakeLock != null) {
					ServiceClientRest.wakeLock.release();
				}
			} catch (Exception ex) {
			} finally {
				LicenseManager2.inProgress = false;
				ServiceClientRest.wakeLock = null;
			}
		}
	}

	/**
	 * Does the same as the Service overload, but stops the service through an intent from any
	 * Context.
	 */
	public static void stopService(Context context) {
		synchronized (lock) {
			try {
				if (context != null) {
					context.stopService(new Intent(context,
							ServiceClientRest.class));
				}
				if (ServiceClientRest.wakeLock != null) {
					ServiceClientRest.wakeLock.release();
				}
			} catch (Exception ex) {

			} finally {
				LicenseManager2.inProgress = false;
				ServiceClientRest.wakeLock = null;
			}
		}
	}

	/**
	 * Overwrites license.dat in the app's private license directory with the license's own written
	 * form. Returns writeTo's result, or false on any exception, and closes the stream whenever it
	 * was opened.
	 */
	private boolean saveLicense(License license) {
		boolean result = false;
		FileOutputStream fosLicense = null;
		try {
			File licenseDirectory = getApplicationContext().getDir("license",
					Context.MODE_PRIVATE);
			String fileLicense = licenseDirectory.getPath() + "/license.dat";
			fosLicense = new FileOutputStream(fileLicense, false);
			result = license.writeTo(fosLicense);
		} catch (IOException ex) {
			Log.e(tag, "Failed saveLicense " + ex.getMessage());
		} catch (Exception ex) {
			Log.e(tag, "Failed saveLicense " + ex.getMessage());
		} finally {
			if (fosLicense != null) {
				try {
					fosLicense.close();
				} catch (IOException ex) {
					Log.e(tag, "Failed close FileOutputStream "
							+ ex.getMessage());
				} catch (Exception ex) {
					Log.e(tag, "Failed close FileOutputStream "
							+ ex.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Builds checkLicense's GET request from the device ID and fingerprint. Any exception yields
	 * null, which ends checkLicense's loop.
	 */
	private RestRequest createVerifyLink() {
		RestRequest httpRequest = null;
		try {
			String tempUrl = "http://mobile.mobiroo.com/VerifyApp.aspx?imei=" + AccessLicenseChecker.getDeviceId2(this)
					+ "&DevicePin=" + AccessLicenseChecker.getDeviceFingerprint(this)
					+ "&packagename=com.zendezo.slideit";

			java.net.URI uri = new java.net.URI(tempUrl);
			httpRequest = new RestRequest(uri, false);
		} catch (Exception ex) {
		}
		return httpRequest;
	}

	/**
	 * Returns null when data is null or the URI cannot be built; otherwise adds the app headers to
	 * the request.
	 */
	private RestRequest createLicenseLink(LicenseRequest data) {
		RestRequest httpRequest = null;
		if (data != null) {
			URI uri = buildLicenseUri(data);
			if (uri != null) {
				httpRequest = new RestRequest(uri);
			}
			if (httpRequest != null) {
				httpRequest.addAppHeaders(this, false, false);
			}
		}
		return httpRequest;
	}

	/**
	 * Fills the licenser template from ServiceUpdate.getLicenserUrl with the request's fields and
	 * the version name. Values go in unencoded through replaceFirst, so a null value, a '$' or
	 * backslash in a value, or a character URI rejects throws, and the catch returns null.
	 */
	private URI buildLicenseUri(LicenseRequest data) {
		URI uri = null;
		try {
			final String GETLICENSE = ServiceUpdate
					.getLicenserUrl(this)
					+ "Licenser.svc/ajax/GetSlideITLicenseJson?type=VALUETYPE&mid=VALUEIMEI&email=VALUEMAIL&tid=VALUETID&OS=ANDROID&ver=VALUEVER&verkind=VTYPEVERSION";

			String ver = SlideItUtil.getVersionName(this);

			String tempUrl = GETLICENSE.replaceFirst("VALUETYPE", data.getType());
			tempUrl = tempUrl.replaceFirst("VALUEMAIL", data.getEmail());
			tempUrl = tempUrl.replaceFirst("VALUEIMEI", data.getImei());
			tempUrl = tempUrl.replaceFirst("VALUETID", data.getTid());
			tempUrl = tempUrl.replaceFirst("VALUEVER", ver);
			// The literal is never empty, so verKind is always demomarket.
			String verKind = TextUtils.isEmpty("demomarket") ? "shareware"
					: "demomarket";
			tempUrl = tempUrl.replaceFirst("VTYPEVERSION", verKind);

			uri = new URI(tempUrl);
		} catch (Exception ex) {
			Log.e(tag, "Failed buildURI " + ex.getMessage());
		}
		return uri;
	}

}
