/*
 * Bridges the Cocos2d-x game code and Android through static methods. These query device state
 * (network, display, memory, storage, font scale), launch intents, and forward account, payment,
 * push and web-page requests to the Ilovegame SDK instance. Declared native methods carry results
 * back. setRef has to run first, because it stores the activity and SDK reference that nearly
 * every other method dereferences. SDK work and native callbacks are mostly posted through
 * runOnUiThread on the stored activity, and shared static state holds cached version values, the
 * last error text and flags read later by SDK callbacks.
 */
package com.solmelin.darkeden.manager;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solmelin.api.ILoveInfo;
import com.solmelin.api.ILoveLinkingActivity;
import com.solmelin.api.ILovePermission;
import com.solmelin.api.ILovePermissionBuilder;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.darkeden.DarkEdenActivity;
import com.solmelin.darkeden.api.common.IloveFunnel;
import com.solmelin.darkeden.api.utils.MessageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class ArcaneJniManager {

	/**
	 * Activity bound by setRef; it stays null until then, so any method that uses it before setRef
	 * throws a NullPointerException.
	 */
	private static DarkEdenActivity arcaneRef;
	/**
	 * Copied from DarkEdenActivity.iloveapi only inside setRef; a later change to that field is
	 * not seen here.
	 */
	private static Ilovegame iloveapi;
	private static String currentAndroidDeviceName 	= "";
	/**
	 * versionName read in setRef and refreshed by onCheckAPK; it keeps its empty default if the
	 * package lookup fails.
	 */
	private static String currentApkVersion 			= "";
	/**
	 * versionCode read in setRef; it stays 0 if the package lookup fails.
	 */
	private static int    currentApkCodeVersion			= 0;
	/**
	 * Last error text from a failed health check or logout exchange; each failure overwrites it.
	 */
	private static String messageText			= "";
	/**
	 * Written by each OnHealthCheckServer call and read later inside its failure callback, so the
	 * callback sees the value of the most recent call.
	 */
	private static boolean m_isDisconnect		= false;
	/**
	 * Set to true by each of the web-page openers below and reset only by webExitListener when the
	 * SDK reports that the web view closed.
	 */
	private static boolean m_isWebView          = false;
	/**
	 * Article id kept for the runnable posted by OnHelpUrl, which reads this field when it runs.
	 */
	private static int     m_code		= 0;
	/**
	 * Request code handed to Ilovegame.runtimeCheckPermission for the READ_PHONE_STATE checks in
	 * the login paths.
	 */
	private static final int PERMISSION_READ_PHONE_STATE_REQUESTCODE = 12232;
	/**
	 * Must be called once with the running activity before the other methods; it caches the model
	 * name, the SDK reference and both package version values, and each version lookup fails on
	 * its own without stopping the other.
	 */
	public static void setRef(DarkEdenActivity arcane)
	{
		currentAndroidDeviceName = Build.MODEL;
		arcaneRef = arcane;
		iloveapi = DarkEdenActivity.iloveapi;
		try {
			currentApkVersion = arcaneRef.getPackageManager().getPackageInfo(arcaneRef.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			currentApkCodeVersion = arcaneRef.getPackageManager().getPackageInfo(arcaneRef.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the bound activity typed as Object, so the caller only needs a generic object
	 * reference.
	 */
	public static Object getArcaneJniHelper()
	{
		return arcaneRef;
	}
	/**
	 * Reads the installed versionName and asks APKManager whether the file at strFilePath is
	 * newer; if so, it hands the file to the package installer and ends the process. If the lookup
	 * fails, the empty string is still passed to the check.
	 */
	public static void onCheckAPK(String strFilePath)
	{
		String currentVersion = "";
		try {
			currentVersion = arcaneRef.getPackageManager().getPackageInfo(arcaneRef.getPackageName(), 0).versionName;
			currentApkVersion = currentVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean isNewVersion = APKManager.checkIsNewVersion(strFilePath,currentVersion);
		if(isNewVersion == true)
		{
			try {
				File file = new File(strFilePath);
				// FLAG_ACTIVITY_CLEAR_TOP is set before the data is attached; the MIME type marks
				// the URI as an installable package for the system installer.
				Intent installIntent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				installIntent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
				arcaneRef.startActivity(installIntent);
				// The process ends right after startActivity returns, so the game does not keep
				// running behind the installer; if startActivity throws, this line is skipped and
				// the game continues.
				System.exit(0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Any exception, for example ActivityNotFoundException when no app handles the URL, is printed
	 * and the call returns normally.
	 */
	public static void onOpenUrl(String strUrl)
	{
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			arcaneRef.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Posts the native setWifiRSSIState call to the UI thread; the value is captured as a final
	 * parameter for the runnable.
	 */
	public static void setWifiState(final int wifiState)
	{
		arcaneRef.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	setWifiRSSIState(wifiState);
            }
        });
	}
	
	public static void setTokenHeader(String market) {
		setMarket(market);
	}
	
	public static void setProductListType(int type)
	{
		setProductType(type);
	}
	
	/**
	 * Returns the current locale's language code, such as "en" or "ko", typed as Object.
	 */
	public static Object setLanguageCode()
	{
		return arcaneRef.getResources().getConfiguration().locale.getLanguage();
	}
	/**
	 * Sends an empty message with what = 0 to NetworkManager's RSSI handler, which does the actual
	 * work.
	 */
	public static void setWifiHandler()
	{
		NetworkManager.networkRSSIHandler.sendEmptyMessage(0);
	}
	// Functions
	public static boolean getNetworkState()
	{
		return NetworkManager.isConnectNetwork(arcaneRef);
	}
	
	public static boolean getWifiState()
	{
		return NetworkManager.isWifiConnect(arcaneRef);
	}
	
	public static int getAndroidOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
	
	/**
	 * densityDpi is an int widened to float, so a 480 dpi screen returns 480.0.
	 */
	public static float getAndroidDeviceDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        arcaneRef.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }
	
	/**
	 * density is the scale against 160 dpi, so a 480 dpi screen returns 480 / 160 = 3.0.
	 */
	public static float getAndroidDeviceDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        arcaneRef.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
	
	public static Object getAndroidApkVerion()
	{
		return currentApkVersion;
	}

	/**
	 * The int is autoboxed to Integer to match the Object return type.
	 */
	public static Object getAndroidApkCodeVerion()
	{
		return currentApkCodeVersion;
	}
	
	public static Object getAndroidModelName() {
        return Build.MODEL;
    }
	
	/**
	 * Path of the app-specific external files directory, taken from the Cocos2d-x helper's
	 * activity rather than from arcaneRef.
	 */
	public static Object getAndroidModelPath() {
        return Cocos2dxHelper.getActivity().getExternalFilesDir(null)
                .getAbsolutePath();
    }
	
	public static Object getGlRenderlName()
	{
		return Cocos2dxRenderer.sGlRendererName;
	}
	
	/**
	 * Copies the whole source into desFile with a single FileChannel.transferTo call; desFile is
	 * created or truncated. IOExceptions are only printed, so the caller cannot tell whether the
	 * copy happened.
	 */
	public static void fileCopy(String orgFile, String desFile)
	{
		try {
			FileInputStream fis = new FileInputStream(orgFile);
			FileOutputStream fos = new FileOutputStream(desFile);
			 
			FileChannel fcin =  fis.getChannel();
			FileChannel fcout = fos.getChannel();
			 
			fcin.transferTo(0, fcin.size(), fcout);
			 
			fcout.close();
			fcin.close();
			 
			fis.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports the Java heap ceiling from Runtime.maxMemory, while the next two methods report the
	 * native heap through android.os.Debug.
	 */
	public static long	getTotalHeapAllocateMemory()
    {
		return Runtime.getRuntime().maxMemory();
    }

    public static long	getHeapAllocateMemory()
    {
    	return Debug.getNativeHeapAllocatedSize();
    }
    
    public static long getHeapFreeSize()
    {
    	return Debug.getNativeHeapFreeSize();
    }
    
    /**
     * The block size comes back as an int but is stored in a long before multiplying, so 4096-byte
     * blocks × 1,000,000 blocks gives 4,096,000,000 without int overflow.
     */
    public static long getTotalInternalMemorySize(){
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long totalBlocks = stat.getBlockCount();
    	return totalBlocks * blockSize;
    }
    
    /**
     * Uses available blocks (space usable by the app) rather than free blocks, multiplied by block
     * size in long arithmetic.
     */
    public static long getInternalMemorySize(){
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	return availableBlocks * blockSize;
    }
   
    /**
     * Returns -1 instead of a size when isStorage(true) reports that external storage is not
     * mounted read-write.
     */
    public static long getTotalExternalMemorySize(){
    	if(isStorage(true))
    	{
    		File path = Environment.getExternalStorageDirectory();
        	StatFs stat = new StatFs(path.getPath());
        	long blockSize = stat.getBlockSize();
        	long totalBlocks = stat.getBlockCount();
        	return totalBlocks * blockSize;
    	}else
    	{
    		return -1;
    	}
    }
    
    /**
     * Gets the sd card avail size default.
     * @return the sd card avail size
     */
    public static long getExternalMemorySize(){
    	if(isStorage(true))
    	{
        	File path = Environment.getExternalStorageDirectory();
        	StatFs stat = new StatFs(path.getPath());
        	long blockSize = stat.getBlockSize();
        	long availableBlocks = stat.getAvailableBlocks();
        	return availableBlocks * blockSize;
    	}else
    	{
    		return -1;
    	}
    }
    
    /**
     * MEDIA_MOUNTED always counts; MEDIA_MOUNTED_READ_ONLY counts only when requireWriteAccess is
     * false. Every caller in this class passes true.
     */
    public static boolean isStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
    
    /**
     * Divides by 1024, so getMegaByte(1048576) returns 1024.0.
     */
    public static double getMegaByte(double byte_size){
		return byte_size / 1024;
    }
    
	/**
	 * Divides by 1024² = 1048576.
	 */
	public static double getGigaByte(double byte_size){
		return byte_size / (1048576);
	}
	 
	/**
	 * Divides by 1024³ = 1073741824, so 2147483648 bytes returns 2.0.
	 */
	public static double getTeraByte(double byte_size){
		return byte_size / (1073741824);
	}
	
    /**
     * Gets the ram avail size.
     * Sums the values of the second, third and fourth lines of /proc/meminfo.
     * @return the ram avail size in bytes
     */
    public static long getFreeRam()
    {
        // Stays 0 when an IOException is caught, so the method then returns 0 × 1024 = 0.
        long retFreeRamValue = 0;
          
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
              
            String line1 = reader.readLine();
            String line2 = reader.readLine();
            String line3 = reader.readLine();
            String line4 = reader.readLine();
            
            // Each while loop below keeps the last run of digits on its line, so "MemTotal:
            // 3891112 kB" yields "3891112".
            Pattern pattern = Pattern.compile("(\\d+)");
            Matcher matcher1 = pattern.matcher(line1);
            Matcher matcher2 = pattern.matcher(line2);
            Matcher matcher3 = pattern.matcher(line3);
            Matcher matcher4 = pattern.matcher(line4);
            
            String value4 = "";
            String value1 = "";
            while (matcher1.find()) {
                value1 = matcher1.group(1);
            }
            String value2 = "";
            while (matcher2.find()) {
                value2 = matcher2.group(1);
            }
            String value3 = "";
            while (matcher3.find()) {
                value3 = matcher3.group(1);
            }
            while (matcher4.find()) {
                value4 = matcher4.group(1);
            }
            
            reader.close();
            
            // Only IOException is caught; a line with no digits leaves its value empty, and
            // Long.parseLong then throws NumberFormatException to the caller.
            long totalram = Long.parseLong(value1);
            long secondram = Long.parseLong(value2);
            long thirdram = Long.parseLong(value3);
            // The expression reduces to value2 + value3 + value4 because totalram cancels out; for
            // line values 4000000, 1000000, 200000 and 300000 it gives 1500000.
            retFreeRamValue = totalram - (totalram - (Long.parseLong(value4) + secondram + thirdram));
          
        } catch (IOException ex) {
             ex.printStackTrace();
             retFreeRamValue = 0;
        }
        
    	// /proc/meminfo reports kB, so 1500000 becomes 1,536,000,000 bytes.
    	return retFreeRamValue * 1024;
    }
    
    /**
     * Reads only the first line of /proc/meminfo and converts its last run of digits from kB to
     * bytes, returning 0 on IOException.
     */
    public static long getMaxRam()
    {
        long retMaxRamValue = 0;
        
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            Matcher matcher = Pattern.compile("(\\d+)").matcher(line);
            String value = "";
            while (matcher.find()) {
                value = matcher.group(1);
            }
             reader.close();
             retMaxRamValue = Long.parseLong(value);
             
        } catch (IOException ex) {
             ex.printStackTrace();
             retMaxRamValue = 0;
        }
        
        return retMaxRamValue * 1024;
    }
    
    
    /**
     * Deletes depth-first: files first, subdirectories through recursion, then the path itself.
     * listFiles returns null for a plain file or an unreadable directory, so then only the path is
     * deleted. Every delete result is ignored.
     */
    public static void DeleteDirAndroid(String dirPath)
    {
    	File file = new File(dirPath);
    	File[] subdir = file.listFiles();
    	if(subdir != null)
    	{
    		for(File tempFile : subdir)
    		{
    			if(tempFile.isDirectory())
    			{
    				DeleteDirAndroid(tempFile.getAbsolutePath());
    			}else{
    				tempFile.delete();
    			}
    		}
    	}
    	file.delete();
    }
    
    /**
     * Reads the system font scale, for example 1.15 for a larger text size, and falls back to 1.0
     * when the setting is absent.
     */
    public static float getSystemFontScale()
    {
		float textScale = 1.0f;

		try {
			textScale = Settings.System.getFloat(arcaneRef.getContentResolver(), Settings.System.FONT_SCALE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			textScale = 1.0f;
		}

		return textScale ;
    }
    
    public static void setRegistId(String registId)
    {
    	setRegId(registId);
    }
    
    private static native void setMarket(String value);
    private static native void setLanguage(String value);
    private static native void setWifiRSSIState(int value);
    private static native void setProductType(int value);
    private static native void setRegId(String value);
    
    private static native void setBattery(int level);
    
//-------------------------------------------------------
// About iLove API
//-------------------------------------------------------
    
    private native static void completeVideo();
    /**
     * Java entry point that only calls the native completeVideo.
     */
    public static void completeVideoJava()
    {
    	completeVideo();
    }
    
    public static void setCocosAnimationInterval(double interval)
    {
    	
    }
    
    /**
     * Posts the activity's initILoveSDK to the UI thread; completion is reported separately
     * through successInitSDK.
     */
    public static void inidSDK()
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				arcaneRef.initILoveSDK();
			}
    	});
    }
    
    public native static void checkPermission();
    
    /**
     * Asks the SDK permission UI for write and read external storage. When the listener's onResult
     * fires, the native checkPermission is posted to the UI thread; that callback carries no grant
     * information.
     */
    public static void storagePermissionCheck()
    {    	
    	Ilovegame.permissionWithUI(new ILovePermissionBuilder(arcaneRef, new Ilovegame.onPermissionCheckListener() {
			@Override
			public void onResult() {
				arcaneRef.runOnUiThread(new Runnable(){
					@Override
					public void run() {						
						checkPermission();
					}					
				});
			}			
		})
		.addPermission(new ILovePermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true))
		.addPermission(new ILovePermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, true))
		.build());
    }

    public static void OnRule()
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {						
				iloveapi.openRule();
			}
    	});
    }
    
    public static void OnPrivacy()
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {						
				iloveapi.openPrivacy();
			}
    	});
    }
    
    /**
     * Posts the native setBattery call to the UI thread with the captured level.
     */
    public static void setBatteryInfo(final int value)
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {						
				setBattery(value);
			}
    	});
    }
    
    public static void OnAutoLogin()
    {
    	
    }
    
    /**
     * Runs on the caller's thread. If the SDK is not initialized, it asks the activity to
     * initialize it for login. Otherwise it opens the SDK login UI with request code 42981, and
     * that result returns through OnILoveSDKResult.
     */
    public static void OnLogin()
    {
    	if(iloveapi == null)
    	{
    		arcaneRef.initILoveSDKLogin();
    	}
    	if(iloveapi.isSdkInit() == false){
    		arcaneRef.initILoveSDKLogin();
    	}else
    	{
    		iloveapi.LoginWithUI(arcaneRef, 42981);
    	}
    }
    
    /**
     * Both the refused and the granted branch call OnLoginGoogleSend, so login goes ahead whatever
     * the permission outcome.
     */
    public static void OnLoginGoogle()
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {		

				Ilovegame.runtimeCheckPermission(arcaneRef, android.Manifest.permission.READ_PHONE_STATE, PERMISSION_READ_PHONE_STATE_REQUESTCODE, new Ilovegame.onRuntimePermissionCheckListener() {			
					@Override
					public void refusePermission() {
						OnLoginGoogleSend();
					}					
					@Override
					public void hasPermission() {
						OnLoginGoogleSend();
					}					
				});
			}
    	});	
    }
    
    /**
     * Logs in with a fixed token string. Success continues to OnLoginFinal. Failure clears the
     * multi-token, reads the error text on the callback thread, then shows a dialog on the UI
     * thread.
     */
    public static void OnLoginGoogleSend() 
    {
    	iloveapi.loginWithToken("GOOGLE_GOOGLE_DARKEDENMOBILETK", new ILoveResponseHandler() {            
            @Override
            public void onSuccess(int statusCode, JSONObject loginInfo) {
            	OnLoginFinal();
            }
            
            @Override
            public void onFailure(int statusCode, final JSONObject loginInfo) {
            	iloveapi.clearMultiToken();
            	final String msg =iloveapi.getMessage(loginInfo, "error"); 
            	arcaneRef.runOnUiThread(new Runnable(){
        			@Override
        			public void run() {
        				AlertDialog.Builder builder = new AlertDialog.Builder(DarkEdenActivity.getContext());
        				builder.setMessage(msg);
        				builder.setPositiveButton("확인",
        						new DialogInterface.OnClickListener() {
        							public void onClick(DialogInterface dialog, int whichButton) {
        								loginFailed();
        							}
        						});
        				// The dialog cannot be dismissed with back, so the positive button is the
        				// only way out, and it always reports loginFailed to the native side.
        				builder.setCancelable(false);
        				AlertDialog dialog = builder.create();
        				dialog.show();
        			}
            	});
            }
        });        
    }
    
    /**
     * Same permission-then-login flow as OnLoginGoogle, ending in OnLoginFacebookSend.
     */
    public static void OnLoginFacebook()
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {		

				Ilovegame.runtimeCheckPermission(arcaneRef, android.Manifest.permission.READ_PHONE_STATE, PERMISSION_READ_PHONE_STATE_REQUESTCODE, new Ilovegame.onRuntimePermissionCheckListener() {			
					@Override
					public void refusePermission() {
						OnLoginFacebookSend();
					}					
					@Override
					public void hasPermission() {
						OnLoginFacebookSend();
					}					
				});
			}
    	});	
    	
    	
    }
    
    /**
     * Same handling as OnLoginGoogleSend, but with a different fixed token string.
     */
    public static void OnLoginFacebookSend()
    {
    	iloveapi.loginWithToken("GOOGLE_FACEBOOK_DARKEDENMOBILETK", new ILoveResponseHandler() {            
            @Override
            public void onSuccess(int statusCode, JSONObject loginInfo) {
            	OnLoginFinal();
            }
            
            @Override
            public void onFailure(int statusCode, final JSONObject loginInfo) {
            	iloveapi.clearMultiToken();
            	final String msg =iloveapi.getMessage(loginInfo, "error"); 
            	arcaneRef.runOnUiThread(new Runnable(){
        			@Override
        			public void run() {
        				AlertDialog.Builder builder = new AlertDialog.Builder(DarkEdenActivity.getContext());
        				builder.setMessage(msg);
        				builder.setPositiveButton("확인",
        						new DialogInterface.OnClickListener() {
        							public void onClick(DialogInterface dialog, int whichButton) {
        								loginFailed();
        							}
        						});
        				builder.setCancelable(false);
        				AlertDialog dialog = builder.create();
        				dialog.show();
        			}
            	});
            }
        }); 
    }
    
    
    
    public static void OnLoginGuest()
    {
    	
    }
    
    /**
     * Returns the SDK's IsValidLogin result unchanged.
     */
    public static boolean OnLoginCheck() 
    {
    	if(iloveapi.IsValidLogin())
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Shows the SDK cover view on the UI thread, then starts the SDK Login request. Every outcome
     * below removes the cover view before reporting to the native side.
     */
    public static void OnLoginFinal() 
    {
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{		
	    		iloveapi.getCoverView().show();
			}
    	});
    	
    	iloveapi.Login(new ILoveResponseHandler() {            
            @Override
            public void onSuccess(int statusCode, JSONObject loginInfo) {
            	// Only status 1000 counts as success here; any other status delivered to onSuccess
            	// takes the failure branch.
            	int success_code = 1000;
		        if (statusCode == success_code) {
		        	arcaneRef.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iloveapi.getCoverView().remove();
						}
					});
		            // The key and username are read on the callback thread before posting, so the
		            // runnable passes the values present at this moment.
		            final String privatekey = iloveapi.getPrivateKey();	
		    		final String username = iloveapi.get_username();
		    		arcaneRef.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The funnel tracking event is sent before loginSuccess, in the same
							// UI-thread runnable.
							IloveFunnel.GetInstance().sendTracking(IloveFunnel.FUNNEL_TRACKING_TYPE_LOGIN_COMPLETE, 0);
							loginSuccess(username, privatekey);							
						}
					});
		        }
		        else
		        {
		            arcaneRef.runOnUiThread(new Runnable() {
						@Override
						public void run() {	
				        	iloveapi.getCoverView().remove();
						}
					});
		            // The multi-token is cleared on the callback thread, between the two posted
		            // runnables.
		            iloveapi.clearMultiToken();
		            arcaneRef.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginFailed();
						}
					});
		        }
            }
            @Override
            public void onFailure(int statusCode, final JSONObject loginInfo) {
            	arcaneRef.runOnUiThread(new Runnable(){
        			@Override
        			public void run() {
    		        	iloveapi.getCoverView().remove();
        			}
                	});
            	
            	iloveapi.clearMultiToken();
            	
            	final String msg =iloveapi.getMessage(loginInfo, "error"); 
            	arcaneRef.runOnUiThread(new Runnable(){
        			@Override
        			public void run() {
        				AlertDialog.Builder builder = new AlertDialog.Builder(DarkEdenActivity.getContext());
        				builder.setMessage(msg);
        				builder.setPositiveButton("확인",
        						new DialogInterface.OnClickListener() {
        							public void onClick(DialogInterface dialog, int whichButton) {
        								loginFailed();
        							}
        						});
        				builder.setCancelable(false);
        				AlertDialog dialog = builder.create();
        				dialog.show();
        			}
            	});
            }
            });
    }
    
    /**
     * The SDK Logout call itself is posted to the UI thread. Success clears the multi-token and
     * settings before notifying logoutSuccess; failure only notifies logoutFailed.
     */
    public static void OnLogout() 
    {	
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.Logout(new ILoveResponseHandler() {
					@Override
					public void onSuccess(int message, JSONObject result) {
						iloveapi.clearMultiToken();
						iloveapi.clearSettings();
						arcaneRef.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								logoutSuccess();
							}
						});
					}
					@Override
					public void onFailure(int statusCode, JSONObject result) {
						arcaneRef.runOnUiThread(new Runnable() {
							public void run() {
								logoutFailed();
							}
						});	
					}
				});
			}
		});
    }
    
    /**
     * Logs out and then starts OnLogin again. Failure only stores the error text in messageText,
     * with no native callback.
     */
    public static void OnLogoutExchange() 
    {
    	iloveapi.Logout(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				OnLogin();
			}
			@Override
			public void onFailure(int statusCode, JSONObject result) {
				messageText = iloveapi.getMessage(result, "error");
			}
		});
    }
    
    /**
     * Opens the SDK linking screen with request code 42991; the result is handled in the last
     * branch of OnILoveSDKResult.
     */
    public static void OnLoginLinking()
    {
    	iloveapi.showLinking(arcaneRef, 42991);
    }
    
    /**
     * m_isWebView is set before the page opens; webExitListener, installed in OnILoveSDKResult,
     * clears it again.
     */
    public static void OnHomepage() 
    {
    	m_isWebView = true;
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.openHomePage();
			}
		});    	
    }
    
    /**
     * The code is stored in m_code and read by the posted runnable when it runs.
     */
    public static void OnHelpUrl(int code) 
    {
    	m_isWebView = true;
    	m_code = code;
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.getNaverCafe().openCafeWithArticleId(m_code);
			}
		});
    }
    
    public static void OnReview() 
    {  
    	m_isWebView = true;    	
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.openAppStore();
			}
		});	     	
    }
    
    public static void OnHelp() 
    {
    	m_isWebView = true;    	
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.openHelp();
			}
		});	    	
    }
        
    public static void OnIntroView() 
    {
    	m_isWebView = true;    	
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.openIntro();
			}
		});	    	
    }
    
    public static void OnEventView() 
    {
    	m_isWebView = true;    	
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.openEventWithCheckBox();				
			}
		});	    	
    }
    
    /**
     * On failure, the error text is stored and an alert is shown only when isDisconnect was false.
     * serverCheckFailed is sent in both cases, while success sends serverCheckSuccess.
     */
    public static void OnHealthCheckServer(final int serverid, boolean isDisconnect) 
    {
    	m_isDisconnect = isDisconnect;
        	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.healthCheckServer(serverid, new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject loginInfo) {
						serverCheckSuccess();
					}
					@Override
					public void onFailure(int statusCode, JSONObject loginInfo) {
						messageText = iloveapi.getMessage(loginInfo, "error");
						if(!m_isDisconnect)
						{
							MessageUtil.alert(arcaneRef, messageText);	
						}
						serverCheckFailed(messageText);							
					}
				});
			}
		});
    }
    
    /**
     * playerinfo must be a JSON object string; a JSONException is printed and nothing reaches the
     * SDK. Success is ignored, and failure shows a toast with the error text.
     */
    public static void OnPlayerInfo(String playerinfo)
    {
    	try {
			JSONObject jsonObj =  new JSONObject(playerinfo);
			
			iloveapi.playerInfo(jsonObj, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject loginInfo) {
					
				}
				@Override
				public void onFailure(int statusCode, final JSONObject msg) {
					arcaneRef.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final String message = iloveapi.getMessage(msg, "error");
							MessageUtil.toast(arcaneRef.getApplicationContext(), message);
						}
					});
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public static void SetPasteboard(final String value)
    {
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Puts the text on the system clipboard as plain text with the fixed label
				// "label".
				ClipboardManager clipboard = (ClipboardManager) arcaneRef.getApplicationContext().getSystemService(arcaneRef.getApplicationContext().CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", value);
				clipboard.setPrimaryClip(clip);
			}
		});
    }
    
    /**
     * The order id is set on the caller's thread before the charge runnable is posted, so ChargeV2
     * runs with that id.
     */
    public static void  OnIAP(final String inAppID, final String message, final String OrderID)
    {    		
    	iloveapi.setOrderID(OrderID);
    	
    	arcaneRef.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				iloveapi.getCoverView().show();
				iloveapi.ChargeV2(inAppID, message, new ILoveResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						arcaneRef.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								iloveapi.getCoverView().remove();
							}
						});	
						// A charge can reach onSuccess with a status other than 1000; then the
						// response's "error" field is shown.
						if (statusCode != 1000) {
							MessageUtil.alert(arcaneRef, response.optString("error"));
						}
					}
					@Override
					public void onFailure(int errorCode, JSONObject data) {
						arcaneRef.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								iloveapi.getCoverView().remove();
							}
						});
						  
						// Prefers "message" over "error"; if neither key exists, the alert shows
						// an empty string.
						String errormsg = "";
						if(data.has("message")){
							errormsg = data.optString("message");
						}else if(data.has("error")){
							errormsg = data.optString("error");
						}
						
						MessageUtil.alert(arcaneRef, errormsg);		
					}
				});				
			}
		});
    }
    
    /**
     * Reports the outcome to the native couponStatus, passing true or false with the text read
     * under the "error" key in both cases.
     */
    public static void OnCoupon(String strText)
    {
    	iloveapi.Coupon(strText, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject loginInfo) {
				couponStatus(true, iloveapi.getMessage(loginInfo, "error"));
			}
			@Override
			public void onFailure(int statusCode, JSONObject loginInfo) {
				couponStatus(false, iloveapi.getMessage(loginInfo, "error"));
			}
		});
    }
    
    private native static void couponStatus(boolean value, String message);
    
    public static String GetCDNAddress()
    {
    	// Reads the CDN address from the ILoveInfo singleton rather than from iloveapi.
    	return ILoveInfo.getInstance().getCDNAddress();
    }
    
    public static boolean GetPushStatus() 
    {
    	return iloveapi.getPushStatus();
    }
    
    public static boolean GetPushOptionStatus() 
    {
    	// Same query as GetPushStatus, but with argument 1 for the option setting.
    	return iloveapi.getPushStatus(1);
    }
    
    /**
     * Posts a toggle of the SDK push setting to the UI thread. Success calls getPushStatus again;
     * failure does nothing.
     */
    public static void SetPushStatus(final boolean value) 
    {
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.togglePushStatus(new ILoveResponseHandler() {	
					@Override
					public void onSuccess(int statusCode, JSONObject loginInfo) {
						iloveapi.getPushStatus();
					}	
					@Override
					public void onFailure(int statusCode, JSONObject loginInfo) {						
					}
				});
			}
		});
    }
    
    /**
     * Same as SetPushStatus, but toggles and re-reads the setting selected by argument 1.
     */
    public static void SetPushOptionStatus(final boolean value) 
    {
    	arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				iloveapi.togglePushStatus(1, new ILoveResponseHandler() {	
					@Override
					public void onSuccess(int statusCode, JSONObject loginInfo) {
						iloveapi.getPushStatus(1);
					}	
					@Override
					public void onFailure(int statusCode, JSONObject loginInfo) {						
					}
				});
			}
		});    	
    }
    
    /**
     * Mirrors logout: success clears the multi-token and settings, then notifies
     * unregisterSuccess. Failure only shows a toast, so the native side gets no callback.
     */
    public static void OnUnregister()
	{ 
		iloveapi.Unregister(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject loginInfo) {
				iloveapi.clearMultiToken();
				iloveapi.clearSettings();
				arcaneRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						unregisterSuccess();
					}
				});
			}
			@Override
			public void onFailure(int statusCode, final JSONObject loginInfo) {
				arcaneRef.runOnUiThread(new Runnable(){
	    			@Override
	    			public void run() {
	    				final String message = iloveapi.getMessage(loginInfo, "error");  
						MessageUtil.toast(Cocos2dxActivity.getContext(), message);
	    			}
	            	});
			}
		});	
	}
	
	/**
	 * Calls onBackPressed(activity, false) first; only when it returns false does it install
	 * exitListener and call the one-argument onBackPressed.
	 */
	public static void OnExitPopup()
	{	
		if(!iloveapi.onBackPressed(arcaneRef, false))
		{
			iloveapi.setExitHandler(exitListener);
			iloveapi.onBackPressed(arcaneRef);
		}
		
	}
	
	private native static void exitGame();
	
	/**
	 * Runs when the SDK web view closes, so m_isWebView returns to false.
	 */
	private static Ilovegame.onWebViewExitListener webExitListener = new Ilovegame.onWebViewExitListener() {
		@Override
		public void onExit() {
			m_isWebView = false;
		}
	};
	
	/**
	 * onExit ends the game through the native exitGame; onDismiss is left empty, so the game just
	 * continues.
	 */
	private static Ilovegame.onExitListener exitListener = new Ilovegame.onExitListener() {
		@Override
		public void onExit() {
			exitGame();
		}
		@Override
		public void onDismiss() {
			
		}
	};
	
	/**
	 * Posts the native initSuccess to the UI thread.
	 */
	public static void successInitSDK()
	{
		arcaneRef.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initSuccess();					
			}
		});
		
	}
	
	public static native void initSuccess();
	private native static void loginSuccess(String username, String privatekey);
	private native static void logoutSuccess();
	private native static void unregisterSuccess();
	private native static void loginFailed();
	private native static void logoutFailed();
	private native static void serverCheckSuccess();
	private native static void serverCheckFailed(String message);
	private native static void loginLinkingSuccess();
	
	/**
	 * Dispatches SDK activity results by request code: 42981 comes from OnLogin, 42991 from
	 * OnLoginLinking, and 292912 takes the same path as 42981. Each branch first rebinds the
	 * activity and the web-view exit handler on the SDK.
	 */
	public static void OnILoveSDKResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 42981)
		{
			iloveapi.setActivity(arcaneRef);
			iloveapi.setWebViewExitHandler(webExitListener);
			// A result of 1 passes the SDK's stored username and private key to loginSuccess; -99
			// reports failure; any other code reopens the login UI with the same code.
			if(resultCode == 1)
			{
				final String privatekey = iloveapi.getPrivateKey();
	    		final String username = iloveapi.get_username();
				arcaneRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginSuccess(username, privatekey);						
					}
				});
			}
			else if(resultCode == -99)
			{			
        		// The extras are null-checked before being read. An error popup appears only for a
        		// non-empty message, but loginFailed is sent in any case.
        		if(data != null && data.getExtras() !=null)
        		{
        			String message = data.getExtras().getString("message");
            		int errorcode = data.getExtras().getInt("code");
                	
                	if(!TextUtils.isEmpty(message)){
                		iloveapi.showErrorPopup(arcaneRef, errorcode, message);
                	}
                	
        		}
				arcaneRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginFailed();						
					}
				});	
			}
			else
			{
				// Any result other than 1 or -99, for example 0, reopens the login UI, so the user
				// returns to it until one of those two results arrives.
				iloveapi.LoginWithUI(arcaneRef, 42981);
			}
		}
		else if(requestCode == 292912)
		{
			iloveapi.setActivity(arcaneRef);
			iloveapi.setWebViewExitHandler(webExitListener);
			if(resultCode == 1)
			{
				final String privatekey = iloveapi.getPrivateKey();
	    		final String username = iloveapi.get_username();
				arcaneRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginSuccess(username, privatekey);						
					}
				});
			}
			else if(resultCode == -99)
			{			
        		if(data != null && data.getExtras() !=null)
        		{
        			String message = data.getExtras().getString("message");
            		int errorcode = data.getExtras().getInt("code");
                	
                	if(!TextUtils.isEmpty(message)){
                		iloveapi.showErrorPopup(arcaneRef, errorcode, message);
                	}
                	
        		}
				arcaneRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginFailed();						
					}
				});	
			}
			else
			{
				// Relaunches with 292912, so the next result comes back to this same branch.
				iloveapi.LoginWithUI(arcaneRef, 292912);
			}
		}	
		else if(requestCode == 42991)
		{
			iloveapi.setActivity(arcaneRef);
			iloveapi.setWebViewExitHandler(webExitListener);
			// Only ILOVELINKING_MOVE reaches the native loginLinkingSuccess; any other result is
			// ignored.
			if(resultCode == ILoveLinkingActivity.ILOVELINKING_MOVE)
			{
				arcaneRef.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginLinkingSuccess();
					}
				});				
			}			
		}
	}
}
