/*
 * Wraps the Facebook LoginManager calls behind listeners that receive a FacebookResultMessage,
 * code 0 for success and -1 for failure. login answers from the library's callback, while logout
 * and localUser answer before they return. Login state is read from the current AccessToken, so
 * isOpened and getFacebookAccessToken always agree with each other.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

/**
 * Facebook login. Login is answered on the main thread; logout and localUser answer at once.
 */
public class FacebookManager {

	public interface FacebookResultListener {
		void onSuccess(FacebookResultMessage resultMessage);

		void onError(FacebookResultMessage resultMessage);
	}

	public interface FacebookLocalUserListener {
		void onSuccess(int statusCode, JSONObject response);

		void onError(FacebookResultMessage resultMessage);
	}

	public boolean isOpened() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Unlike logout, listener must be non-null here, since both callback paths call it.
	 */
	public void login(Activity activity, final FacebookResultListener listener) {
		LoginManager.logIn(activity, new LoginManager.Callback() {
			@Override
			public void onSuccess(AccessToken accessToken) {
				listener.onSuccess(new FacebookResultMessage(0, "success"));
			}

			@Override
			public void onError(String message) {
				listener.onError(new FacebookResultMessage(-1, message));
			}
		});
	}

	public void logout(Activity activity, FacebookResultListener listener) {
		LoginManager.logOut();
		if (listener != null) {
			listener.onSuccess(new FacebookResultMessage(0, "success"));
		}
	}

	/** The logged-in user's profile: id, name, email, link, picture (a JSON text) and installed. */
	public void localUser(FacebookLocalUserListener listener) {
		// A null profile is taken to mean no Facebook login; otherwise the profile is passed on
		// with status 200, the HTTP code for OK.
		JSONObject me = LoginManager.me();
		if (me == null) {
			listener.onError(new FacebookResultMessage(-1, "Not logged in to Facebook."));
		} else {
			listener.onSuccess(200, me);
		}
	}

	public AccessToken getFacebookAccessToken() {
		return AccessToken.getCurrentAccessToken();
	}

	/**
	 * Left empty, so forwarding activity results here has no effect.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
