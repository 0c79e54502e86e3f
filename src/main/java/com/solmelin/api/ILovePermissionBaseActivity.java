/*
 * Permission screen base that takes the onPermissionCheckListener from the builder
 * Ilovegame.permissionWithUI stored in Settings, before the frame is built, so makeView can
 * already reach mListener. With no stored builder, mListener is null.
 */
package com.solmelin.api;

import android.os.Bundle;

/**
 * Base of the permission screen: the SDK screen frame, with the listener of the builder that
 * Ilovegame.permissionWithUI kept.
 */
public abstract class ILovePermissionBaseActivity extends ILoveBaseActivity {

	protected Ilovegame.onPermissionCheckListener mListener;

	@Override
	protected void onCreate(boolean visibleClose, boolean transparent, Bundle savedInstanceState) {
		ILovePermissionBuilder builder = Settings.get_permissionbuilder();
		mListener = builder != null ? builder.getListener() : null;
		super.onCreate(visibleClose, transparent, savedInstanceState);
	}
}
