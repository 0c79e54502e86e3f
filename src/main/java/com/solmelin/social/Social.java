/*
 * A RelativeLayout that shows an image from the app's assets as a clickable button, with a text
 * label centered over it. Clicks on the image are forwarded to the listener stored by
 * setOnClickListener, so the caller receives them through the button rather than through this
 * layout. Both dimensions are given in dp and converted to pixels.
 */
package com.solmelin.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Social extends RelativeLayout {
	
	OnClickListener clicklistener = null;
	
	public Social(Context context, String imagePath, String resorce, int widthDP, int height) {
		super(context);
		
		// BUTTON
		ImageView button = new ImageView(context);
		
		// Both widthDP and height go through the density conversion, so height is in dp as well.
		LayoutParams lp = new LayoutParams(getConvertDensity(widthDP), getConvertDensity(height));
		lp.addRule(CENTER_IN_PARENT);
		
		button.setLayoutParams(lp);
		button.setClickable(true);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The field is read at click time, so a listener set after construction still
				// works, and a missing one makes the tap do nothing.
				if (clicklistener != null) {
					clicklistener.onClick(v);
				}
				
			}
		});
		
		// A missing or unreadable asset is only logged; the button is still added, with no
		// background.
		try {
			setCustomBackground(button, getDrawableByPath(imagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		addView(button);
		
		// RESOURCE DESC
		TextView tv = new TextView(context);
		
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		tv.setText(resorce);
		tv.setLayoutParams(lp2);
		// A non-clickable label does not consume taps landing on it, so they fall through to the
		// button beneath.
		tv.setClickable(false);
		
		addView(tv);
	}
	
	/**
	 * Stores the listener instead of registering it on the layout, so only taps on the image
	 * button reach l.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
	
		clicklistener = l;
	}
	
	private int getConvertDensity(int sizeValue) {

		float density = getResources().getDisplayMetrics().density;
		
		// Rounds up; for example, 45 dp at density 1.5 gives 67.5, which becomes 68 px.
		return (int) Math.ceil(sizeValue * density);
	}
	
	private Drawable getDrawableByPath(final String path) throws IOException {

		Bitmap bm = null;
		
		InputStream is = getContext().getAssets().open(path);
		
		bm = BitmapFactory.decodeStream(is);
		is.close();

		return new BitmapDrawable(getResources(), bm);
	}
	
	@SuppressLint("NewApi")
	private void setCustomBackground(View v, Drawable d) {
		
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable; this
		// branch is why NewApi is suppressed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			
			v.setBackgroundDrawable(d);
			
		} else {
			v.setBackground(d);
		}
	}
}
