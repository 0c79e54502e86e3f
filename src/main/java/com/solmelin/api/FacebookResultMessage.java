/*
 * Immutable pair of result code and message text that FacebookManager hands to its listeners; both
 * are fixed in the constructor.
 */
package com.solmelin.api;

/**
 * The outcome of a FacebookManager call. Code 0 is success, -1 a failure.
 */
public class FacebookResultMessage {
	private int mCode;
	private String mMessage;

	public FacebookResultMessage(int code, String message) {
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
