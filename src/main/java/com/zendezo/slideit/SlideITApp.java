/*
 * Runs a setup wizard whose pages sit in a ViewAnimator at fixed indices: welcome, enable
 * keyboard, select input method, customize, theme update, and an optional buy page at index 5.
 * onCreate resets state, runs checkLicense to fill the license fields and showUpdatePage, builds
 * the pages and starts a theme pack check through a service. onResume then calls showPage on the
 * displayed page without animation. showPage picks the next page from whether the input service
 * seems to run, whether this package's IME is enabled, the stored customize step and the theme
 * check, and hands off to InfoActivity when no page fits. Navigation is blocked by
 * showPromoIfNeeded until the policy is accepted.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewAnimator;

import com.zendezo.slideit.access.AccessLicenseChecker;
import com.zendezo.slideit.access.License;
import com.zendezo.slideit.access.LicenseCallback;
import com.zendezo.slideit.access.LicenseManager4;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.theme.ThemePackInstall;
import com.zendezo.slideit.view.PrivacyPolicyDialog;
import com.zendezo.slideit.view.ViewAppBuy;
import com.zendezo.slideit.view.ViewCustomizeKBD;
import com.zendezo.slideit.view.ViewUpdateTheme;
import com.zendezo.slideit.vt.lite.R;

import java.util.List;

public class SlideITApp extends Activity {
	private final String tag = "SlideITApp";
	/**
	 * Holds pages 0 to 4 and, only when createBuyView produced a view, the buy page at index 5; a
	 * child count above 5 is how later code knows that page exists.
	 */
	private ViewAnimator animator = null;
	
	private final int PAGE_WELCOME = 0;
	private final int PAGE_ENABLE = 1;
	private final int PAGE_SELECT_IME = 2;
	private final int PAGE_CUSTOMIZE = 3;
	private final int PAGE_UPDATE_THEME = 4;
	
	private boolean actionShown = false;
	/**
	 * When false, showPage goes to InfoActivity instead of the buy page; set from checkLicense in
	 * onCreate and onRestart and cleared by onActivityResult.
	 */
	private boolean showUpdatePage = true;
	
	/**
	 * -1 means no demo countdown to show, 0 an expired demo, and a positive value the days left;
	 * createBuyView picks its texts from this.
	 */
	private int demoDaysLeft = -1;
	private boolean demoMode = true;
	private boolean paidLicense = true;
	/**
	 * Computed in onCreate before checkLicense, which returns early in demo mode when this is
	 * true.
	 */
	private boolean customizeStepValid = false;

	private int licenseState = -1;
	
	//Set from the license status: 1 demo (8, 9), 2 (7), 3 (359), 4 (10), 0 otherwise
	
	boolean themePackChecking;
	/**
	 * Wraps checkHandler and goes to the theme pack service as an extra, so the reply and the
	 * timeout both reach the same handler.
	 */
	private Messenger keyMessenger = null;
	
	PendingUpdateHandler checkHandler = null;
	ProgressDialog progressDialog = null;
	int currentPage = -1;
	boolean animated = true;
	boolean updateDialogShown = false;
	
	/**
	 * When the page is welcome and not animated, the policy check is skipped; otherwise navigation
	 * stops while showPromoIfNeeded reports the policy unaccepted.
	 */
	final void showPage(final int child, final boolean animate) {
		boolean enabled = false;
		enabled = (animate || child != PAGE_WELCOME) ? showPromoIfNeeded() : true;
		if (!enabled)
			return ;

		enabled = isServiceRunning();
		currentPage = child;
		animated = animate;
		// Default target for pages 3 and up is simply the next index, e.g. customize (3) moves to
		// theme update (4).
		int nChild = child + 1;
		if (child == PAGE_WELCOME || child == PAGE_ENABLE || child == PAGE_SELECT_IME ||
			((!enabled && !animate))) {
			// A silent resume on the welcome page moves on only when the input service already
			// looks running.
			if (!animate && child == PAGE_WELCOME && !enabled)
				return ;
			if (enabled) {
				nChild = PAGE_CUSTOMIZE;
			} else {
				// Example: animated from welcome with the IME enabled but no running service gives
				// select IME (2); the same call from select IME itself gives customize (3).
				if (isImeEnabled()) {
					boolean shown = false;
					
					if (animate) {
						shown = child == PAGE_SELECT_IME;
					}
					
					if (shown) {
						nChild = PAGE_CUSTOMIZE;
					} else {
						nChild = PAGE_SELECT_IME;
					}
				} else {
					nChild = PAGE_ENABLE;
				}
			}
			// A change of page always proceeds; staying on the same page only re-runs when
			// animated, so onResume on an unchanged step does nothing.
			if (child != nChild)
				enabled = true;
			else
				enabled = animate;
		} else {
			enabled = animate;
		}
		
		if (enabled && animator != null) {
			
			if (nChild == PAGE_CUSTOMIZE) {
				// A stored step of 1 to 3 reopens customize at that step; -1 falls through to the
				// theme update page.
				int cStep = getCustomizeStep();
				if (cStep > 0) {
					showCustomizeStep(cStep);
					showPromoIfNeeded();
					return ;
				} else {
					nChild = PAGE_UPDATE_THEME;
				}
			}
			
			if (nChild == PAGE_UPDATE_THEME) {
				// Reads themePackChecking under the activity's lock; while the check is still
				// pending a non-cancelable progress dialog replaces navigation and
				// updateDialogShown records that it was shown.
				synchronized (this) {
					if (themePackChecking) {
						updateDialogShown = true;
						progressDialog = SlideItUtil.createProgressDialog(this, "", -1, getResources().getString(R.string.txtprogress_check_themeupdate), null, 0, 0, 0);
						progressDialog.setCancelable(false);
						progressDialog.show();
						return ;
					}
				}
				// With no installed themes, or an empty list, the target becomes the buy page at
				// index 5.
				boolean updatePageOk = ThemeManager.hasInstalledThemes(this);
				
				if (updatePageOk) {
			 		final ThemeManager themeManager = new ThemeManager(this);
			 		List themeList = themeManager.listInstalledThemes();
			 		if (themeList != null && themeList.size() > 0) {
						animator.setDisplayedChild(nChild);
						View childView = animator.getCurrentView();
						if (childView != null && childView instanceof ViewUpdateTheme) {
							((ViewUpdateTheme)childView).setThemes(themeList);
						}
						showPromoIfNeeded();
						return ;
			 		} else {
			 			nChild = 5;
			 		}
				} else {
					nChild = 5;
				}
			}

			// Already on the buy page, or heading there with showUpdatePage off or no buy view
			// added, ends the wizard by launching InfoActivity.
			if (child != 5 && (nChild != 5 || (showUpdatePage && animator.getChildCount() > 5))) {
				if (nChild == 5) {
					showFinalPage();
				} else {
					if (child != nChild)
						animator.setDisplayedChild(nChild);
					showPromoIfNeeded();
				}
			} else {
				launchInfoActivity();
			}
		}
	}	
	
	/**
	 * Uses the same notification id as showNotification so it removes that notification; any
	 * failure is ignored.
	 */
	public static void cancelNotification (final Context context) {
		try {
			NotificationManager nm =
				(NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(5021);
		} catch (Exception e) {
		}
	}
	
	public static void showNotification (final Context context, final String title, final String detail) {
		try {
			Intent intent = new Intent(context, SlideITApp.class);
			// NEW_TASK lets this start from a non-activity context, and FLAG_UPDATE_CURRENT
			// replaces the extras of an existing matching PendingIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			SlideItUtil.showNotification(context, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), 5021, R.drawable.slideit_notification, title, detail);
		} catch (Exception e) {
		}
	}
	
	private View createBuyView(final boolean shouldContinueBtn) {
		LayoutInflater lInflter = getLayoutInflater();
		String labelTxt  = "";
		String btnTxt  = "";
		// Without a countdown, licenseState 3 or 4, or 0 with paidLicense false, gets the
		// update-license button and the rest get the buy button; e.g. 3 demo days left gives a
		// label formatted with 3 and a continue-demo button.
		if (demoDaysLeft == -1) {
			if (licenseState == 0) {
				if (paidLicense) {
					btnTxt = getString(R.string.textbtn_buy_demomsg);
				} else {
					btnTxt = getString(R.string.textbtn_update_license);
				}
			} else if (licenseState == 3 || licenseState == 4) {
				btnTxt = getString(R.string.textbtn_update_license);
			} else {
				btnTxt = getString(R.string.textbtn_buy_demomsg);
			}
		} else if (demoDaysLeft == 0) {
			labelTxt = getString(R.string.text_buy_demoexpire);
			btnTxt = getString(R.string.textbtn_buy_skip);
		} else if (demoDaysLeft > 0) {
			labelTxt = String.format(getString(R.string.text_buy_demomsg), demoDaysLeft);
			btnTxt = getString(R.string.textbtn_continue_demo);
		}
		
		View buyView = lInflter.inflate(R.layout.viewapp_buy, null);
		if (buyView != null && buyView instanceof ViewAppBuy)
			((ViewAppBuy)buyView).setLabels(labelTxt, btnTxt);
		return buyView;
	}
	
	/**
	 * Exceptions are swallowed, so a page 3 that is not a ViewCustomizeKBD leaves the display
	 * unchanged.
	 */
	private void showCustomizeStep(final int cStep) {
		try {
			View childView = animator.getChildAt(PAGE_CUSTOMIZE);
			if (childView != null) {
				((ViewCustomizeKBD)childView).setViewStep(cStep);
				animator.setDisplayedChild(PAGE_CUSTOMIZE);
			} else {
				showPageAnimated(PAGE_CUSTOMIZE);
			}
		} catch (Exception e) {
		}
	}

	private void lockPortrait() {
		try {
			// Only screens not reported as large are forced to portrait; large screens keep any
			// orientation.
			if (!ScreenMetrics.isLargeScreen(getResources().getDisplayMetrics())) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Starts at most one theme pack check, and only while the stored "zendezo.slideit_updatetheme"
	 * value is 0 or less. The service replies through the messenger. The handler also gets message
	 * 1000 after 15 s (15000 ms) whether or not a reply comes.
	 */
	private void startThemeCheck() {
		try {
			PreferenceStore pStore = new PreferenceStore ();
			long lastCheckHrs = pStore.getLong(this, "zendezo.slideit_updatetheme", 0L);
			if (lastCheckHrs <= 0
					&& !themePackChecking) {
				// A new handler and messenger are made per check; themePackChecking is set only
				// after startService returns, so a throw there leaves it false.
				checkHandler = new PendingUpdateHandler(this);
				keyMessenger = new Messenger (checkHandler);
				
				Intent pendIntent = new Intent(SlideITApp.this, ThemePackInstall.class);
				pendIntent.setAction("com.zendezo.slideit.checkinstalled.themepack");
				pendIntent.putExtra("zendezo.slideit.keymessenger", keyMessenger);
				startService(pendIntent);
				themePackChecking = true;
				
				checkHandler.sendEmptyMessageDelayed(1000, 15000);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The dismiss callback fires at most once per activity creation, since actionShown is reset
	 * only in onCreate, and only for licenseState 3, 4, or 0 without a paid license.
	 */
	private void showFinalPage () {
		if (animator != null) {
			animator.setDisplayedChild(5);
			View buyView = (View)animator.getCurrentView();
			if (licenseState == 3 || licenseState == 4
					|| (licenseState == 0 && !paidLicense)) {
				if (!actionShown) {
					actionShown = true;
					if (buyView instanceof LicenseCallback)
						((LicenseCallback)buyView).onDismissed();
				}
			}
		}
	}
	
	private boolean isCustomizeStepValid () {
		try {
			PreferenceStore pStore = new PreferenceStore ();
			// A missing value defaults to 1, so a fresh install counts as valid.
			int cStep = pStore.getInt(this, "zendezo.slideit_customize_step", 1);
			if (cStep >= 1 && cStep <= 3)
				return true;
		} catch (Exception e) {}
		return false;
	}

	private int getCustomizeStep () {
		try {
			PreferenceStore pStore = new PreferenceStore ();
			int cStep = pStore.getInt(this, "zendezo.slideit_customize_step", 1);
			// The stored step (default 1) is passed through ViewCustomizeKBD.resolveStep; anything
			// outside 1 to 3, or a failure, returns -1.
			cStep = ViewCustomizeKBD.resolveStep(this, cStep, true);
			if (cStep >= 1 && cStep <= 3)
				return cStep;
		} catch (Exception e) {}
		return -1;
	}

	private boolean shouldShowBuyView () {
		return true;
	}
	
	private boolean upgradeIntent = false;
	/**
	 * Returns true when the update or buy page should be offered; it also sets demoMode,
	 * demoDaysLeft and licenseState, and early returns leave licenseState as it was, which in
	 * onRestart is the previous run's value.
	 */
	private boolean checkLicense() {
		
		boolean launchInfo = false;
		try {
			if (SlideItUtil.hasFlag(2, 1)) {
				demoMode = true;
				demoDaysLeft = -1;
				return launchInfo;
			}
			
			if (customizeStepValid) {
				demoMode = true;
				demoDaysLeft = -1;
				return launchInfo;
			}
			
			boolean notifyUpdate = false;
			
			try {
				Intent intent = getIntent();
				String action = intent != null ? intent.getAction() : "";
				// An upgrade action counts as recent when its timestamp extra is missing or within
				// 24 hours (86,400,000 ms) of now, compared in either direction.
				if (!TextUtils.isEmpty(action)
						&& action.equalsIgnoreCase("com.zendezo.slideit.upgrade.product")) {
					long lastUpgradeTime = intent.getLongExtra("com.zendezo.slideit.lastupgrade", 0);
					if (lastUpgradeTime <= 0) {
						notifyUpdate = true;
					} else if (Math.abs(System.currentTimeMillis() - lastUpgradeTime) < 24*60*60*1000) {
						notifyUpdate = true;
					}
				}
			} catch (Exception e) {}
			
			PreferenceStore pStore = new PreferenceStore ();
			int lCount = pStore.getInt(this, "zendezo.slideit_lappc", 0);
			// Every third launch offers the upgrade: since onCreate counts the launch before this
			// runs, counts 3, 6, 9 give true and 1, 2, 4 do not.
			boolean showUpgrade = ((lCount > 0 && lCount%3 == 0) || notifyUpdate);
			
			if (License.exists2(this)) {
				License license = License.load(this);
				if (license != null) {
					int lStatus = license.verifyForDevice(this);
					
					int daysLeft = license.getDaysRemaining();
					// More than 5 days remaining and no recent upgrade action skips status
					// handling and stays in demo mode, e.g. 6 days returns false here.
					boolean hasGracePeriod = daysLeft > 5;
					if (!notifyUpdate && hasGracePeriod) {
						demoMode = true;
						demoDaysLeft = -1;
						return launchInfo;
					}
					
					if (lStatus == 7) {
						demoMode = true;
						licenseState = 2;
						demoDaysLeft = -1;
						
					} else if (lStatus == 10) {
						demoMode = true;
						demoDaysLeft = -1;
						licenseState = 4;
						
						if (notifyUpdate || showUpgrade) {
							launchInfo = true;
						}
					} else if (lStatus == 8
							|| lStatus == 9) {
						demoMode = true;
						// Only statuses 8 and 9 keep a countdown, taken from the license's
						// remaining days.
						demoDaysLeft = license.getDaysRemaining();
						licenseState = 1;
						if (notifyUpdate || showUpgrade) {
							launchInfo = true;
						}
						
					} else if (lStatus == 359) {
						demoMode = false;
						demoDaysLeft = -1;
						licenseState = 3;

						if (notifyUpdate || showUpgrade) {
							launchInfo = true;
						}
					} else {
						demoMode = false;
						demoDaysLeft = -1;
						licenseState = 0;
						
						if (notifyUpdate || showUpgrade) {
							launchInfo = true;
						}
					}
				} else {
					licenseState = 0;
					demoMode = false;
					demoDaysLeft = -1;
					if (showUpgrade || notifyUpdate) {
						launchInfo = true;
					}
				}
			} else {
				// Without a license and nothing prompting an upgrade, demo mode is kept and the
				// method returns false.
				if (!showUpgrade && !notifyUpdate) {
					//DEMO MODE
					demoMode = true;
					demoDaysLeft = -1;
				} else {
					licenseState = 0;
					demoMode = false;
					demoDaysLeft = -1;
					
					if (showUpgrade || notifyUpdate) {
						launchInfo = true;
					}
				}
			}
		} catch (Exception e) {
			// Any failure during the check offers the update page.
			launchInfo = true;
		} finally {
			try {
				// Runs after early returns too; only licenseState 0 queries LicenseManager4, and
				// every other state, including the initial -1, counts as paid.
				if (licenseState == 0) {
					LicenseManager4 lManager = new LicenseManager4 (this, null);
					paidLicense = lManager.isLicenseValid(false);
				} else 
					paidLicense = true;
			} catch (Exception e) {
				
			}
		}	
		return launchInfo;
	}
	
	private void launchInfoActivity () {
		if (!TextUtils.isEmpty("demomarket") && "demomarket".equals("mobiroo")
				&& !new AccessLicenseChecker(this, null).isLicensed()) {
			AccessLicenseChecker.showLicenseScreen(this, true, -1);
			SlideITApp.this.finish();
		} else {
			// Finishes after starting InfoActivity so the wizard closes behind it.
			startActivity(new Intent(this, InfoActivity.class));
			finish();
		}
	}
	
	private void incrementLaunchCount () {
		try {
			PreferenceStore pStore = new PreferenceStore ();
			// Reads through the activity but writes through the application context; called from
			// onCreate and onNewIntent.
			int lCount = pStore.getInt(this, "zendezo.slideit_lappc", 0);
			lCount ++;
			pStore.putInt(getApplicationContext(), "zendezo.slideit_lappc", lCount);
		} catch (Exception e) {
			
		}
	}
	
	private boolean promoEnabled = false;
	private PrivacyPolicyDialog promoDialog = null;
	/**
	 * Re-runs animated navigation only from the welcome page and only once the policy is accepted.
	 */
	public void resumePage() {
		if (animator != null) {
			int child = animator.getDisplayedChild();
			if (child == PAGE_WELCOME && promoEnabled) {
				showPage(child, true);
			}
		}
	}
	
	public void showPageAnimated(final int child) {
		showPage(child, true);
	}
	
	public void setPromoEnabled (final boolean enabled) {
		promoEnabled = enabled;
	}
	
	public boolean showPromoIfNeeded () {
		if (!promoEnabled) {
			// Reuses a dialog that is still showing so repeated calls do not stack dialogs; the
			// return value is what showPage uses to allow navigation.
			if (promoDialog  == null || !promoDialog.isShowing()) {
				promoDialog = new PrivacyPolicyDialog(this, null, false, false);
				promoDialog.show();
			}
		}
		return promoEnabled;
	}
	
	public boolean isImeEnabled() {
		try {
			InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			List<InputMethodInfo> imes = imeManager.getEnabledInputMethodList();
			if (imes != null && imes.size() > 0) {
				final int size = imes.size();
				final String packageName = getPackageName();
				for (int k=0; k<size; ++k) {
					InputMethodInfo imeInfo = imes.get(k);
					// Matches this package's name against each enabled input method
					// case-insensitively; a failure is logged and reported as not enabled.
					if (imeInfo != null && packageName.equalsIgnoreCase(imeInfo.getPackageName())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(tag, "Failed isEnabledIME " + e.getMessage());
		}
		return false;
	}
	
	public boolean isServiceRunning() {
		try {
			final PreferenceStore pStore = new PreferenceStore ();
			boolean serviceRunning = pStore.getBoolean(this, "zendezo.slideit_ime_status", false);
			long timeStopped = pStore.getLong(this, "zendezo.slideit_time_stopped", 0L);
			// The stored status flag wins first; a stop time within the last 10 seconds (10,000
			// ms) also counts as running.
			if (serviceRunning) {
				return true;
			}
			
			long curTime = System.currentTimeMillis();
			if (timeStopped > 0 && Math.abs(curTime - timeStopped) < 10*1000) {
				return true;
			}
			
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// As a last check, scans up to 500 running services for SlideITIME in this package.
			List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(500);
			if (services != null) {
				final String packageName = getPackageName();
				final String serviceName = SlideITIME.class.getName();
				int size = services.size();
				for (int k=0; k<size; ++k) {
					try {
						ActivityManager.RunningServiceInfo si = services.get(k);
						if (si != null) {
							ComponentName cn = si.service;
							if (cn != null &&
									cn.getPackageName().equalsIgnoreCase(packageName) 
										&& cn.getClassName().equalsIgnoreCase(serviceName)) {
								return true;
							}
						}
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {		
		}
		return false;
	}

	public boolean isDemoMode() {
		return demoMode;
	}
	
	public boolean isUpgradeComplete() {
		return licenseState == 4;
	}
	
	@Override
	protected void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
		// Request 10 ending with result 2 or 4 turns off the update page; in that case super is
		// not called.
		if (requestCode == (int)10 && (resultCode == (int)2 || resultCode == (int)4)) {
			showUpdatePage = false;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the portrait lock after a turn to landscape on screens that are not large.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if (!ScreenMetrics.isLargeScreen(getResources().getDisplayMetrics())) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		demoDaysLeft = -1;
		demoMode = true;
		paidLicense = true;
		licenseState = -1;
		actionShown = false;
		themePackChecking = false;
		// Must run before checkLicense, which reads it, and the launch count is bumped before
		// checkLicense so this launch is included.
		customizeStepValid = isCustomizeStepValid();
		incrementLaunchCount();
		lockPortrait();
		promoEnabled = PrivacyPolicyDialog.isPolicyAccepted(getApplicationContext());

		// If the package named here is installed, a dialog is shown and this activity ends before
		// any page is built.
		if (SlideItUtil.isPackageInstalled(this, "com.zendezo.slideit")) {
			LanguagePackInstall.showUninstallDialog(this, R.string.alert_uninstalldemo_title, R.string.alert_uninstallused_body);
			finish();
			return ;
		}

		upgradeIntent = false;
		String action = getIntent().getAction();
		if (!TextUtils.isEmpty(action)
				&& action.equals("com.zendezo.slideit.upgrade.product")) {
			upgradeIntent = true;
		}
		
		// The update page is also forced on by an upgrade action, whatever the license check
		// returns.
		showUpdatePage = checkLicense() || upgradeIntent;
		
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater lInflter = getLayoutInflater();
        View welcomeView = lInflter.inflate(R.layout.viewapp_welcome, null);
        View enableView = lInflter.inflate(R.layout.viewapp_enable_slideit, null);
        View selectView = lInflter.inflate(R.layout.viewapp_select_ime, null);
        View customizeView = lInflter.inflate(R.layout.view_customize_kbd, null);
        View updateThemeView = lInflter.inflate(R.layout.view_updatetheme, null);
        
        View buyView = null;
        if (shouldShowBuyView())
	        buyView = createBuyView(true);
        
        setContentView(R.layout.view_app);
    	animator = (ViewAnimator)findViewById(R.id.viewapp_anim);
	
    	try {
	    	Animation in = AnimationUtils.loadAnimation(this,
	                android.R.anim.fade_in);
	        Animation out = AnimationUtils.loadAnimation(this,
	                android.R.anim.fade_out);
	        animator.setInAnimation(in);
	        animator.setOutAnimation(out);
	    } catch (Exception e) {}
    	
        // Indices must match the PAGE_ constants and showPage's use of 5; the buy view goes in
        // only when one was created.
        animator.addView(welcomeView, PAGE_WELCOME, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator.addView(enableView, PAGE_ENABLE, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator.addView(selectView, PAGE_SELECT_IME, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator.addView(customizeView, PAGE_CUSTOMIZE, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator.addView(updateThemeView, PAGE_UPDATE_THEME, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (buyView != null)
        	animator.addView(buyView, 5, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        animator.setDisplayedChild(PAGE_WELCOME);
        updateDialogShown = false;
        // Started last, after the animator exists, so a pending check can block the theme update
        // page.
        startThemeCheck();
	}

	@Override
	protected void onDestroy() {
		updateDialogShown = false;
		keyMessenger = null;
		checkHandler = null;
		promoDialog = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)
					&& action.equals("com.zendezo.slideit.upgrade.product")) {
				long lastUpgradeTime = intent.getLongExtra("com.zendezo.slideit.lastupgrade", 0);
				// Here an upgrade action counts only if its timestamp is within 2 seconds (2000
				// ms); otherwise the wizard goes back to the welcome page.
				if (lastUpgradeTime > 0) {
					long delta = Math.abs(System.currentTimeMillis() - lastUpgradeTime);
					if (delta < 2000)
						upgradeIntent = true;
				}
			}

			if (!upgradeIntent)
				animator.setDisplayedChild(PAGE_WELCOME);
		}
		incrementLaunchCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The child count test clears the flag when no buy page was added at index 5.
		showUpdatePage = checkLicense();
		if (showUpdatePage && animator.getChildCount() <= 5) {
			showUpdatePage = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		cancelNotification(this);
		if (animator != null) {
			// A pending upgrade shows index 5 directly; otherwise the displayed page is
			// re-evaluated without animation.
			if (upgradeIntent) {
				animator.setDisplayedChild(5);
			} else {
				int displayedChild = animator.getDisplayedChild();
				showPage(displayedChild, false);
			}
		}
	}

	@Override
	protected void onStop() {
		// Cleared on stop so the next resume goes through showPage instead of jumping to index 5.
		upgradeIntent = false;
	    super.onStop();
	}
}
