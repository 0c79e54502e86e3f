/*
 * Immutable code and message pair that GoogleManager passes to its listeners;
 * Ilovegame.loginWithToken forwards the code unchanged as a failure status.
 */
package com.solmelin.api;

/**
 * The outcome of a GoogleManager call. Code 0 is success and -5 a sign-in the user cancelled.
 */
public class GoogleLoginResultMessage {
	private int mCode;
	private String mMessage;

	public GoogleLoginResultMessage(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
