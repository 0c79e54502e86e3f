/*
 * Tells the engine whether any network or specifically Wi-Fi is connected, holds a Wi-Fi lock for
 * the game, and reports the Wi-Fi signal level. The level is sent only when something posts a
 * message to networkRSSIHandler. initHandler must create that handler first. The handler then
 * reports through ArcaneJniManager on the main thread.
 */
package com.solmelin.darkeden.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Network state for the engine: connectivity, Wi-Fi, and the Wi-Fi signal level on request.
 */
public class NetworkManager {

	/** Number of signal levels the engine shows. */
	private static final int RSSI_LEVELS = 5;

	private static Context mContext;
	private static WifiManager.WifiLock mWifiLock;

	/** Any message reads the current Wi-Fi signal level and hands it to the engine. */
	public static Handler networkRSSIHandler;

	public static void initHandler(Context context) {
		// The application context is kept because the static handler outlives any one activity.
		mContext = context.getApplicationContext();
		networkRSSIHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				// With five levels, the RSSI maps onto 0 to 4.
				int level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), RSSI_LEVELS);
				ArcaneJniManager.setWifiState(level);
			}
		};
	}

	public static boolean isConnectNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives false.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Keeps Wi-Fi awake while the game runs. */
	public static void acquireWifiLock(Context context) {
		// The lock is created once and reused, and it is acquired only when not already held.
		if (mWifiLock == null) {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			mWifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "DarkEden");
		}
		if (!mWifiLock.isHeld()) mWifiLock.acquire();
	}
}
