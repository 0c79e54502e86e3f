/*
 * Creates a fresh Checker or Result bound to the activity, so every check or request answer starts
 * with empty settings.
 */
package com.solmelin.permission;

import android.app.Activity;

/**
 * Entry of the permission helpers: check() what an activity holds, result() to sort a request's
 * answer.
 */
public class AndroidPermissions {

	public static Checker check(Activity activity) {
		return new Checker(activity);
	}

	public static Result result(Activity activity) {
		return new Result(activity);
	}
}
