/*
 * Installs a downloaded APK through the system package installer. installDownloadedApk takes the
 * file path from UpdateManager's download state and fires an ACTION_VIEW intent for it.
 * showInstallNotification posts a notification whose tap opens this activity, and
 * cancelInstallNotification removes it by the same id. Each resume retries the install once
 * non-market installs are allowed, then clears the notification and closes; otherwise the activity
 * stays on view_install.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.zendezo.slideit.vt.lite.R;

import java.io.File;

public class InstallActivity extends Activity {

	public static boolean installDownloadedApk(Context context) {
		try {
			// The application context plus FLAG_ACTIVITY_NEW_TASK allow the installer to be
			// started from a non-activity context.
			Context ctx = context.getApplicationContext();
			UpdateManager manager = new UpdateManager(context);
			String apkPath = manager.buildDownloadState(true).filePath;

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(new File(apkPath)),
							 "application/vnd.android.package-archive");
			ctx.startActivity(i);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void showInstallNotification(Context context) {
		try {
			Resources resources = context.getResources();
			String text = resources.getString(R.string.txt_install_msg);
			String title = resources.getString(R.string.txt_install_title);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_notify_install,
														 title,
														 System.currentTimeMillis());
			// Auto-cancel removes the notification once it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent newIntent = new Intent(context.getApplicationContext(), InstallActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, newIntent, 0);
			notification.setLatestEventInfo(context.getApplicationContext(), title, text, contentIntent);
			// The title string's resource id doubles as the notification id, and
			// cancelInstallNotification must pass the same value.
			notificationManager.notify(R.string.txt_install_title, notification);
		} catch (Exception e) {}
	}

	public static void cancelInstallNotification(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.txt_install_title);
		} catch (Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_install);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Once non-market installs are allowed, install the downloaded APK
		if (UpdateManager.isNonMarketAppsAllowed(this)) {
			// On failure the activity stays open, so the check runs again on the next resume.
			if (InstallActivity.installDownloadedApk(this)) {
				InstallActivity.cancelInstallNotification(this);
				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
