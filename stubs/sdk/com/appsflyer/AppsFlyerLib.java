// Stand-in for the AppsFlyer attribution SDK (not the project's own code). It sends nothing: it
// keeps what it was told and prints it as "appsflyer: ..." lines, through the static calls the
// project makes. Conversion data, which AppsFlyer's servers would answer, comes only from
// setConversionData, called by the console's appsflyer command; none by default.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final List<String> calls = new ArrayList<String>();
    public static String key = null;
    public static String customerUserId = null;
    private static AppsFlyerConversionListener sListener = null;
    private static Map<String, String> sConversionData = null;

    static void print(String line) {
        calls.add(line);
        System.out.println("appsflyer: " + line);
    }

    public static void setAppsFlyerKey(String appsFlyerKey) {
        key = appsFlyerKey;
        print("key " + appsFlyerKey);
    }

    public static void sendTracking(Context context) {
        print("start key=" + key);
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
        print("user " + id);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        print("event " + eventName + " " + eventValue);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        print("event " + eventName + " " + eventValues);
    }

    public static void onActivityResume(Activity activity) {
        print("resume");
    }

    public static void onActivityPause(Activity activity) {
        print("pause");
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        sListener = listener;
        print("conversion listener");
        if (sConversionData != null) {
            deliver();
        }
    }

    /** For the console's appsflyer command: the install's conversion data arrives and the listener hears it. */
    public static void setConversionData(Map<String, String> data) {
        sConversionData = data;
        print("conversion data " + data);
        if (sListener != null) {
            deliver();
        }
    }

    /**
     * Only the install conversion callback is ever called here; the failure and app-open
     * attribution callbacks, which the AppsFlyer SDK also calls, never are.
     */
    private static void deliver() {
        sListener.onInstallConversionDataLoaded(sConversionData);
    }
}
