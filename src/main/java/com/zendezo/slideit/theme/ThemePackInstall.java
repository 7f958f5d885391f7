/*
 * Installs add-on theme packs, which are other apps' services, by binding to each one and copying
 * the files it sends into a per-pack folder under the app's private "theme" directory. Install
 * requests wait in pendingInstalls, and startInstall binds to one pack at a time. An ordered
 * actionQueue of numbered steps (1 to 6) then drives a message exchange: processActions sends the
 * head step to the pack, and handleMessage stores the reply and moves on to the next step. Step 1
 * must return a valid RSA signature before any later step is accepted. unbindTheme always calls
 * restartInstall, so each finished or failed pack moves the queue on to the next.
 */
package com.zendezo.slideit.theme;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.preference.PreferenceStore;
import com.zendezo.slideit.vt.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ThemePackInstall extends Service {

	/**
	 * Result code for success, shared with the theme packs; 300 (general error), 301 (bad
	 * signature) and 302 (API message) are the failure codes used with it.
	 */
	private final int successCode = 2;

	/**
	 * Milliseconds to wait for a pack after binding (180000 ms is 3 minutes) before the step-2
	 * timeout message fires on handler.
	 */
	private final long bindTimeout = 180000L;
	/**
	 * Delay of 5 minutes before message 1000 is first posted to handler from initState.
	 */
	private final long idleTimeout = 300000L;

	private final int initialStep = 1;
	private final int readyState = 2;
	/**
	 * Packs whose version code is at least 5 get their payload through Message.setData; older
	 * packs get the Bundle as Message.obj.
	 */
	private final int versionThreshold = 5;
	private final String installedKey = "com.zendezo.slideit.installedPackage";	
	
	private HandlerThread workerThread;
	private Looper workerLooper;
	private ThemePackInstallHandler workerHandler;
	
	/**
	 * Bundles holding "component_name" and "version", waiting to be installed one at a time in
	 * FIFO order.
	 */
	private Queue pendingInstalls = null;
	/**
	 * InstallProgress steps still to run for the current pack, in order; the head is the step
	 * processActions sends next.
	 */
	private Queue actionQueue = null;
	/**
	 * Maps known drawable ids to ThemeSource entries; it is rebuilt for each install, and entries
	 * are removed once their file is saved.
	 */
	private SparseArray drawableCache = null;

	Messenger clientMessenger = null;
	ArrayList clientMessengers;
	private Messenger replyMessenger = null;
	
	boolean installing = false;
	private boolean workerStarted = false;
	private int retryCount = 0;
	/**
	 * Set only by verifySignature; until it is true, handleMessage rejects every step above 1.
	 */
	private boolean signatureValid = false;
	
	private boolean displayAlert = true;
	/**
	 * True for installs queued by scanInstalledThemes; it suppresses the result popups and the
	 * success notification.
	 */
	private boolean alreadyInstalled = false;
	private String alertMessage = null;
	private String alertTitle = null;
	
	private boolean applyTheme = false;

	private String packageName = null;
	/**
	 * Screen density in dpi, derived in initState.
	 */
	private int dpi;
	
	private int version = versionThreshold;
	private int versionApi = 2;
	private int themeVersion = 1;
	private String themeName = "";

	private String themeDir = null;
	private String themeFolder = null;

	private boolean scanning = false;
	boolean checkRunning = false;

	/**
	 * Verifies signature (Base64) over the ASCII bytes of signedData with SHA1withRSA. It returns
	 * 2 and sets signatureValid on a match, or 301 and clears the flag on a mismatch. Any
	 * exception (for example a null signature) leaves the result at 300 and signatureValid
	 * unchanged.
	 */
	private int verifySignature(String signature, String signedData) {
		int imageRes = 300;
		try {
			// RSA public key that verifies the theme pack signature
			byte[] decodedKey = com.zendezo.slideit.language.Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCsAq8vKUaxo8FSIuFSm45qr1AiSRUsTNkvieuKyGZDr86v5rZZTOEjwgRwb+7kA1nvU1I3MLSbe3iW7syX6LbDNPdF7Ki9h9bBzeqwJSl9VuNU37Bb8ec1Gx5gu+eRkt196EBRkpVv3Jp7dLhdVd6fdnLkpK3l0N623swYEQSqXQIDAQAB", 0);
			X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(decodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(encodedKeySpec);
			byte[] sigBytes = com.zendezo.slideit.language.Base64.decode(signature, 0);

			byte[] signedBytes = null;
			try{
				signedBytes = signedData.getBytes("US-ASCII");
			}catch(Exception ue){
				signedBytes = signedData.getBytes();
			}
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedBytes);
			if (sig.verify(sigBytes)){
				imageRes = successCode;
				signatureValid = true;
			} else{
				imageRes = 301;
				signatureValid = false;
			}
		} catch (Exception e) {
		}
		return imageRes;
	}
	
	/**
	 * Wraps the success or failure of a whole install as a "result_code" of 2 or 300 for the reply
	 * to the pack.
	 */
	private Bundle buildResultBundle(boolean bOk){
		Bundle targetData = new Bundle();
		int res =(bOk) ?successCode :300 ;
		try{
			targetData.putInt("result_code", res);
		}catch(Exception e){}
		return targetData;	
	}
	
	/**
	 * Returns one Bundle per matching service, or null when no service matches the theme-pack
	 * action and MIME type. With readOnly set, it returns at most the first service of
	 * targetPackage, and an empty list if no service belongs to that package.
	 */
	public static List findThemePacks(Context context,String targetPackage, boolean readOnly) {
		List list = null;
		try{
			// the lite edition leaves theme packs to the full SlideIT when it is installed
			String packageName = context.getPackageName();
			// When this app is the lite package and the full package is installed, no packs are
			// reported.
			if(!TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase("com.zendezo.slideit.vt.lite")){				
				if (SlideItUtil.isPackageInstalled(context, "com.zendezo.slideit")) {
					return list;
				}
			}
			PackageManager manager = context.getPackageManager();
			Intent intent = new Intent("zendezo.slideit.theme.action.ADDON_THEME_PACK");
			intent.setType("zendezo.slideit.addon/themepack");
			List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
			if ((services != null) && (services.size() > 0)){
				int size = services.size();
				list = new ArrayList<Bundle>();
				for (int i = 0; i < size; i++) {
					try{
						ResolveInfo info = services.get(i);
						if (info != null && info.serviceInfo != null) {
							ServiceInfo info2 = info.serviceInfo;
							String str = info2.packageName;
							String str2 = info2.name;
							ComponentName cmpName = new ComponentName(str, str2);
							// Falls back to version code 1 when the package info cannot be read.
							int versionCode = 1;
							try {
								PackageInfo packageInfo = manager.getPackageInfo(str, 0);
								if (packageInfo != null)
									versionCode = packageInfo.versionCode;
							} catch (Exception e) {
							}
							Bundle bundle = new Bundle();
							bundle.putParcelable("component_name", cmpName);
							bundle.putInt("version", versionCode);
							if (readOnly) {
								if ((!TextUtils.isEmpty(str)) && (str.equals(targetPackage))) {
									list.add(bundle);
									return list;
								}
							} else {
								list.add(bundle);
							}
						}
					}catch(Exception e){}
				}
			}
		}catch(Exception e){}
		return list;
	}

	/**
	 * Runs once from onCreate to set up the queues and post the idle-timeout message.
	 */
	private synchronized void initState() {
		try {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			if (displayMetrics != null) {
				float density = displayMetrics.density;
				// Keeps densities from 0.4 to 3.0: a density of 2.0 gives 320 dpi, while 3.5 or a
				// missing metrics object gives the baseline of 160.
				if (density >= 0.4F && density <= 3.0F) {
					dpi = (int) (density * 160.0F);
				} else {
					dpi = 160;
				}
			} else {
				dpi = 160;
			}
		} catch (Exception e) {
		}
		try {
			workerStarted = false;
			installing = false;
			scanning = false;
			pendingInstalls = new LinkedList();
			actionQueue = new LinkedList();
			handler.sendEmptyMessageDelayed(1000, ThemePackInstall.this.idleTimeout);
		} catch (Exception e) {
		}
	}

	/**
	 * Ends the current install with an error: it shows the popup, tells the pack the code as step
	 * 6, and unbinds, which moves on to the next queued pack.
	 */
	private void reportResult(int resultCode) {
		Bundle targetData = new Bundle();
		showResultAlert(resultCode, null);
		targetData.putInt("result_code", resultCode);
		this.sendReply(ThemePackInstall.this.readyState + 4, targetData);
		this.unbindTheme();
	}

	/**
	 * Sends a message to the bound pack through clientMessenger. Any failure, including a
	 * clientMessenger that is still null, is swallowed.
	 */
	private synchronized void sendReply(int what, Bundle data) {
		try {
			Message message = Message.obtain();
			message.what = what;
			if (data != null) {
				if (version >= versionThreshold) {
					message.setData(data);
				} else {
					message.obj = data;
				}
			}
			clientMessenger.send(message);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a result code to a popup text. Code 2 shows nothing, 300, 301 and 7 use fixed strings,
	 * and 302 uses msg or a default. Any other code, such as 3, shows msg as given, and an empty
	 * text shows no popup.
	 */
	private void showResultAlert(int resultCode, String msg) {
		try {
			if(!alreadyInstalled){
				String resultText = msg;
				Resources res = getResources();
				switch (resultCode) {
				case (successCode): {
					resultText = null;
				}
					break;
				case (300): {
					resultText = res.getString(R.string.txt_installtheme_err);
				}
					break;
				case (301): {
					resultText = res.getString(R.string.txt_installtheme_errsig);
				}
					break;
				case (302): {
					resultText = msg;
					if(TextUtils.isEmpty(resultText)){
						resultText = res.getString(R.string.txt_installtheme_errapi);
					}
				}
					break;
				case (7): {
					resultText = res.getString(R.string.txt_old_versiontheme);
				}
					break;
				default:
					break;
				}			
				if (!TextUtils.isEmpty(resultText)) {
					String title = res.getString(R.string.txt_installtheme_title);
					SlideItUtil.showPopupAlert(getApplicationContext(), R.layout.viewalert_popup, title, resultText);
				}
			}
		} catch (Exception e) {
		}
	}

	private void bindThemePack(ComponentName componentName) {
		try {
			Intent intent = new Intent();
			intent.setComponent(componentName);
			// Flag 1 is Context.BIND_AUTO_CREATE, so the pack's service is created if it is not
			// already running.
			this.bindService(intent, connection, 1);
		} catch (Exception e) {
			// A failed bind skips this pack and starts the next one.
			this.restartInstall();
			Log.e("ThemePackInstall", "Failed bindThemePack " + e.getMessage());
		}
	}

	/**
	 * Saves the drawables sent by the theme pack to files.
	 */
	private synchronized void saveDrawables(Bundle bundle, boolean updateTarget, boolean readLandscape) {
		// Each element of the "data" array is a Bundle for one file. In portrait mode
		// (readLandscape false), a known drawable_id names the file after its ThemeSource;
		// otherwise "file_name" is used inside drawable/. In landscape mode, updateTarget chooses
		// between drawable/ or drawable-land/ and the theme folder itself.
		Parcelable[] dataSources = null;
		String targetFile = null;
		String fileName = null;
		try{
			if(bundle!=null){
				dataSources = bundle.getParcelableArray("data");
			}
			if (dataSources != null){
				int count = 0;
				targetFile = themeDir + "/"	+ "drawable" + "/";
				int sizeSource = dataSources.length;
				int resId = 0;
				for (int i = 0; i < sizeSource; i++){
					try{
						if(dataSources[i]!=null){
							Bundle data = (Bundle) dataSources[i];
							if(!readLandscape){
								resId = data.getInt("drawable_id");
								ThemeSource source = null;
								if(drawableCache!=null){
									source = (ThemeSource)drawableCache.get(resId);							
								}
								if (source != null){
									String extFile = data.getString("drawable_type");
									// Only a four-character extension such as ".jpg" is accepted;
									// anything else becomes ".png".
									if(TextUtils.isEmpty(extFile) ||(extFile.length()!=4)){
										extFile = ".png";
									}
									fileName = targetFile + source.getName() + extFile;
									if(saveData(data, fileName)){
										// Removing the id means a repeated id in the same session
										// falls through to the "file_name" branch.
										drawableCache.remove(resId);
										++count;
									}
								}
								else{
									fileName = data.getString("file_name");
									if(!TextUtils.isEmpty(fileName)){
										fileName = targetFile + fileName;
										if(saveData(data, fileName)){
											++count;
										}	
									}
								}						
							}
							else{
								fileName = data.getString("file_name");
								if(!TextUtils.isEmpty(fileName)){
									if(updateTarget){
										boolean isLandscape = data.getBoolean("drawable_landscape", false);
										if(isLandscape){
											fileName = themeDir + "/" + "drawable-land" + "/" + fileName;
										}
										else{
											fileName = targetFile + fileName;
										}
										if(saveData(data, fileName)){
											++count;
										}											
									}
									else{
										fileName = themeDir + "/" + fileName;									
										if(saveData(data, fileName)){
											++count;
										}
									}	
								}
							}
						}	
					}
					catch(Exception ex){
						Log.e("ThemePackInstall", "Failed save data Drawable " + ex.getMessage());
					}
					// if error, dont stop statement of loop for i
				}			
			}
		}
		catch(Exception ex){
			Log.e("ThemePackInstall", "Failed handleActionDrawableData " + ex.getMessage());
		}
	}

	/**
	 * Main-thread handler that receives the timeout messages (step 2 after binding, and 1000).
	 */
	private final Handler handler = new ThemeInstallHandler(ThemePackInstall.this);

	/**
	 * Runs one reply step from the pack and then asks processActions for the next one. Steps 1 to
	 * 5 store data. Step 6 ends the session, and step 7 carries a result code; both return without
	 * advancing the queue.
	 */
	synchronized void handleMessage(Message msg) {
		Bundle resultData = null;
		int doNext = msg.what;
		// Only the step-1 reply, which carries the signature, is allowed before signatureValid is
		// set; any later step then ends the install with code 301.
		if((signatureValid)||(doNext<=initialStep)){
			switch (doNext) {
			case (initialStep): {
				resultData = msg.peekData();
				// A false result means prepareInstall has already unbound, so the queue must not
				// be advanced.
				if(!prepareInstall(resultData)){
					return;
				}
			}
				break;
			case (initialStep + 1): {
				if(!handleThemeData(msg.peekData())){
					return;
				}
			}
				break;
			case (initialStep + 2): {
				saveDrawables(msg.peekData(), true, false);
			}
				break;
			case (initialStep + 3): {
				resultData = msg.peekData();
				saveDrawables(resultData, true, true);
			}
				break;
			case (initialStep + 4): {
				resultData = msg.peekData();
				saveDrawables(resultData, false, true);
			}
				break;
			case (readyState + 4): {
				resultData = msg.peekData();
				finishSession(resultData);
				return;
			}
			case (readyState + 5): {
				resultData = msg.peekData();
				handleResultCode(resultData);
				return;
			}
			default:
				break;
			}
			// The head step is removed only if its number matches this reply, so a late or
			// duplicate reply for another step leaves the order unchanged.
			if(actionQueue!=null){
				InstallProgress progress = (InstallProgress) actionQueue.peek();
				if (progress != null) {
					if (progress.maxProgress == doNext) {
						actionQueue.poll();
					}
				}
			}
			this.processActions();
		}
		else{
			reportResult(301);
		}		
	}

	/**
	 * opens the system uninstall screen for the package
	 */
	public static boolean uninstallPackage(Context context, String aPackage) {
		// Returns true once the system delete activity has been started, not when the package has
		// actually been removed.
		boolean isSuccess = false;
		try {
			String pkg = "package:" + aPackage;
			Uri uri = Uri.parse(pkg);
			context.startActivity(new Intent("android.intent.action.DELETE", uri));
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}
	
	/**
	 * checks the theme pack's answer and signature and prepares the theme directory
	 * 
	 * @param bundle
	 * @return false if installing stops
	 */
	private boolean prepareInstall(Bundle bundle) {		
		// With a null bundle the checks are skipped and the folder falls back to the package name,
		// but signatureValid stays false, so handleMessage turns away the later steps.
		try{
			if(bundle!=null){
				int resultCode = bundle.getInt("result_code", successCode);
				if(resultCode == 302){
					String apiMsg = bundle.getString("alert_msg");
					showResultAlert(resultCode, apiMsg);
					this.unbindTheme();
					return false;
				}
				else{
					String signature = bundle.getString("signature");
					// The pack must sign its own package name, as recorded by startInstall.
					resultCode = verifySignature(signature, this.packageName);
					if(resultCode!=successCode){
						showResultAlert(resultCode, "");
						this.unbindTheme();
						return false;
					}
				}
				this.readAlertData(bundle);
			}
			String themeFolder = null;
			try{
				this.applyTheme = bundle.getBoolean("apply_theme", false);
				this.versionApi = bundle.getInt("version_api");
				this.themeName = bundle.getString("theme_name");
				themeFolder = bundle.getString("theme_directory");
				this.themeVersion = bundle.getInt("version_theme", 1);
			}
			catch(Exception e){}
			String themeRoot = getDir("theme", 0).getPath();
			// The folder name from the pack is used only if it resolves strictly below the theme
			// root. For example, "../x" or "." falls back to the package name.
			if(TextUtils.isEmpty(themeFolder) || !isInsideDir(themeRoot, themeRoot + "/" + themeFolder)){
				this.themeFolder = this.packageName;		
			}
			else{
				this.themeFolder = themeFolder;
			}
			String path = themeRoot + "/"	+ this.themeFolder;
			File dir = new File(path);
			if (dir.exists()) {
				// Passing false clears any leftover files without resetting the keyboard theme
				// preference.
				deleteThemeDir(ThemePackInstall.this, this.themeFolder, false);
			}
			dir.mkdir();
			themeDir = path;
		}
		catch(Exception e){}
		return true;
	}
	
	/**
	 * save data to file. Error will be shown in LOG
	 * 
	 * @param data
	 * @param fileName
	 * @return true if success, else false if any error
	 */
	private synchronized boolean saveData(Bundle data, String fileName) {
		// Writes one payload to fileName and returns true only when the data was read and written.
		// Every target must lie inside themeDir.
		boolean isSuccess = false;
		if (!isInsideDir(themeDir, fileName)) {
			Log.e("ThemePackInstall", "Failed saveData, file outside theme directory");
			return isSuccess;
		}
		ParcelFileDescriptor fd = null;
		FileOutputStream fileOutput = null;
		InputStream is = null;
		try {
			Parcelable parcelable;
			// data_type selects the source: 1 is a byte array, 3 a file path, 4 a content Uri, and
			// 2 a ParcelFileDescriptor or AssetFileDescriptor. Any other type writes nothing and
			// returns false.
			int exType = data.getInt("data_type");
			switch (exType) {
			case (1): {
				byte[] fileData = data.getByteArray("data");
				if (fileData != null) {
					fileOutput = new FileOutputStream(fileName,	false);
					fileOutput.write(fileData);
					fileOutput.flush();
					isSuccess = true;
				}
			}
				break;
			case (3):{
				String path = data.getString("data");
				is = new FileInputStream(path);
				fileOutput = new FileOutputStream(fileName,	false);
				isSuccess = copyStream(is, fileOutput);
			}
			break;
			case (4): {
				parcelable = data.getParcelable("data");
				if ((parcelable != null) && (parcelable instanceof Uri)) {
					is = getContentResolver().openInputStream((Uri)parcelable);
					fileOutput = new FileOutputStream(fileName,	false);
					isSuccess = copyStream(is, fileOutput);
				}
			}
			break;
			case (2): {
				parcelable = data.getParcelable("data");
				if (parcelable != null) {
					is = null;
					int bytesRead = 0;
					byte[] fileData = new byte[512];
					if (parcelable instanceof ParcelFileDescriptor) {
						fd = (ParcelFileDescriptor) parcelable;
						is = new ParcelFileDescriptor.AutoCloseInputStream(fd);
						fileOutput = new FileOutputStream(fileName, false);
						while (true) {
							bytesRead = is.read(fileData);
							if (bytesRead <= 0) {
								break;
							}
							fileOutput.write(fileData, 0, bytesRead);
						}
						fileOutput.flush();
						isSuccess = true;
					} else {
						AssetFileDescriptor assetFD = (AssetFileDescriptor) parcelable;
						is = assetFD.createInputStream();
						fileOutput = new FileOutputStream(fileName,	false);
						isSuccess = copyStream(is, fileOutput);
					}
				}
			}
			default:
				break;
			}

		} catch (Exception e) {
			Log.e("ThemePackInstall", "Failed saveData " + e.getMessage());
		} finally {
			// Both streams are closed here whether the copy worked or not.
			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
			}
		}
		return isSuccess;
	}

	/**
	 * checks that a path lies within the given base directory
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		// Compares canonical paths, so ".." and symlinks are resolved first. The path must start
		// with base plus a separator: the base itself, or a sibling such as "/a/themeX" for base
		// "/a/theme", returns false. Any error also gives false.
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * save data from stream to a file
	 * 
	 * @param streamSource
	 * @param streamOutput
	 * @return
	 */
	private boolean copyStream(InputStream streamSource, OutputStream streamOutput) {
		// Copies in 512-byte chunks until read returns 0 or less. It returns false if either
		// stream is null or any read or write fails.
		boolean isSuccess = false;
		try {
			if ((streamSource != null) && (streamOutput != null)) {
				int bytesRead = 0;
				byte[] fileData = new byte[512];
				while (true) {
					bytesRead = streamSource.read(fileData);
					if (bytesRead <= 0) {
						break;
					}
					streamOutput.write(fileData, 0, bytesRead);
				}
				streamOutput.flush();
				isSuccess = true;
			}
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * install the requested theme pack
	 */
	final synchronized void startInstall() {
		// Does nothing while an install is running. Otherwise it takes the next queued pack; when
		// the queue is empty, it posts message 1000 instead.
		String packageName = null;
		try {
			if(!installing){
				if((pendingInstalls != null)&&((pendingInstalls != null)&&(!pendingInstalls.isEmpty()))){
					installing = true;
					// The worker thread and replyMessenger are created once and reused for every
					// later pack.
					if(!workerStarted){
						workerStarted = true;						
						workerThread = new HandlerThread("ThemePackInstall", Process.THREAD_PRIORITY_BACKGROUND);
						workerThread.start();
						workerLooper = workerThread.getLooper();
					    workerHandler = new ThemePackInstallHandler(ThemePackInstall.this, workerLooper);
					    replyMessenger = new Messenger(workerHandler);
					}
					if(actionQueue == null){
						actionQueue = new LinkedList();
					}
					// Per-pack state is reset here so that values from the previous pack do not
					// carry over.
					retryCount = 0;
					signatureValid = false;
					alertMessage = null;
					alertTitle = null;
					applyTheme = false;
					actionQueue.clear();
					// Steps 1 to 6 are queued in the order processActions must send them.
					actionQueue.add(new InstallProgress(this, 1));
					actionQueue.add(new InstallProgress(this, 2));
					actionQueue.add(new InstallProgress(this, 3));
					actionQueue.add(new InstallProgress(this, 4));
					actionQueue.add(new InstallProgress(this, 5));
					actionQueue.add(new InstallProgress(this, 6));
					drawableCache = ThemeResources.buildResourceMap();
					Bundle bundle = (Bundle) pendingInstalls.poll();
					if(bundle!=null){
						ComponentName componentName = (ComponentName) bundle.getParcelable("component_name");
						packageName = componentName.getPackageName();
						version = bundle.getInt("version",	versionThreshold);
						alreadyInstalled = bundle.getBoolean(installedKey, false);
						this.packageName = packageName;
						this.themeFolder = packageName;
						bindThemePack(componentName);	
						// If no step-2 reply clears this message within 3 minutes, the timeout
						// reaches handler.
						handler.sendEmptyMessageDelayed(ThemePackInstall.this.initialStep + 1, ThemePackInstall.this.bindTimeout);
					}
					else{
						handler.sendEmptyMessage(1000);	
					}			
				}
				else{
					handler.sendEmptyMessage(1000);	
				}							
			}
		} catch (Exception e) {
			Log.e("ThemePackInstall", "Failed initService " + e.getMessage());
		}
	}
	
	/**
	 * Deletes the theme/<themeDir> folder and calls ThemeManager.clearUsedTheme for that name
	 * whenever the name is non-empty, even if the folder is missing.
	 */
	public static synchronized void deleteThemeDir(Context context, String themeDir, boolean clearTheme) {
		try{
			if(!TextUtils.isEmpty(themeDir)){
				String path = context.getDir("theme", 0).getPath() + "/"	+ themeDir;
				File file = new File(path);
				if (file.exists()) {
					if (file.isDirectory()) {
						SlideItUtil.deleteFileTree(file);
						String usedTheme;
						Preferences2 pref = Preferences2.getOrCreate(context);
						usedTheme = pref.keyboardTheme;
						path = path + "/" + "ThemeProperties.xml";
						// With clearTheme set, a keyboard theme that points at this folder's
						// ThemeProperties.xml (compared ignoring case) is reset to the default in
						// both the stored and the cached preferences.
						if(clearTheme && path.equalsIgnoreCase(usedTheme)){
							path = ThemeManager.defaultThemePath();
							Preferences2.putString(context, context.getResources().getString(R.string.pref_kbdtheme_key),path);
							pref.keyboardTheme = path;
						}
					}
				}
				ThemeManager.clearUsedTheme(context, themeDir);				
			}
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Saves the step-2 payload as ThemeProperties.xml, plus ThemeProperties_land.xml when
	 * "theme_landscape" is set. Packs with a theme version below 3 are refused after the file is
	 * written: they get the old-version popup and are unbound, and false is returned.
	 */
	private boolean handleThemeData(Bundle bundle){
		boolean success = false;
		// Theme version 3 and later keep drawables in subfolders, which must exist before the
		// drawable steps save into them.
		if(themeVersion>=3){
			File f;
			String filePath = themeDir + "/" + "drawable";
			f = new File(filePath);
			if(!f.exists()){
				f.mkdir();
			}
			boolean landScape = bundle.getBoolean("drawable_landscape", false);
			if(landScape){
				filePath = themeDir + "/" + "drawable-land";
				f = new File(filePath);
				if(!f.exists()){
					f.mkdir();
				}
			}
		}
		String fileName = themeDir + "/" + "ThemeProperties.xml";
		saveData(bundle, fileName);		
		if(themeVersion<3){
			showResultAlert(7, null);
			this.unbindTheme();
		}
		else{
			success = true;
			boolean landScaped = bundle.getBoolean("theme_landscape", false);
			if(landScaped){
				bundle = bundle.getBundle("data_landscape");
				if(bundle!=null){
					fileName = themeDir + "/" + "ThemeProperties_land.xml";
					saveData(bundle, fileName);
				}
			}
		}
		return success;
	}
	
	/**
	 * validation is failed, then re-do installing
	 */
	private void requeueActions(){
		// Runs after the first failed completeness check. It queues steps 2 to 6 again and
		// restarts the 3-minute timeout. Step 1 is not repeated, so the signature already checked
		// stays valid.
		try{
			actionQueue.clear();
			actionQueue.add(new InstallProgress(this, 2));
			actionQueue.add(new InstallProgress(this, 3));
			actionQueue.add(new InstallProgress(this, 4));
			actionQueue.add(new InstallProgress(this, 5));
			actionQueue.add(new InstallProgress(this, 6));
			drawableCache = ThemeResources.buildResourceMap();
			handler.removeMessages(initialStep + 1);
			handler.sendEmptyMessageDelayed(ThemePackInstall.this.initialStep + 1, ThemePackInstall.this.bindTimeout);
			this.processActions();
		}catch(Exception e){}
	}
	
	/**
	 * The bundle is ignored; step 6 just closes the session.
	 */
	private void finishSession(Bundle bundle) {
		this.unbindTheme();
	}
	
	/**
	 * to do next job
	 * 
	 */
	final synchronized void restartInstall() {
		// The pending step-2 timeout is removed first, so that it cannot act on the next pack.
		try{
			handler.removeMessages(initialStep + 1);	
			installing = false;
			this.startInstall();
		}catch(Exception e){}
	}
	
	/**
	 * handles a result code sent by the theme pack
	 * 
	 */
	private void handleResultCode(Bundle bundle){
		// Result codes sent as step 7. 302 shows the pack's message and ends the session, 3 shows
		// a user message, and 4 updates the alert settings. 5 deletes the theme and replies as
		// step 7, staying bound, while 6 deletes the theme and unbinds.
		try{
			if (bundle != null) {
				int resultCode = bundle.getInt("result_code", successCode);
				if(resultCode == 302){
					String apiMsg = bundle.getString("alert_msg");
					showResultAlert(resultCode, apiMsg);	
					this.unbindTheme();
				}
				else if(resultCode == 3){
					String userMsg = bundle.getString("alert_msg");
					showResultAlert(resultCode, userMsg);					
				}
				else if(resultCode == 4){
					this.readAlertData(bundle);	
				}
				else if(resultCode == 5){
					deleteThemeDir(ThemePackInstall.this, themeFolder, true);
					Bundle targetData = new Bundle();
					targetData.putInt("result_code", successCode);
					targetData.putInt("data_type", 5);
					this.sendReply(ThemePackInstall.this.readyState + 5, targetData);
				}
				else if(resultCode == 6){
					deleteThemeDir(ThemePackInstall.this, themeFolder, true);
					this.unbindTheme();
				}
			}
		}catch(Exception e){}
	}

	/**
	 * Queues every discovered pack that has no folder under the theme root, marked as already
	 * installed so that no popups are shown. The scanning flag stops a second scan from running at
	 * the same time.
	 */
	final synchronized void scanInstalledThemes() {
		try{
			if(scanning){
				return;
			}
			scanning = true;
			List result = findThemePacks(ThemePackInstall.this, "", false);
			if(result!=null){
				Bundle data;
				String packageName;
				File dir = getDir("theme", 0);
				ComponentName name;				
				int resultSize = result.size();
				File f;
				String path;
				for(int i = 0; i < resultSize; i++){
					data = (Bundle)result.get(i);
					name = (ComponentName)data.getParcelable("component_name");
					if(name!=null){
						packageName = name.getPackageName();
						if(!TextUtils.isEmpty(packageName)){
							path = dir.getPath() + "/" + packageName;
							f = new File(path);
							if(f!=null){
								if(!f.exists()){
									data.putBoolean(installedKey, true);
									pendingInstalls.add(data);
								}
							}
						}
					}
				}
			}
		}catch(Exception e){}
		finally{
			scanning = false;
			PreferenceStore prefStore = new PreferenceStore();
			// The scan time is stored even when the scan fails.
			prefStore.putLong(ThemePackInstall.this, "zendezo.slideit_updatetheme", System.currentTimeMillis());
		}
	}
	
	/**
	 * Reads the optional "data_alertinstall" bundle, which can hide the success notification,
	 * replace its title and text, or cancel a notification already shown.
	 */
	private void readAlertData(Bundle bundle) {
		if (bundle != null) {
			try {
				bundle = bundle.getBundle("data_alertinstall");
				if (bundle != null) {
					this.displayAlert = bundle.getBoolean(	"display_alertinstall", true);
					alertMessage = bundle.getString("alert_msg");
					alertTitle = bundle.getString("alert_title");
					if (bundle.getBoolean("cancel_alertinstall", false)) {
						this.cancelNotification();					
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * restartInstall runs even if unbinding fails, so the queue always moves on to the next pack.
	 */
	private void unbindTheme() {
		try {
			unbindService(connection);
		} catch (Exception e) {
			Log.e("ThemePackInstall", "Failed unbindThemePack " + e.getMessage());
		} finally {
			this.restartInstall();
		}
	}

	private ServiceConnection connection = new ThemePackServiceConnection(this);

	/*
	 * sends the next queued action to the theme pack
	 */
	final synchronized void processActions() {
		// Sends the head step to the pack. For step 1 it attaches replyTo and the version bundle.
		// Step 6 is handled locally: it checks whether the theme is complete, then reports,
		// retries or cleans up.
		InstallProgress progress = (InstallProgress) actionQueue.peek();
		if (progress != null) {
			try {
				int doNext = progress.maxProgress;				
				Message message = Message.obtain();
				message.what = doNext;
				Bundle targetData = null;
				switch (doNext) {
				case (initialStep): {
					message.replyTo = replyMessenger;
					targetData = buildVersionBundle();
					if (targetData != null) {
						if (version >= versionThreshold) {
							message.setData(targetData);
						} else {
							message.obj = targetData;
						}
					}
				}
					break;
				case (readyState + 4): {
					// A complete theme is reported as code 2 and applied if the pack asked for it.
					// The notification is then shown and the session closed.
					boolean bOk = ThemeManager.isCompleteTheme(themeDir, null);
					if(bOk){
						ThemeManager.clearUsedTheme(ThemePackInstall.this, this.themeFolder);
						targetData = buildResultBundle(bOk);
						actionQueue.poll();
						if (targetData != null) {
							if (version >= versionThreshold) {
								message.setData(targetData);
							} else {
								message.obj = targetData;
							}
						}
						if(applyTheme){
							ThemeManager.setThemePreference(this, this.themeFolder, 3);
						}
						clientMessenger.send(message);
						this.showInstallNotification();				
						this.unbindTheme();
						return;
					}
					else if(retryCount < 1){
						++retryCount;
						actionQueue.poll();
						this.requeueActions();
						return;
					}
					else{
						targetData = buildResultBundle(bOk);
						actionQueue.poll();
						if (targetData != null) {
							if (version >= versionThreshold) {
								message.setData(targetData);
							} else {
								message.obj = targetData;
							}
						}
						clientMessenger.send(message);
						showResultAlert(300, null);
						deleteThemeDir(ThemePackInstall.this, this.themeFolder, true);
						this.unbindTheme();
						return;
					}
				}
				default:
					break;
				}
				try {
					clientMessenger.send(message);
				} catch (Exception e) {
					// A send failure on step 1 to a pack older than version 5 is treated as an
					// outdated pack.
					if ((version < versionThreshold)&& (progress.maxProgress == ThemePackInstall.this.initialStep)) {
						showResultAlert(3, getResources().getString(R.string.txt_old_versiontheme));
						deleteThemeDir(ThemePackInstall.this, packageName, true);
						this.unbindTheme();
						return;
					}
				}
				// do not change actions sequences
				if (progress.progress > 2) {
					actionQueue.poll();
				}
				++progress.progress;
			} catch (Exception e) {
				Log.e("ThemePackInstall", "Failed sendActionProcess " + e.getMessage());
			}
		}
	}

	/**
	 * The "version" string joins this app's package name, version name (if any), version code and
	 * license type with commas, for example "pkg,1.0,45,1". Integer.toString never returns an
	 * empty string, so the last two parts are always present.
	 */
	private Bundle buildVersionBundle() {
		Bundle bundle = new Bundle();
		try{
			bundle.putInt("version_api", 2);
			bundle.putInt("version_theme", 4);
			String packageName = getPackageName();
			String extInfo = SlideItUtil.getVersionName(this);
			if (!TextUtils.isEmpty(extInfo)) {
				packageName = packageName + "," + extInfo;
			}			
			String versionNo = null;
			int type = com.zendezo.slideit.access.VersionInfo.getLicenseType(this);
			int versionCode = SlideItUtil.getVersionCode(this);
			extInfo = null;
			try{
				extInfo = Integer.toString(type);
				versionNo = Integer.toString(versionCode);
			}catch(Exception e){}
			if (!TextUtils.isEmpty(versionNo)) {
				packageName = packageName + "," + versionNo;
			}
			if(!TextUtils.isEmpty(extInfo)){
				packageName = packageName + "," + extInfo;
			}
			bundle.putString("version", packageName);
			ComponentName cmpName = new ComponentName(this, ThemePackInstall.class);
			bundle.putParcelable("component_name", cmpName);
		}catch(Exception e){}
		return bundle;
	}

	private void showInstallNotification(){
		try{
			// Only shown for installs the user asked for, and only when the pack did not turn the
			// alert off.
			if((displayAlert)&&(!alreadyInstalled)){
				Resources resources = getResources();
				String title = resources.getString(R.string.notify_installtheme_title);
				if(!TextUtils.isEmpty(alertTitle)){
					title = alertTitle;
				}
				String msg = null;
				if(!TextUtils.isEmpty(alertMessage)){
					msg = alertMessage;
				}
				else{
					msg = String.format(resources.getString(R.string.notify_installtheme_msg), themeName);
				}
				Intent notificationIntent = new Intent(ThemePackInstall.this, ActivityThemeList.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(ThemePackInstall.this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				int iconResourceId = R.drawable.slideit_notification;
				// Id 5024 is shared with cancelNotification, so a pack can remove this
				// notification.
				SlideItUtil.showNotification(getApplicationContext(), contentIntent, 5024, iconResourceId,title, msg);
			}		
		}
		catch(Exception e){
		}
	}
	
	private void cancelNotification() {
		try{
			((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5024);
		}
		catch(Exception e){
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started by intents; it cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		checkRunning = false;
		this.initState();
	}

	@Override
	public void onDestroy() {
		try{
			checkRunning = false;
			// Quitting the worker looper ends the HandlerThread created in startInstall.
			if(workerHandler!=null){
				Looper looper = workerHandler.getLooper();
				if(looper!=null){
					looper.quit();
				}
			}
		}catch(Exception e){}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String aAction = (intent != null) ? intent.getAction() : null;
		boolean isTheme = false;
		// Both install actions queue the "data" bundle, if present, and start installing. The
		// check action registers a reply Messenger and starts at most one check thread at a time.
		// Any other action just retries the queue.
		if ("com.zendezo.slideit.install.themepack".equals(aAction)||"zendezo.slideit.theme.action.INSTALL_THEME_PACK".equals(aAction)) {
			isTheme = true;
		}
		if(isTheme){
			Bundle bundle = intent.getBundleExtra("data");
			if(bundle!=null && (bundle instanceof Bundle)){
				bundle = (Bundle)bundle;
			}
			else{
				bundle = null;
			}
			if (bundle != null) {
				// The check action turns alerts off, so a direct install request turns them back
				// on.
				this.displayAlert = true;
				pendingInstalls.add(bundle);	
			}
			startInstall();
		}
		else if("com.zendezo.slideit.checkinstalled.themepack".equals(aAction)){
			try{
				Parcelable extra = intent.getParcelableExtra("zendezo.slideit.keymessenger");
				if(extra!=null){
					if(extra instanceof Messenger){
						Messenger client = (Messenger)extra;
						if(clientMessengers == null){
							clientMessengers = new ArrayList(2);
						}						
						this.clientMessengers.add(client);
					}
				}	
			}catch(Exception e){}	
			if(!checkRunning){
				checkRunning = true;
				displayAlert = false;
				new ThemePackInstallThread(this).start();
			}
		}
		else{
			startInstall();
		}
	}

}
