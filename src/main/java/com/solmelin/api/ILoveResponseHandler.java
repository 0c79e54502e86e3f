/*
 * Callback base for SDK server calls: subclasses override onSuccess and onFailure, which are empty
 * here, so a plain instance discards the answer.
 */
package com.solmelin.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Answer of one SDK call. The send methods hand the answer to the main thread, so a handler is
 * always called back there and after the call that started the request has returned.
 */
public class ILoveResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onFailure(int statusCode, JSONObject response) {
	}

	public void sendSuccessMessage(final int statusCode, final JSONObject response) {
		// A new Handler on the main looper is made per message; posting defers the callback to a
		// later turn of the main thread, even when this is called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, response);
			}
		});
	}

	public void sendFailureMessage(final int statusCode, final JSONObject response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, response);
			}
		});
	}
}
