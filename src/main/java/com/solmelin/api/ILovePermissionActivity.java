/*
 * Shows a card that explains, one page per permission group, the runtime permissions an intent
 * asks for, then requests the missing ones and reacts to the user's answer. makePermissionView
 * reads the permission list from the intent and builds a title, a subtitle, a ViewPager and a Next
 * button. ViewPagerAdapter fills the pager with PermissionAdapterView pages. The page transformer
 * and the shownView list share pager state so that each page's entry animation plays only once. On
 * the last page, Next checks the list: it either closes through doClose or requests the missing
 * permissions with code 1100, and onRequestPermissionsResult then closes or shows a dialog that
 * ends the process.
 */
package com.solmelin.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.permission.AndroidPermissions;
import com.solmelin.permission.Checker;
import com.solmelin.permission.Result;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * permissionActivity
 */

@SuppressLint("NewApi")
public class ILovePermissionActivity extends ILovePermissionBaseActivity
{
	/**
	 * Intent extra key: makePermissionView casts this extra straight to String[], so callers must
	 * put a String array under it; the loop there reads its length.
	 */
	final public static String PERMISSION_LIST = "permissionList";
	final public static String REQUEST_CODE = "requestcode";

	/**
	 * Raw permission strings from the intent, including any with no page. The same array is later
	 * handed to Ilovegame.setNeedToPermission and to the permission checker.
	 */
	private String[] requestPermissionList = null;

	/**
	 * Maps manifest permission strings to the page type that explains them. It is an anonymous
	 * HashMap subclass filled in an instance initializer, which is why it declares a
	 * serialVersionUID. Requested permissions not listed here get no page but are still checked
	 * and requested.
	 */
	Map<String, PERMISSIONTYPE> PermissionList = new HashMap<String, PERMISSIONTYPE>()
	{
		private static final long serialVersionUID = 1L;

		{
			put("android.permission.CAMERA", PERMISSIONTYPE.CAMERA);

			put("android.permission.READ_CONTACTS", PERMISSIONTYPE.CONTACTS);
			put("android.permission.WRITE_CONTACTS", PERMISSIONTYPE.CONTACTS);
			put("android.permission.GET_ACCOUNTS", PERMISSIONTYPE.CONTACTS);

			put("android.permission.ACCESS_FINE_LOCATION", PERMISSIONTYPE.LOCATION);
			put("android.permission.ACCESS_COARSE_LOCATION", PERMISSIONTYPE.LOCATION);

			put("android.permission.READ_PHONE_STATE", PERMISSIONTYPE.PHONE);
			put("android.permission.CALL_PHONE", PERMISSIONTYPE.PHONE);
			put("android.permission.READ_CALL_LOG", PERMISSIONTYPE.PHONE);
			put("android.permission.WRITE_CALL_LOG", PERMISSIONTYPE.PHONE);
			put("com.android.voicemail.permission.ADD_VOICEMAIL", PERMISSIONTYPE.PHONE);
			put("android.permission.USE_SIP", PERMISSIONTYPE.PHONE);
			put("android.permission.PROCESS_OUTGOING_CALLS", PERMISSIONTYPE.PHONE);

			put("android.permission.SEND_SMS", PERMISSIONTYPE.SMS);
			put("android.permission.RECEIVE_SMS", PERMISSIONTYPE.SMS);
			put("android.permission.READ_SMS", PERMISSIONTYPE.SMS);
			put("android.permission.RECEIVE_WAP_PUSH", PERMISSIONTYPE.SMS);
			put("android.permission.RECEIVE_MMS", PERMISSIONTYPE.SMS);

			put("android.permission.READ_EXTERNAL_STORAGE", PERMISSIONTYPE.STORAGE);
			put("android.permission.WRITE_EXTERNAL_STORAGE", PERMISSIONTYPE.STORAGE);

			put("android.permission.RECORD_AUDIO", PERMISSIONTYPE.MIC);
		}
	};

	private Button btnNext = null;
	private ViewPager viewPager = null;
	/**
	 * Distinct types in first-seen request order; the adapter receives this same list object, so
	 * pager positions index it directly.
	 */
	private ArrayList<PERMISSIONTYPE> presentPermissionList = null;
	/**
	 * Kept parallel to presentPermissionList (both are appended together), so index i says whether
	 * page i has already played its entry animation; the transformer reads and sets it by pager
	 * position.
	 */
	private ArrayList<Boolean> shownView = null;

	/**
	 * These five tags label the parts of each page so the transformer can find them with
	 * findViewWithTag; the page roots are tagged with their Integer position instead.
	 */
	private final String VIEWPAGER_MAIN_TAG = "VIEWPAGER_MAIN";
	private final String VIEWPAGER_IMAGE_TAG = "VIEWPAGER_IMAGE";
	private final String VIEWPAGER_TITLE_TAG = "VIEWPAGER_TITLE";
	private final String VIEWPAGER_MESSAGE_TAG = "VIEWPAGER_MESSAGE";
	private final String VIEWPAGER_LINE_TAG = "VIEWPAGER_LINE";

	/**
	 * Filled from string resources in makePermissionView and rendered through Html.fromHtml, so
	 * the resources may carry HTML markup.
	 */
	private String MSG_MAIN = "";
	private String MSG_SUB = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(true, false, savedInstanceState);
	}

	@Override
	protected View makeView() {
		return makePermissionView();
	}

	@Override
	protected void doClose() {
		if(mListener!=null){ mListener.onResult();}
		finish();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only 1100 is handled, the code the Next button passes to requestPermissions; any other
        // request code is ignored.
        switch (requestCode) {
            case 1100:
            	// Registers both callbacks for this request code and then feeds the raw grant
            	// results through result(), which passes Action1 the permissions split into
            	// granted and denied arrays.
            	AndroidPermissions.result(this)
    	        .addPermissions(requestCode, permissions)

    		    .putActions(
    		    		requestCode,
    		    		new Result.Action0() {
    		    			@Override
    		    			public void call() {
    		    				// This callback closes without looking at which permissions were
    		    				// granted.
    		    				Log.d("permission", "called");
    		    				doClose();
    		    			}
    		    		},
    		    		new Result.Action1() {
    		    			@Override
    		    			public void call(String[] hasPermission, final String[] noPermission) {

    		    				Log.d("permission", "hasPermission = " + Arrays.toString(hasPermission) +  " noPermission = " + Arrays.toString(noPermission));

    		    				boolean needDialog = false;

    		    				// One denial is enough for the dialog. For example, granting
    		    				// CAMERA but denying RECORD_AUDIO gives noPermission a length of
    		    				// 1, so the dialog lists the audio title.
    		    				if(noPermission.length > 0) {
    		    					Log.d("permission", "noPermission = " + Arrays.toString(noPermission));
    		    					needDialog = true;
    		    				} else {
    		    					Log.d("permission", "gain Permission = " + Arrays.toString(hasPermission));
    		    				}

    		    				// 권한 미획득시 종료 안내 팝업
    		    				if( needDialog ) {
    		    					// The message is the intro text, then the group titles between
    		    					// line breaks, then the closing text from
    		    					// ilove_msg_permission_popup_msg_1.
    		    					StringBuilder sb = new StringBuilder();
    		    					sb.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_msg));

    		    					StringBuilder permissionMsg = new StringBuilder();
    		    					for (int i = 0; i < noPermission.length; i++)
    		    					{
    		    						String permission = noPermission[i];

    		    						// Each denied permission is turned into a localized group
    		    						// title, and the indexOf test stops a title from being
    		    						// added twice. For example, denying both READ_CONTACTS and
    		    						// GET_ACCOUNTS adds the address title once. Titles are
    		    						// appended with no separator, so any spacing between them
    		    						// comes from the resource strings.
    		    						if( permission.equals(Manifest.permission.READ_CALENDAR)
    		    								|| permission.equals(Manifest.permission.WRITE_CALENDAR) ) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_calender_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_calender_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.CAMERA) ){
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_camera_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_camera_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.READ_CONTACTS)
    		    								|| permission.equals(Manifest.permission.WRITE_CONTACTS)
    		    								|| permission.equals(Manifest.permission.GET_ACCOUNTS)) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_address_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_address_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
    		    								|| permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_local_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_local_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.READ_PHONE_STATE)
    		    								|| permission.equals(Manifest.permission.CALL_PHONE)
    		    								|| permission.equals(Manifest.permission.READ_CALL_LOG)
    		    								|| permission.equals(Manifest.permission.WRITE_CALL_LOG)
    		    								|| permission.equals(Manifest.permission.ADD_VOICEMAIL)
    		    								|| permission.equals(Manifest.permission.USE_SIP)
    		    								|| permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_phone_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_phone_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.BODY_SENSORS)) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sensor_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sensor_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.SEND_SMS)
    		    								|| permission.equals(Manifest.permission.RECEIVE_SMS)
    		    								|| permission.equals(Manifest.permission.READ_SMS)
    		    								|| permission.equals(Manifest.permission.RECEIVE_WAP_PUSH)
    		    								|| permission.equals(Manifest.permission.RECEIVE_MMS) ) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sms_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_sms_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
    		    								|| permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_storage_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_storage_title));
    		    							}

    		    						} else if( permission.equals(Manifest.permission.RECORD_AUDIO)) {
    		    							if(permissionMsg.indexOf(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_audio_title)) == -1) {
    		    								permissionMsg.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_audio_title));
    		    							}

    		    						} else {
    		    							// A permission outside every known group is listed by
    		    							// its raw name as a "* name" line, so nothing denied
    		    							// is left out of the dialog.
    		    							permissionMsg.append("* ")
    		    							.append(permission)
    		    							.append("\n");
    		    						}
    		    					}
    		    					sb.append("\n" + permissionMsg + "\n")
									.append(ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_msg_1));

    		    					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ILovePermissionActivity.this);
    		    			        alertDialogBuilder.setMessage(sb);
    		    			        // With cancel disabled and a single button, the only way out
    		    			        // of the dialog is the exit action.
    		    			        alertDialogBuilder.setCancelable(false);
    		    			        alertDialogBuilder.setPositiveButton( ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_exit), new DialogInterface.OnClickListener() {
    		    			            @Override
    		    			            public void onClick(DialogInterface dialog, int which) {

    		    			            	// Ends the app instead of returning to the caller: the
    		    			            	// task is sent to the background and the process is
    		    			            	// killed. mListener is therefore never notified on
    		    			            	// this path.
    		    			            	moveTaskToBack(true);
    		    		    				android.os.Process.killProcess(android.os.Process.myPid() );
    		    		    				finish();
    		    		    				System.exit( 0 );
    		    			            }
    		    			        });

    		    			        AlertDialog dialog = alertDialogBuilder.create();
    		    			        dialog.show();
    		    				} else {
    		    					// Every requested permission was granted, so the flow closes
    		    					// normally.
    		    					doClose();
    		    				}
    		    			}
    		    		}

    		    ).result(requestCode, permissions, grantResults);
        }
    }

	private View makePermissionView()
	{
		Ilovegame.logDebug("makePermissionView");

		MSG_MAIN = ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_title_main);
		MSG_SUB = ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_title_sub);
		// The cast requires the extra to be a String[]; the loop below reads its length.
		requestPermissionList = (String[]) getIntent().getSerializableExtra(PERMISSION_LIST);

		// The card is 400 by 275 before conversion through getConvertDensity and is centred in its
		// parent; the pager inside gets 180 of that height.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( getConvertDensity(400), getConvertDensity(275) );
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
		relativeLayout.setLayoutParams(rlp);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				);
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(lparams);

		TextView mainMsg = new TextView( getApplicationContext() );
		mainMsg.setText( Html.fromHtml(MSG_MAIN) );
		mainMsg.setTextSize(18);
		mainMsg.setGravity(Gravity.CENTER);
		linearLayout.addView(mainMsg);

		TextView subMsg = new TextView( getApplicationContext() );
		subMsg.setText( Html.fromHtml(MSG_SUB) );
		subMsg.setTextSize(12);
		subMsg.setGravity(Gravity.CENTER);
		linearLayout.addView(subMsg);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getConvertDensity(180)
				);
		params.setMargins( 0, getConvertDensity(10), 0, 0 );
		// The transformer is installed before the adapter so that pages are transformed from their
		// first layout.
		viewPager = new ViewPager( getApplicationContext() );
		viewPager.setLayoutParams(params);
		viewPager.setPageTransformer(false, makeTransformer());

		presentPermissionList = new ArrayList<PERMISSIONTYPE>();
		shownView = new ArrayList<Boolean>();

		// 현재 허용해야할 권한 목록 생성.
		for(int i=0; i<requestPermissionList.length; i++)
		{
			// Several permissions share one type (for example both location permissions map to
			// LOCATION), so each type gets a single page. Pages follow the order in which each
			// type first appears in the request. A permission missing from the map has no page.
			PERMISSIONTYPE permissionType = PermissionList.get( requestPermissionList[i] );

			if(permissionType != null && !presentPermissionList.contains(permissionType)) {
				presentPermissionList.add( permissionType );
				shownView.add(false); // view 에니메이션 보여짐 여부.
			}
		}
		// The adapter gets presentPermissionList itself, so its page count and positions match
		// shownView index for index.
		viewPager.setAdapter( new ViewPagerAdapter( this, presentPermissionList ) );

		linearLayout.addView(viewPager);

		btnNext = new Button(getApplicationContext());
		btnNext.setText( ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_permission_popup_next));
		btnNext.setTextSize(18);
		btnNext.setTextColor(Color.parseColor("#F57C00"));
		btnNext.setGravity(Gravity.RIGHT);
		btnNext.setBackgroundColor(Color.TRANSPARENT);
		btnNext.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Next moves forward until the last page, where it starts the check. With 3 pages,
				// items 0 and 1 advance and item 2 checks. With no pages the size minus 1 is -1,
				// item 0 is not below it, and the check runs on the first tap.
				if( !(viewPager.getCurrentItem() < presentPermissionList.size() - 1) )
				{
					// Disabled so that repeated taps cannot start a second check or request;
					// nothing in this class enables it again.
					btnNext.setClickable( false );

			    	Ilovegame.setNeedToPermission(requestPermissionList);

					// The checker sorts the full list into held and missing. The held callback
					// closes; the missing callback requests only the missing permissions with code
					// 1100, which onRequestPermissionsResult matches.
					AndroidPermissions.check(ILovePermissionActivity.this)
						.permissions(requestPermissionList)
						.hasPermissions(new Checker.Action0() {
							@Override
							public void call(String[] hasPermission) {
								Log.d("permission",  "check Permission >> hasPermission = " + Arrays.toString(hasPermission));


								doClose();
							}
						})
						.noPermissions(new Checker.Action1() {
							@Override
							public void call(String[] noPermission) {
								Log.d("permission",  "check Permission >> noPermission = " + Arrays.toString(noPermission));

								requestPermissions(noPermission, 1100);
							}
						})
						.check();
				}
				else
				{
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
			}
		});
		linearLayout.addView( btnNext );
		relativeLayout.addView( linearLayout );

		return relativeLayout;
	}

	/**
	 * The pager calls this for each page while scrolling. The page itself comes in as an argument,
	 * but the logic also reads the pager's current item to decide which page to prepare or
	 * animate.
	 */
	private ViewPager.PageTransformer makeTransformer()
	{
		return new ViewPager.PageTransformer()
		{
			@Override
			public void transformPage( final View page, float position )
			{
				final View main_view = page.findViewWithTag( VIEWPAGER_MAIN_TAG );
				final View image_view = page.findViewWithTag( VIEWPAGER_IMAGE_TAG );
				final View title_view = page.findViewWithTag( VIEWPAGER_TITLE_TAG );
				final View message_view = page.findViewWithTag( VIEWPAGER_MESSAGE_TAG );
				final View line_view = page.findViewWithTag( VIEWPAGER_LINE_TAG );

				// Pages more than one page width away from the centre are left untouched.
				if( position < -1 || 1 < position )
					return;

				// viewPager 이동시  다음 viewPager item과 현재 viewPager item 중 애니메이션 설정
				int nextPosition = viewPager.getCurrentItem() + 1;
				if( nextPosition < shownView.size() )
				{
					// Pages are tagged with their Integer position in instantiateItem, so this
					// lookup finds the neighbour page; it gives null when that page has not been
					// created yet.
					View next_page = viewPager.findViewWithTag( nextPosition );
					if( next_page != null )
					{
						View next_main_view = next_page.findViewWithTag( VIEWPAGER_MAIN_TAG );
						View next_image_view = next_page.findViewWithTag( VIEWPAGER_IMAGE_TAG );
						View next_title_view = next_page.findViewWithTag( VIEWPAGER_TITLE_TAG );
						View next_message_view = next_page.findViewWithTag( VIEWPAGER_MESSAGE_TAG );
						View next_line_view = next_page.findViewWithTag( VIEWPAGER_LINE_TAG );

						// 기존에 보여줬을 경우 애니메이션 없이 바로 보여짐.
						if( shownView.get( nextPosition ) )
						{
							next_main_view.setAlpha(1);
							next_image_view.setAlpha(1);
							next_title_view.setAlpha(1);
							next_message_view.setAlpha(1);
							next_line_view.setAlpha(1);
						}
						else
						{
							// For a page never shown, the card stays opaque but its icon, title,
							// message and line are hidden, so a swipe reveals an empty card whose
							// content only appears through the entry animation.
							next_main_view.setAlpha(1);
							next_image_view.setAlpha(0);
							next_title_view.setAlpha(0);
							next_message_view.setAlpha(0);
							next_line_view.setAlpha(0);
						}
					}
				}

				// A position of exactly 0 means this page has settled in the centre, which is when
				// the entry animation is decided.
				if( position == 0 )
				{
					int viewPagerItem = viewPager.getCurrentItem();
					if( shownView.get( viewPagerItem ) )
					{
						main_view.setAlpha(1);
						image_view.setAlpha(1);
						title_view.setAlpha(1);
						message_view.setAlpha(1);
						line_view.setAlpha(1);
					}
					else
					{
						// Marked shown before animating so that later transform calls at position
						// 0 for this page do not restart the animation.
						shownView.set( viewPagerItem, true );

						main_view.setAlpha(1);
						image_view.setAlpha(1);
						title_view.setAlpha(0);
						message_view.setAlpha(0);
						line_view.setAlpha(0);

						float x = image_view.getX();
						float y = image_view.getY();

						// With false, each child keeps its own interpolator; fillAfter keeps the
						// finished state once the set ends.
						final AnimationSet aniSetDelay = new AnimationSet(false);
						aniSetDelay.setFillAfter(true);
						// Grows the icon from 0 to full size around its own centre, with absolute
						// pivots in pixels, overshooting a little over 500 ms.
						ScaleAnimation scale = new ScaleAnimation(
								0, 1, 0, 1,
								Animation.ABSOLUTE, (image_view.getWidth() /2) ,
								Animation.ABSOLUTE, (image_view.getHeight() /2) );
						scale.setInterpolator( new OvershootInterpolator() );
						scale.setDuration(500);

						// The image starts centred in main_view and slides to its laid-out spot.
						// For example, with main_view 400 px wide and the image 100 px wide, it
						// starts at x = 150. It begins once the 500 ms scale has finished. The
						// deltas are offsets from that spot (x, y), which ends at offset 0.
						TranslateAnimation animation = new TranslateAnimation(
								Animation.ABSOLUTE, main_view.getWidth() / 2 - image_view.getWidth() / 2 - x, Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, main_view.getHeight() / 2 - image_view.getHeight() / 2 - y, Animation.ABSOLUTE, 0 );
						animation.setFillAfter(false);
						animation.setInterpolator( new AccelerateDecelerateInterpolator() );
						animation.setStartOffset(500);
						animation.setDuration( 500 );

						aniSetDelay.addAnimation( scale );
						aniSetDelay.addAnimation( animation );

						// On the first page the icon stays hidden for 300 ms before the set
						// starts; other pages start the set immediately.
						if( viewPager.getCurrentItem() == 0 )
						{
							image_view.setAlpha(0);
							Handler handler = new Handler();
							handler.postDelayed( new Runnable()
							{
								@Override
								public void run()
								{
									image_view.setAlpha(1);
									image_view.startAnimation( aniSetDelay );
								}
							}, 300 );
						}
						else
						{
							image_view.startAnimation( aniSetDelay );
						}
						aniSetDelay.setAnimationListener( new Animation.AnimationListener()
						{
							@Override
							public void onAnimationStart( Animation animation )
							{

							}

							@Override
							public void onAnimationEnd( Animation animation )
							{
								// Once the icon has grown and slid into place, the title, message
								// and line are made opaque and faded in together over 300 ms with
								// one shared AlphaAnimation.
								main_view.setAlpha(1);
								title_view.setAlpha(1);
								message_view.setAlpha(1);
								line_view.setAlpha(1);

								AlphaAnimation animationAlpha = new AlphaAnimation( 0.0f, 1.0f );
								animationAlpha.setDuration( 300 );
								title_view.startAnimation( animationAlpha );
								message_view.startAnimation( animationAlpha );
								line_view.startAnimation( animationAlpha );
							}

							@Override
							public void onAnimationRepeat( Animation animation )
							{

							}
						} );
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed()
	{

	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// The back key is consumed; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		return false;
	}

	/**
	 * Each page type holds a title and a message string resource id plus an asset path for its
	 * icon. Page order follows the request, not the order of these constants.
	 */
	public enum PERMISSIONTYPE
	{
		LOCATION( R.string.ilove_msg_permission_local_title, R.string.ilove_msg_permission_local_msg, "Solmelin/ic_location_black.png" ),
		STORAGE( R.string.ilove_msg_permission_media_title, R.string.ilove_msg_permission_media_msg, "Solmelin/ic_folder_black.png" ),
		SMS( R.string.ilove_msg_permission_sms_title, R.string.ilove_msg_permission_sms_msg, "Solmelin/ic_sms_black.png" ),
		CONTACTS( R.string.ilove_msg_permission_address_title, R.string.ilove_msg_permission_address_msg, "Solmelin/ic_contacts_black.png" ),
		MIC( R.string.ilove_msg_permission_mic_title, R.string.ilove_msg_permission_mic_msg, "Solmelin/ic_mic_black.png" ),
		PHONE( R.string.ilove_msg_permission_phone_title, R.string.ilove_msg_permission_phone_msg, "Solmelin/ic_phone_black.png" ),
		CAMERA( R.string.ilove_msg_permission_camera_title, R.string.ilove_msg_permission_camera_msg, "Solmelin/ic_camera_black.png" );

		private int titleId;
		private int messageId;
		private String iconPath;

		PERMISSIONTYPE( int titleId, int messageId, String iconPath )
		{
			this.titleId = titleId;
			this.messageId = messageId;
			this.iconPath = iconPath;
		}

		public int getTitleId()
		{
			return titleId;
		}

		public int getMessageId()
		{
			return messageId;
		}

		public String getIconPath()
		{
			return iconPath;
		}
	}

	/**
	 * Plain identifiers carrying no resources; unlike PERMISSIONTYPE it includes SENSOR_ID.
	 */
	public enum PERMISSION_ID
	{
		LOCATION_ID,
		STORAGE_ID,
		SMS_ID,
		CONTACTS_ID,
		MIC_ID,
		PHONE_ID,
		CAMERA_ID,
		SENSOR_ID,
	}

	/**
	 * Holds a title, an explanation text and an icon asset path as plain strings, fixed at
	 * construction.
	 */
	public class PermissionDescription
	{
		private String strTitle;
		private String strExpression;
		private String strImgIconPath;

		public PermissionDescription( String strTitle, String strExpression, String strImgIconPath )
		{
			this.strTitle = strTitle;
			this.strExpression = strExpression;
			this.strImgIconPath = strImgIconPath;
		}

		public String getTitle()
		{
			return strTitle;
		}

		public String getExpression()
		{
			return strExpression;
		}

		public String getImageIconPath()
		{
			return strImgIconPath;
		}
	}

	/**
	 * Builds a fresh PermissionAdapterView for each position on demand, tags it with its Integer
	 * position for the transformer's lookup, and removes it from the pager when the pager destroys
	 * it.
	 */
	class ViewPagerAdapter extends PagerAdapter
	{
		private Context mContext;
		private List<PERMISSIONTYPE> mPermissionList = null;

		public ViewPagerAdapter( Context mContext, List<PERMISSIONTYPE> mPermissionList )
		{
			this.mContext = mContext;
			this.mPermissionList = mPermissionList;
		}

		@Override
		public boolean isViewFromObject( View view, Object object )
		{
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public int getCount()
		{
			return mPermissionList.size();
		}

		@Override
		public Object instantiateItem( View container, int position )
		{
			PERMISSIONTYPE permissionType = mPermissionList.get( position );
			PermissionAdapterView view = new PermissionAdapterView( mContext, permissionType );
			view.setTag( position );

			// Records the latest view created for each position; a re-created page replaces the
			// earlier entry.
			pageViews.put( position, view );

			( (ViewPager) container ).addView( view );
			return view;
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object )
		{
			( (ViewPager) container ).removeView( (View) object );
		}

		@Override
		public void finishUpdate( ViewGroup container )
		{

		}
	}

	/**
	 * Position-to-view record written by the adapter each time a page is created.
	 */
	SparseArray<View> pageViews = new SparseArray<View>();

	/**
	 * Builds one page: a white rounded card tagged as the main view, with the icon on the left
	 * and, on the right, the title, a divider and a scrollable message. Each of these parts
	 * carries the tag the transformer looks for.
	 */
	class PermissionAdapterView extends LinearLayout
	{
		public PermissionAdapterView( Context context, PERMISSIONTYPE permissionType )
		{
			super( context );
			setOrientation(HORIZONTAL);

			GradientDrawable shape = new GradientDrawable();
			shape.setColor( Color.WHITE );
			shape.setCornerRadius( 15 );

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT
					);
			params.setMargins(
					getConvertDensity(5),
					getConvertDensity(5),
					getConvertDensity(5),
					getConvertDensity(5)
					);

			LinearLayout medialayout = new LinearLayout( context );
			medialayout.setOrientation( HORIZONTAL );
			medialayout.setLayoutParams( params );
			medialayout.setTag( VIEWPAGER_MAIN_TAG );
			medialayout.setBackground( shape );
			addView( medialayout );

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					getConvertDensity(100),
					LinearLayout.LayoutParams.MATCH_PARENT
					);
			lparams.setMargins(
					getConvertDensity(0),
					getConvertDensity(5),
					getConvertDensity(5),
					getConvertDensity(10)
					);
			ImageView imageView = new ImageView( context );
			imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
			imageView.setLayoutParams( lparams );
			imageView.setTag( VIEWPAGER_IMAGE_TAG );

			try
			{
				// Loads the icon from the app's assets at the type's path. The LightingColorFilter
				// multiplies the RGB channels by zero and adds F57C00, so every pixel becomes that
				// orange while its alpha is kept, matching the Next button colour.
				InputStream iconStream = context.getAssets().open( permissionType.getIconPath() );
				imageView.setImageDrawable( new BitmapDrawable( context.getResources(),
				BitmapFactory.decodeStream( iconStream ) ) );
				iconStream.close();
				imageView.setColorFilter( new LightingColorFilter( 0xFF000000, 0xFFf57c00 ) );
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}

			medialayout.addView( imageView );

			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT
					);
			rparams.setMargins(
					0, 0, 0, getConvertDensity(20)
					);

			RelativeLayout relativeLayout = new RelativeLayout( context );
			relativeLayout.setLayoutParams( rparams );
			relativeLayout.setPadding(0,0,0,getConvertDensity(20));
			relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
					);

			LinearLayout layout = new LinearLayout( context );
			layout.setLayoutParams( lparam );
			layout.setOrientation( LinearLayout.VERTICAL );
			layout.setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams iparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			TextView title = new TextView( context );
			title.setLayoutParams( iparam );
			title.setTextSize( 18 );
			title.setTextColor( Color.BLACK );
			title.setText( ILoveCommonUtil.getStringByRes(activity, permissionType.getTitleId()) );
			title.setTag( VIEWPAGER_TITLE_TAG );
			layout.addView( title );

			// The divider is a 2-pixel-high black line; this height is a raw pixel value, not
			// passed through getConvertDensity.
			View view = new View( context );
			view.setTag( VIEWPAGER_LINE_TAG );
			view.setLayoutParams( new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					2
					) );
			view.setBackgroundColor( Color.BLACK );
			layout.addView( view );

			// Lets a long explanation scroll inside the fixed 180-high pager instead of being cut
			// off.
			ScrollView scrollview = new ScrollView( context );
			scrollview.setLayoutParams( new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					) );

			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
					);
			scrollParams.setMargins( 0, 0, getConvertDensity(10), 0 );
			TextView message = new TextView( context );
			message.setLayoutParams( scrollParams );
			// Adds 3 dp of extra space between lines, converted to pixels with the display
			// metrics, while keeping the line height multiplier at 1.
			message.setLineSpacing( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics() ), 1 );
			message.setTextSize( 14 );
			message.setPadding(0, 0, getConvertDensity(10), 0);
			message.setTextColor( Color.DKGRAY );
			message.setText( ILoveCommonUtil.getStringByRes(activity, permissionType.getMessageId() ) );
			message.setTag( VIEWPAGER_MESSAGE_TAG );
			scrollview.addView( message );
			layout.addView( scrollview );
			relativeLayout.addView( layout );

			medialayout.addView( relativeLayout );
		}
	}

}
