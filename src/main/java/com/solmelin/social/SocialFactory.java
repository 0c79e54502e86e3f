/*
 * Builds a vertical panel: an optional title and description, a centered row of social buttons
 * each with an empty caption below it, and an optional sub-description. The setters and
 * addSocialButton only record values and views. Nothing is attached until show() assembles the
 * layout, so sizes, gaps and texts must be set before that call. Sizes are in dp and converted to
 * pixels with ceiling rounding.
 */
package com.solmelin.social;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SocialFactory extends RelativeLayout {

	/**
	 * Defaults in dp: a 90 dp square button, a 10 dp margin on each side, and a 17 dp spacer.
	 */
	int socialButtonSize = 90;
	int socialButtonGap = 10;
	int descriptionGap = 17;
	/**
	 * Passed to setTextSize, which treats it as sp; it is read only when a text view is first
	 * created, so changing it after setTitle or setDescription does not affect those views.
	 */
	int defaultTextSize = 17;
	
	ArrayList<ImageView> sociallist = new ArrayList<ImageView>();
	
	TextView title;
	TextView description;
	TextView subDescription;
	
	public SocialFactory(Context context) {
		super(context);
	}

	public void setSocialButtonSize(int size) {
		socialButtonSize = size;
	}
	
	public void setSocialButtonGap(int gap) {
		socialButtonGap = gap;
	}
	
	public void setDescriptionGap(int gap) {
		descriptionGap = gap;
	}

	public void setDefaultTextSize(int size) {
		defaultTextSize = size;
	}
	
	public void addSocialButton(ImageView iv) {
		sociallist.add(iv);
	}
	
	public int getLength() {
		return sociallist.size();
	}
	
	public void setTitle(String value, int textColor) {
		// The size, gravity and textColor apply only when the view is first created; later calls
		// change only the text and ignore textColor.
		if (title == null) {
			title = new TextView(getContext());
			title.setTextSize(defaultTextSize);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(textColor);
		}
		
		title.setText(value);
	}	
	
	public void setDescription(String value) {
		if (description == null) {
			description = new TextView(getContext());
			description.setTextSize(defaultTextSize);
			description.setGravity(Gravity.CENTER);
			description.setTextColor(Color.WHITE);
		}
		
		description.setText(value);
	}
	
	/**
	 * subDescription is not affected. Views not yet created are skipped, and a view created later
	 * starts visible.
	 */
	public void setVisibleTitleDescription(boolean visible) {
		
		if (title != null) {
			title.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		
		if (description != null) {
			description.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setSubDescription(String value) {
		
		if (subDescription == null) {
			subDescription = new TextView(getContext());
			subDescription.setTextSize(defaultTextSize);
			subDescription.setGravity(Gravity.CENTER);
			subDescription.setTextColor(Color.WHITE);
		}
		
		subDescription.setText(value);
	}
	
	/**
	 * Each call builds new containers from the current fields and adds them to this layout.
	 */
	public SocialFactory show() {
		
		// GLOBAL LAYOUT
		LinearLayout llAll = new LinearLayout(getContext());
		llAll.setOrientation(LinearLayout.VERTICAL);
		
		// TITLE
		if (title != null) {
			llAll.addView(title);
		}
		
		// DESCRIPTION
		if (description != null) {
			llAll.addView(description);
		}
		
		// The spacer of descriptionGap dp separates the header from the button row and is added
		// only when there is a header.
		if (title != null || description != null) {
			View vdesc = new View(getContext());
			
			llAll.addView(vdesc, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getConvertDensity(descriptionGap)));
		}
		
		// CHILD
		LinearLayout llHorizontal = new LinearLayout(getContext());
		llHorizontal.setOrientation(LinearLayout.HORIZONTAL);
		llHorizontal.setGravity(Gravity.CENTER_HORIZONTAL);
		
		for (int i=0; i<sociallist.size(); i++) {
			LinearLayout llVertical = new LinearLayout(getContext());
			llVertical.setOrientation(LinearLayout.VERTICAL);
			
			// SOCIAL LOGO
			llVertical.addView(sociallist.get(i), new LinearLayout.LayoutParams(getConvertDensity(socialButtonSize), getConvertDensity(socialButtonSize)));
			
			// Each button must carry an Integer tag set by the caller, because the next step adds
			// 1 to it; a missing tag fails on unboxing.
			Integer tag = (Integer)sociallist.get(i).getTag();
			
			// SOCIAL TITLE
			TextView tv = new TextView(getContext());
			tv.setTextColor(Color.LTGRAY);
			tv.setTextSize(defaultTextSize);
			tv.setGravity(Gravity.CENTER);
			// The caption is created empty, and its tag is one above its button's tag (button 10
			// gives caption 11); that tag is the only link between the two.
			tv.setTag(tag + 1);
			
			llVertical.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The gap is applied on all four sides, so neighbouring buttons end up two gaps apart;
			// with the default 10 dp that is 20 dp.
			lp.setMargins(getConvertDensity(socialButtonGap), getConvertDensity(socialButtonGap), getConvertDensity(socialButtonGap), getConvertDensity(socialButtonGap));
			
			llHorizontal.addView(llVertical, lp);
		}
		
		llAll.addView(llHorizontal, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// SUB-DESCRIPTION
		if (subDescription != null) {
			
			// Uses the same spacer height as the one below the header, so both gaps around the
			// button row match.
			View vsubdesc = new View(getContext());
			
			llAll.addView(vsubdesc, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getConvertDensity(descriptionGap)));
			llAll.addView(subDescription);
		}
		
		addView(llAll);
		
		return this;
	}
	
	private int getConvertDensity(int sizeValue) {

		float density = getResources().getDisplayMetrics().density;
		
		// Ceiling rounding means a fractional pixel count rounds up; 17 dp at density 2.625 is
		// 44.625, which becomes 45 px.
		return (int) Math.ceil(sizeValue * density);
	}
}
