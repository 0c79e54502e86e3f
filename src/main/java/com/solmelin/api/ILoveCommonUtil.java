/*
 * Static helpers that read app resources, look up resource ids by name, measure the full display
 * and ask the package manager about device features.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Resource and device helpers of the SDK screens.
 */
public class ILoveCommonUtil {

	public static String getStringByRes(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static boolean getBoolByRes(Context context, int resId) {
		return context.getResources().getBoolean(resId);
	}

	/** Id of a resource named "name" or "@type/name"; 0 when there is none. */
	public static int getResourceId(Context context, String name, String type, String packageName) {
		// The @type/name form keeps only what follows the first slash, so "@drawable/icon" becomes
		// "icon"; the type argument, not the prefix, chooses the resource type.
		if (name.startsWith("@") && name.indexOf('/') > 0) {
			name = name.substring(name.indexOf('/') + 1);
		}
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/** The whole display in pixels, bars included. */
	public static Point getScreenRealSize(Activity activity) {
		Point size = new Point();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
		return size;
	}

	public static boolean hasDeviceFeature(Context context, String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}
}
