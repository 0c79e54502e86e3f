/*
 * Relays app start, login, level and purchase notifications to AppsFlyerLib as "af_" events, and
 * passes resume/pause through with the Activity. TRACKER_APPLICATION_START sets the key from
 * Settings and sends the launch tracking call, so it has to come before the other events. The
 * data-carrying overload checks the type of each buildData and returns silently on a mismatch.
 * Actions that have no case here are ignored.
 */
package com.solmelin.trackers;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerTracker implements Observer {
    private Activity mActivity;
    private Ilovegame mApi;
    private AppsFlyerReferralChecker mAppsFlyerReferralChecker = null;

    public AppsflyerTracker(Activity activity, Ilovegame api) throws ClassNotFoundException {
        // Throws ClassNotFoundException before any field is set when AppsFlyerLib is not packaged
        // with the app.
        Class.forName("com.appsflyer.AppsFlyerLib");
        mActivity = activity;
        mApi = api;
    }

    @Override
    public void update(Observable.Action action) {
        switch (action) {
            case TRACKER_APPLICATION_START: {
                Ilovegame.logDebug("TRACKER_APPLICATION_START");
                // The key is set before sendTracking so that the launch report carries it.
                AppsFlyerLib.setAppsFlyerKey(Settings.getAppsFlyerAppID());
                AppsFlyerLib.sendTracking(mActivity.getApplicationContext());
            }
            break;

            case TRACKER_LOGIN_COMPLETE: {
                Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE");
                // The customer user id is set first, so the login event that follows is tied to
                // this user name.
                AppsFlyerLib.setCustomerUserId(Settings.get_username());

                // The event value names the login method, so login type 2 sends "LoginType_2".
                AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(),
                        "af_login",
                        "LoginType_" + Settings.get_logintype());
                if (null != mAppsFlyerReferralChecker) {
                    mAppsFlyerReferralChecker.appendAction(ActionPendingThread.ActionData.ACTION_LOGIN, true);
                }
            }
            break;
        }
    }

    @Override
    public void update(Observable.Action action, Object buildData) {
        switch (action) {
            case TRACKER_LEVEL: {
                if (buildData == null || !(buildData instanceof Observable.TrackerLevelBuilder))
                    return;

                Ilovegame.logDebug("TRACKER_LEVEL");
                Observable.TrackerLevelBuilder data = (Observable.TrackerLevelBuilder) buildData;
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The level goes into the event value map as an Integer under "af_level".
                eventValue.put("af_level", data.getLevel());
                AppsFlyerLib.trackEvent(mActivity.getApplicationContext(),
                        "af_level_achieved",
                        eventValue);
            }
            break;

            case TRACKER_BUY: {
                if (buildData == null || !(buildData instanceof Observable.TrackerBuyBuilder))
                    return;

                Ilovegame.logDebug("TRACKER_BUY");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                Observable.TrackerBuyBuilder data = (Observable.TrackerBuyBuilder) buildData;
                // The price is passed as the builder's string, not parsed, and every purchase uses
                // the fixed content type "Category_1".
                eventValue.put("af_revenue", data.getPrice());
                eventValue.put("af_content_type", "Category_1");
                eventValue.put("af_content_id", data.getProductid());
                eventValue.put("af_currency", data.getCurrency());
                AppsFlyerLib.trackEvent(mActivity.getApplicationContext(),
                        "af_purchase",
                        eventValue);
            }
            break;

            case TRACKER_RESUME: {
                // Resume and pause need the Activity itself as buildData, since it is what
                // onActivityResume and onActivityPause receive; any other object skips the call.
                if (buildData == null || !(buildData instanceof Activity))
                    return;

                Ilovegame.logDebug("TRACKER_RESUME");
                AppsFlyerLib.onActivityResume((Activity) buildData);
            }
            break;

            case TRACKER_PAUSE: {
                if (buildData == null || !(buildData instanceof Activity))
                    return;

                Ilovegame.logDebug("TRACKER_PAUSE");
                AppsFlyerLib.onActivityPause((Activity) buildData);
            }
            break;
        }
    }
}
