/*
 * Reports the install referral read from IGAWorks' RequestParameter to the backend for each queued
 * action, retried every 3 seconds by ActionPendingThread. A conversion key of 0 is sent as a plain
 * referral. A key of -1 means no referral yet and uses up one of a limited number of waiting
 * ticks. Any other key is sent together with the sub referral key. Only a successful response
 * marks the action done.
 */
package com.solmelin.trackers;

import android.app.Activity;

import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.igaworks.core.RequestParameter;

import org.json.JSONObject;

public class AdbrixReferralChecker extends ActionPendingThread {
	
	/**
	 * Separate from the parent's flag: this one tracks an outstanding network request, and because
	 * it is static it is shared by every instance.
	 */
	private static boolean mRunning = false;
	
	private Ilovegame mApi;
	private Activity mActivity;
	
	private static int EMIT_TIME = 3000; /* ms */
	private static int EXPIRE_TIME = 60000; /* ms */
	
	/**
	 * 60000 / 3000 gives 20 ticks of waiting for a conversion key before the checker stops.
	 */
	private int nTickCount = EXPIRE_TIME / EMIT_TIME;
	
	public AdbrixReferralChecker(Activity activity, Ilovegame api) throws ClassNotFoundException {
		super(EMIT_TIME);
		
		mActivity = activity;
		mApi = api;
		
		// The constructor fails with ClassNotFoundException when that class is not on the
		// classpath; by then super has already started the worker thread.
		Class.forName("com.igaworks.core.RequestParameter");

		Ilovegame.logDebug("EMIT_TIME = " + EMIT_TIME + ", EXPIRE_TIME = " + EXPIRE_TIME + ", nTickCount = " + nTickCount);
	}

	@Override
	protected boolean checkDuplicateAction() {
		return true;
	}

	@Override
	public void emit(final int action) {
		
		// emit fires on every tick while the head is pending, so ticks are skipped until a
		// callback clears the flag.
		if (mRunning) {
			
			Ilovegame.logDebug("already running... wait until receiving network response.");
			
			return;
		}

		RequestParameter rp = RequestParameter.getATRequestParameter(mActivity);

		final int referralInfo_conversionKey = rp.getReferralInfo_conversionKey();

		// GOOGLE MARKET
		if (referralInfo_conversionKey == 0) {

			mRunning = true;

			Ilovegame.logDebug("user from google market");

			mApi.sendAdbrixReferrer(0, "0", action, new ILoveResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					
					doneAction(action);
					mRunning = false;
				}

				@Override
				public void onFailure(int statusCode, JSONObject response) {
					super.onFailure(statusCode, response);
					
					// A failure only clears the flag, so the next tick sends the same action
					// again.
					mRunning = false;
				}

			});

		// LOOP
		} else if (referralInfo_conversionKey == -1) {

			// Over 20 ticks with key -1 the count drops from 20 to 0, and the 21st such tick calls
			// forceStop, which ends the loop when the worker next checks its flag.
			if (nTickCount <= 0) {

				forceStop();

			} else {

				nTickCount--;
			}

		// TRACKING LINK
		} else {

			// The flag is set before the request, so ticks that come while it is in flight return
			// early.
			mRunning = true;
			
			String subConversionKey = rp.getADBrixUserInfo_SubReferralKey();

			Ilovegame.logDebug("user from tracking link");
			Ilovegame.logDebug("subConversionKey = " + subConversionKey);

			mApi.sendAdbrixReferrer(referralInfo_conversionKey, subConversionKey, action, new ILoveResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					
					doneAction(action);
					mRunning = false;
				}

				@Override
				public void onFailure(int statusCode, JSONObject response) {
					super.onFailure(statusCode, response);
					
					mRunning = false;
				}

			});
		}
	}

}
