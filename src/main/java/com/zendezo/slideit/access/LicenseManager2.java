/*
 * Holds process-wide license and trial state in one lazily created instance that getInstance
 * replaces once its expiryTime is more than two minutes old. start hands the instance to a
 * LicenseManager4 and begins a check. checkLicense uses the licensed and trialActive flags, plus a
 * last-reminder timestamp kept in PreferenceStore, to decide whether to launch the buy or trial
 * popup activity. Reminder spacing comes from a static retryInterval set by resetInterval and
 * scheduleReminder. Static helpers read and write one Settings.System value and decode embedded
 * text.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendezo.slideit.language.Base64;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

public class LicenseManager2  {

	private static LicenseManager2 instance = null;
	public static boolean active = false;
	  
	  /**
	   * Minimum gap in milliseconds between trial reminders in checkLicense. Any value of zero or
	   * below disables interval-based reminders.
	   */
	  private static long retryInterval = -1;
	  /**
	   * Static, so it spans instances. While it is true, start and stop do nothing. start and
	   * setTrialMode(true) set it, while the constructor, getInstance's replacement path and
	   * setTrialMode(false) clear it.
	   */
	  public static boolean inProgress = false;
	  /**
	   * The constructor sets it to 0, so until start or setTrialMode stores a time, the next
	   * getInstance call sees more than two minutes elapsed and builds a new instance.
	   */
	  private static long expiryTime = 0;
	  private LicenseManager3 store = null;
	  private LicenseManager pending = null;
	  
	 public com.android.vending.licensing.l licenseChecker = null;	  
	 public de.androidpit.a.a_2 adHelper = null;
	  	  
	  private Context context = null;
	  private LicenseManager4 worker = null;	  
	    
	  //Time for last license check
	  private long lastCheck = -1;
	  private boolean started = false;
	  
	  public boolean licensed = false;
	  public boolean trialActive = true;
	  /**
	   * 0 selects the trial popup in showBuyAlert; any other value is looked up as a LicenseAlert
	   * error code.
	   */
	  public int alertType = 0;
      public boolean idle = true;
	  
	  private LicenseManager2(Context ctx) {
		this.context = ctx;
		inProgress = false;
		this.started = false;		
		expiryTime = 0;
	  }
	  
	  /**
	   * Returns the current instance, or null, without creating or expiring one.
	   */
	  public static LicenseManager2 peekInstance() {
			return instance;
       }


	    public static LicenseManager2 getInstance(Context ctx) {		 
	    	if(instance == null) {
	    		instance = new LicenseManager2(ctx);
	    	} else {
	    		long now = System.currentTimeMillis();
	    		//discard old instance after 2 minutes
	    		if(now - expiryTime > 120000) {
	    			inProgress = false;
	    			instance.stop();
	    			instance = new LicenseManager2(ctx);
	    		}
	    	}
	    	
	    	return instance;
	    }
	    
	    /**
	     * If getString throws, the result is an empty string. If only String.format throws, the
	     * raw resource text is returned.
	     */
	    private String loadFormattedString(int resid) {
		    String formatString = "";
			
		    try {
		    	formatString = context.getResources().getString(resid); 
		    	int days = this.getRemainingDays();
	        	formatString = String.format(formatString, days);
	        } catch(Exception e) {
	        }
		    
	        return formatString;
	    }

	    private void showPopup(int viewlayout, String ptitle, String pbody) {
		    if(context == null) {
		    	return;
		    }

		    try {
			    Intent intent = new Intent(context, ActivityPopupAlert.class);			    
			    // NEW_TASK is required when starting an activity from a non-Activity context.
			    // Title and body extras are added only when they are non-empty.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.putExtra("com.zendezo.slideit.popupview", viewlayout);
				
				if(!TextUtils.isEmpty(ptitle)) {
					intent.putExtra("com.zendezo.slideit.popuptitle", ptitle);			
				}
				if(!TextUtils.isEmpty(pbody)) {
					intent.putExtra("com.zendezo.slideit.popupmsg", pbody);							
				}

		        context.startActivity(intent);
			} catch (Exception e) {
			}		
	    }    

	    public static void saveSetting(Context ctx, String value) {
	    	if(ctx == null) {
	    		return;
	    	}
	    	
			try {
				// Any failure writing the system setting is ignored.
				Settings.System.putString(ctx.getContentResolver(), "", value);
			} catch (Exception e) {
   			}
	    }
	    
	    public static void saveSettingPair(Context ctx, String value1, String value2) {
	    	if(ctx == null) {
	    		return;
	    	}
	    	
	    	// Joins the two values with a comma, so "a" and "b" become "a,b". Unlike saveSetting,
	    	// exceptions from the write are not caught here.
	    	String value = value1 + "," + value2;
	    	
			Settings.System.putString(ctx.getContentResolver(), "", value);			
	    }
	    
	    public static int getCheckLimit(Context ctx) {
	    	try {
	    		return License.getLicenseType(ctx);
  			} catch (Exception e) {
   			}
	    	
	    	// Fallback used only when License.getLicenseType throws.
	    	return 20;
	    }

	    public static void setTrialMode(boolean enable) {
	    	
	    	if(enable) {
	    		long now = System.currentTimeMillis();
	    		inProgress = true;
	    		// 600000 ms is 10 minutes. This keeps getInstance from replacing the instance
	    		// during that time, and inProgress blocks start and stop.
	    		expiryTime = now + 600000;
	    	} else {
	    		inProgress = false;
	    		expiryTime = 0;
	    	}
	    }
	    
	    public static String readSetting(Context ctx) {
	    	if(ctx == null) {
	    		return null;
	    	}
	    	
	    	String rv = null;
	    			
			try {
				rv = Settings.System.getString(ctx.getContentResolver(), "");
   			} catch (Exception e) {
   			}
	    	
			return rv;
	    }
	    
	    public static String readSettingValue(Context ctx) {
	    	if(ctx == null) {
	    		return null;
	    	}
	    	
	    	// Same lookup as readSetting, but exceptions reach the caller.
	    	return Settings.System.getString(ctx.getContentResolver(), "");
	    }
	    
	    // Decodes an embedded Base64 value, trying UTF-8 and US-ASCII before the default charset
	    public static String decodeTextOne() {
			String nh = "";
			String encodings[] = new String[] {"UTF-8", "US-ASCII"};

			for(int i = 0; i < encodings.length; i++) {
				try {
					nh = new String(Base64.decode("", 0), encodings[i]);
					if(!TextUtils.isEmpty(nh)) {
						return nh;
					}
				} catch (Exception e) {
					// A failure with one charset moves on to the next. An empty result also falls
					// through, so the default charset is tried last.
					continue;
				}
			}

			try {
				nh = new String(Base64.decode("", 0));
			} catch (Exception e) {
			}
			
			return nh;
	    }
	    
	    /**
	     * Same charset fallback order as decodeTextOne. An empty string is returned when every
	     * attempt fails or yields empty text.
	     */
	    public static String decodeTextTwo() {
			String nh = "";
			String encodings[] = new String[] {"UTF-8", "US-ASCII"};

			for(int i = 0; i < encodings.length; i++) {
				try {
					nh = new String(Base64.decode("", 0), encodings[i]);
					if(!TextUtils.isEmpty(nh)) {
						return nh;
					}
				} catch (Exception e) {
					continue;
				}
			}

			try {
				nh = new String(Base64.decode("", 0));
			} catch (Exception e) {
			}
			
			return nh;
	    }

	    /**
	     * Same charset fallback order as decodeTextOne. An empty string is returned when every
	     * attempt fails or yields empty text.
	     */
	    public static String decodeTextThree() {
			String nh = "";
			String encodings[] = new String[] {"UTF-8", "US-ASCII"};

			for(int i = 0; i < encodings.length; i++) {
				try {
					nh = new String(Base64.decode("", 0), encodings[i]);
					if(!TextUtils.isEmpty(nh)) {
						return nh;
					}
				} catch (Exception e) {
					continue;
				}
			}

			try {
				nh = new String(Base64.decode("", 0));
			} catch (Exception e) {
			}
			
			return nh;
	    }
	    
		/**
		 * Returns 0 when no stored license exists or it fails to load.
		 */
		private int getRemainingDays() {
	    	if(License.exists2(context)) {
	    		License lic = License.load(context);
	    		if(lic != null) {
	    			return lic.getDaysRemaining();
	    		}
	    	}
	    	
	    	return 0;
		}
	    
	    /**
	     * For alertType 0, it shows the trial text filled with the remaining days, with the
	     * slide-feature line appended after a newline when present. For any other type, it uses
	     * that code's LicenseAlert, taking its layout only when the layout id is positive. If no
	     * alert exists, the popup gets empty text, so showPopup adds no title or message extras.
	     */
	    private void showBuyAlert() {
	    	String subHead = "";
	    	String msg = "";
	    	Resources res = context.getResources();

	    	LicenseAlert alert = null;
	    	int viewId = R.layout.viewalert_buy;
    	
    		if(this.alertType == 0) {
    			String title = res.getString(R.string.alert_trialdemo_title);	    		
    			String body_two = this.loadFormattedString(R.string.alert_trialdemo_body);
    		
    			String body_three = res.getString(R.string.alert_slidefeature_trial);
    			if(!TextUtils.isEmpty(body_three)) {
    				body_two += "\n" + body_three;
    			}
    		
    			this.showPopup(viewId, title, body_two);
	    	} else {
	        	alert = LicenseAlert.forErrorCode(this.context, this.alertType);
	    	
	    		if(alert != null) {
	        		if(alert.getLayoutId() > 0) {
	        			viewId = alert.getLayoutId(); 
	        		}
	    		
	        		subHead = alert.getTitle();
	        		msg = alert.getMessage();

	    		}
	    	
	    		this.showPopup(viewId, subHead, msg);
	    	}
	    }
	  
	    /**
	     * An alarm time already in the past restores the default 3-day interval. Otherwise the
	     * whole days left pick the interval: 1.5 days left gives 1, so 12 h; 4 days gives 48 h; 6
	     * days gives -1, which turns off interval reminders.
	     */
	    public void scheduleReminder(long alarmTime) {
	    	try {
		    	long currentStamp = System.currentTimeMillis();
		    	
		    	if(currentStamp > alarmTime) {
		    		resetInterval();
		    	} else {
		    		//days left
		    		long left = (alarmTime - currentStamp)/86400000L;
		    		
		    		if(left <= 2) {
		    			retryInterval = 43200000L;
		    		} else if(left <= 5) {
		    			retryInterval = 172800000L;
		    		} else {
		    			retryInterval = -1;	    				
		    		}
		    	}
		    	
	    	} catch (Exception e) {
	    	}
	    }
	    
	    public void setStarted(boolean value) {
	    	this.started = value;
	    }

	/**
	 * A paid license without a trial returns true at once. For an unlicensed state, the buy popup
	 * is shown and false returned when forced, or in demo mode on the very first check, when
	 * initLastCheck finds no stored timestamp.
	 */
	public boolean checkLicense(boolean demo, boolean force) {
		
		if(!this.trialActive && this.licensed) {
			return true;
		}

		if(!this.licensed) {
			
			if((demo && initLastCheck()) || force) {
				this.showBuyAlert();
				return false;
			}
		} 
		
		if(this.trialActive) {
			
			if(demo || force) {		
				initLastCheck();
				long now = System.currentTimeMillis();
				
				// Example: with the 3-day default (259200000 ms) and a last reminder 4 days ago,
				// the gap exceeds the interval, so the time is saved and the popup is shown again.
				if(force || (retryInterval > 0 && now - this.lastCheck > retryInterval)) {
					new PreferenceStore().putLong(context, "zendezo.slideit_lta", now);

					this.lastCheck = now;
					this.showBuyAlert();					
				}
			}
		}
			
		return this.licensed;
	}
	
	/**
	 * Does nothing while any instance has a check in progress or after this one has started. The
	 * state is reset (licensed true, trial active, default interval) before the worker begins
	 * checking.
	 */
	public void start() {
		if(LicenseManager2.inProgress || this.started) {
			return;
		}
		
		LicenseManager2.inProgress = true;
		this.started = true;
		// Stamping the start time keeps getInstance from replacing this instance for the next two
		// minutes.
		LicenseManager2.expiryTime = System.currentTimeMillis(); 
		this.lastCheck = -1;
		this.idle = false;
	    this.licensed = true;
	    this.resetInterval();
		this.trialActive = true;
		this.alertType = 0;
		
		worker = new LicenseManager4(context, this);
		worker.checkLicense();
	}
	
	
	/**
	 * Puts the instance in the state that makes checkLicense return true immediately.
	 */
	public void markFree() {
		this.idle = true;
		this.licensed = true;
		this.trialActive = false;
	}



	/**
	 * Returns true only when no timestamp was stored yet; it then stores the current time. Once
	 * lastCheck is positive, it returns false without touching preferences.
	 */
	public boolean initLastCheck() {
	
		boolean rv = false;
		
		try {
			if(this.lastCheck <= 0 && context != null) {
				PreferenceStore prefs = new PreferenceStore();					
			    this.lastCheck = prefs.getLong(context, "zendezo.slideit_lta", 0L);
			    
				if(this.lastCheck <= 0) {
					this.lastCheck = System.currentTimeMillis();
					prefs.putLong(context, "zendezo.slideit_lta", this.lastCheck);
					rv = true;
				}
			}
		} catch (Exception e) {
		}
		
		return rv;
	}
	
	  public void resetInterval() {
		  retryInterval = 259200000L;	    	
	  }

	/**
	 * Ignored while inProgress is true. Otherwise it unbinds the worker's service, if one was
	 * started, and drops the singleton so the next getInstance builds a new one.
	 */
	public void stop() {
		if( instance != null && !LicenseManager2.inProgress) {
			if(worker != null) {
				worker.unbindService();
			}
			
			instance = null;
		}		
	}
}
