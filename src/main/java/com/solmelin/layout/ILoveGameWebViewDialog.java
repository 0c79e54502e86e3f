/*
 * Shows a full-screen dialog with a WebView for one SDK web page, chosen by a WEBVIEWTYPE
 * constant, plus a bottom bar with back, check and close controls. customView builds the views,
 * then datasetting shows the controls that fit the type, sets up headers and the script bridge,
 * and loads the start URL. Links on the start host or on a configured site host stay in the
 * WebView and get the same headers. Page script reaches native code through AndroidBridge, exposed
 * as "HybridApp". Both close paths dismiss the static mInstance, and only Close notifies the exit
 * listener.
 */
package com.solmelin.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.Base64;
import com.solmelin.api.ILoveCommonUtil;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.ILoveShared;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.layout.ILoveGameWebView.WEBVIEWTYPE;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILoveGameWebViewDialog extends CustomDialog {

	/**
	 * Holds one WEBVIEWTYPE constant, which decides which controls datasetting shows, which start
	 * URL loads and how the check and close controls behave.
	 */
	private int m_nWebViewType = 0;

	/**
	 * This charset and its name re-encode link messages and URL-encode every link parameter.
	 */
	private Charset KakaoLinkCharset = Charset.forName("UTF-8");
	private String mKakaoLinkEncoding = KakaoLinkCharset.name();
	private String mKakaoLinkApiVersion = "2.0";
	private String mKakaoLinkURLBaseString = "kakaolink://sendurl";  
	/**
	 * The link URL being built; getBaseKakaoLinkUrl resets it and appendParam adds to it, so it
	 * only holds the latest link and two builds must not overlap.
	 */
	private String mParams = "";
	
	private Ilovegame.onWebViewExitListener exitListener = null;
	
	/**
	 * The URL is used only by SURVEY and CUSTOMURL, and the number only by CUSTOM, where it ends
	 * the start URL path.
	 */
	private String	m_strCustomUrl = "";
	private int		m_nCustomType = 0;
	
	/**
	 * Set true at the end of datasetting and false by both Close and slientClose; isVisible
	 * reports this flag, not the Dialog's own showing state.
	 */
	private boolean mIsVisible = false;
	
	/**
	 * Asset paths opened through the AssetManager; if one can't be read, that control is left
	 * without an image and the layout is still built.
	 */
	private static final String BACK_IMAGE_PATH			= "Solmelin/bt_arrow.png";
	private static final String BOTTOM_IMAGE_PATH 		= "Solmelin/bg_checkbox.png";
	private static final String CHECK_ON_IMAGE_PATH 	= "Solmelin/bt_check_on.png";
	private static final String CHECK_OFF_IMAGE_PATH 	= "Solmelin/bt_check_off.png";
	private static final String CLOSE_IMAGE_PATH 		= "Solmelin/bt_close.png";
	
	/**
	 * These are static, so all instances share them: the last constructed dialog, its WebView and
	 * the activity given to customView. Close and slientClose dismiss mInstance, which is not
	 * always the instance they are called on.
	 */
	private static ILoveGameWebViewDialog mInstance = null;
	private static WebView 		m_webview;
	private static Activity 	m_activity;
	/**
	 * Headers sent with the start load and with every followed link that stays inside the dialog.
	 */
	private static Map<String, String> m_mapHeader;
	/**
	 * Host of the start URL, or null when the URL is null or has no host; isServiceUrl accepts
	 * this host as well as the configured sites.
	 */
	private String m_strStartHost;
	
	/**
	 * Ids set in customView and looked up by datasetting and onClick.
	 */
	private static final int WEBVIEW_ID 	= 100;
	private static final int CHECKBTN_ID 	= 101;
	private static final int CLOSEBTN_ID	= 102;
	private static final int CHECKBTN_TEXT_ID 	= 103;
	private static final int BACKBTN_ID 		= 104;
	
	/**
	 * Records itself as mInstance before datasetting, which reads the check box, label, back
	 * button and static m_webview, so those views must already exist when it runs.
	 */
	public ILoveGameWebViewDialog(Activity act, int nWebViewType) {
		super(act, false);
		
		ILoveGameWebViewDialog.mInstance = this;
		m_nWebViewType = nWebViewType;	
		datasetting();
	}
	
	/**
	 * The extra int is only read for the CUSTOM type, where it ends the start URL path.
	 */
	public ILoveGameWebViewDialog(Activity act, int nWebViewType, int type) {
		super(act, false);
		
		ILoveGameWebViewDialog.mInstance = this;
		m_nWebViewType = nWebViewType;	
		m_nCustomType = type;
		datasetting();
	}

	/**
	 * strCustomUrl is loaded as given for SURVEY and CUSTOMURL; other types ignore it.
	 */
	public ILoveGameWebViewDialog(Activity act, int nWebViewType, String strCustomUrl) {
		super(act, false);
		
		ILoveGameWebViewDialog.mInstance = this;
		m_nWebViewType = nWebViewType;	
		m_strCustomUrl = strCustomUrl;	
		datasetting();
	}
	
	/**
	 * The listener gets onExit() only from Close, on the UI thread, and for INTRO only when the
	 * cafe call did not open anything.
	 */
	public void setWebViewExitHandler(Ilovegame.onWebViewExitListener exitHandler)
	{
		Ilovegame.logDebug("set WebViewExit Listener");
        this.exitListener = exitHandler;
	}
	
	public boolean isVisible()
	{
		return mIsVisible;
	}

	@Override
	public View customView(final Activity act) {
		// Kept static so the inner clients and the bridge can reach the activity.
		ILoveGameWebViewDialog.m_activity = act;
		
		int width = 0, height = 0;
		// If the screen size lookup throws, the dialog is dismissed and the window layout below is
		// set to 0 by 0.
		try
		{
			width = ILoveCommonUtil.getScreenRealSize(m_activity).x;
			height = ILoveCommonUtil.getScreenRealSize(m_activity).y;
		}catch(Exception ex)
		{
			dismiss();
		}
		
		getWindow().setLayout(width, height);
		
		RelativeLayout.LayoutParams mainLayout 	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout relLayout 	= new RelativeLayout(ILoveGameWebViewDialog.m_activity);
															  	
		relLayout.setLayoutParams(mainLayout);
		
		RelativeLayout.LayoutParams webviewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The WebView fills the layout, and the bottom bar added after it lies over its lower
		// part, because RelativeLayout draws later children on top.
		m_webview = new WebView(ILoveGameWebViewDialog.m_activity);
		m_webview.setLayoutParams(webviewLayout);
		m_webview.setId(WEBVIEW_ID);
		relLayout.addView(m_webview);
		
		//Bottom area
		RelativeLayout.LayoutParams bottomAreaLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(50));
		// A 50-unit-high bar pinned to the bottom. It holds the check box, its label, the back
		// button and the close area.
		bottomAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout bottomArea = new RelativeLayout(ILoveGameWebViewDialog.m_activity);
		bottomArea.setLayoutParams(bottomAreaLayout);
		try {
			InputStream  ImageStream = ILoveGameWebViewDialog.m_activity.getAssets().open(BOTTOM_IMAGE_PATH);
			Bitmap bitmap = BitmapFactory.decodeStream(ImageStream);
			ImageStream.close();
			Drawable drawable = new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), bitmap);
			setCustomBackground(bottomArea, drawable);
			
	    } catch (IOException e) {
			e.printStackTrace();
		}
		
		relLayout.addView(bottomArea);
		
		//CLose button Area
		RelativeLayout.LayoutParams closebtnAreaLayout = new RelativeLayout.LayoutParams(getConvertDensity(50), getConvertDensity(50));
		// The click target is this 50 by 50 area with id CLOSEBTN_ID, which wraps the 30 by 30
		// image, so taps near the icon also count.
		closebtnAreaLayout.rightMargin = getConvertDensity(10);
		closebtnAreaLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closebtnAreaLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout closeArea = new RelativeLayout(ILoveGameWebViewDialog.m_activity);
		closeArea.setLayoutParams(closebtnAreaLayout);
		bottomArea.addView(closeArea);
		
		
		//Close button
		RelativeLayout.LayoutParams closebtnLayout = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(30));
		closebtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closebtnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
	
		ImageView closebtn = new ImageView(ILoveGameWebViewDialog.m_activity);
		closebtn.setLayoutParams(closebtnLayout);
		
		try {
			InputStream  ImageStream = ILoveGameWebViewDialog.m_activity.getAssets().open(CLOSE_IMAGE_PATH);
			Bitmap bitmap = BitmapFactory.decodeStream(ImageStream);
			ImageStream.close();
			Drawable drawable = new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), bitmap);
			setCustomBackground(closebtn, drawable);
			
		} catch (IOException e) {
			e.printStackTrace();
		   
		}
		
		closeArea.setId(CLOSEBTN_ID);
		closeArea.setClickable(true);
		closeArea.setOnClickListener(this);
		closeArea.addView(closebtn);
		
		//Check button
		RelativeLayout.LayoutParams chkbtnLayout = new RelativeLayout.LayoutParams(getConvertDensity(34), getConvertDensity(30));
		chkbtnLayout.leftMargin = getConvertDensity(10);
		chkbtnLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		chkbtnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		CheckBox chkbtn = new CheckBox(ILoveGameWebViewDialog.m_activity);
		chkbtn.setId(CHECKBTN_ID);
		chkbtn.setLayoutParams(chkbtnLayout);
		chkbtn.setClickable(true);		
		chkbtn.setOnClickListener(this);
		
		// The off and on images are scaled to the same size and mapped to the unchecked and
		// checked states, so the box redraws itself when toggled. If either asset fails to open,
		// states stays empty.
		StateListDrawable states = new StateListDrawable();
		try {
			InputStream  ImageStreamOff = ILoveGameWebViewDialog.m_activity.getAssets().open(CHECK_OFF_IMAGE_PATH);
			InputStream  ImageStreamOn = ILoveGameWebViewDialog.m_activity.getAssets().open(CHECK_ON_IMAGE_PATH);
			
			Bitmap bitmapOff = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(ImageStreamOff), getConvertDensity(30), getConvertDensity(25), true);
			ImageStreamOff.close();
			Drawable drawableOff = new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), bitmapOff);
			
			Bitmap bitmapOn = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(ImageStreamOn), getConvertDensity(30), getConvertDensity(25), true);
			ImageStreamOn.close();
			Drawable drawableOn = new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), bitmapOn);
			
			states.addState(new int[] { -android.R.attr.state_checked }, drawableOff);
			states.addState(new int[] { android.R.attr.state_checked }, drawableOn);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		chkbtn.setButtonDrawable(states);
		
		bottomArea.addView(chkbtn);
		
		//Check Message
		RelativeLayout.LayoutParams chkmsgLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getConvertDensity(50));
		// The label starts 50 units from the left, just past the 34-wide box at margin 10.
		// Clicking it runs the same onClick case as the box.
		chkmsgLayout.leftMargin = getConvertDensity(50);
		chkmsgLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		chkmsgLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView chkmsg = new TextView(ILoveGameWebViewDialog.m_activity);
		chkmsg.setId(CHECKBTN_TEXT_ID);
		chkmsg.setLayoutParams(chkmsgLayout);
		chkmsg.setTextColor(Color.WHITE);
		chkmsg.setTextSize(17);
		chkmsg.setText(ILoveCommonUtil.getStringByRes(ILoveGameWebViewDialog.m_activity, R.string.ilove_msg_dontshow_day));
		chkmsg.setGravity(Gravity.CENTER_VERTICAL);
		
		chkmsg.setClickable(true);		
		chkmsg.setOnClickListener(this);
		
		bottomArea.addView(chkmsg);
		
		
		
		//Back Button layout
		RelativeLayout.LayoutParams backbtnLayout = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(35));
		// The back button shares the left slot with the check box. datasetting shows it only for
		// HOMEPAGE, a type that never shows the check box, so the two never appear together.
		backbtnLayout.leftMargin = getConvertDensity(5);
		backbtnLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backbtnLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		
		ImageView backbtn = new ImageView(ILoveGameWebViewDialog.m_activity);
		backbtn.setId(BACKBTN_ID);
		backbtn.setLayoutParams(backbtnLayout);
		backbtn.setClickable(true);
		backbtn.setOnClickListener(this);
		
		try {
			InputStream  ImageStream = ILoveGameWebViewDialog.m_activity.getAssets().open(BACK_IMAGE_PATH);
			Bitmap bitmapOff = BitmapFactory.decodeStream(ImageStream);
			ImageStream.close();
			Drawable backdrawableOff = new BitmapDrawable(ILoveGameWebViewDialog.m_activity.getResources(), bitmapOff);
			
			setCustomBackground(backbtn, backdrawableOff);
		} catch (IOException e) {}
		
		bottomArea.addView(backbtn);
		
		return relLayout;
	}

	/**
	 * Reports no margin, matching the full-screen window size set in customView.
	 */
	@Override
	public int getMargin()
	{
		return 0;
	}
	
	/**
	 * Runs once per construction in this order: control visibility by type, WebView settings and
	 * bridge, headers, start load, and last the clients and the visible flag.
	 */
	private void datasetting()
	{
		CheckBox chkbtn   	= (CheckBox) findViewById(CHECKBTN_ID);
		TextView chkmsg		= (TextView) findViewById(CHECKBTN_TEXT_ID);
		ImageView backbtn 	= (ImageView) findViewById(BACKBTN_ID);
		
		// Example: SURVEY shows the box and label and hides back; HOMEPAGE hides them and shows
		// back; EVENTWITHCHECKBOX gets its check through the later if.
		if (m_nWebViewType == WEBVIEWTYPE.INTRO || m_nWebViewType == WEBVIEWTYPE.SURVEY)
		{
			chkbtn.setVisibility(View.VISIBLE);
			chkmsg.setVisibility(View.VISIBLE);
		}
		else
		{
			chkbtn.setVisibility(View.INVISIBLE);
			chkmsg.setVisibility(View.INVISIBLE);
		}
		
		if (m_nWebViewType == WEBVIEWTYPE.HOMEPAGE)
		{
			backbtn.setVisibility(View.VISIBLE);
		}
		else
		{
			backbtn.setVisibility(View.INVISIBLE);
		}
		
		if (m_nWebViewType == WEBVIEWTYPE.EVENTWITHCHECKBOX)
		{
			chkbtn.setVisibility(View.VISIBLE);
			chkmsg.setVisibility(View.VISIBLE);
		}
		
		// JavaScript must be on for the HybridApp bridge and for the javascript: calls onClose,
		// onIgnore and receivePath that this class sends to the page.
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		m_webview.getSettings().setBuiltInZoomControls(true);
		m_webview.getSettings().setSupportZoom(false);
		m_webview.getSettings().setSupportMultipleWindows(true);
		m_webview.addJavascriptInterface(new AndroidBridge(), "HybridApp");
		
		// Header values are read from Settings now, so later changes in Settings don't reach a
		// dialog that is already open.
		m_mapHeader = new HashMap<String, String>();
		m_mapHeader.put("token", Settings.get_token());
		m_mapHeader.put("devicename", Settings.get_devicename());
		m_mapHeader.put("deviceos", Settings.get_deviceos());
		m_mapHeader.put("version", Settings.get_version());
		m_mapHeader.put("language", Settings.get_appLanguage());
		
		// Builds an HTTP Basic value: the private key, a colon and fixed password text,
		// Base64-encoded and prefixed with "Basic ".
		String key = Settings.get_private_key() + ":no password";
		String auth = "Basic " + new String(Base64.encode(key.getBytes()));
		m_mapHeader.put("Authorization", auth);
		
		// A type not listed here loads nothing, but the clients and the visible flag are still set
		// below.
		switch(m_nWebViewType)
		{			
			case WEBVIEWTYPE.INTRO: 		
				loadStartUrl(Settings.get_introsite());	
				 
				break;
			case WEBVIEWTYPE.RULE: 		
				loadStartUrl(Settings.get_rulesite());	
				 
				break;
			case WEBVIEWTYPE.HOMEPAGE: 		
				loadStartUrl(Settings.get_homepagesite());	
				 
				break;
			case WEBVIEWTYPE.HELP: 		
				loadStartUrl(Settings.get_helpsite());	
				 
				break;
			case WEBVIEWTYPE.EVENT:
			case WEBVIEWTYPE.EVENTWITHCHECKBOX:		
				// EVENT and EVENTWITHCHECKBOX load the same intro site with type=event added; they
				// differ only in the check box and close handling.
				loadStartUrl(Settings.get_introsite() + "?type=event");	
				 
				break;
			case WEBVIEWTYPE.TICKET: 		
				loadStartUrl(Settings.get_ticketsite());
				 
				break;
				
			case WEBVIEWTYPE.AGREEMENT: 		
				loadStartUrl(Settings.get_agreementsite());	
				 
				break;
				
			case WEBVIEWTYPE.PRIVACY: 		
				loadStartUrl(Settings.get_privacysite());	
				 
				break;
				
			case WEBVIEWTYPE.PUSH: 		
				loadStartUrl(Settings.get_pushsite());	
				 
				break;
				
			case WEBVIEWTYPE.SURVEY: 		
				loadStartUrl(m_strCustomUrl);	
				 
				break;
			case WEBVIEWTYPE.CUSTOM: 		
				loadStartUrl("https://gameapi.vendor.example/eventgame/index/" + m_nCustomType);	
				 
				break;
			case WEBVIEWTYPE.CUSTOMURL: 		
				loadStartUrl(m_strCustomUrl);	
				 
				break;
		}
		
		m_webview.setWebViewClient(new WebViewClientClass());
		m_webview.setWebChromeClient(new WebChromeClientClass());
		
		mIsVisible = true;
	}
	
	/**
	 * Stores the start host before loading so that isServiceUrl can match later links against it.
	 */
	private void loadStartUrl(String url)
	{
		m_strStartHost = url == null ? null : Uri.parse(url).getHost();
		m_webview.loadUrl(url, m_mapHeader);
	}
	
	private boolean isServiceUrl(String url)
	{
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null)
			return false;
		if (host.equalsIgnoreCase(m_strStartHost))
			return true;
		// Sites are read from Settings on each call and null entries are skipped; SURVEY, CUSTOM
		// and CUSTOMURL pages match only through the start host.
		String[] sites = { Settings.get_introsite(), Settings.get_rulesite(), Settings.get_homepagesite(), Settings.get_helpsite(),
				Settings.get_ticketsite(), Settings.get_agreementsite(), Settings.get_privacysite(), Settings.get_pushsite() };
		for (String site : sites) {
			if (site != null && host.equalsIgnoreCase(Uri.parse(site).getHost()))
				return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Goes back in the WebView history, or shows a toast when already on the first page.
			case BACKBTN_ID:
				if (m_webview.canGoBack())
				{
					m_webview.goBack();
				}
				else
				{
					Toast.makeText(m_activity,  ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_browser_activity_firstpage), Toast.LENGTH_SHORT).show();
				} 
				
				break;
				
			case CHECKBTN_ID:
			case CHECKBTN_TEXT_ID:
				// For INTRO and EVENTWITHCHECKBOX the box is unchecked at once and the page's
				// onIgnore() runs, so it never stays checked. For SURVEY it toggles normally and
				// is read on close.
				if (m_nWebViewType == WEBVIEWTYPE.INTRO || m_nWebViewType == WEBVIEWTYPE.EVENTWITHCHECKBOX)
				{
					Ilovegame.logDebug("click check");
					
					try{
						final CheckBox checkbox = (CheckBox)findViewById(CHECKBTN_ID);
						checkbox.setChecked(false);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					ignoreEvent();
				}
				
				break;
				
			case CLOSEBTN_ID:
				// On SURVEY, a visible, checked box stores the current time in milliseconds under
				// "surveytime" in the IloveGameSDK store before closing.
				CheckBox checkbox = (CheckBox)findViewById(CHECKBTN_ID);
				if (checkbox.getVisibility() == View.VISIBLE && checkbox.isChecked())
				{
					if(m_nWebViewType == WEBVIEWTYPE.SURVEY)
					{
						Long tsLong = System.currentTimeMillis();
						ILoveShared.putObject(m_activity, "IloveGameSDK", "surveytime", tsLong);
					}					
				}
				
				// For these three types the page's onClose() script runs instead of a native
				// close, so the page decides when to close, for example through
				// HybridApp.closeWindow.
				if (m_nWebViewType == WEBVIEWTYPE.INTRO 
						|| m_nWebViewType == WEBVIEWTYPE.EVENT
						|| m_nWebViewType == WEBVIEWTYPE.EVENTWITHCHECKBOX)
					m_webview.loadUrl("javascript:onClose()");
				else 
					Close();
				
				
				break; 				
		}
	}
	
	/**
	 * The back key always closes the dialog and notifies the exit listener; WebView history is
	 * reachable only through the back button.
	 */
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Close();
            
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	

	
	/**
	 * Shows a progress dialog from page start to page finish. A new one is made only while the
	 * field is null, and the field is cleared on dismiss, so only one shows at a time.
	 */
	private class WebViewClientClass extends WebViewClient{ 
		Dialog progressDialog = null;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			if(progressDialog == null) {
				try {
					progressDialog = new Dialog(ILoveGameWebViewDialog.m_activity, R.style.progress_bar_style);
					progressDialog.setCanceledOnTouchOutside(false);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		            params.gravity = Gravity.CENTER;
		            progressDialog.addContentView(new ProgressBar(ILoveGameWebViewDialog.m_activity), params);
					progressDialog.show();
				} catch (Exception e) {
					
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			try {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				
			}	
		}
		
		/**
		 * Returns true in both branches, so the WebView never follows a link on its own. Followed
		 * service links get the same headers as the start page.
		 */
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url){ 			 			 
			if (isServiceUrl(url))
				view.loadUrl(url, m_mapHeader);
			else // another host's page would get the bridge, so it opens in the browser
				ILoveGameWebViewDialog.m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			
			return true; 
		}
 
		/**
		 * Any certificate error cancels the load and closes the dialog through Close, so the exit
		 * listener is notified.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			
			handler.cancel();
			
			Close();
		}
	} 
	
	private class WebChromeClientClass extends WebChromeClient {
		/**
		 * Replaces the WebView's alert with a native dialog that can't be cancelled, so the script
		 * waits until the button calls result.confirm(). Returning true tells the WebView the
		 * alert is handled.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		
			new AlertDialog.Builder(view.getContext())
				.setMessage(message)
				.setPositiveButton(ILoveCommonUtil.getStringByRes(ILoveGameWebViewDialog.m_activity, R.string.ilove_msg_common_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
		
			return true;
		}
	}
	
	/**
	 * Page script calls these as HybridApp.name(...). The WebView runs them on its own background
	 * thread, not the UI thread, which is why the close and menu paths post their work with
	 * runOnUiThread.
	 */
	@SuppressWarnings("unused")
	private class AndroidBridge {
		/**
		 * Finishes the activity and then ends the whole process with System.exit(0).
		 */
		@JavascriptInterface
		public void appClose() {
			Ilovegame.logDebug("appClose");
			
			if (ILoveGameWebViewDialog.m_activity != null)
				ILoveGameWebViewDialog.m_activity.finish();
		
			System.exit(0);
		}
		
		/**
		 * Vibrates for the number of milliseconds the page passes.
		 */
		@JavascriptInterface
		public void Vibrator(int nTime) {
			Ilovegame.logDebug("Vibrator - " + nTime);
			Vibrator vibe = (Vibrator) ILoveGameWebViewDialog.m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		    vibe.vibrate(nTime);
		}
		
		/**
		 * Close only posts its work to the UI thread, so the success message with code 1000 is
		 * sent from the bridge thread, possibly before the dialog is dismissed.
		 */
		@JavascriptInterface
		public void closeWindow() {
			Ilovegame.logDebug("closeWindow");
			Close();

			if (Settings.get_lastHandler() != null)
			{
				Settings.get_lastHandler().sendSuccessMessage(1000, null);
			}
		}
				
		@JavascriptInterface
		public void OpenBrowser(String strURL) {
			Ilovegame.logDebug("OpenBrowser - " + strURL);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			ILoveGameWebViewDialog.m_activity.startActivity(i);
		}
		
		@JavascriptInterface
		public void OpenAppStore(int nStoreType, String strAppId) {
			Ilovegame.logDebug("OpenAppStore - nStoreType : " + nStoreType + ", strAppId : " + strAppId);
			goAppStore(ILoveGameWebViewDialog.m_activity, nStoreType, strAppId);
		}
		
		/**
		 * Does nothing when iloveapi is null. Success and failure both show a long toast with the
		 * "error" entry that getMessage reads from the response.
		 */
		@JavascriptInterface
		public void OpenCoupon(final String strCouponCode) {
			Ilovegame.logDebug("OpenCoupon - " + strCouponCode);
			
			if (iloveapi == null) return;
			
			iloveapi.Coupon(strCouponCode, new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					
					Toast.makeText(Ilovegame.getParent(), iloveapi.getMessage(response, "error"), Toast.LENGTH_LONG).show();
				}
				
				@Override
			     public void onFailure(int statusCode, JSONObject response ) {
					super.onFailure(statusCode, response);
					
					Toast.makeText(Ilovegame.getParent(), iloveapi.getMessage(response, "error"), Toast.LENGTH_LONG).show();
					
					return;
			    }
			});
		}
		
		/**
		 * Passes the help menu list as text, the item and the subkey "deepHelp" to openMoa.
		 */
		@JavascriptInterface
		public void OpenHelp(final String strITEM) {
			Ilovegame.logDebug("OpenHelp = " + strITEM);
			openMoa(Settings.getMenusHelp().toString(), strITEM, "deepHelp");
		}
		
		/**
		 * Same path as OpenHelp, with the event menu list and the subkey "deepEvent".
		 */
		@JavascriptInterface
		public void OpenEvent(final String strITEM) {
			Ilovegame.logDebug("OpenEvent = " + strITEM);
			openMoa(Settings.getMenusEvent().toString(), strITEM, "deepEvent");
		}
		
		/**
		 * Vibrates for 500 ms, then builds and sends a link of type "link" in UTF-8.
		 */
		@JavascriptInterface
		public void KakaoLink(final String strUrl, final String strMessage, final String strAppId, final String strAppVer, final String strAppName) {
			Ilovegame.logDebug("KakaoLink - strUrl : " + strUrl + ", strMessage : " + strMessage + ", strAppId : " + strAppId + ", strAppVer : " + strAppVer + ", strAppName : " + strAppName);
			
			Vibrator vibe = (Vibrator) ILoveGameWebViewDialog.m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		    vibe.vibrate(500);
			
			openKakaoLink(ILoveGameWebViewDialog.m_activity, strUrl, strMessage, strAppId, strAppVer, strAppName, "UTF-8");
		}
		
		@JavascriptInterface
		public void KakaoAppLink(final String strUrl, final String strMessage, final String strAppId, final String strAppVer, final String strAppName) {
			Ilovegame.logDebug("KakaoAppLink - strUrl : " + strUrl + ", strMessage : " + strMessage + ", strAppId : " + strAppId + ", strAppVer : " + strAppVer + ", strAppName : " + strAppName);

			// One meta info map for Android phones, with a market install URL built from strAppId
			// and an empty execute URL. Hashtable does not keep insertion order, so the key order
			// in the JSON can vary.
			Map<String,String> metaInfo = new Hashtable<String,String>(1);
			metaInfo.put("os", "android");
			metaInfo.put("devicetype", "phone");
			metaInfo.put("installurl", "market://details?id=" + strAppId);
			metaInfo.put("executeurl", "");
			
			ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>(); 
			metaInfoArray.add(metaInfo);
			
			openKakaoAppLink(ILoveGameWebViewDialog.m_activity, strUrl, strMessage, strAppId, strAppVer, strAppName, "UTF-8", metaInfoArray);
		}
	}
	
	/**
	 * Runs on the UI thread because bridge calls arrive on another thread. The dialog closes
	 * silently only when iloveapi exists and the open call returns true.
	 */
	private void openMoa(final String strMenus, final String strITEM, final String strSubKey) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (iloveapi != null && iloveapi.openILovemoaWithIndex(strMenus, strITEM, strSubKey) == true)
					slientClose();
			}
		});
	}
	
	//다이얼로그를 닫으나 onExit()를 호출하지 않음. 
	private void slientClose() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				mIsVisible = false;
				ILoveGameWebViewDialog.mInstance.dismiss();
			}
		});
	}
	
	/**
	 * Dismisses mInstance. For INTRO it first tries getNaverCafe().openCafe and calls onExit only
	 * if that call is unavailable or returns false; if iloveapi is null, INTRO never calls onExit.
	 * Other types call onExit whenever a listener is set.
	 */
	public void Close() {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				mIsVisible = false;
				ILoveGameWebViewDialog.mInstance.dismiss();
				
				if (m_nWebViewType == WEBVIEWTYPE.INTRO)
				{
					if (iloveapi != null)
					{
						boolean bresult = false;
						
						if (iloveapi.getNaverCafe() != null)
							bresult = iloveapi.getNaverCafe().openCafe("introid");
						
						if (!bresult)
						{
							if (exitListener != null)
							{
								Ilovegame.logDebug("send onExit()");
								exitListener.onExit();
							}
						}
					}
				}
				else
				{
					if (exitListener != null)
					{
						Ilovegame.logDebug("send onExit()");
						exitListener.onExit();
					}
				}
			}
		});
	}
	
	/**
	 * Asks the page to handle the "don't show" choice through its onIgnore() script.
	 */
	public void ignoreEvent()
	{
		m_webview.loadUrl("javascript:onIgnore()");
	}
	
	/**
	 * Example: path C:\a'b becomes javascript:receivePath('C:\\a\'b'), and a null path becomes the
	 * text null inside the quotes.
	 */
	public void sendPath(String strPath)
	{
		// 스크립트 문자열 안에 들어가므로 역슬래시와 따옴표를 이스케이프한다.
		String escapedPath = strPath == null ? null : strPath.replace("\\", "\\\\").replace("'", "\\'");
		m_webview.loadUrl("javascript:receivePath('" + escapedPath + "')");
	}
	
	/**
	* 앱 스토어로 이동한다.
	*/
	public static void goAppStore(Activity act, int nStoreType, String strAppId)
	{
		// Hands the same arguments to ILoveGameWebView.goAppStore.
		ILoveGameWebView.goAppStore(act, nStoreType, strAppId);
	}
	
	//KakaoLink

	private void openKakaoLink(Activity from, String strUrl, String strMessage, String strAppId, String strAppVer,
	    String strAppName, String encoding) {
	  // Every argument must be non-null and not blank after trimming, or IllegalArgumentException
	  // is thrown; on a bridge call it is thrown on the WebView's thread.
	  if (isEmptyString(strUrl) || isEmptyString(strMessage) || isEmptyString(strAppId) || isEmptyString(strAppVer) || isEmptyString(strAppName) || isEmptyString(encoding)) {
	    throw new IllegalArgumentException();
	  }
	  
	  try
	  {
		  // The message is re-encoded only when the given encoding names the same charset as
		  // KakaoLinkCharset, by turning it into bytes and back in that charset.
		  if(KakaoLinkCharset.equals(Charset.forName(encoding))) {
		    strMessage = new String(strMessage.getBytes(encoding), mKakaoLinkEncoding);
		  }
	  }
	  catch (UnsupportedEncodingException e)
	  {
		  e.printStackTrace();
	  }

	  mParams = getBaseKakaoLinkUrl();

	  appendParam("url", strUrl);
	  appendParam("msg", strMessage);
	  appendParam("apiver", mKakaoLinkApiVersion);
	  appendParam("appid", strAppId);
	  appendParam("appver", strAppVer);
	  appendParam("appname", strAppName);
	  appendParam("type", "link");

	  openKakaoLink(from, mParams);
	}
	
	/**
	 * True for null, empty or whitespace-only text such as " ".
	 */
	private boolean isEmptyString(String str) {
	    return !(str != null && str.trim().length() != 0);
	}
	
	/**
	 * Sends the built URL as the data of an ACTION_SEND intent; whatever app handles that scheme
	 * receives it.
	 */
	private void openKakaoLink(Activity from, String url) {
	    from.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(url)));
	}
	
	/**
	 * Returns the base scheme and host followed by "?"; callers assign it to mParams to start a
	 * new link.
	 */
	private String getBaseKakaoLinkUrl() {
	    StringBuilder urlBuilder = new StringBuilder();
	    urlBuilder.append(mKakaoLinkURLBaseString);
	    urlBuilder.append("?");
	    return urlBuilder.toString();
	}
	
	/**
	 * Adds key=encoded value& to mParams. URLEncoder turns spaces into + and reserved characters
	 * into %XX escapes. If the encoding name is not supported, the parameter is dropped without
	 * notice.
	 */
	private void appendParam(String key, String value) {
	    try {
	      StringBuilder paramBuilder = new StringBuilder();
	      paramBuilder.append(key).append("=");
	      paramBuilder.append(URLEncoder.encode(value, mKakaoLinkEncoding)).append("&");
	      
	      mParams += paramBuilder.toString();
	    } catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	    }
	}
	
	@SuppressWarnings("unused")
	private void openKakaoAppLink(Activity from, String strUrl, String strMessage, String strAppId, String strAppVer,
	    String strAppName, String encoding, ArrayList<Map<String, String>> metaInfoArray)
	{
	  // Same checks, re-encoding and parameter order as openKakaoLink, except the type is "app"
	  // and a metainfo parameter is added last.
	  if (isEmptyString(strUrl) || isEmptyString(strMessage) || isEmptyString(strAppId)
	      || isEmptyString(strAppVer) || isEmptyString(strAppName) || isEmptyString(encoding)) {
	    throw new IllegalArgumentException();
	  }
	  
	  try
	  {
		  if(KakaoLinkCharset.equals(Charset.forName(encoding))) {
			  strMessage = new String(strMessage.getBytes(encoding), mKakaoLinkEncoding);
	      }
	  }
	  catch (UnsupportedEncodingException e)
	  {
		  e.printStackTrace();
	  }

	  mParams = getBaseKakaoLinkUrl();
	  
	  appendParam("url", strUrl);
	  appendParam("msg", strMessage);
	  appendParam("apiver", mKakaoLinkApiVersion);
	  appendParam("appid", strAppId);
	  appendParam("appver", strAppVer);
	  appendParam("appname", strAppName);
	  appendParam("type", "app");
	  appendMetaInfo(metaInfoArray);

	  openKakaoLink(from, mParams);
	}
	
	/**
	 * Adds metainfo= followed by the URL-encoded JSON {"metainfo":[…]}, one object per map. It is
	 * the last parameter, so no "&" follows it.
	 */
	private void appendMetaInfo(ArrayList<Map<String, String>> metaInfoArray) {
	    mParams += "metainfo=";

	    JSONObject rootObject = new JSONObject();
	    JSONArray metaInfoJsonArray = new JSONArray();

	    try {
		      for (Iterator<Map<String, String>> iterator = metaInfoArray.iterator(); iterator.hasNext();) // for each
		      {
		        Map<String, String> metaInfo = iterator.next();
		        JSONObject metaInfoObject = new JSONObject();

		        // Copies every map entry into the JSON object as a string field.
		        for (String key: metaInfo.keySet()) {
		          String keyValue = metaInfo.get(key);
		          metaInfoObject.put(key, keyValue);
		        }
		        metaInfoJsonArray.put(metaInfoObject);
		      }
		      rootObject.put("metainfo", metaInfoJsonArray);
	    }
	    catch (JSONException e) {
		      e.printStackTrace();
	    }
	    
	    // If JSON building stopped early, whatever was added so far is still serialized; if the
	    // array was never added, this is {}.
	    String metaUrlString = rootObject.toString();

	    try {
		      metaUrlString = URLEncoder.encode(metaUrlString, mKakaoLinkEncoding);
		      mParams += metaUrlString;
	    }
	    catch (UnsupportedEncodingException e) {
	    	e.printStackTrace();
	    }
	}
}
