/*
 * Reads the version name from a downloaded APK file through the package manager and compares it
 * numerically with the running version to decide whether it is an update.
 */
package com.solmelin.darkeden.manager;

import android.content.pm.PackageInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Update APKs downloaded by the game.
 */
public class APKManager {

	/** true when the APK at apkPath holds a newer version name than currentVersion. */
	public static boolean checkIsNewVersion(String apkPath, String currentVersion) {
		PackageInfo info = Cocos2dxActivity.getContext().getPackageManager().getPackageArchiveInfo(apkPath, 0);
		// An unreadable archive, or one without a version name, is never reported as newer.
		if (info == null || info.versionName == null) return false;
		return compareVersion(info.versionName, currentVersion) > 0;
	}

	/** Compares dotted version names part by part, numerically ("1.10.0" is after "1.9.2"). */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// Missing parts count as 0, so "1.2" equals "1.2.0", and "1.10" beats "1.9" because 10
			// > 9.
			int na = i < pa.length ? number(pa[i]) : 0;
			int nb = i < pb.length ? number(pb[i]) : 0;
			if (na != nb) return na < nb ? -1 : 1;
		}
		return 0;
	}

	/** The leading digits of a part, 0 when it has none. */
	private static int number(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
		// Only the digit prefix is parsed, so "3beta" gives 3 and "rc1" gives 0.
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}
}
