/*
 * Login screen base that adds two things to ILoveBaseActivity: customizeLocalization runs before
 * the frame is built, and permission answers are forwarded to Ilovegame's listener map.
 * resgisterWithLogin chains device registration and login on the shared api and closes the screen
 * with a result code that the caller reads in onActivityResult.
 */
package com.solmelin.api;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Base of the login screens: the SDK screen frame, plus registering this device and logging in.
 */
public abstract class ILoveLoginBaseActivity extends ILoveBaseActivity {

	/** Lets a login screen replace the SDK's texts with its own; nothing by default. */
	protected void customizeLocalization() {
	}

	@Override
	protected void onCreate(boolean visibleClose, boolean transparent, Bundle savedInstanceState) {
		// Runs before super.onCreate, so replaced texts are in place when makeView builds the
		// view.
		customizeLocalization();
		super.onCreate(visibleClose, transparent, savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Ilovegame.runtimeRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Registers this device when it has no account yet, then logs in and finishes with result 1;
	 * on failure finishes with -99 and the extras message and code.
	 */
	protected void resgisterWithLogin() {
		// iloveapi must be non-null here; the cover stays up until one of the handlers removes it,
		// and a failed registration goes through login.onFailure so it removes the cover too.
		iloveapi.getCoverView().show();
		final ILoveResponseHandler login = new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				finishWithData(activity, 1, null);
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				Intent data = new Intent();
				data.putExtra("message", iloveapi.getMessage(response, "error"));
				data.putExtra("code", statusCode);
				finishWithData(activity, -99, data);
			}
		};
		if (ILoveShared.getString(activity, "ilovesimplelogin", "ilovesimpleid").length() > 0
				|| ILoveShared.getString(activity, "ilovesimplelogin", "ilovelinkingkey").length() > 0) {
			iloveapi.Login(login);
			return;
		}
		iloveapi.registerDevice(new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				iloveapi.Login(login);
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				login.onFailure(statusCode, response);
			}
		});
	}
}
