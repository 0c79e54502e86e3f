/*
 * Turns a battery-change broadcast into a percentage for the engine, and drops any broadcast that
 * has no level.
 */
package com.solmelin.darkeden.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.solmelin.darkeden.manager.ArcaneJniManager;

/**
 * Passes the battery level, in percent, to the engine on each battery change.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0) return;
		// Level 3 on scale 4 gives 75. A missing or zero scale passes the raw level on unchanged.
		ArcaneJniManager.setBatteryInfo(scale > 0 ? level * 100 / scale : level);
	}
}
