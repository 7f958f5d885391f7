/*
 * Stand-in for com.google.android.apps.analytics.AnalyticsReceiver of the old Google Analytics SDK
 * (not served): a plain broadcast receiver that the app's referrer receiver extends. Campaign
 * tracking is not part of this build, so it does nothing with the broadcast.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
