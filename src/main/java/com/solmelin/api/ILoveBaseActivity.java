/*
 * Base Activity that builds its whole window in code: a root RelativeLayout, dimmed or
 * transparent, holding contentLayout filled from makeView() and a 30dp close button pinned at the
 * top right. Subclasses call the three-argument onCreate rather than setting their own content
 * view, and override makeView, doClose and doCheckApi to choose what is shown, what closing does
 * and whether an uninitialised SDK leaves iloveapi null. The other helpers turn dp into pixels,
 * load asset images and finish with a result.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solmelin.darkeden.api.common.IloveApi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the SDK screens: a full-screen layer holding contentLayout (with the view of makeView())
 * and an optional close button at the top right that calls doClose().
 */
public abstract class ILoveBaseActivity extends Activity {

	private static final String CLOSE_IMAGE_PATH = "Solmelin/bt_close.png";

	/**
	 * Set to this screen in onCreate so subclass listeners can pass it to finishWithData.
	 */
	protected Activity activity;
	/**
	 * Null when doCheckApi returns true and the SDK is not yet initialised, so a subclass that
	 * opts in must check it before use.
	 */
	protected Ilovegame iloveapi;
	protected RelativeLayout contentLayout;
	private ImageView closeButton;

	/**
	 * visibleClose shows the close button; transparent leaves the game visible behind the screen
	 * instead of dimming it.
	 */
	protected void onCreate(boolean visibleClose, boolean transparent, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		iloveapi = IloveApi.getInstance();
		// A screen that needs the SDK initialised gets no api before that.
		if (doCheckApi() && !Settings.is_sdkinit()) {
			iloveapi = null;
		}

		RelativeLayout root = new RelativeLayout(this);
		// #CC000000 is black at alpha 0xCC, about 80 percent opaque, so the game shows dimly
		// behind a non-transparent screen.
		root.setBackgroundColor(transparent ? Color.TRANSPARENT : Color.parseColor("#CC000000"));

		contentLayout = new RelativeLayout(this);
		root.addView(contentLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// makeView runs after activity and iloveapi are set, so a subclass view can use both; a
		// null view leaves contentLayout empty.
		View content = makeView();
		if (content != null) {
			contentLayout.addView(content);
		}

		closeButton = new ImageView(this);
		// A missing or unreadable asset only prints the trace; the button then has no background
		// but still reacts to clicks.
		try {
			setCustomBackground(closeButton, getDrawableByPath(CLOSE_IMAGE_PATH));
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(30));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.setMargins(0, getConvertDensity(10), getConvertDensity(10), 0);
		// Added after contentLayout, so the close button draws above the screen's content.
		root.addView(closeButton, closeParams);
		setVisibleClose(visibleClose);

		setContentView(root);
	}

	/** The screen's own view, put in contentLayout; none by default. */
	protected View makeView() {
		return null;
	}

	/** The close button's action. */
	protected void doClose() {
		finish();
	}

	/** true: the screen needs an initialised SDK. */
	protected boolean doCheckApi() {
		return false;
	}

	protected void setVisibleClose(boolean visible) {
		closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected int getConvertDensity(int dp) {
		// Rounds to the nearest pixel: 30dp at density 2.625 is 78.75, plus 0.5 gives 79.25,
		// truncated to 79.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** An image from the assets. */
	protected Drawable getDrawableByPath(String path) throws IOException {
		// The stream is closed in finally whether decoding succeeds or throws.
		InputStream in = getAssets().open(path);
		try {
			return new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
	}

	protected void setCustomBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	protected void setAlpha(View view, float alpha) {
		if (view != null) view.setAlpha(alpha);
	}

	/** Sets the result the caller's onActivityResult reads, then finishes. */
	protected void finishWithData(Activity act, int resultCode, Intent data) {
		act.setResult(resultCode, data);
		act.finish();
	}
}
