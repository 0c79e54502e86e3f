/*
 * Shows short messages to the player, either as a toast or as a dialog with a single confirm
 * button.
 */
package com.solmelin.darkeden.api.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Plain messages for the player.
 */
public class MessageUtil {

	/** A dialog with the message and a confirm button. */
	public static void alert(final Activity activity, final String message) {
		// Posted to the UI thread so callers on other threads can still show the dialog.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("확인", null).show();
			}
		});
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
