/*
 * Retries sending a stored install-referral deep link to the Ilovegame API until it succeeds or
 * the emit budget runs out. Each emit reads the URL saved in ILoveShared under
 * "IloveGameSDK"/"InstallReferral". While no URL is stored, emit counts nTickCount down and calls
 * forceStop once it reaches zero. A stored URL is sent via deepLinkProc, and only resultCode 1000
 * deletes it and marks the action done; any other outcome leaves it for the next emit.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.ILoveShared;
import com.solmelin.api.Ilovegame;

import org.json.JSONObject;

public class DeeplinkReferralCatcher extends ActionPendingThread {

    private Ilovegame mApi;
    private Activity mActivity;
    private static int EMIT_TIME = 1000 * 3;
    /**
     * With these values nTickCount starts at 60000 / 3000 = 20.
     */
    private static int EXPIRE_TIME = 1000 * 60;
    // number of empty emits allowed before the thread gives up
    private int nTickCount = EXPIRE_TIME / EMIT_TIME;
    /**
     * Static, so one request in flight blocks emits from every instance until its response clears
     * the flag.
     */
    private static boolean mRunning = false;

    public DeeplinkReferralCatcher(Activity activity, Ilovegame api) throws NullPointerException {
        super(EMIT_TIME);

        mActivity = activity;
        mApi = api;

        // Null arguments throw NullPointerException with a message here, rather than failing later
        // inside emit.
        if(mActivity == null) throw new NullPointerException("activity must not be null");
        if(mApi == null) throw new NullPointerException("api must not be null");
        Ilovegame.logDebug("EMIT_TIME = "+EMIT_TIME+", EXPIRE_TIME = "+EXPIRE_TIME+", nTickCount = "+nTickCount);
    }

    @Override
    protected boolean checkDuplicateAction() {
        return true;
    }

    @Override
    protected void emit(final int action) {
        if(mRunning) {
            Ilovegame.logDebug("already running... wait until receiving network response.");
            return;
        }
        String url = ILoveShared.getString(Ilovegame.getParent(), "IloveGameSDK", "InstallReferral");
        if(TextUtils.isEmpty(url)) {
            // 20 empty emits take the count from 20 to 0, and the 21st empty emit stops the
            // thread. Once a URL is present, the count no longer changes.
            if(nTickCount <= 0) {
                Ilovegame.logDebug("retry count is over. will stop this thread");
                forceStop();
            } else {
                nTickCount--;
            }
        } else {
            if(Ilovegame.getParent() == null) return;
            if(TextUtils.isEmpty(url)) return;
            Ilovegame.logDebug("sending referral");
            mRunning = true;
            mApi.deepLinkProc(url, new ILoveResponseHandler() {
                @Override
                public void onSuccess(int resultCode, JSONObject message) {
                    // Only resultCode 1000 counts as success; any other code keeps the stored URL
                    // and leaves the action pending for another attempt.
                    if(resultCode == 1000) {
                        ILoveShared.removeWithKey(Ilovegame.getParent(), "IloveGameSDK", "InstallReferral");
                        doneAction(action);
                        Ilovegame.logDebug("sending referral success");
                    } else if(message != null) {
                        Ilovegame.logDebug("will try again because sending referral fail : " + message.toString());
                    }
                    mRunning = false;
                }
                @Override
                public void onFailure(int statusCode, JSONObject message) {
                    if(message != null) {
                        Ilovegame.logDebug("will try again because sending referral fail : " + message.toString());
                    }
                    mRunning = false;
                }
            });

        }

    }
}
