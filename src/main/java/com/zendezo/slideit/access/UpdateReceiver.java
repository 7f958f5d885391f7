/*
 * Turns incoming broadcasts into background work. The auto-update and notification-check actions
 * each start ServiceUpdate with a matching service action and a show-notification flag. The
 * activate-version action starts a registration request and passes along a positive client type.
 * The check action inspects the stored license before it asks LicenseManager4 to mark a
 * transaction backup. Each service start goes through ServiceUpdate.startServiceWithWakeLock, with
 * a 55000 ms value and the application context.
 */
package com.zendezo.slideit.access;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendezo.slideit.rest.ServiceUpdate;

public class UpdateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true unless a loaded license reports status 7 or 8, and only then is the backup
		// step skipped.
		boolean internetConn=true;
		
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action) && (action.equals("com.zendezo.slideit.autoupdate") || action.equals("com.zendezo.slideit.checknotification"))) {
			
			Intent serviceIntent = new Intent(context, ServiceUpdate.class);
			if (action.equals("com.zendezo.slideit.autoupdate")) {
				serviceIntent.setAction("zendezo.slideit.checkupdate");
			} else if (action.equals("com.zendezo.slideit.checknotification")) {
				serviceIntent.setAction("zendezo.slideit.checknotification");
			}
			
			// Set for both the update check and the notification check.
			serviceIntent.putExtra("zendezo.slideit.shownotification", true);

			// The application context is passed instead of the receiver's own context, which is
			// not meant to outlive onReceive.
			ServiceUpdate.startServiceWithWakeLock(context.getApplicationContext(), serviceIntent, 55000L);
		} else if (!TextUtils.isEmpty(action) && action.equals("com.zendezo.slideit.activateversion")) {
			Intent serviceIntent = new Intent(context, ServiceUpdate.class);
			serviceIntent.setAction("zendezo.slideit.registerversion");
			int type = intent.getIntExtra("zendezo.slideit.clienttype", 0);
			// A missing extra reads as 0, so only a positive type is copied, and otherwise the
			// service intent carries no client type.
			if (type > 0) {
				serviceIntent.putExtra("zendezo.slideit.clienttype", type);
			}
			

			ServiceUpdate.startServiceWithWakeLock(context.getApplicationContext(), serviceIntent, 55000L);		
		} else if (!TextUtils.isEmpty(action) && action.equals("com.zendezo.slideit.check")) {
			// Any exception from the license check or the backup is swallowed, so the broadcast
			// finishes quietly.
			try {
				// A missing license, or a load that returns null, leaves internetConn true, so the
				// backup still runs.
				if (License.exists2(context)) {
					License license = License.load(context);
					if (null != license) {
						int status = license.verifyForDevice(context);
						if (status == 7 || status == 8) {
							internetConn=false;
						}
					}
				}
				
				if (internetConn) {
					LicenseManager4 manager4 = new LicenseManager4(context, null);
					manager4.markTransactionBackup();
				}
						
					
			} catch (Exception e) {
				
			}	
		}
	}	

}
