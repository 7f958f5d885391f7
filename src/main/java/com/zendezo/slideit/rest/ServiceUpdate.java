/*
 * Runs the app's background network and housekeeping work: update checks, update downloads,
 * license activation, server notices, theme pack hand-off and device capability checks. onCreate
 * builds a background HandlerThread and a ServiceUpdateHandler on its looper. onStart maps each
 * intent action to a message code and posts it to that handler, except the view-notification
 * action, which it handles at once. The server base address comes from getLicenserUrl, and failed
 * requests refetch it through fetchLicenserUrl. Static fields hold the download progress, the
 * cancel flag and the wake lock, so other classes can reach them without a service reference;
 * stopIfIdle uses the start count to decide when to release the wake lock and stop.
 */
package com.zendezo.slideit.rest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.ComponentReceiver;
import com.zendezo.slideit.access.DownloadActivity;
import com.zendezo.slideit.access.InstallActivity;
import com.zendezo.slideit.access.UpdateActivity;
import com.zendezo.slideit.access.ResponseParser;
import com.zendezo.slideit.access.ErrorStatus;
import com.zendezo.slideit.access.UpdateInfo;
import com.zendezo.slideit.access.UpdateResponseParser;
import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.access.DownloadState;
import com.zendezo.slideit.access.VersionInfo;
import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.theme.ThemePackInstall;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ServiceUpdate extends Service {

	private final String LOG_TAG = "ServiceUpdate";

	private HandlerThread handlerThread;
	private Looper looper;
	private ServiceUpdateHandler updateHandler;

	/**
	 * Fraction of the current download from 0 to 1, advanced in 0.02 steps by
	 * updateDownloadNotification and set to 1 when downloadFile finishes reading; reset to 0 at
	 * each download start.
	 */
	private static double downloadProgress = 0;
	/**
	 * Checked after every buffer read in downloadFile; setting it through setCancelDownload makes
	 * the loop return -2. Cleared at the start of each download.
	 */
	private static boolean cancelDownload = false;

	/**
	 * Message codes posted to updateHandler from onStart; MSG_IDLE_CHECK is the only one that
	 * stopIfIdle sends with a delay, and each onStart removes it.
	 */
	private final int MSG_DOWNLOAD = 1;
	private final int MSG_CHECK_UPDATE = 2;
	private final int MSG_CHECK_NOTIFICATION = 3;
	private final int MSG_CHECK_COMPONENTS = 4;
	private final int MSG_REGISTER_VERSION = 5;
	private final int MSG_LOG_REQUEST = 6;
	private final int MSG_IDLE_CHECK = 7;
	/**
	 * Static monitor that serializes wake lock creation in startServiceWithWakeLock with the idle
	 * bookkeeping and wake lock release in stopIfIdle.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Partial wake lock created once and shared by all callers; it is not reference counted, so
	 * one release frees it however many times it was acquired.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	private final String EXTRA_URI_DATA = "zendezo.slideit.uriData";

	final Object monitor = new Object();
	/**
	 * Set only when downloadFile succeeds: the written file path and the md5 sum reported by the
	 * update response.
	 */
	String downloadedPath = "";
	String downloadedHash = "";

	private NotificationManager notificationManager = null;
	/**
	 * True from the first download request until stopIfIdle finishes, so repeated download intents
	 * do not queue a second download.
	 */
	private boolean downloading = false;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private String notificationTitle = null;
	private String notificationText = null;
	/**
	 * Messenger taken from the check-update intent; when present and showNotification is false,
	 * requestUpdateInfo replies through it with a status code in msg.what instead of posting a
	 * notification.
	 */
	private Messenger replyMessenger = null;
	boolean showNotification = true;
	/**
	 * Client type from the register-version intent; runActivationChecks uses it only when it is
	 * between 1 and 9.
	 */
	private int clientType = 0;

	public static double getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * Asks the server for update data up to twice and reports the outcome when notify is set.
	 * Status codes: the parsed status on success, 305 when nothing parsed and HTTP status was not
	 * 200, 303 when the network is down, 304 on an exception. Replies go to replyMessenger when it
	 * is set and showNotification is false; otherwise the update notification is shown only for
	 * status 1. Returns the parsed UpdateInfo or null.
	 */
	UpdateInfo requestUpdateInfo(String code, boolean notify, boolean saveResult) {

		HttpRestClient webClient = null;
		UpdateInfo result = null;
		boolean success = false;
		int status = 0;
		int httpStatus = 0;

		try {
			webClient = new HttpRestClient();

			// Two attempts at most; a failed first attempt refetches the base address, so the
			// second request may go to a different server.
			for (int i = 0; i < 2; i++) {

				if (SlideItUtil.isNetworkAvailable(this, !showNotification)) {
					RestRequest restRequest = createCheckUpdateRequest(code);

					if (restRequest != null) {
						RestResponse response = webClient
								.execute(restRequest);

						if (response != null) {
							httpStatus = response.getStatusCode();

							if (response.getBody() != null) {
								result = new UpdateResponseParser()
										.parse(response.getBody());

								if (result != null) {
									status = result.getStatus();

									// When asked, the parsed result is persisted through
									// UpdateManager, which is how downloadFile's check stores it.
									if (saveResult) {
										UpdateManager manager = new UpdateManager(
												this);
										manager.saveUpdateResponse(result);
									}
									success = true;
								}
							}
						}

						// For example, HTTP 500 with no usable body sets status 305, while HTTP
						// 200 with an unparsable body keeps the previous status, 0 on the first
						// pass.
						if (!success && httpStatus != 200) {
							status = 305;
						}

						if (result != null) {
							break;
						} else {
							fetchLicenserUrl(this, new UpdateManager(this));
						}
					} else {
						// A request that could not be built ends the method at once without a
						// retry, reporting whatever status the earlier pass left.
						if (notify) {
							if (replyMessenger != null && !showNotification) {

								try {
									Message msg = Message.obtain();
									msg.what = status;
									replyMessenger.send(msg);
								} catch (Exception e) {
								}

							} else if (showNotification && status == 1) {
								showUpdateNotification(result);
							}
						}
						return null;
					}
				} else {
					// No network: the messenger gets 303; in notification mode nothing is shown.
					if (notify) {
						if (replyMessenger != null && !showNotification) {

							try {
								Message msg = Message.obtain();
								msg.what = 303;
								replyMessenger.send(msg);
							} catch (Exception e) {
							}

						} else if (showNotification) {
						}
					}
					return null;
				}
			}

			// Reached after a successful break or after both attempts failed, in which case result
			// is null and status holds the last value set.
			if (notify) {
				if (replyMessenger != null && !showNotification) {

					try {
						Message msg = Message.obtain();
						msg.what = status;
						replyMessenger.send(msg);
					} catch (Exception e) {
					}

				} else if (showNotification && status == 1) {
					showUpdateNotification(result);
				}
			}
			return result;

		} catch (Exception e) {

			// Any exception reports 304 to the messenger and returns null; errors below are
			// reported with the current status and then rethrown.
			if (notify) {
				if (replyMessenger != null && !showNotification) {

					try {
						Message msg = Message.obtain();
						msg.what = 304;
						replyMessenger.send(msg);
					} catch (Exception ex) {
					}

				} else if (showNotification) {
				}
			}

			return null;
		} catch (Error e) {
			if (notify) {
				if (replyMessenger != null && !showNotification) {

					try {
						Message msg = Message.obtain();
						msg.what = status;
						replyMessenger.send(msg);
					} catch (Exception ex) {
					}

				} else if (showNotification && status == 1) {
					showUpdateNotification(result);
				}
			}
			throw e;
		}
	}

	/**
	 * Builds the activation request for a license type; types 8 and 9 are sent as client 3, so
	 * type 9 gives "3" and type 2 gives "2". Exceptions are swallowed, and the method returns
	 * whatever request was built before the failure, null if it failed before the URI was made.
	 */
	private RestRequest createActivateRequest(int type) {
		RestRequest restRequest = null;

		try {
			String urlTemplate = "";
			String deviceId = "";
			String version = "";
			String clientType = "";
			URI uri = null;

			String licenseUrl = getLicenserUrl(this);
			version = SlideItUtil.getVersionName(this);
			deviceId = SlideItUtil.getUniqueDeviceId(this);

			clientType = Integer
					.toString(type == 9 || type == 8 ? 3 : type);
			urlTemplate = licenseUrl
					+ "Licenser.svc/ajax/ActivateVersionJson?mid=VALUEIMEI&os=ANDROID&ver=VALUEVER&client=VALUECLIENT";

			// The tested literal is non-empty, so the verkind parameter is always appended with
			// that value.
			if (!TextUtils.isEmpty("demomarket")) {
				urlTemplate += "&verkind=" + "demomarket";
			}

			urlTemplate = urlTemplate.replaceFirst("VALUEIMEI", deviceId)
					.replaceFirst("VALUEVER", version)
					.replaceFirst("VALUECLIENT", clientType);
			uri = new URI(urlTemplate);

			if (uri != null) {
				restRequest = new RestRequest(uri);
			}

			if (restRequest != null) {

				// Both header flags are true here, while the update check passes false for both.
				restRequest.addAppHeaders(this, true, true);

				Preferences2 pref = Preferences2.getOrCreate(this);

				// In area keyboard mode the request is also marked through setModeTypeZero.
				if (pref != null
						&& pref.keyboardMode == KeyArea.KBD_MODE_AREA
								.code) {
					restRequest.setModeTypeZero();
				}
			}
		} catch (Exception e) {
		} finally {
		}

		return restRequest;
	}

	/**
	 * Builds the update-check URL with the given code as the version value; checkForUpdate passes
	 * "0". The version kind resolves to "demomarket" because the tested literal is non-empty.
	 * Returns null when the URI cannot be built.
	 */
	private RestRequest createCheckUpdateRequest(String code) {
		RestRequest restRequest = null;

		try {

			String licenseUrl = getLicenserUrl(this);
			String versionKind = TextUtils.isEmpty("demomarket") ? "shareware"
					: "demomarket";

			String urlTemplate = licenseUrl
					+ "Licenser.svc/ajax/CheckForUpdateJson?os=ANDROID&ver=VALUEVER&verkind=VTYPEVERSION";
			urlTemplate = urlTemplate.replaceFirst("VALUEVER", code)
					.replaceFirst("VTYPEVERSION", versionKind);

			URI uri = new URI(urlTemplate);

			if (uri != null) {
				restRequest = new RestRequest(uri);
			}

			if (restRequest != null) {

				restRequest.addAppHeaders(this, false, false);
			}
		} catch (Exception e) {
		} finally {
		}
		return restRequest;
	}

	/**
	 * Builds an activation request whose device id gets a random numeric suffix and whose headers
	 * include every non-empty string value from extras. An exception while building the URL
	 * returns the request built so far without the extra headers.
	 */
	private RestRequest createActivateRequestWithExtras(String deviceId,
			Bundle extras) {
		RestRequest restRequest = null;
		String urlTemplate = "";
		String licenseUrl = "";
		String version = "";
		String clientType = "";
		String randomInt = "22";
		URI uri = null;

		try {

			// Math.abs leaves Integer.MIN_VALUE negative, and that text, "-2147483648", is the
			// only result longer than 10 characters, so only that case is cut to "-214748". If
			// SecureRandom fails, the suffix stays "22".
			SecureRandom random = new SecureRandom();
			randomInt = Integer.toString(Math.abs(random.nextInt()));
			if (!TextUtils.isEmpty(randomInt) && randomInt.length() > 10) {
				randomInt = randomInt.substring(0, 7);
			}

		} catch (Exception e) {
		} finally {
		}

		try {

			licenseUrl = getLicenserUrl(this);

			version = SlideItUtil.getVersionName(this);

			// For example "777777777777" plus suffix "12345" is sent as mid "77777777777712345".
			deviceId += randomInt;

			clientType = Integer.toString(3);
			urlTemplate = licenseUrl
					+ "Licenser.svc/ajax/ActivateVersionJson?mid=VALUEIMEI&os=ANDROID&ver=VALUEVER&client=VALUECLIENT";
			urlTemplate = urlTemplate.replaceFirst("VALUEIMEI", deviceId)
					.replaceFirst("VALUEVER", version)
					.replaceFirst("VALUECLIENT", clientType);
			uri = new URI(urlTemplate);

			if (uri != null) {
				restRequest = new RestRequest(uri);
			}

			if (restRequest != null) {

				restRequest.addAppHeaders(this, true, true);
				restRequest.addDeviceHeaders(this);
			}

		} catch (Exception e) {
			return restRequest;
		} finally {
		}

		try {
			// getString yields null for non-string values, so those keys are skipped. If
			// restRequest is null here, the resulting exception is caught and null is returned.
			if (extras != null) {

				Set<String> keys = extras.keySet();
				if (keys != null && keys.size() > 0) {
					Iterator<String> iterator = keys.iterator();

					while (iterator.hasNext()) {

						String item = iterator.next();
						if (!TextUtils.isEmpty(item)) {
							String value = extras.getString(item);
							if (!TextUtils.isEmpty(value)) {
								restRequest.addHeader(item, value);
							}
						}
					}

				}
			}

		} catch (Exception e) {
		} finally {
		}
		return restRequest;
	}

	/**
	 * Uses the persisted base URL when it is longer than 10 characters; otherwise it fetches and
	 * persists a new one, and if that is also too short or fails it uses a fixed default. The
	 * default is not persisted, so the next call tries fetching again.
	 */
	public static String getLicenserUrl(Context context) {
		String licenserUrl = "";

		try {
			UpdateManager persist = new UpdateManager(context);
			licenserUrl = persist.getBaseUrl();
			if (TextUtils.isEmpty(licenserUrl) || licenserUrl.length() <= 10) {
				licenserUrl = fetchLicenserUrl(context, persist);

				if (TextUtils.isEmpty(licenserUrl) || licenserUrl.length() <= 10) {
					licenserUrl = "http://secureserver.example/Licenser/";
				}
			}
		} catch (Exception e) {
			licenserUrl = "http://secureserver.example/Licenser/";
		}

		return licenserUrl;
	}

	/**
	 * Fetches the base path and persists it only when it is longer than 10 characters, creating an
	 * UpdateManager if none was passed. The fetched text is returned even when too short to save;
	 * an exception returns "".
	 */
	public static String fetchLicenserUrl(Context context, UpdateManager persist) {
		String result = "";
		HttpRestClient httpRestClient = null;

		try {

			httpRestClient = new HttpRestClient();
			result = httpRestClient.fetchBasePath();

			if (!TextUtils.isEmpty(result) && result.length() > 10) {

				if (persist == null) {
					persist = new UpdateManager(context);
				}
				persist.setBaseUrl(result);
			}

		} catch (Exception e) {
		} finally {

		}

		return result;
	}

	/**
	 * Moves the progress on by a fixed 0.02 only when the real ratio exceeds it, so there is at
	 * most one step per buffer. With totalSize 10000, the first 512 bytes give ratio 0.0512 > 0
	 * and show 2%; 1024 bytes give 0.1024 > 0.02 and show 4%. An unknown length of -1 makes the
	 * ratio negative, so no notification appears.
	 */
	private void updateDownloadNotification(double totalSize, double dataSize) {

		try {
			double ratio = dataSize / totalSize;
			if (ratio > downloadProgress) {

				downloadProgress += 0.02;
				// After fifty steps the progress passes 1 and no further update is posted.
				if (downloadProgress > 1) {
					return;
				}

				NotificationManager mgr = null;
				String progressPercent = "";

				if (notificationManager == null) {
					notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				mgr = notificationManager;

				if (TextUtils.isEmpty(notificationTitle)) {
					notificationTitle = this
							.getString(R.string.txt_download_title);
				}
				if (TextUtils.isEmpty(notificationText)) {
					notificationText = this
							.getString(R.string.txt_download_msg);
				}

				progressPercent = notificationText
						+ Integer.toString((int) (downloadProgress * 100))
						+ "%";

				// The notification and its pending intent are built once per download and reused;
				// downloadFile's finally block and the download branch of onStart set both back to
				// null.
				if (notification == null) {
					notification = new Notification(
							android.R.drawable.stat_sys_download,
							" " + progressPercent, System.currentTimeMillis());
				}

				if (pendingIntent == null) {
					Intent intent = new Intent(getApplicationContext(),
							DownloadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pendingIntent = PendingIntent.getActivity(
							getApplicationContext(), 0, intent, 0);
				}

				notification.tickerText = " " + progressPercent;
				notification.setLatestEventInfo(getApplicationContext(),
						notificationTitle, " " + progressPercent, pendingIntent);

				// The title string's resource id serves as the notification id, which is what
				// cancelDownloadNotification cancels.
				mgr.notify(R.string.txt_download_title, notification);
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed showNotification " + e.getMessage());
		}

	}

	/**
	 * Acquires the shared wake lock for the given number of milliseconds, then starts the service,
	 * both under LOCK. A wake lock failure is ignored and the service is still started; stopIfIdle
	 * releases the lock.
	 */
	public static void startServiceWithWakeLock(Context context, Intent intent,
			long duration) {

		try {
			synchronized (LOCK) {

				try {
					if (wakeLock == null) {
						PowerManager mgr = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						wakeLock = mgr.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK,
								"ServiceUpdate");
						wakeLock.setReferenceCounted(false);
					}
					wakeLock.acquire(duration);
				} catch (Exception e) {
				} finally {
				}
				context.startService(intent);
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * Set only in onCreate in this class; stopIfIdle compares it with the current time.
	 */
	private long lastActivityTime = 0;
	/**
	 * Incremented by each onStart and decremented by each stopIfIdle; -1 marks that the last start
	 * has been processed.
	 */
	private int activeStartCount = 0;

	/**
	 * Sends an activation request with a fixed device id plus a random suffix and the given extras
	 * as headers, up to two times. Code 2 ends the method. Any other outcome refetches the base
	 * address and tries again. No network or an unbuildable request returns at once. Exceptions
	 * are caught per attempt, so the second attempt still runs. Nothing is stored or returned.
	 */
	synchronized void checkActivationStatus(Bundle extraParams) {

		HttpRestClient webClient = null;
		int errorCode = 0;

		webClient = new HttpRestClient();

		for (int i = 0; i < 2; i++) {

			try {

				if (SlideItUtil.isNetworkAvailable(this, true)) {
					RestRequest restRequest = createActivateRequestWithExtras(
							"777777777777", extraParams);

					if (restRequest != null) {
						RestResponse response = webClient
								.execute(restRequest);

						if (response != null && response.getBody() != null) {
							ErrorStatus result = new ResponseParser()
									.parseResponse(response.getBody());

							if (result != null) {
								errorCode = result.getCode();

								if (errorCode == 2) {
									return;
								}
							}
						}

						fetchLicenserUrl(this, new UpdateManager(this));
					} else {
						return;
					}
				} else {

					return;
				}
			} catch (Exception e) {
			}
		}
		return;
	}

	/**
	 * Shows an auto-cancelling update notice with the version number added when known. Full
	 * versions open the market listing and others open UpdateActivity. FLAG_UPDATE_CURRENT makes a
	 * repeat notice replace the earlier pending intent's extras.
	 */
	private void showUpdateNotification(UpdateInfo updateInfo) {
		String title = "";
		String content = "";
		NotificationManager notificationManager = null;
		Resources res = null;
		Notification notification = null;
		Intent intent = null;
		PendingIntent contentIntent = null;

		try {
			res = this.getResources();

			title = res.getString(R.string.txt_update_title);
			content = res.getString(R.string.txt_update_available);
			if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getVersionNumber())) {
				content += "\n " + res.getString(R.string.about_version) + " "
						+ updateInfo.getVersionNumber();
			}

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			notification = new Notification(R.drawable.ic_notify_update, title,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			if (VersionInfo.isFullVersion()) {
				// Launch Market Application
				Uri marketUri = Uri.parse("market://details?id="
						+ "com.zendezo.slideit.vt.lite");
				intent = new Intent(Intent.ACTION_VIEW, marketUri);
			} else {
				intent = new Intent(getApplicationContext(),
						UpdateActivity.class);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent = PendingIntent.getActivity(getApplicationContext(),
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(getApplicationContext(), title,
					content, contentIntent);

			notificationManager.notify(R.string.txt_update_title, notification);

		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed showUpdateNotification " + e.getMessage());
		}
	}

	public static void setCancelDownload(boolean value) {
		ServiceUpdate.cancelDownload = value;
	}

	/**
	 * One start: the count goes 1 to 0, becomes -1, and if the service was created under 5 minutes
	 * ago an idle check is posted 2.5 minutes later. That check decrements to -2, so the wake lock
	 * is released and the service stops. A start in between removes the check and raises the count
	 * again.
	 */
	final void stopIfIdle() {
		synchronized (LOCK) {

			boolean rescheduled = false;
			try {
				activeStartCount--;
				if (activeStartCount >= 0) {
					if (activeStartCount == 0) {
						activeStartCount = -1;
					}
					long interval = System.currentTimeMillis()
							- lastActivityTime;
					if (interval < 5 * 60 * 1000) {
						if (handlerThread != null) {
							updateHandler
									.sendEmptyMessageDelayed(
											MSG_IDLE_CHECK,
											(long) (2.5 * 60 * 1000));
						}
						// The return inside the try sets this flag first, so the finally block
						// does not call stopSelf.
						rescheduled = true;
						return;
					}
				}

				downloading = false;
				if (wakeLock != null) {
					wakeLock.release();
				}
				wakeLock = null;
			} catch (Exception e) {
			} finally {
				if (!rescheduled) {
					try {
						this.stopSelf();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Stores two boolean preferences: whether any activity handles an "sms:" URI, and whether the
	 * device reports telephony. If an exception occurs, any preference not yet written keeps its
	 * earlier value.
	 */
	private static void updateComponentSettings(Context context) {

		try {
			PackageManager packageManager = context.getPackageManager();
			Resources res = context.getResources();
			boolean componentExists = false;

			// SMS Component
			Uri smsUri = Uri.parse("sms:");
			Intent smsIntent = new Intent();
			smsIntent.setData(smsUri);
			final List<ResolveInfo> smsList = packageManager
					.queryIntentActivities(smsIntent, 0);
			if (smsList != null && smsList.size() > 0) {
				componentExists = true;
			} else {
				componentExists = false;
			}
			Preferences2.putBoolean(context,
					res.getString(R.string.pref_componentsms_key),
					componentExists);

			// Phone Component
			componentExists = packageManager.hasSystemFeature ("android.hardware.telephony");
			Preferences2.putBoolean(context,
					res.getString(R.string.pref_componentdial_key),
					componentExists);

		} catch (Exception e) {
		} finally {
		}

	}

	/**
	 * The result of delete is ignored; a missing file is not an error.
	 */
	private void deleteAppFile(String filePath) {

		try {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to deleteAppFile " + filePath);
		}
	}

	/**
	 * When the notification preference is on (default true) and the network is up, fetches one
	 * server notice and shows it only if its id is positive and differs from the stored id and it
	 * has a title and description. The id is stored before showing, so the same notice is not
	 * shown twice. The last-check time is saved whenever a notice parses, even if it is not shown.
	 */
	final void checkNotifications() {

		try {
			boolean notificationMessage = Preferences2.getBoolean2(
					this,
					getResources().getString(R.string.pref_notificationmsg_key),
					true);
			if (notificationMessage && SlideItUtil.isNetworkAvailable(this, false)) {
				HttpRestClient webClient = null;
				RestResponse response = null;
				webClient = new HttpRestClient();
				RestRequest restRequest = createNotificationRequest();

				if (restRequest != null) {
					response = webClient.execute(restRequest);

					if (response != null && response.getBody() != null) {
						ContentItem item = new ContentItemParser().parse(response
								.getBody());

						if (item != null) {
							UpdateManager persist = new UpdateManager(
									this);

							if (persist.getNotificationId() != item.id && item.id > 0
									&& !TextUtils.isEmpty(item.title)
									&& !TextUtils.isEmpty(item.description)) {

								persist.setNotificationId(item.id);

								// Tapping the notice restarts this service with the
								// view-notification action, which onStart turns into a view intent
								// for the notice's URL.
								Intent mainIntent = new Intent(
										getApplicationContext(),
										ServiceUpdate.class);
								mainIntent
										.setAction("zendezo.slideit.viewnotification");
								mainIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								if (!TextUtils.isEmpty(item.url)) {
									mainIntent
											.putExtra(EXTRA_URI_DATA, item.url);
								}

								// Request code 0 with FLAG_UPDATE_CURRENT and fixed notification
								// id 5025 mean the newest notice replaces both the earlier
								// notification and its URL.
								PendingIntent contentIntent = PendingIntent
										.getService(getApplicationContext(), 0,
												mainIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);

								SlideItUtil
										.showNotification(this,
												contentIntent,
												5025,
												R.drawable.slideit_notification,
												item.title, item.description);
							}

							PreferenceStore ppl = new PreferenceStore();
							ppl.putLong(this, "lastnotification",
									System.currentTimeMillis());
						}

					}
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Refreshes speech, messaging and component state first, as resetState does, then looks for
	 * theme packs at filePath. Only the first bundle found is passed to ThemePackInstall through
	 * ComponentReceiver's wake-lock start. Failures are ignored.
	 */
	final void installThemePack(String filePath) {

		SlideItUtil.checkSpeechRecognition(this, true);
		SlideItUtil.getMessagingApplications(this);
		updateComponentSettings(this);

		try {

			if (!TextUtils.isEmpty(filePath)) {

				List themeInfo = ThemePackInstall.findThemePacks(
						getApplicationContext(), filePath, true);
				if (themeInfo != null && themeInfo.size() > 0) {
					Bundle bundle = (Bundle) themeInfo.get(0);

					if (bundle != null) {

						Intent intent = new Intent(getApplicationContext(),
								ThemePackInstall.class);
						intent.setAction("com.zendezo.slideit.install.themepack");
						intent.putExtra("data", bundle);

						ComponentReceiver.startServiceWithWakeLock(
								getApplicationContext(), intent);
					}
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Reads the custom-skins response as UTF-8 JSON and stores its isReleased flag, false when
	 * absent. Malformed JSON throws and is ignored, leaving the stored flag unchanged.
	 */
	final void checkReleaseStatus() {
		try {
			if (SlideItUtil.isNetworkAvailable(this, false)) {
				HttpRestClient webClient = null;
				RestResponse response = null;
				webClient = new HttpRestClient();
				RestRequest restRequest = createCustomSkinsRequest();

				if (restRequest != null) {
					response = webClient.execute(restRequest);

					if (response != null && response.getBody() != null) {
						String content = new String(response.getBody(), "UTF-8");
						boolean isReleased = new JSONObject(content)
								.optBoolean("isReleased", false);

						UpdateManager persist = new UpdateManager(
								this);
						persist.setThemeCustom(isReleased);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the notification-feed URL with version, version kind, device id and the last stored
	 * notice id. Unlike the other builders it adds no headers, and any exception returns null.
	 */
	private RestRequest createNotificationRequest() {
		RestRequest restRequest = null;

		try {
			String urlTemplate = "";
			String deviceId = "";
			String version = "";
			String versionKind = "";
			String lastId = "";
			URI uri = null;

			String licenseUrl = getLicenserUrl(this);
			version = SlideItUtil.getVersionName(this);

			versionKind = TextUtils.isEmpty("demomarket") ? ""
					: "demomarket";
			deviceId = SlideItUtil.getUniqueDeviceId(this);
			lastId = Integer.toString(new UpdateManager(
					this).getNotificationId());

			urlTemplate = licenseUrl
					+ "notifications.rss?os=ANDROID&ver=VALUEVER&verkind=VTYPEVERSION&deviceid=VALUEIMEI&id=VALUEID";
			urlTemplate = urlTemplate.replaceFirst("VALUEVER", version)
					.replaceFirst("VTYPEVERSION", versionKind)
					.replaceFirst("VALUEIMEI", deviceId)
					.replaceFirst("VALUEID", lastId);

			uri = new URI(urlTemplate);

			if (uri != null) {
				restRequest = new RestRequest(uri);
			}

		} catch (Exception e) {
		} finally {

		}
		return restRequest;
	}

	private RestRequest createCustomSkinsRequest() {

		RestRequest restRequest = null;

		try {
			String urlTemplate = "";
			String licenseUrl;
			URI uri;

			licenseUrl = getLicenserUrl(this);

			urlTemplate = licenseUrl + "customskins.php";
			uri = new URI(urlTemplate);

			if (uri != null) {
				restRequest = new RestRequest(uri);
			}

		} catch (Exception e) {
		} finally {

		}

		return restRequest;
	}

	/**
	 * Return codes: 1 success, -1 no response, no entity or an exception, -2 cancelled, -3 empty
	 * download link, -4 no download state, -5 no file path, -7 neither external nor internal
	 * storage, -8 update check failed. Synchronized, so concurrent calls run one at a time.
	 */
	final synchronized int downloadFile() {

		int result = 0;
		UpdateManager manager = new UpdateManager(this);
		DownloadState status = manager.buildDownloadState(false);

		if (status == null) {
			return -4;
		} else if (TextUtils.isEmpty(status.filePath)) {
			return -5;
		}

		String filePath = status.filePath;
		manager.setDownloadPath(filePath);

		// The old file is deleted before the update check, so a failed check still leaves no
		// previous file at that path.
		deleteAppFile(filePath);

		InputStream fis = null;
		FileOutputStream fos = null;

		downloadProgress = 0;
		cancelDownload = false;

		// The check saves the server response and does not notify, so no reply or notification
		// comes from it.
		UpdateInfo info = checkForUpdate();
		if (info == null) {
			return -8;
		}

		String url = info.getDownloadLink();
		HttpRestClient webClient = null;

		try {

			webClient = new HttpRestClient();
			HttpResponse response = webClient.get(url);

			if (response == null) {
				return -1;
			} else if (TextUtils.isEmpty(url)) {
				return -3;
			}

			// External storage writes to the full path; internal storage uses only the file name,
			// opened through openFileOutput in world-readable mode.
			if (status.isExternal) {
				fos = new FileOutputStream(filePath, false);
			} else if (status.internalStorage) {
				fos = openFileOutput(status.fileName, Context.MODE_WORLD_READABLE);
			} else {
				return -7;
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				double updatePos = 0, totalSize = entity.getContentLength();
				int bufferLen = 0;

				fis = (InputStream) entity.getContent();
				byte[] buffer = new byte[512];

				// The loop ends when read returns -1 at end of stream, and also on a 0 return.
				while ((bufferLen = fis.read(buffer)) > 0) {
					if (cancelDownload) {
						return -2;
					}

					fos.write(buffer, 0, bufferLen);

					updatePos += bufferLen;
					updateDownloadNotification(totalSize, updatePos);
				}
				result = 1;
				downloadProgress = 1;
			}

			if (result == 1) {
				downloadedPath = filePath;
				downloadedHash = info.getMd5Sum();
				return 1;
			} else {
				return -1;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed downloadFile " + e.getMessage());
		} finally {
			try {
				cancelDownloadNotification();
				notification = null;
				pendingIntent = null;

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e2) {
					}
				}
				if (fis != null) {
					fis.close();
				}
				if (webClient != null) {
					webClient.releaseClient();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Failed in finally block downloadFile " + e.getMessage());
			}
		}

		// Reached only after an exception in the try block.
		return -1;
	}

	/**
	 * Wraps requestUpdateInfo with version code "0", no notify and saving on; any exception
	 * becomes null.
	 */
	private UpdateInfo checkForUpdate() {
		try {
			return requestUpdateInfo("0", false, true);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * When non-market installs are allowed, installs the downloaded package directly and shows the
	 * install notification only if that returns false. Otherwise it shows the notification and
	 * also opens InstallActivity as a new task.
	 */
	final void openInstallScreen() {

		if (UpdateManager.isNonMarketAppsAllowed(this)) {
			if (!InstallActivity.installDownloadedApk(this))
				InstallActivity.showInstallNotification(this);
		} else {
			InstallActivity.showInstallNotification(this);

			Intent intent = new Intent(getApplicationContext(),
					InstallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Cancels the download notification by the same id updateDownloadNotification posts it with;
	 * failures are ignored.
	 */
	private void cancelDownloadNotification() {

		try {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			notificationManager.cancel(R.string.txt_download_title);
		} catch (Exception e) {
		}
	}

	final void resetState() {
		SlideItUtil.checkSpeechRecognition(this, true);
		SlideItUtil.getMessagingApplications(this);
		updateComponentSettings(this);
	}

	/**
	 * A non-positive license type schedules activation 2 days out (2 * 86400 * 1000 = 172800000
	 * ms) and returns. Up to two attempts follow. Code 2 records the version type and cancels the
	 * alarm. Code 310 rereads the license type and retries. Any other code cancels and reschedules
	 * for 2 days. No response or no parse refetches the base address and retries. After two
	 * attempts the alarm is cancelled and rescheduled.
	 */
	final synchronized void runActivationChecks() {

		HttpRestClient webClient = null;
		int type = 0;
		int attempts = 0;

		if (clientType > 0 && clientType <= 9) {
			type = clientType;
		} else {
			type = VersionInfo.getLicenseType(this);
			if (type <= 0) {
				UpdateManager.scheduleActivation(this, 2 * 86400 * 1000, 0);
				return;
			}
		}

		webClient = new HttpRestClient();

		while (true) {

			if (attempts >= 2) {
				UpdateManager.cancelActivateAlarm(this);
				UpdateManager.scheduleActivation(this, 2 * 86400 * 1000,
						0);
				break;
			}
			// The attempt is counted before the try, so swallowed exceptions still use up attempts
			// and the loop always ends.
			attempts++;

			try {

				if (SlideItUtil.isNetworkAvailable(this, true)) {
					RestRequest restRequest = createActivateRequest(type);

					if (restRequest == null) {
						UpdateManager
								.scheduleActivation(this, 2 * 86400 * 1000, 0);
						break;
					} else {
						RestResponse response = webClient
								.execute(restRequest);

						if (response != null && response.getBody() != null) {
							ErrorStatus result = new ResponseParser()
									.parseResponse(response.getBody());

							if (result != null) {
								int resultCode = result.getCode();

								if (resultCode == 2) {
									UpdateManager manager = new UpdateManager(
											this);
									manager.markVersionRight(type);

									UpdateManager
											.cancelActivateAlarm(this);
									break;
								} else if (resultCode != 310) {
									UpdateManager.cancelActivateAlarm(this);

									UpdateManager
											.scheduleActivation(this,
													2 * 86400 * 1000,
													0);
									break;
								} else {
									type = VersionInfo.getLicenseType(this);
								}
							}
						}

						fetchLicenserUrl(this, new UpdateManager(this));
					}
				} else {
					UpdateManager.scheduleActivation(this, 2 * 86400 * 1000,
							0);
					break;
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Binding is not supported; the service is driven only by start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		downloading = false;

		// All queued work runs on this background-priority thread, not on the main thread.
		handlerThread = new HandlerThread("ServiceUpdate",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		looper = handlerThread.getLooper();
		updateHandler = new ServiceUpdateHandler(this, looper);

		lastActivityTime = System.currentTimeMillis();
		activeStartCount = 0;
		checkQueued = false;
	}

	@Override
	public void onDestroy() {

		try {
			// Quitting the looper ends the handler thread and drops any messages still queued,
			// including a pending idle check.
			if (updateHandler != null) {
				Looper looper = updateHandler.getLooper();

				if (looper != null) {
					looper.quit();
				}
			}
		} catch (Exception e) {
		} finally {
		}

		super.onDestroy();
	}

	/**
	 * Set by the first check-update, check-notification or check-components start; later ones of
	 * these kinds are posted 15 seconds late. In this class it is cleared only in onCreate.
	 */
	boolean checkQueued = false;

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		// Every start raises the count that stopIfIdle lowers, and the removeMessages call below
		// cancels any pending idle stop.
		activeStartCount++;

		try {
			updateHandler.removeMessages(MSG_IDLE_CHECK);

			String action = intent.getAction();

			if ("zendezo.slideit.download".equals(action)) {

				// While a download is in progress, further download intents are ignored; a new one
				// clears the cached notification so progress starts fresh.
				if (!downloading) {
					downloading = true;
					notification = null;
					pendingIntent = null;

					Message msg = updateHandler.obtainMessage(MSG_DOWNLOAD);
					updateHandler.sendMessage(msg);
				}
			} else if ("zendezo.slideit.checkupdate".equals(action)) {

				try {

					// These fields are overwritten by every check-update start, so a later start
					// changes how an already queued check reports its result.
					showNotification = intent.getBooleanExtra(
							"zendezo.slideit.shownotification", true);

					Parcelable parcelable = intent
							.getParcelableExtra("zendezo.slideit.messengerupdate");

					if (parcelable != null && parcelable instanceof Messenger) {
						replyMessenger = (Messenger) parcelable;
					} else {
						replyMessenger = null;
					}
				} catch (Exception ex) {
				}

				Message msg = updateHandler.obtainMessage(MSG_CHECK_UPDATE);

				if (checkQueued) {
					updateHandler.sendMessageDelayed(msg, 15 * 1000);
				} else {
					checkQueued = true;
					updateHandler.sendMessage(msg);
				}
			} else if ("zendezo.slideit.checknotification"
					.equals(action)) {

				Message msg = updateHandler.obtainMessage(MSG_CHECK_NOTIFICATION);

				// If in queue, push message to 15 seconds delay
				if (checkQueued) {
					updateHandler.sendMessageDelayed(msg, 15 * 1000);
				} else {
					checkQueued = true;
					updateHandler.sendMessage(msg);
				}
			} else if ("zendezo.slideit.checkcomponents"
					.equals(action)) {
				Message msg = updateHandler.obtainMessage(MSG_CHECK_COMPONENTS);

				String packageName = intent
						.getStringExtra("zendezo.slideit.packagename");

				if (!TextUtils.isEmpty(packageName)) {
					msg.obj = packageName;
				}

				// If in queue, push message to 15 seconds delay
				if (checkQueued) {
					updateHandler.sendMessageDelayed(msg, 15 * 1000);
				} else {
					checkQueued = true;
					updateHandler.sendMessage(msg);
				}
			} else if ("zendezo.slideit.registerversion"
					.equals(action)) {
				// Stored for runActivationChecks, which uses it in place of the license type when
				// it is between 1 and 9.
				clientType = intent.getIntExtra("zendezo.slideit.clienttype", 0);
				Message msg = updateHandler.obtainMessage(MSG_REGISTER_VERSION);

				updateHandler.sendMessage(msg);
			} else if ("zendezo.slideit.logrequest".equals(action)) {

				Bundle extras = intent
						.getBundleExtra("zendezo.slideit.extralogs");
				// The log extras ride along as msg.obj and may be null.
				Message msg = updateHandler.obtainMessage(MSG_LOG_REQUEST);
				msg.obj = extras;

				updateHandler.sendMessage(msg);
			} else if ("zendezo.slideit.viewnotification".equals(action)
					&& intent != null) {
				try {

					String dataString = intent.getStringExtra(EXTRA_URI_DATA);
					Uri uri = null;

					if (!TextUtils.isEmpty(dataString)) {
						uri = Uri.parse(dataString);
					}

					// Handled directly here with no message posted; an empty or missing URL does
					// nothing.
					if (uri != null) {

						Intent uriIntent = new Intent(Intent.ACTION_VIEW, uri);
						uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(uriIntent);
					}
				} catch (Exception e) {
				} finally {
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed on onStart " + e.getMessage());

			// On any failure, including a null intent, stopIfIdle is called to balance the count
			// raised above.
			stopIfIdle();
		}
	}
}
