/*
 * Reports two Cashslide milestones, each with an id from Settings: first app launch at
 * TRACKER_APPLICATION_START and a completed mission at TRACKER_LOGIN_COMPLETE. A milestone is
 * skipped when its id is empty, and the data-carrying update overload does nothing for any action.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;

import kr.co.cashslide.Cashslide;

public class CashslideTracker implements Observer {

    private Activity mActivity;

    public CashslideTracker(Activity activity, Ilovegame api) throws ClassNotFoundException {
        // Throws ClassNotFoundException before the activity is stored when the Cashslide library
        // is absent.
        Class.forName("kr.co.cashslide.Cashslide");
        mActivity = activity;
    }

    @Override
    public void update(Observable.Action action) {
        switch (action) {

            case TRACKER_APPLICATION_START: {
                Ilovegame.logDebug("TRACKER_APPLICATION_START - " + Settings.get_cashslide());
                if(!TextUtils.isEmpty(Settings.get_cashslide())) {
                    // The Cashslide object is built and called on the UI thread, so update itself
                    // can be called from any thread. A fresh instance is made for each milestone.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Cashslide cashslide = new Cashslide(mActivity.getApplicationContext(), Settings.get_cashslide());
                            cashslide.appFirstLaunched();
                        }
                    });
                }
            }
            break;

            case TRACKER_LOGIN_COMPLETE: {
                Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE - " + Settings.get_cashslide_login());
                if(!TextUtils.isEmpty(Settings.get_cashslide_login())) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The login milestone uses its own id from get_cashslide_login,
                            // separate from the launch id.
                            Cashslide cashslide = new Cashslide(mActivity.getApplicationContext(), Settings.get_cashslide_login());
                            cashslide.missionCompleted();
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public void update(Observable.Action action, Object buildData) {

    }

}
