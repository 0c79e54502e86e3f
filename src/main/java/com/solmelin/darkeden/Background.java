/*
 * Runs a daemon thread while the app is in the background. The thread wakes every 10 seconds and
 * calls native code: it sends a keepalive on each tick until 600 seconds have passed, then one
 * disconnect. The activity starts this service in its onStop and stops it in its onStart. onCreate
 * resets the flag and counters, and onDestroy clears the flag so the loop ends after its current
 * sleep.
 */
package com.solmelin.darkeden;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 10초 간격으로 keepalive 전송을 요청하고,
 * 시작 후 600초가 지나면 disconnect를 한 번 요청하는 서비스
 */
public class Background extends Service {
    /**
     * Written by the lifecycle callbacks and read by the worker thread, so it is volatile;
     * clearing it ends the loop.
     */
    volatile boolean flag;
    
    int limitTimeSec = 0;
    boolean bDisconnect = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Runnable r = new Runnable() {
            public void run() {
                while (flag) {
                    try {
                    	Thread.sleep(10000); // 10초 
                        // A missing activity instance ends the thread itself, not just this tick.
                        if (DarkEdenActivity.GetInstance() == null) {
                            flag = false;
                            return;
                        }
                        
                        // Ticks at 10 through 590 seconds send a keepalive, 59 in all. The tick
                        // reaching 600 sends the disconnect, and bDisconnect stops later ticks
                        // from repeating it while the loop keeps sleeping.
                        limitTimeSec += 10;
                        
                        if (flag && limitTimeSec < 600) {
                        	OnBackgroundSendKeepAlive();	
                        } 
						else if( flag && !bDisconnect ) {
                        	OnBackgroundDisconnect();
                        	bDisconnect = true;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        thread.start();

        // START_STICKY lets the system recreate the service after killing it; onCreate then resets
        // the counters.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        flag = true;
        this.limitTimeSec = 0; 
        this.bDisconnect = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.flag = false;
    }

    // Keep Alive 전송 요청
    public static native void OnBackgroundSendKeepAlive();
    
    // Disconnect 요청
    public static native void OnBackgroundDisconnect();
}
