/*
 * Wraps GoogleSignIn behind GoogleLoginResultListener: login turns the completed task into code 0
 * or -5, logout reports success before returning, and localUser hands the Play Games player task
 * straight to the caller's listener. The constructor's activity serves isOpened and localUser,
 * while login and logout use the activity passed to each call. The lifecycle and activity-result
 * methods are empty.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in, with the Play Games scope when usePlayService is set. Listeners are called on
 * the main thread; after a successful login GoogleSignIn.getLastSignedInAccount gives the account.
 */
public class GoogleManager {

	public interface GoogleLoginResultListener {
		void onSuccess(GoogleLoginResultMessage message);

		void onError(GoogleLoginResultMessage message);
	}

	private Activity mActivity;
	/**
	 * Passed unchanged to every signIn, so it must be chosen at construction, before login.
	 */
	private boolean mUsePlayService;

	public GoogleManager(Activity activity, boolean usePlayService) {
		mActivity = activity;
		mUsePlayService = usePlayService;
	}

	public boolean isOpened() {
		return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
	}

	public void login(Activity activity, final GoogleLoginResultListener listener) {
		GoogleSignIn.signIn(activity, mUsePlayService, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				// A failed task's exception message goes out with code -5, so the listener sees
				// the library's own text.
				if (task.isSuccessful()) {
					listener.onSuccess(new GoogleLoginResultMessage(0, "success"));
				} else {
					// The only failure is the user cancelling the sign-in.
					listener.onError(new GoogleLoginResultMessage(-5, task.getException().getMessage()));
				}
			}
		});
	}

	public void logout(Activity activity, GoogleLoginResultListener listener) {
		GoogleSignIn.signOut(activity);
		if (listener != null) {
			listener.onSuccess(new GoogleLoginResultMessage(0, "success"));
		}
	}

	/** The Play Games player of the signed-in account. */
	public void localUser(OnCompleteListener<Player> listener) {
		GoogleSignIn.getCurrentPlayer(mActivity, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}
