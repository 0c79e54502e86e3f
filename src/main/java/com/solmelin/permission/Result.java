/*
 * Keeps, per request code, the permissions that were asked and the granted and denied actions,
 * then resolves an answer against them. Both addPermissions and putActions must be called for a
 * code before result can reach an action. Codes are keys in sparse arrays, so registering a code
 * again replaces its earlier entry.
 */
package com.solmelin.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the answer to a permission request: when every permission registered for its request code
 * was granted, that code's Action0 runs, otherwise its Action1 gets the granted and denied ones.
 */
public class Result {

	public interface Action0 {
		void call();
	}

	public interface Action1 {
		void call(String[] hasPermission, String[] noPermission);
	}

	private final Activity mActivity;
	private final SparseArray<String[]> mPermissions = new SparseArray<String[]>();
	private final SparseArray<Action0> mGrantedActions = new SparseArray<Action0>();
	private final SparseArray<Action1> mDeniedActions = new SparseArray<Action1>();

	Result(Activity activity) {
		mActivity = activity;
	}

	public Result addPermissions(int requestCode, String[] permissions) {
		mPermissions.put(requestCode, permissions);
		return this;
	}

	public Result putActions(int requestCode, Action0 granted, Action1 denied) {
		mGrantedActions.put(requestCode, granted);
		mDeniedActions.put(requestCode, denied);
		return this;
	}

	/** A registered permission missing from the answer (a cancelled request) counts as what the activity holds now. */
	public void result(int requestCode, String[] permissions, int[] grantResults) {
		String[] asked = mPermissions.get(requestCode);
		// An answer for a code that was never registered is ignored.
		if (asked == null) return;
		List<String> has = new ArrayList<String>();
		List<String> no = new ArrayList<String>();
		for (String permission : asked) {
			// Starts from the current grant state and lets the answer override it. If the answer
			// lists a permission twice, the last entry wins.
			boolean granted = mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			// The loop is bounded by both arrays, so if grantResults is shorter, the trailing
			// names are never read.
			for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
				if (permissions[i].equals(permission)) granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) has.add(permission);
			else no.add(permission);
		}
		// For example, if A and B were asked and the answer grants only A, the denied action gets
		// [A] and [B].
		if (no.isEmpty()) {
			if (mGrantedActions.get(requestCode) != null) mGrantedActions.get(requestCode).call();
		} else if (mDeniedActions.get(requestCode) != null) {
			mDeniedActions.get(requestCode).call(has.toArray(new String[0]), no.toArray(new String[0]));
		}
	}
}
