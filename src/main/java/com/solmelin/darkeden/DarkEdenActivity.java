/*
 * Hosts the game screen on top of the cocos2d-x activity and links it to the ILoveGame SDK and to
 * native code through ArcaneJniManager. onCreate sets up crash reporting, landscape orientation,
 * network handling and the shared static instance. initILoveSDK or initILoveSDKLogin then builds
 * the SDK object; its success callback sets up the funnel and battery monitoring before native
 * code is told. Lifecycle callbacks are forwarded to the SDK once it exists, and onStop and
 * onStart start and stop the Background keepalive service. StartVersionCheck compares the store
 * version code with the installed one on a worker thread and reports the result to native code
 * through a Handler.
 */
package com.solmelin.darkeden;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.view.WindowManager;

import com.bugsnag.android.Bugsnag;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.solmelin.api.ILoveLocale;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.darkeden.api.common.IloveApi;
import com.solmelin.darkeden.api.common.IloveFunnel;
import com.solmelin.darkeden.manager.ArcaneJniManager;
import com.solmelin.darkeden.manager.NetworkManager;
import com.solmelin.darkeden.utils.BatteryLevelReceiver;
import com.solmelin.darkeden.utils.JniHandlerFenvilia;
import com.solmelin.darkeden.utils.MarketVersionChecker;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class DarkEdenActivity extends AppActivity {

    static {
    	// Runs when the class is initialised, so the native crash reporter library is loaded
    	// before onCreate.
    	System.loadLibrary("bugsnag-ndk");
    }
    
    private BatteryLevelReceiver batteryLevelReceiver;
    public static Ilovegame iloveapi = null;
    /**
     * Set in onCreate. Static callers such as ViewVideo and the Background worker reach the
     * activity through it.
     */
    public static DarkEdenActivity instance = null;
    /**
     * Guards the one-time setup in initILoveSDK's success callback, so a repeated success does not
     * redo the funnel setup or register the battery receiver again.
     */
    public static Boolean isILoveapiInit = false;
    private BackgroundThread m_BackgroundThread;
    public MarketVersionChecker m_MarketVersionCheck;
    
    /**
     * Both version codes are filled on BackgroundThread and read in DeviceVersionCheckHandler. A
     * storeCodeVersion of 0 is treated there as a failed lookup.
     */
    public int deviceCodeVersion = 0;
    public int storeCodeVersion = 0;
    public String prodId = "";
    public String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_ID";
    /**
     * The Handler is created during field initialisation, so it is bound to the looper of the
     * thread constructing the activity. handleMessage runs there, not on BackgroundThread.
     */
    private final DeviceVersionCheckHandler deviceVersionCheckHandler 
    = new DeviceVersionCheckHandler(DarkEdenActivity.GetInstance());
    
    public static DarkEdenActivity GetInstance()
    {
       return instance;
    }

    /**
     * Only permission results carrying this code are forwarded to the SDK.
     */
    private static final int PERMISSION_READ_PHONE_STATE_REQUESTCODE = 12232;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Assigned before the JNI and network setup below, which use it.
        instance = this;
		Bugsnag.init(this.getContext());

        MultiDex.install(this.getContext());

        //only landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        //init ref SDK
        ArcaneJniManager.setRef(instance);
        
        NetworkManager.initHandler(this.getContext());
        // The Wi-Fi lock is taken only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NetworkManager.acquireWifiLock(this.getContext());
        }
        //keep screen on now
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	// su 실행이 가능하면 루팅된 기기로 판단
	public boolean CheckRooting() {
		boolean isRooted = false;
		try {
			// If a su process starts, the device counts as rooted; the process is destroyed at
			// once. exec throws when su cannot be found or run, and the catch below then reports
			// not rooted.
			Runtime.getRuntime().exec("su -x").destroy();
			isRooted = true;
		}
		catch (Exception e) {
			isRooted = false;
		}
		return isRooted;
	}

	public void initILoveSDK() {
		// The root check comes before any SDK setup. The popup's only button finishes the activity
		// and exits the process.
		if (CheckRooting()) {
			InitErrorPopupMsg("루팅 권한 활성화 상태에서는 게임을 실행할 수 없습니다.");
			return;
		}

        // Reset so that the next success callback runs the one-time setup.
        isILoveapiInit = false;
        try
        {
            String token = "YOUR_ILOVEGAME_TOKEN";
            ApplicationInfo ai = null;

            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The manifest meta-data token replaces the default. If the manifest has no meta-data,
            // the exception lands in the generic catch below and shows the init error popup.
            token = ai.metaData.getString("ILOVEGAME_TOKEN");

            iloveapi = IloveApi.getInstance(token, ai.metaData.getString("ILOVEGAME_LANGUAGE"), true, DarkEdenActivity.this, getContext(), new ILoveResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject jObject) {
                    // When the SDK reports exit, the activity finishes and the whole process ends.
                    iloveapi.setExitHandler(new Ilovegame.onExitListener() {
                        @Override
                        public void onExit() {
                            finish();
                            System.exit(0);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

                    // These two status codes show the SDK's own error popup and skip setup, so
                    // isILoveapiInit stays false.
                    if (statusCode == 3000 || statusCode == 94959) {
                        iloveapi.showErrorPopup(DarkEdenActivity.this, statusCode, jObject);
                        return;
                    }

                    if(!isILoveapiInit) {
                        isILoveapiInit = true;
                        ArcaneJniManager.setRef(instance);
                        IloveFunnel.GetInstance().initFunnelClass(iloveapi);
                        initInfomation();
                        // Native code is told only after the funnel and battery receiver are
                        // ready.
                        ArcaneJniManager.successInitSDK();
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject jObject) {
                    InitErrorPopupMsg(iloveapi.getMessage(jObject, "error"));
                }
            });
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            InitErrorPopup();
            return;
        }catch (Exception e) {
            e.printStackTrace();
            InitErrorPopup();
            return;
        }

        // Covers getInstance returning null without throwing.
        if(iloveapi == null) {
            InitErrorPopup();
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSION_READ_PHONE_STATE_REQUESTCODE) {
            Ilovegame.runtimeRequestPermissionsResult(instance, requestCode, permissions, grantResults);
        }
    }


    /**
     * Does the same setup as initILoveSDK but without the root check or the isILoveapiInit guard,
     * and then opens the SDK login UI. Every success callback therefore repeats the setup.
     */
    public void initILoveSDKLogin() {
        try
        {
            String token = "YOUR_ILOVEGAME_TOKEN";
            ApplicationInfo ai = null;

            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            token = ai.metaData.getString("ILOVEGAME_TOKEN");

            iloveapi = IloveApi.getInstance(token, ai.metaData.getString("ILOVEGAME_LANGUAGE"), true, DarkEdenActivity.this, getContext(), new ILoveResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject jObject) {
                    iloveapi.setExitHandler(new Ilovegame.onExitListener() {
                        @Override
                        public void onExit() {
                            finish();
                            System.exit(0);
                        }

                        @Override
                        public void onDismiss() {

                        }

                    });

                    if (statusCode == 3000 || statusCode == 94959) {
                        iloveapi.showErrorPopup(DarkEdenActivity.this, statusCode, jObject);
                        return;
                    }


                        ArcaneJniManager.setRef(instance);
                        IloveFunnel.GetInstance().initFunnelClass(iloveapi);

						initInfomation();
						iloveapi.LoginWithUI(DarkEdenActivity.this, 42981);
                }

                @Override
                public void onFailure(int statusCode, JSONObject jObject) {
                    InitErrorPopupMsg(iloveapi.getMessage(jObject, "error"));
                }
            });
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            InitErrorPopup();
            return;
        }catch (Exception e) {
            e.printStackTrace();
            InitErrorPopup();
            return;
        }

        if(iloveapi == null) {
            InitErrorPopup();
            return;
        }
    }


	public void InitErrorPopup() {
		InitErrorPopupMsg("초기화에 실패했습니다.\n네트워크 상태를 확인하세요.");
	}

	/**
	 * The dialog cannot be cancelled, so its single button, which finishes and exits the process,
	 * is the only way out.
	 */
	public void InitErrorPopupMsg(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

		alert.setMessage(msg);
		alert.setPositiveButton("종료",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						System.exit(0);
					}
				});
		alert.setCancelable(false);
        alert.create().show();
	}

	public void initInfomation() {
		// Kept in a field so that onDestroy can unregister it. ACTION_BATTERY_CHANGED is a sticky
		// broadcast, so the receiver gets the current level as soon as it is registered.
		batteryLevelReceiver = new BatteryLevelReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryFilter);
	}

	/**
	 * Static, so it depends on instance having been set in onCreate. filePath is passed on as the
	 * raw resource name that VideoActivity plays.
	 */
	public static void ViewVideo(String filePath)
	{
		Intent intent = new Intent(DarkEdenActivity.instance, VideoActivity.class);
		intent.putExtra("path", filePath);
		DarkEdenActivity.instance.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK gets the first claim on results. Only results it reports as handled go on to
		// native code; all others get the default handling.
		if ( iloveapi == null ) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if(!iloveapi.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
        ArcaneJniManager.OnILoveSDKResult(requestCode, resultCode, data);
    }

	@Override
	protected void onDestroy() {
        if (iloveapi != null)
            iloveapi.onDestory();

        // The receiver may never have been registered.
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered.
            unregisterReceiver(batteryLevelReceiver);
        } catch (IllegalArgumentException e) {
            // ignore
        }
        super.onDestroy();
	}

    @Override
    protected void onResume() {
        if(iloveapi != null) {
            iloveapi.onResume(this);


			// 루팅 체크
			if(CheckRooting()) {
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InitErrorPopupMsg("루팅 권한 활성화 상태에서는 게임을 실행할 수 없습니다.");
					}
				});
			}
        }
        super.onResume();
    }

    @Override
	protected void onPause() {
   		if(iloveapi != null)
   			iloveapi.onPause(this);
        super.onPause();	
   	}    

	@Override
	protected void onStart() {
		if(iloveapi != null)
			iloveapi.onStart();
		super.onStart();
		// The keepalive service runs only while the activity is stopped: it is stopped here and
		// started again in onStop.
		stopService(new Intent(this, Background.class));
	}

	@Override
	protected void onStop() {
		if(iloveapi != null)
			iloveapi.onStop();
		super.onStop();
		startService(new Intent(this, Background.class));
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ILoveLocale.onAttach(newBase));
    }

    public void StartVersionCheck() {
        // Each call starts a new thread.
        m_BackgroundThread = new BackgroundThread();
        m_BackgroundThread.start();
    }

    public class BackgroundThread extends Thread{
        @Override
        public void run() {
            // The store lookup runs off the main thread and may block on the network.
            storeCodeVersion = MarketVersionChecker.getMarketVersion(DarkEdenActivity.this.getPackageName());
            // The result is cast to Integer and unboxed into the int field.
            deviceCodeVersion = (Integer)ArcaneJniManager.getAndroidApkCodeVerion();

            // Hands the comparison over to the handler's looper thread.
            deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());
        }
    }

    private class DeviceVersionCheckHandler extends Handler {
        private final WeakReference<DarkEdenActivity> mainActivityWeakReference;

        public DeviceVersionCheckHandler(DarkEdenActivity activity) {
            mainActivityWeakReference = new WeakReference<DarkEdenActivity>(DarkEdenActivity.GetInstance());
        }

        @Override
        public void handleMessage(Message msg) {
            // A lookup result of 0 reports failure first. Otherwise any difference, in either
            // direction, sends the player to the market: store 12 against device 11 gives
            // SendMarketMove. Only equal codes, such as 12 and 12, let the game continue.
            if(storeCodeVersion == 0) {
                JniHandlerFenvilia.SDK.SendVersionCheckFail();
                return;
            }

            //STORE/APK/APP VERSION_CODE 비교
            if(storeCodeVersion != deviceCodeVersion) {
                JniHandlerFenvilia.SDK.SendMarketMove();
                return;
            }

            //VERSION 체크 성공후 게임 진행
            JniHandlerFenvilia.SDK.OnAppVersionCheckSuccess();
        }
    }
}
