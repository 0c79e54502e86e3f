/*
 * Waits for AppsFlyer install-conversion data and reports it to the Ilovegame API, with an
 * organic/non-organic flag, through the ActionPendingThread base class. The constructor registers
 * a conversion listener whose callbacks fill mResultData and mOrganic. The same callbacks stop the
 * thread with forceStop when conversion data fails, is null or cannot be read. emit sends the
 * stored data once it exists and marks the action done only on success. It uses the class-wide
 * mRunning flag so that a second send does not start while one is in flight.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;

import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerReferralChecker extends ActionPendingThread {

    private Ilovegame mApi;
    private String mResultData;
    /**
     * 0 means organic and 1 non-organic. It starts at 0, so 0 is also reported when af_status is
     * absent or holds any other value.
     */
    private int mOrganic;
    /**
     * Static, so the in-flight guard is shared by every instance of this class.
     */
    private static boolean mRunning = false;

    public AppsFlyerReferralChecker(Activity activity, Ilovegame api) {
        super(3000);
        mApi = api;
        AppsFlyerLib.registerConversionListener(activity.getApplicationContext(), new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionFailure(String error) {
                Ilovegame.logError("onInstallConversionFailure :"+error);
                mApi.trackingProc("AppsFlyerReferralChecker", 0, "onInstallConversionFailure :"+error);
                forceStop();
            }

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                if(data != null) {
                    try {
                        // The whole conversion map is kept as a JSON string for emit to send
                        // later.
                        JSONObject json = new JSONObject(data);
                        mResultData = json.toString();
                        if (!TextUtils.isEmpty(data.get("af_status"))) {
                            String af_status = data.get("af_status");
                            Ilovegame.logError("Af_Status = " + af_status);
                            if (af_status.equalsIgnoreCase("Organic"))
                                mOrganic = 0;
                            else if (af_status.equalsIgnoreCase("Non-Organic"))
                                mOrganic = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        forceStop();
                    }
                } else {
                    mApi.trackingProc("AppsFlyerReferralChecker", 0, "onInstallConversionDataLoaed is null");
                    forceStop();
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                if(data != null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        mApi.trackingProc("AppsFlyerReferralChecker", 0, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mApi.trackingProc("AppsFlyerReferralChecker", 0, "Attribution data is null");
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                mApi.trackingProc("AppsFlyerReferralChecker", 0, "AttributionFailer : "+error);
            }
        });
    }

    @Override
    protected boolean checkDuplicateAction() {
        // Returns false where DeeplinkReferralCatcher returns true for the same base-class hook.
        return false;
    }

    @Override
    public void emit(final int action) {

        if(mRunning) {
            Ilovegame.logDebug("already running... wait until receiving network response.");
            return;
        }
        mRunning = true;
        Ilovegame.logDebug(mOrganic == 0 ? "user from google market" : "user from another market");
        // With no conversion data yet, the flag is released and nothing is sent, so a later emit
        // tries again.
        if(TextUtils.isEmpty(mResultData)) {
            mRunning = false;
        } else {
            mApi.sendAppsFlyerReferral(mOrganic, mResultData, action, new ILoveResponseHandler() {

                @Override
                public void onSuccess(int resultCode, JSONObject message) {
                    super.onSuccess(resultCode, message);
                    // doneAction runs only on success. On failure only the flag is cleared and the
                    // action is left pending for another emit.
                    doneAction(action);
                    mRunning = false;
                }

                @Override
                public void onFailure(int statusCode, JSONObject message) {
                    super.onFailure(statusCode, message);
                    mRunning = false;
                }
            });
        }
    }

}
