/*
 * Shows and hides a full-window blocking layer from any thread. show and remove flip mShow at once
 * on the caller's thread and queue the view work on the UI thread. Each queued runnable checks the
 * flag again, so a show followed quickly by a remove ends with the cover detached. Repeated show
 * calls add the view only once.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The "please wait" layer: a dimmed cover with a spinner over the whole activity window, taking
 * every touch while it shows.
 */
public class WaitCoverView extends FrameLayout {

	private final Activity mActivity;
	private boolean mShow = false;

	public WaitCoverView(Activity activity) {
		super(activity);
		mActivity = activity;
		setBackgroundColor(Color.parseColor("#80000000"));
		// Being clickable makes the cover consume touches, so the views beneath it get none while
		// it is attached.
		setClickable(true);
		ProgressBar spinner = new ProgressBar(activity);
		addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void show() {
		if (mShow) return;
		mShow = true;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mShow && getParent() == null) {
					((ViewGroup) mActivity.getWindow().getDecorView()).addView(WaitCoverView.this,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		});
	}

	public void remove() {
		if (!mShow) return;
		mShow = false;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mShow && getParent() != null) {
					((ViewGroup) getParent()).removeView(WaitCoverView.this);
				}
			}
		});
	}

	public boolean isShow() {
		return mShow;
	}
}
