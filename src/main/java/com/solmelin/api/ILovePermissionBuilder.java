/*
 * Holds the asking activity, request code, listener and permission list of one check.
 * Ilovegame.permissionWithUI uses builders from the first constructor and checkPermissionV2 those
 * from the second, and both walk the same permission list to find what is missing.
 */
package com.solmelin.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions one check asks for, the activity that asks, and who hears the answer.
 */
public class ILovePermissionBuilder {

	private final Activity mActivity;
	private final int mRequestCode;
	private final Ilovegame.onPermissionCheckListener mListener;
	private final Ilovegame.onPermissionCheckV2Listener mListenerV2;
	private final List<ILovePermission> mPermissions = new ArrayList<ILovePermission>();

	/** For the permission screen (Ilovegame.permissionWithUI). */
	public ILovePermissionBuilder(Activity activity, Ilovegame.onPermissionCheckListener listener) {
		mActivity = activity;
		// This builder reports request code 0 and has no V2 listener, so it belongs with
		// permissionWithUI, not checkPermissionV2, whose first step calls the V2 listener.
		mRequestCode = 0;
		mListener = listener;
		mListenerV2 = null;
	}

	/** For a direct request under requestCode (Ilovegame.checkPermissionV2). */
	public ILovePermissionBuilder(Activity activity, int requestCode, Ilovegame.onPermissionCheckV2Listener listener) {
		mActivity = activity;
		mRequestCode = requestCode;
		mListener = null;
		mListenerV2 = listener;
	}

	public ILovePermissionBuilder addPermission(ILovePermission permission) {
		// Duplicates are kept, so a permission added twice is also requested twice.
		mPermissions.add(permission);
		return this;
	}

	/**
	 * Returns the same builder unchanged, so a chain may end with it or without it.
	 */
	public ILovePermissionBuilder build() {
		return this;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public Ilovegame.onPermissionCheckListener getListener() {
		return mListener;
	}

	public Ilovegame.onPermissionCheckV2Listener getListenerV2() {
		return mListenerV2;
	}

	/**
	 * The live list is returned, not a copy.
	 */
	public List<ILovePermission> getPermissions() {
		return mPermissions;
	}
}
