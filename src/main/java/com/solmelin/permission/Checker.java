/*
 * Builds a permission check by chaining permissions and the two actions, then running check. Each
 * permission is sorted as granted or missing. The granted action runs only when nothing is
 * missing; otherwise only the missing action runs.
 */
package com.solmelin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks which of the given permissions the activity holds: all held calls the hasPermissions
 * action with them, otherwise the noPermissions action gets the missing ones.
 */
public class Checker {

	public interface Action0 {
		void call(String[] hasPermission);
	}

	public interface Action1 {
		void call(String[] noPermission);
	}

	private final Activity mActivity;
	/**
	 * If no permissions are given, nothing is missing, so check calls the granted action with an
	 * empty array.
	 */
	private String[] mPermissions = new String[0];
	private Action0 mHasAction;
	private Action1 mNoAction;

	Checker(Activity activity) {
		mActivity = activity;
	}

	public Checker permissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	public Checker hasPermissions(Action0 action) {
		mHasAction = action;
		return this;
	}

	public Checker noPermissions(Action1 action) {
		mNoAction = action;
		return this;
	}

	public void check() {
		List<String> has = new ArrayList<String>();
		List<String> no = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) has.add(permission);
			else no.add(permission);
		}
		if (no.isEmpty()) {
			// Either action may be left unset, and that outcome then runs nothing.
			if (mHasAction != null) mHasAction.call(has.toArray(new String[0]));
		} else if (mNoAction != null) {
			mNoAction.call(no.toArray(new String[0]));
		}
	}
}
