/*
 * Supplies a translucent dialog with no title bar. Its content comes from the subclass's
 * customView and sits in a frame padded on every side by getMargin. The constructor stores the
 * activity in a static field shared by all dialogs and fetches the API instance before it builds
 * the content, so both are ready when customView runs.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmelin.api.Ilovegame;
import com.solmelin.darkeden.api.common.IloveApi;

/**
 * Base of the SDK's full-screen dialogs. The content is customView(activity), built here in the
 * constructor, so a subclass finds its views as soon as its own constructor body runs.
 */
public abstract class CustomDialog extends Dialog implements View.OnClickListener {

	public static Activity m_activity;
	protected Ilovegame iloveapi;

	public CustomDialog(Activity activity) {
		this(activity, true);
	}

	/** cancelable: whether the back key and a touch outside may close the dialog. */
	public CustomDialog(Activity activity, boolean cancelable) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		m_activity = activity;
		iloveapi = IloveApi.getInstance();
		setCancelable(cancelable);

		// customView and getMargin run here, before the subclass's own field initializers, so
		// neither may rely on the subclass's instance fields.
		FrameLayout frame = new FrameLayout(activity);
		int margin = getMargin();
		frame.setPadding(margin, margin, margin, margin);
		frame.addView(customView(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(frame);
	}

	/** The dialog's whole content. */
	public abstract View customView(Activity activity);

	/** Space kept free around the content, in pixels. */
	public abstract int getMargin();

	protected int getConvertDensity(int dp) {
		// Rounds dp to pixels using the last stored activity. For example, 10 dp at density 2.75
		// is 27.5, plus 0.5 gives 28.
		return (int) (dp * m_activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	protected void setCustomBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
