/*
 * Runs the update service's background jobs on the looper it is given and sends each message to
 * one service method by its what code: an update check, a file download, a notification check, a
 * theme install, activation checks, an activation-status check, or just an idle check. The
 * service's checkQueued flag is true while a message is handled. Every case it handles ends by
 * calling stopIfIdle, so each job gives the service a chance to stop once nothing is left.
 */
package com.zendezo.slideit.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.access.UpdateManager;
import com.zendezo.slideit.core.aitype.AiTypeLanguageManager;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.vt.lite.R;

final class ServiceUpdateHandler extends Handler {

	final ServiceUpdate service;

	public ServiceUpdateHandler(ServiceUpdate owner, Looper looper) {
		super(looper);
		service = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		int action = msg.what;
		service.checkQueued = true;
		switch (action) {
		case 2:
			try {
				// The whole check runs under the service's monitor lock. Notifications are checked
				// and state is reset only when showNotification is still false after the
				// release-status check.
				synchronized (service.monitor) {
					service.requestUpdateInfo(
							SlideItUtil.getVersionName(service), true, true);
					if (service.showNotification)
						ServiceUpdate.fetchLicenserUrl(service, null);
					service.checkReleaseStatus();
					if (!service.showNotification)
						service.checkNotifications();
					if (!service.showNotification)
						service.resetState();
				}
			} catch (Exception ezz) {
				Log.e("ServiceUpdate",
						"Failed MESSAGE_ACTION_CHECK " + ezz.getMessage());
			} finally {
				// The language pack install is skipped only when showNotification is true and an
				// install is already running. stopIfIdle runs even when the check threw.
				if ((!service.showNotification)
						|| (!AiTypeLanguageManager.installing))
					AiTypeLanguageManager
							.installLanguagePackIfNeeded(service);
				service.stopIfIdle();
			}
			break;

		case 1:
			int result;
			try {
				result = service.downloadFile();
				// A positive result means success. A result of -2 is reported as an aborted
				// download, and any other value as a failure that carries the code, so -5 shows
				// the failure text followed by "Error -5".
				if (result > 0) {
					// a download whose checksum does not match is reported instead of installed
					if ((!TextUtils.isEmpty(service.downloadedPath))
							&& (!TextUtils.isEmpty(service.downloadedHash))
							&& (!UpdateManager.checkFileMd5(
									service.downloadedPath,
									service.downloadedHash))) {
						SlideItUtil
								.showMessageFromResources(
										service,
										R.layout.viewalert_install,
										R.string.txt_download_title,
										R.string.txt_download_errmd5sum);
						// This break leaves the switch, but the finally block still calls
						// stopIfIdle.
						break;
					}

					try {
						Thread.sleep(2000);
					} catch (Exception ignore) {
					}

					SlideItUtil.showToastMessage(
							service.getApplicationContext(),
							R.string.txt_download_success, 5000);
					service.openInstallScreen();
					break;
				}

				if (result == -2) {
					SlideItUtil.showToastMessage(
							service.getApplicationContext(),
							R.string.txt_download_abort, 5000);
				} else {
					String toastMsg = service.getResources().getString(
							R.string.txt_download_fail);
					toastMsg = toastMsg + "\nError "
							+ Integer.toString(result);
					SlideItUtil.showToastText(service.getApplicationContext(),
							toastMsg, 5000);
				}
			} catch (Exception ezz) {
				Log.e("ServiceUpdate",
						"Failed MESSAGE_ACTION_DOWNLOAD " + ezz.getMessage());
			} finally {
				service.stopIfIdle();
			}
			break;
		case 3:
			try {
				service.checkNotifications();
			} catch (Exception exx) {
			} finally {
				service.stopIfIdle();
			}
			break;
		case 4:
			try {
				String themePkg = null;
				// A missing or non-String obj passes null to installThemePack.
				if ((msg.obj != null) && (msg.obj instanceof String))
					themePkg = (String) msg.obj;
				service.installThemePack(themePkg);
			} catch (Exception exo) {
				Log.e("ServiceUpdate",
						"Failed MESSAGE_ACTION_THEME " + exo.getMessage());
			} finally {
				service.stopIfIdle();
			}
			break;
		case 5:
			try {
				service.runActivationChecks();
			} catch (Exception ay) {
			} finally {
				service.stopIfIdle();
			}
			break;
		case 6:
			Bundle kap = null;
			try {
				// A missing or non-Bundle obj passes null to checkActivationStatus.
				if ((msg.obj != null) && (msg.obj instanceof Bundle))
					kap = (Bundle) msg.obj;
				service.checkActivationStatus(kap);
			} catch (Exception io) {
			} finally {
				service.stopIfIdle();
			}
			break;
		case 7:
			service.stopIfIdle();
			break;
		default:
			break;
		}
		service.checkQueued = false;
	}
}
