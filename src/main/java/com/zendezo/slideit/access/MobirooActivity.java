/*
 * Gates start-up on a separately downloaded code library. onCreate checks that the library file in
 * app storage matches a stored MD5 hash. If it matches and the last check is under a week old, the
 * file is loaded with DexClassLoader; otherwise a progress dialog is shown whose preparation
 * starts a LibraryDownloader thread that reports through MobirooLoadHandler. The loaded class is
 * kept in the static LIB_CLASS and called only by reflection, so the static helpers do nothing
 * until loading succeeds. Lifecycle callbacks toggle LicenseManager2.active and notify the library
 * of open and close unless launchingApp is set.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.InfoActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MobirooActivity extends Activity {
	private static final byte BANNER_TYPE = 2;
	static final Class MAIN_ACTIVITY = InfoActivity.class;
	private static Class LIB_CLASS;
	
	private static final String LOG_TAG = "MobirooActivity";	
	private final String ERROR_NoConnection = "Could not connect to remote location, please check your connection and try again later."; 
	private final String ERROR_FileWriteError = "Could not save required data to device.";
	
	/**
	 * This is a reflective static call; errors are logged and swallowed, so closing never fails
	 * because of the library.
	 */
	public static void MobirooOnClose(Activity a)
	{
		if(MobirooActivity.LIB_CLASS == null)
			return;
		
		try
		{
			MobirooActivity.LIB_CLASS.getMethod("MobirooOnClose", Context.class).invoke(null, a);
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "Error reading MobirooLibraries");
			e.printStackTrace();
		}
	}

	public static void MobirooOnOpen(Activity a)
	{
		if(MobirooActivity.LIB_CLASS == null)
			return;
		
		try
		{
			MobirooActivity.LIB_CLASS.getMethod("MobirooOnOpen", Context.class).invoke(null, a);
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "Error reading MobirooLibraries");
			e.printStackTrace();
		}
	}
	
	/**
	 * With no library loaded the given view comes back untouched. Otherwise it gets weighted
	 * FILL_PARENT params and the library may wrap or replace it; if the call throws, the original
	 * view is returned with its new params.
	 */
	public static View getBanner(Activity a, View b)
	{		
		if(MobirooActivity.LIB_CLASS == null)
			return b;
		
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));

		try
		{
			Method m = LIB_CLASS.getMethod("getMobirooBanner", new Class[]{Context.class, View.class, int.class});
			b =  (View) m.invoke(null, a, b, BANNER_TYPE);
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "Error reading MobirooLibraries");
			e.printStackTrace();			
		}
		
		return b;
	}
	
	//
	// From this point forward, we are implementing the library management
	//
	private static final int PROGRESS_DIALOG = 0;
	/**
	 * Set in onCreate and used as the Context for every view built here, so the methods below must
	 * not run before onCreate.
	 */
	MobirooActivity instance = null;		
	private final String LIB_PACKAGE = "com.mobiroo.Mobiroo";
	
	private final String LIB_PREFTAG = "MobiLibHash";
	private final String LIB_NAME = "MobirooLibraries.apk";
	private final String LIB_URL = "http://mobile.mobiroo.com/appLibrary.aspx?";
	
	private final long LIB_CHECK_PERIOD = 604800000; //1 week in milliseconds
	String error_msg = "";
	ProgressDialog progressDialog;

	boolean periodicCheck;
	private LibraryDownloader progressThread;
	
	boolean launchingApp;
	
	private static final int LIBRARY_CONNECTION = 0;
	private static final int LIBRARY_WRITEERROR = 1;
	private static final int LIBRARY_COMPLETE = 2;
	final Handler handler = new MobirooLoadHandler(this); 
	
	/**
	 * Builds an empty white screen and shows PROGRESS_DIALOG; the download itself starts in
	 * onPrepareDialog.
	 */
	private void getOnlineLib()
	{
		LinearLayout l = new LinearLayout(instance);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		l.setBackgroundColor(Color.WHITE);
		
		Button cancel = new Button(instance);
		cancel.setText("Exit");
		cancel.setGravity(Gravity.CENTER);
		cancel.setOnClickListener(new FinishClickListener(this));
		setContentView(l);
		showDialog(PROGRESS_DIALOG);
	}
	
	final void loadLib()
	{
		try
		{
			// The dex is read from LIB_NAME in the files directory and its optimised output goes
			// to the same directory; classes are resolved through the system class loader rather
			// than the app's own.
			DexClassLoader loader = new DexClassLoader(instance.getFilesDir().toString() + "/" + LIB_NAME, instance.getFilesDir().toString(), null, ClassLoader.getSystemClassLoader());
			LIB_CLASS = loader.loadClass(LIB_PACKAGE);
		}
		catch(Exception e)
		{
			//There seems to have been some sort of an error.
			Log.e(LOG_TAG, "Error reading MobirooLibraries File");
			// A class-load failure ends on the error screen, with ERROR_FileWriteError as the text
			// and the exception message as the report details.
			onLibraryFailure(ERROR_FileWriteError, e.getMessage());
			
			return;			
		}

		View[] obj;
		try
		{
			// The splash must hold at least two views: index 0 becomes the content and index 1
			// must be a Button, which gets OkClickListener.
			obj = (View[]) LIB_CLASS.getMethod("getMobirooSplash", Context.class).invoke(null, instance);
		}
		catch (Exception e)
		{
			//There seems to have been some sort of an error.
			Log.e(LOG_TAG, "Error Reading MobirooLibraries");
			// Unlike a class-load failure, a splash failure only logs and leaves the Exit screen
			// from onCreate in place.
			return;
		}

		final Button ok = (Button) obj[1];
		ok.setOnClickListener(new OkClickListener(this));

		setContentView(obj[0]);
		// The library is told the screen opened only after its splash is shown.
		MobirooOnOpen(this);		
	}
	
	/**
	 * Each digest byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a" and
	 * the result is a 32-character lowercase string. If MD5 is unavailable, an empty string is
	 * returned.
	 */
	final static String md5(byte[] input) {

	    String result = "";

	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(input);
	        byte[] hash = md.digest();
	        StringBuffer hexString = new StringBuffer();  
	        for (int i=0; i<hash.length; ++i) {  
	        	String hex = Integer.toHexString(hash[i] & 0xFF);  
	        	while(hex.length() < 2)
	        		hex = "0" + hex;
	        	hexString.append(hex);  
	        }  
	        result = hexString.toString();
	    } 
	    catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	
	    return result;
	}
	
	/**
	 * Finds the first running task, among up to 1024, whose base activity is in this package, and
	 * returns true only when that task holds one activity. If no such task exists, it returns
	 * true.
	 */
	final boolean needStartApp()
	{
		boolean needstart = true;
		
		ActivityManager taskmgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasklst;
		int maxsize = 1024;
		tasklst = taskmgr.getRunningTasks(maxsize);
		if (!tasklst.isEmpty()) {
			String pkgname = getPackageName();
			final int size = tasklst.size();
			for (int i = 0; i < size; i++) {
				ActivityManager.RunningTaskInfo info = tasklst.get(i);
				ComponentName comp = info.baseActivity;
				String pname = comp.getPackageName();
				if (pkgname.equals(pname)) {
					needstart = info.numActivities == 1;
					break;
				}
			}
		}
		return needstart;
	}
	
	/**
	 * Shows an error screen when the library fails to load.
	 * @param title the message to show
	 * @param msg the error details that can be reported
	 */
	final void onLibraryFailure(String title, String msg)
	{
		// The fixed heading goes on top, with the title argument shown under it; msg is only
		// handed to the report listener.
		final LinearLayout v = new LinearLayout(instance);
		v.setHorizontalGravity(Gravity.CENTER);
		v.setVerticalGravity(Gravity.TOP);
		v.setOrientation(LinearLayout.VERTICAL);
		
		TextView title_text = new TextView(instance);
		title_text.setText("Initialization Error");
		title_text.setTextScaleX(1.25f);
		title_text.setGravity(Gravity.CENTER_HORIZONTAL);
		title_text.setPadding(10, 20, 10, 10);
		
		TextView msg_text = new TextView(instance);
		msg_text.setGravity(Gravity.CENTER_HORIZONTAL);
		msg_text.setText(title);
		msg_text.setPadding(10, 10, 10, 40);		
		
		Button report = new Button(instance);		
		report.setText(" Send Error Details ");
		report.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// report is measured first so exit can be given the same width, which lines the two
		// buttons up.
		report.measure(0, 0);
		
		Button exit = new Button(instance);		
		exit.setText("Exit");
		exit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		exit.setWidth(report.getMeasuredWidth());
		
		exit.setOnClickListener(new DismissClickListener(this));
		report.setOnClickListener(new ErrorMailListener(this, title, msg));
		

		v.addView(title_text);
		v.addView(msg_text);
		v.addView(report);
		v.addView(exit);
		setContentView(v);
	}
	
	/**
	 * Returns true only when the file exists, a hash is stored, and the MD5 of the file bytes,
	 * with the first byte replaced, equals that hash; read errors give false.
	 */
	private boolean verifyLibrary()
	{
		boolean success = false;
		
		File f = new File(instance.getFilesDir().toString() + "/" + LIB_NAME);
		if(f.exists())
		{
			//It exists, but lets verify its okay
			SharedPreferences backup = (this.getSharedPreferences(LIB_PREFTAG, 0));
			// "None" is the default that marks a missing hash.
			String hash = backup.getString(LIB_PREFTAG, "None");
			
			if(hash == "None" ) //no stored hash
				return success;
			
			try
			{
				FileInputStream inputStream = new FileInputStream(f);
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				
				// The first byte is replaced by the low byte of the stored timestamp before hashing
				buffer[0] = (byte) (backup.getLong(LIB_PREFTAG + "Time", System.currentTimeMillis()) & 0xFFL);
				if(md5(buffer).compareTo(hash)==0)
					success = true;
			}
			catch (FileNotFoundException e)
			{
				//Something really weird happened, but we want to act normally.
			}
			catch (IOException e)
			{
				//Something really weird happened, but we want to act normally.
			}
			
		}
		
		return success;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		launchingApp = false;
		instance = this;
		
		// active is true while this screen is in front; it is cleared in onStop and onDestroy and
		// set again in onRestart.
		LicenseManager2.active = true;
		LinearLayout v = new LinearLayout(instance);
		v.setOrientation(LinearLayout.VERTICAL);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		v.setBackgroundColor(Color.WHITE);
		
		Button cancel = new Button(instance);
		cancel.setText("Exit");
		cancel.setGravity(Gravity.CENTER);
		cancel.setOnClickListener(new CancelClickListener(this));
		
		v.addView(cancel);
		setContentView(v);
		
		if(verifyLibrary())
		{
			//Library verified, check whether it is due for a refresh

				long currentTime = System.currentTimeMillis();
				// Example: a Time stored 8 days ago gives a difference of 691200000 ms, which is
				// over LIB_CHECK_PERIOD, so a fresh download runs. With no stored Time the
				// difference is near zero and the library loads.
				long configTime = this.getSharedPreferences(LIB_PREFTAG, 0).getLong(LIB_PREFTAG+"Time", System.currentTimeMillis());
				Log.e(LOG_TAG, "TimeDifference = "+(currentTime - configTime));
				if(currentTime - configTime > LIB_CHECK_PERIOD)
				{
					//You need to download a new library container
					Log.e(LOG_TAG, "Doing periodic check");
					periodicCheck = true;
					getOnlineLib();
				}
				else
				{
					Log.w(LOG_TAG, "All checks passed sucessfully");					
					loadLib();
				}			
		}
		else
		{	//library corrupted or doesnt exist, we need to re-pull for the app to work
			
			Log.w(LOG_TAG, "Verification Failed, Forced Download");		
			getOnlineLib();
		}
		
	}

	/**
	 * Only PROGRESS_DIALOG is built, and it is kept in progressDialog so onPrepareDialog can reset
	 * its progress.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(instance);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog; 
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	protected void onDestroy()
	{
		LicenseManager2.active = false;
		
		super.onDestroy();

		// The library hears of the close only when the screen goes away without launching the app.
		if(!launchingApp)
			MobirooOnClose(this);
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog.setProgress(0);
			// onPrepareDialog runs on every showDialog, so each call starts a new downloader
			// thread that reports to handler.
			progressThread = new LibraryDownloader(this, handler);
			progressThread.start();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		LicenseManager2.active = true;
		
        // Coming back to this screen after the app was launched closes it; otherwise the library
        // is told it is open again.
        if(this.launchingApp)
	    	finish();
	    else
	    	MobirooOnOpen(this);
	}

	@Override
	protected void onStop() {
		LicenseManager2.active = false;
		
		super.onStop();
	}

	protected void onUserLeaveHint ()
	{
		super.onUserLeaveHint();
		
		// Leaving through Home or a similar user action also notifies the library of the close,
		// unless the app is being launched.
		if(!launchingApp)
			MobirooOnClose(this);
	}
}
