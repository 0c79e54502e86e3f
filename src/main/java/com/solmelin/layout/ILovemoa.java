/*
 * Shows a full-screen dialog with a vertical icon menu on the left and a WebView on the right,
 * where each menu entry comes from a JSON object and carries an icon, a badge flag and a URL. The
 * constructor builds a fixed set of request headers and then calls generateData. generateData
 * fills the menu column that customView laid out, and clickButton selects an entry, recolours the
 * buttons and loads that entry's URL with the headers. Links on the same scheme and host as any
 * menu URL stay in the WebView and are pushed onto mHistoryBucket, which the floating back button
 * and the back key pop, while other links go to an outside app. Page scripts reach the app through
 * the "HybridApp" bridge, and image-picker and contact-picker results return through
 * onActivityResult. SMS invites keep static counters that a static receiver reads, so it can show
 * one toast after every send result is in.
 */
package com.solmelin.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.vending.billing.util.Base64;
import com.solmelin.api.GPathUtil;
import com.solmelin.api.ILoveCommonUtil;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.contact.Contact;
import com.solmelin.contact.ILoveContactPickerActivity;
import com.solmelin.ilovegamesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_activity is read from the static SMS receiver, so it is a static field of CustomDialog that
 * every dialog instance shares. generateData looks up views by the IDs that customView creates, so
 * that layout must already be attached when the constructor calls it.
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	public class ILovemoa extends CustomDialog
	{
	    // When true, both close() and a back press with no page history finish the activity and
	    // end the whole process with System.exit(0).
	    private boolean isCloseDirectly;
	    // These three colour strings are parsed with Color.parseColor each time a button is
	    // selected, so they must use a form it accepts, such as #RRGGBB or #AARRGGBB.
	    private String defaultIconColor;
	    private String pressedIconColor;
	    private String pressedBackgroundColor;
	    // Label sent with every tracking call. getTag also compares it with "deepHelp" to decide
	    // whether the privacy entry is filtered out.
	    private String tag;
	    // Fixed view IDs used to find views again through findViewById. Menu icons use their list
	    // index as their ID, but they are only looked up inside their own button layout.
	    private final int ID_MAINVIEW = 1;
	    private final int ID_CONTENTVIEW = 2;
	    private final int ID_EXITVIEW = 3;
	    private final int ID_MENUVIEW = 4;
	    private final int ID_MENUINNERVIEW = 5;
	    private final int ID_WEBVIEW = 16;
	    private final int ID_WEBVIEW_BACK = 17;
	    private final int ID_WEBVIEW_SPINNER = 18;
	    // Each menu button container gets the ID index + 100, and onClick reverses this: ID 102 is
	    // entry 2. onClick treats every ID of 100 or more as a menu button, so other clickable
	    // views must keep IDs below 100; the back button uses 17.
	    private final int OFFSET_BUTTON_ID = 100;
	    // Used in dp both as the width of the menu column and as the height of each button, so the
	    // buttons come out square.
	    private final int MENU_WIDTH = 53;
	    private final int EXIT_WIDTH = 38;
	    // Entries in JSON order, minus any filtered privacy entry. Indexes into this list are the
	    // tab indexes used by clickButton, OpenTab and the button IDs.
	    private ArrayList<MenuItem> mMenuList;
	    // Stack of URLs shown in the WebView. Element 0 is the selected menu URL, and the back
	    // button is visible only while the stack holds more than one entry.
	    private ArrayList<String> mHistoryBucket;
	    private Ilovegame.onWebViewExitListener exitListener = null;
	    // Starts at -1 so that the first clickButton call never matches it and always loads a
	    // page.
	    private int mPrevSelectedIndex = -1;
	    // Sent only on loads whose URL isMenuUrl accepts, so pages on other hosts never receive
	    // the token or the Authorization header.
	    private HashMap<String, String> m_mapHeader = new HashMap<>();
	    // The three counters are static because the static mSmsReceiver updates them. The invite
	    // success callback resets them before each batch.
	    private static int mCurrentMsgCnt = 0;
	    private static int mTotalMsgCnt = 0;
	    private static int mSuccessCnt = 0;
	    // Request codes the host activity passes to its onActivityResult. It must forward them to
	    // this dialog's onActivityResult, or file uploads and SMS invites never complete.
	    public static final int RC_IMAGECHOOSER = 19582;
	    public static final int RC_CONTACTPICKER = 19583;
	    private static final String TYPE_IMAGE = "image/*";
	    // A pending WebView upload callback: the single-Uri form for older WebViews and the array
	    // form from onShowFileChooser. Each one is answered once and then cleared.
	    private ValueCallback<Uri> mUploadMessage;
	    private ValueCallback<Uri[]> mFilePathCallback;
	    
	    // Registered for the "SMS_SENT" action just before a batch of invites is sent. It receives
	    // one broadcast per message and unregisters itself once the number of results reaches
	    // mTotalMsgCnt.
	    private static BroadcastReceiver mSmsReceiver = new BroadcastReceiver()
	    {
	        public void onReceive(Context context, Intent intent)
	        {
	            String msg = "";
	            // SmsManager fills in this result code on the sent PendingIntent, either RESULT_OK
	            // or one of its error codes.
	            switch (getResultCode())
	            {
	            case Activity.RESULT_OK: 
	                // On success msg stays empty, because the final toast uses the shared "sent"
	                // string whenever at least one message succeeded.
	                msg = "";
	                mSuccessCnt += 1; break;
	            case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
	                msg = "Generic failure cause";
	                break;
	            case SmsManager.RESULT_ERROR_NULL_PDU: 
	                msg = "Failed because no pdu provided";
	                break;
	            case SmsManager.RESULT_ERROR_RADIO_OFF: 
	                msg = "Failed because radio was explicitly turned off";
	                break;
	            case SmsManager.RESULT_ERROR_NO_SERVICE: 
	                msg = "Failed because service is currently unavailable";
	                break;
	            default: 
	                msg = "something wrong. " + getResultCode();
	            }
	            // Every broadcast counts toward the total, whatever its outcome, so the batch
	            // completes even when some sends fail.
	            mCurrentMsgCnt += 1;
	            Ilovegame.logDebug("mTotalMsgCnt = " + mTotalMsgCnt + " / mCurrentMsgCnt = " + mCurrentMsgCnt + " / mSuccessCnt = " + mSuccessCnt);
	            Ilovegame.logDebug("lastmsg = " + msg);
	            // With a total of 3 and results OK, radio off, OK, the counts end at 3 sent and 2
	            // succeeded, so the toast shows the "sent" string. Only when all three fail does
	            // it show the last failure text.
	            if ((m_activity != null) && 
	                (mTotalMsgCnt == mCurrentMsgCnt)) {
	                context.unregisterReceiver(this);
	                Toast.makeText(m_activity, mSuccessCnt > 0 ? ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_sms_sent) : msg, Toast.LENGTH_SHORT).show();
	            }
	        }
	    };
	    
	    // Headers are built before generateData runs because clickButton, called at the end of
	    // generateData, loads the first page with them.
	    public ILovemoa(Activity activity, JSONObject obj, String tag)
	    {
	        super(activity);
	        
	        // The values are read from Settings once, so changes made later are not seen by this
	        // dialog.
	        this.m_mapHeader.put("token", Settings.get_token());
	        this.m_mapHeader.put("devicename", Settings.get_devicename());
	        this.m_mapHeader.put("deviceos", Settings.get_deviceos());
	        this.m_mapHeader.put("version", Settings.get_version());
	        this.m_mapHeader.put("language", Settings.get_appLanguage());
	        // Basic authentication takes the form "user:password". Here the user part is the
	        // private key and the password part is the literal text after the colon.
	        String authenticationString = Settings.get_private_key() + ":" + "no password";
	        
	        // getBytes() and new String() both use the platform default charset.
	        this.m_mapHeader.put("Authorization", "Basic " + new String(Base64.encode(authenticationString.getBytes())));
	        
	        // The tag is set before generateData because generateData filters the privacy entry
	        // through getTag().
	        setTag(tag);
	        generateData(obj);
	    }
	    
	    // Numbers that match the "id" field of help menu entries. generateData compares an entry's
	    // id with PRIVACY's value 4 to decide whether to drop it.
	    public enum HelpMenuId
	    {
	        FAQ(0),  TICKET(1),  CONTACT(2),  RULES(3),  PRIVACY(4);
	        
	        private HelpMenuId(int id)
	        {
	            this.id = id;
	        }
	        
	        public int getId()
	        {
	            return this.id;
	        }
	        
	        private int id = 0;
	    }
	    
	    // Tab numbers for the main menu, following the same 0-based positions that clickButton and
	    // OpenTab use.
	    public enum MenuId
	    {
	        INDEX(0), ATTEND(1), ACHIEVE(2), COUPON(3), COUPON_MONTH(4), 
	        CHAT(5), FACEBOOK_LIKE(6), LUCKY(7), INVITE(8), REALTIME(9);
	        
	        private MenuId(int id)
	        {
	            this.id = id;
	        }
	        
	        public int getId()
	        {
	            return this.id;
	        }
	        
	        private int id = 0;
	    }
	    
	    public void setExitListener(Ilovegame.onWebViewExitListener listener)
	    {
	        this.exitListener = listener;
	    }
	    
	    // Runs on every close(), before the process may be ended, so the listener still hears
	    // about the exit.
	    private void sendExitListener()
	    {
	        if (this.exitListener != null) {
	            this.exitListener.onExit();
	        }
	    }
	    
	    public void setTag(String tag)
	    {
	        this.tag = tag;
	    }
	    
	    // An empty or null tag falls back to "deep", which is never equal to "deepHelp", so the
	    // privacy filter stays off in that case.
	    public String getTag()
	    {
	        return TextUtils.isEmpty(this.tag) ? "deep" : this.tag;
	    }
	    
	    public void setCloseDirectly(boolean closeDirectly)
	    {
	        this.isCloseDirectly = closeDirectly;
	    }
	    
	    // Records a tracking event with an empty action each time the dialog is shown, before
	    // showing it.
	    public void show()
	    {
	        if (this.iloveapi != null) {
	            this.iloveapi.setTrackingEx(getTag(), "");
	        }
	        super.show();
	    }
	    
	    // The dialog is dismissed and the listener notified first. When isCloseDirectly is set,
	    // the activity is then finished and System.exit(0) ends the process, so nothing after this
	    // call runs.
	    private void close()
	    {
	        dismiss();
	        sendExitListener();
	        if (this.isCloseDirectly)
	        {
	            if (m_activity != null) {
	                m_activity.finish();
	            }
	            System.exit(0);
	        }
	    }
	    
	    // Reads the keys defaultIndex, defaultBackgroundColor, pressedBackgroundColor,
	    // defaultIconColor, pressedIconColor and list, where list holds objects with resourceId,
	    // badge, url and an optional numeric id. Any exception while parsing closes the dialog.
	    private void generateData(JSONObject jsonObj)
	    {
	        if ((jsonObj == null) || (jsonObj.length() <= 0)) {
	            close();
	        }
	        this.mMenuList = new ArrayList<>();
	        this.mHistoryBucket = new ArrayList<>();
	        int defaultIndex = 0;
	        try
	        {
	            // optInt returns 0 when the key is missing, so the first entry is the default.
	            defaultIndex = jsonObj.optInt("defaultIndex");
	            // A missing or malformed colour makes parseColor throw. The catch below turns that
	            // into close().
	            findViewById(ID_MENUVIEW).setBackgroundColor(Color.parseColor(jsonObj.optString("defaultBackgroundColor")));
	            this.pressedBackgroundColor = jsonObj.optString("pressedBackgroundColor");
	            this.defaultIconColor = jsonObj.optString("defaultIconColor");
	            this.pressedIconColor = jsonObj.optString("pressedIconColor");
	            
	            // If "list" is missing or not an array, the cast or the length() call throws and
	            // the dialog closes.
	            JSONArray listArray = (JSONArray)jsonObj.opt("list");
	            for (int i = 0; i < listArray.length(); i++)
	            {
	                JSONObject jsonItem = (JSONObject)listArray.opt(i);
	                // An entry is dropped only when all four hold: the tag is "deepHelp", the
	                // disable-agree config flag is true, the entry has an id, and that id is 4. In
	                // every other case, including the main menu, it is kept.
	                if ((!getTag().equals("deepHelp")) || (!ILoveCommonUtil.getBoolByRes(m_activity, R.bool.ilove_config_disableagree)) || (!jsonItem.has("id")) || (jsonItem.optInt("id") != HelpMenuId.PRIVACY.getId())) {
	                    this.mMenuList.add(new MenuItem(jsonItem.optString("resourceId"), jsonItem.optBoolean("badge"), 
	                        jsonItem.optString("url")));
	                }
	            }
	            // Only an index that is too large is reset here. A negative index is reset to 0
	            // later by clickButton.
	            if (defaultIndex >= this.mMenuList.size())
	            {
	                Ilovegame.logError("defaultIndex was wrong! check the JSON data");
	                defaultIndex = 0;
	            }
	        }
	        catch (Exception e)
	        {
	            close();
	        }
	        if (this.mMenuList.isEmpty()) {
	            close();
	        }
	        // For each entry this builds a button holding a centred 29dp icon and a 7dp badge dot
	        // in the top-right corner, set 9dp in from each edge.
	        for (int i = 0; i < this.mMenuList.size(); i++)
	        {
	            RelativeLayout layout = new RelativeLayout(m_activity);
	            layout.setOnClickListener(this);
	            layout.setId(i + OFFSET_BUTTON_ID);
	            
	            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(getConvertDensity(29), getConvertDensity(29));
	            imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
	            
	            ImageView imageview = new ImageView(m_activity);
	            imageview.setLayoutParams(imgParam);
	            imageview.setId(i);
	            imageview.setImageResource(this.mMenuList.get(i).getResourceId());
	            
	            RelativeLayout.LayoutParams badgeParam = new RelativeLayout.LayoutParams(getConvertDensity(7), getConvertDensity(7));
	            
	            badgeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	            badgeParam.setMargins(0, getConvertDensity(9), getConvertDensity(9), 0);
	            
	            ImageView badgeImageview = new ImageView(m_activity);
	            badgeImageview.setLayoutParams(badgeParam);
	            badgeImageview.setImageResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_badge", "drawable", m_activity.getPackageName()));
	            // LightingColorFilter multiplies each colour by the first argument and then adds
	            // the second. Multiplying by black zeroes the source colour, so every opaque pixel
	            // becomes pure red while its alpha is kept. The icons are tinted the same way in
	            // clickButton.
	            badgeImageview.setColorFilter(new LightingColorFilter(Color.BLACK, Color.parseColor("#FF0000")));
	            if (!this.mMenuList.get(i).isBadge()) {
	                // INVISIBLE rather than GONE keeps the dot's space, so the icon stays in the
	                // same place whether or not a badge is shown.
	                badgeImageview.setVisibility(View.INVISIBLE);
	            }
	            layout.addView(imageview);
	            layout.addView(badgeImageview);
	            
	            LinearLayout menuinnerview = (LinearLayout)findViewById(ID_MENUINNERVIEW);
	            // Each button is MENU_WIDTH dp tall and is added in list order, which keeps the
	            // list index, the view ID and the vertical position in line.
	            menuinnerview.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(MENU_WIDTH)));
	        }
	        // Selects the default entry, which loads its page and applies the pressed colours.
	        clickButton(defaultIndex);
	    }
	    
	    // An out-of-range index becomes 0. Selecting the tab that is already current does nothing,
	    // so any pages opened within it stay open.
	    private void clickButton(int index)
	    {
	        // For example, OpenTab("7") on a three-entry menu ends up here with index 7 and shows
	        // tab 0.
	        if ((index < 0) || (index >= this.mMenuList.size())) {
	            index = 0;
	        }
	        if (this.mPrevSelectedIndex == index) {
	            return;
	        }
	        this.mPrevSelectedIndex = index;
	        
	        WebView webview = (WebView)findViewById(ID_WEBVIEW);
	        if (webview != null)
	        {
	            // Switching tabs throws away the old tab's history, so the back button can never
	            // return to a page from another tab.
	            this.mHistoryBucket.clear();
	            
	            this.mHistoryBucket.add(this.mMenuList.get(index).getUrl());
	            findViewById(ID_WEBVIEW_BACK).setVisibility(View.INVISIBLE);
	            
	            // Menu URLs are always loaded with the custom headers, which go only to the menu's
	            // own host.
	            webview.loadUrl(this.mMenuList.get(index).getUrl(), this.m_mapHeader);
	        }
	        for (int i = 0; i < this.mMenuList.size(); i++)
	        {
	            RelativeLayout layout = (RelativeLayout)findViewById(i + OFFSET_BUTTON_ID);
	            if (layout != null) {
	                // The selected button gets the pressed background and icon colour; every other
	                // button gets a transparent background and the default icon colour.
	                if (index == i)
	                {
	                    layout.setBackgroundColor(Color.parseColor(this.pressedBackgroundColor));
	                    
	                    // The icon is looked up inside its own button by the list index, since
	                    // icon IDs 1 to 5 also match top-level view IDs.
	                    ImageView imageview = (ImageView)layout.findViewById(i);
	                    imageview.setColorFilter(new LightingColorFilter(Color.BLACK, Color.parseColor(this.pressedIconColor)));
	                }
	                else
	                {
	                    layout.setBackgroundColor(Color.TRANSPARENT);
	                    
	                    ImageView imageview = (ImageView)layout.findViewById(i);
	                    imageview.setColorFilter(new LightingColorFilter(Color.BLACK, Color.parseColor(this.defaultIconColor)));
	                }
	            }
	        }
	    }
	    
	    // Builds the whole view tree and returns its root: the exit button, the content panel with
	    // the menu column, and the white web area with its spinner and back button. If the screen
	    // size cannot be read, the width and height stay 0 and the dialog closes.
	    public View customView(Activity activity)
	    {
	        int width = 0;
	        int height = 0;
	        try
	        {
	            width = ILoveCommonUtil.getScreenRealSize(m_activity).x;
	            height = ILoveCommonUtil.getScreenRealSize(m_activity).y;
	        }
	        catch (Exception e)
	        {
	            close();
	        }
	        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        // The window is set to the real screen size in pixels, and every offset below is
	        // worked out from these two values.
	        getWindow().setLayout(width, height);
	        
	        RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        
	        RelativeLayout mainview = new RelativeLayout(m_activity);
	        mainview.setId(ID_MAINVIEW);
	        mainview.setLayoutParams(mainParam);
	        
	        int lpHorizEndOffset = getConvertDensity(5);
	        int lpVertTopOffset = getConvertDensity(30);
	        int exitSize = getConvertDensity(EXIT_WIDTH);
	        RelativeLayout.LayoutParams exitParam = new RelativeLayout.LayoutParams(exitSize, exitSize);
	        // Places the exit button near the right edge, above the panel. At density 2: exitSize
	        // is 76, half the 10px end offset is 5, and 25dp is 50, so moveX is -131 and the left
	        // margin is width - 131. moveY is 60 / 2 - 14 = 16px from the top.
	        int moveX = -exitSize - lpHorizEndOffset / 2 - getConvertDensity(25);
	        int moveY = lpVertTopOffset / 2 - getConvertDensity(7);
	        exitParam.setMargins(width + moveX, moveY, 0, 0);
	        
	        RelativeLayout exitview = new RelativeLayout(m_activity);
	        exitview.setLayoutParams(exitParam);
	        exitview.setId(ID_EXITVIEW);
	        exitview.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	                // The exit button goes through close(), so the exit listener and the
	                // isCloseDirectly handling also apply here.
	                ILovemoa.this.close();
	            }
	        });
	        RelativeLayout.LayoutParams exitImgParams = new RelativeLayout.LayoutParams(getConvertDensity(28), getConvertDensity(28));
	        exitImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        exitImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        
	        ImageView exitImg = new ImageView(m_activity);
	        exitImg.setLayoutParams(exitImgParams);
	        exitImg.setImageResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_exit", "drawable", m_activity.getPackageName()));
	        exitview.addView(exitImg);
	        mainview.addView(exitview);
	        
	        // The panel is 5dp narrower and 30dp shorter than the screen. At density 2 its left
	        // margin is 5px and its top margin is 30 + 20 = 50px.
	        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(width - lpHorizEndOffset, height - lpVertTopOffset);
	        contentParam.setMargins(lpHorizEndOffset / 2, lpVertTopOffset / 2 + getConvertDensity(10), 0, 0);
	        
	        RelativeLayout contentsview = new RelativeLayout(m_activity);
	        contentsview.setLayoutParams(contentParam);
	        contentsview.setBackgroundResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_shadow", "drawable", m_activity.getPackageName()));
	        mainview.addView(contentsview);
	        
	        int menuWidth = getConvertDensity(MENU_WIDTH);
	        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	        menuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        
	        RelativeLayout menuview = new RelativeLayout(m_activity);
	        menuview.setLayoutParams(menuParams);
	        menuview.setId(ID_MENUVIEW);
	        contentsview.addView(menuview);
	        
	        LinearLayout.LayoutParams menuinnerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        
	        LinearLayout menuinnerview = new LinearLayout(m_activity);
	        menuinnerview.setLayoutParams(menuinnerParam);
	        menuinnerview.setOrientation(LinearLayout.VERTICAL);
	        menuinnerview.setId(ID_MENUINNERVIEW);
	        
	        // Wrapping the buttons in a ScrollView lets a menu taller than the screen scroll
	        // instead of being cut off.
	        ScrollView menuScrollView = new ScrollView(m_activity);
	        menuScrollView.addView(menuinnerview);
	        menuview.addView(menuScrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        
	        // The web area takes the full screen width minus the menu column and is placed to the
	        // right of it.
	        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(width - menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	        webviewParams.addRule(RelativeLayout.RIGHT_OF, ID_MENUVIEW);
	        
	        RelativeLayout midview = new RelativeLayout(m_activity);
	        midview.setLayoutParams(webviewParams);
	        midview.setBackgroundColor(Color.WHITE);
	        contentsview.addView(midview);
	        
	        WebView webview = new WebView(m_activity);
	        // JavaScript must be on for the HybridApp bridge to work. LOAD_NO_CACHE makes every
	        // visit fetch the page again, so changed badges and data are current.
	        webview.getSettings().setJavaScriptEnabled(true);
	        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        webview.getSettings().setBuiltInZoomControls(true);
	        webview.getSettings().setSupportZoom(false);
	        
	        webview.setWebViewClient(new WebViewClientClass());
	        webview.setWebChromeClient(new WebChromeClientClass());
	        // Page scripts call window.HybridApp.<method>(...). Bridge methods run on a WebView
	        // background thread, not the UI thread.
	        webview.addJavascriptInterface(new AndroidBridge(), "HybridApp");
	        webview.setId(ID_WEBVIEW);
	        midview.addView(webview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	        
	        int spinnerWidth = getConvertDensity(40);
	        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(spinnerWidth, spinnerWidth);
	        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        
	        ProgressBar spinner = new ProgressBar(m_activity);
	        spinner.setLayoutParams(spinnerParams);
	        spinner.setId(ID_WEBVIEW_SPINNER);
	        // The spinner starts hidden. onPageStarted and onPageFinished show and hide it.
	        spinner.setVisibility(View.INVISIBLE);
	        midview.addView(spinner);
	        
	        // A 50dp button in the bottom-left corner of the web area. The 90px corner radius
	        // makes it round as long as it is no more than 180px across.
	        int btnSize = getConvertDensity(50);
	        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(btnSize, btnSize);
	        btnParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        btnParam.setMargins(getConvertDensity(7), 0, 0, getConvertDensity(7));
	        
	        RelativeLayout btnview = new RelativeLayout(m_activity);
	        btnview.setOnClickListener(this);
	        btnview.setId(ID_WEBVIEW_BACK);
	        btnview.setVisibility(View.INVISIBLE);
	        btnview.setLayoutParams(btnParam);
	        
	        GradientDrawable btnshapedrawable = new GradientDrawable();
	        btnshapedrawable.setColor(0xAA333333);
	        btnshapedrawable.setCornerRadius(90.0F);
	        // The background is a semi-transparent dark circle behind the back arrow image.
	        setCustomBackground(btnview, btnshapedrawable);
	        
	        RelativeLayout.LayoutParams btnImgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        btnImgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
	        
	        ImageView btnImg = new ImageView(m_activity);
	        btnImg.setLayoutParams(btnImgParam);
	        btnImg.setImageResource(ILoveCommonUtil.getResourceId(m_activity, "@drawable/ilovemoa_back", "drawable", m_activity.getPackageName()));
	        btnview.addView(btnImg);
	        midview.addView(btnview);
	        
	        return mainview;
	    }
	    
	    // While the back button is visible, the back key steps back through the page history.
	    // Otherwise the dialog is dismissed and, if isCloseDirectly is set, the process ends.
	    public void onBackPressed()
	    {
	        Ilovegame.logDebug("onBackPressed");
	        if (findViewById(ID_WEBVIEW_BACK).getVisibility() == View.VISIBLE)
	        {
	            doBack();
	        }
	        else
	        {
	            super.onBackPressed();
	            if (this.isCloseDirectly)
	            {
	                if (m_activity != null) {
	                    m_activity.finish();
	                }
	                System.exit(0);
	            }
	        }
	    }
	    
	    // Runs on the UI thread because the bridge calls it from a background thread. This dialog
	    // is dismissed only when iloveapi reports that the new dialog opened, so a failure leaves
	    // it on screen.
	    private void openMoa(final String menus, final String defaultIndex, final String tag)
	    {
	        m_activity.runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	                if (ILovemoa.this.iloveapi.openILovemoaWithIndex(menus, defaultIndex, tag)) {
	                    ILovemoa.this.dismiss();
	                }
	            }
	        });
	    }
	    
	    // Menu buttons and the back button share this listener and are told apart by view ID.
	    public void onClick(View view)
	    {
	        Ilovegame.logDebug("onClick");
	        
	        int id = view.getId();
	        
	        int index = id - OFFSET_BUTTON_ID;
	        // Only menu buttons have IDs of 100 or more. Each tap is tracked as "onClick-<index>",
	        // even when clickButton ignores a tap on the current tab.
	        if (id >= OFFSET_BUTTON_ID)
	        {
	            clickButton(index);
	            if (this.iloveapi != null) {
	                this.iloveapi.setTrackingEx(getTag(), "onClick-" + index);
	            }
	        }
	        if (view.getId() == ID_WEBVIEW_BACK) {
	            doBack();
	        }
	    }
	    
	    // Pops the current page and reloads the new top of the stack. From [menu, a, b] the first
	    // press loads a and leaves the button visible; a second press loads the menu URL and hides
	    // it.
	    private void doBack()
	    {
	        Ilovegame.logDebug("doBack");
	        WebView webview = (WebView)findViewById(ID_WEBVIEW);
	        if ((webview != null) && (this.mHistoryBucket.size() > 0))
	        {
	            int currentIndex = this.mHistoryBucket.size() - 1;
	            this.mHistoryBucket.remove(currentIndex);
	            
	            currentIndex = this.mHistoryBucket.size() - 1;
	            if (currentIndex >= 0) {
	                String backUrl = this.mHistoryBucket.get(currentIndex);
	                // Only URLs on a menu host get the custom headers. loadUrl does not trigger
	                // shouldOverrideUrlLoading, so reloading here does not push the URL again.
	                if (isMenuUrl(backUrl)) {
	                    webview.loadUrl(backUrl, this.m_mapHeader);
	                } else {
	                    webview.loadUrl(backUrl);
	                }
	            }
	            if (this.mHistoryBucket.size() <= 1) {
	                findViewById(ID_WEBVIEW_BACK).setVisibility(View.INVISIBLE);
	            }
	        }
	    }
	    
	    // A URL counts as a menu URL when its scheme and host match those of any menu entry,
	    // ignoring case. Path, query and port are not compared, and an https URL never matches an
	    // http menu entry on the same host.
	    private boolean isMenuUrl(String url)
	    {
	        if (TextUtils.isEmpty(url) || (this.mMenuList == null)) {
	            return false;
	        }
	        Uri target = Uri.parse(url);
	        String host = target.getHost();
	        String scheme = target.getScheme();
	        // Relative or malformed URLs with no scheme or host never count as menu URLs.
	        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
	            return false;
	        }
	        for (MenuItem item : this.mMenuList)
	        {
	            if (TextUtils.isEmpty(item.getUrl())) {
	                continue;
	            }
	            Uri menuUri = Uri.parse(item.getUrl());
	            if (host.equalsIgnoreCase(menuUri.getHost()) && scheme.equalsIgnoreCase(menuUri.getScheme())) {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	    // Returns true when the request code belongs to this dialog, whatever the result, so the
	    // caller knows the result was handled.
	    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        Ilovegame.logDebug("requestCode : " + requestCode + ", resultCode : " + resultCode);
	        if (requestCode == RC_IMAGECHOOSER)
	        {
	            if (resultCode == Activity.RESULT_OK)
	            {
	                // From Lollipop on, the pending callback is the Uri array from
	                // onShowFileChooser. Earlier versions use the single-Uri callback from
	                // openFileChooser.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	                {
	                    if (this.mFilePathCallback == null) {
	                        return true;
	                    }
	                    Uri result = getResultUri(data);
	                    if (result == null) {
	                        // Even without a usable result the WebView must be answered, here with
	                        // null. An unanswered callback would block later file choosers on the
	                        // page.
	                        this.mFilePathCallback.onReceiveValue(null);
	                        this.mFilePathCallback = null;
	                        return true;
	                    }
	                    Uri[] results = { result };
	                    
	                    Ilovegame.logDebug("openFileChooser : " + result);
	                    
	                    this.mFilePathCallback.onReceiveValue(results);
	                    this.mFilePathCallback = null;
	                }
	                else
	                {
	                    if (this.mUploadMessage == null) {
	                        return true;
	                    }
	                    Uri result = getResultUri(data);
	                    if (result == null) {
	                        this.mUploadMessage.onReceiveValue(null);
	                        this.mUploadMessage = null;
	                        return true;
	                    }
	                    Ilovegame.logDebug("openFileChooser : " + result);
	                    
	                    this.mUploadMessage.onReceiveValue(result);
	                    this.mUploadMessage = null;
	                }
	            }
	            else
	            {
	                // On cancel or failure, whichever callbacks are pending get null and both are
	                // cleared.
	                if (this.mFilePathCallback != null) {
	                    this.mFilePathCallback.onReceiveValue(null);
	                }
	                if (this.mUploadMessage != null) {
	                    this.mUploadMessage.onReceiveValue(null);
	                }
	                this.mFilePathCallback = null;
	                this.mUploadMessage = null;
	            }
	            return true;
	        }
	        if (requestCode == RC_CONTACTPICKER)
	        {
	            // Only a confirmed pick sends invites. A cancelled picker is still reported as
	            // handled.
	            if (resultCode == Activity.RESULT_OK) {
	                sendSMS(data);
	            }
	            return true;
	        }
	        return false;
	    }
	    
	    // From Lollipop on, the returned data string is used as is. Older versions turn the
	    // content URI into a file: URI via GPathUtil. Any failure gives null.
	    private Uri getResultUri(Intent data)
	    {
	        Uri result = null;
	        try
	        {
	            if ((data != null) && (!TextUtils.isEmpty(data.getDataString()))) {
	                result = Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? data.getDataString() : "file:" +  GPathUtil.getRealPath(m_activity, data.getData()));
	            }
	        }
	        catch (Exception e) {
	        	 e.printStackTrace();
	        }
	        return result;
	    }
	    
	    // Sends the picked numbers to the server as {"to":[{"id":number},...]}. The reply holds
	    // "message", "url" and a "to" list of {"k","u"}, and one SMS is sent to each "u" with its
	    // own "k" put into the URL.
	    private void sendSMS(Intent data)
	    {
	        if (data == null) {
	            return;
	        }
	        Ilovegame.logDebug("sendSMS");
	        
	        ArrayList<Contact> filtered_contacts = data.getParcelableArrayListExtra("SelectedContacts");
	        if ((filtered_contacts != null) && (filtered_contacts.size() > 0))
	        {
	            JSONObject deepObj = new JSONObject();
	            JSONArray toArray = new JSONArray();
	            for (int i = 0; i < filtered_contacts.size(); i++)
	            {
	                JSONObject obj = new JSONObject();
	                try
	                {
	                    obj.put("id", filtered_contacts.get(i).getPhoneNumber());
	                    
	                    toArray.put(obj);
	                }
	                catch (JSONException e) {}
	            }
	            try
	            {
	                if (toArray.length() > 0) {
	                    deepObj.put("to", toArray);
	                }
	            }
	            catch (JSONException e) {}
	            Ilovegame.logDebug("result = " + deepObj.toString());
	            // If no contact could be added, deepObj stays empty and no request is sent.
	            if (deepObj.length() <= 0) {
	                return;
	            }
	            this.iloveapi.deepInviteProc(deepObj.toString(), new ILoveResponseHandler()
	            {
	                public void onSuccess(int reqCode, JSONObject res)
	                {
	                    if (res == null) {
	                        return;
	                    }
	                    Ilovegame.logDebug("result = " + res.toString());
	                    
	                    String msg = res.optString("message");
	                    String url = res.optString("url");
	                    if (TextUtils.isEmpty(msg)) {
	                        return;
	                    }
	                    JSONArray toArray = res.optJSONArray("to");
	                    if ((toArray == null) || (toArray.length() <= 0)) {
	                        return;
	                    }
	                    // The total is set to the length of the returned list before the receiver
	                    // is registered, so the receiver compares its results against this batch.
	                    ILovemoa.mTotalMsgCnt = toArray.length();
	                    ILovemoa.mCurrentMsgCnt = 0;
	                    ILovemoa.mSuccessCnt = 0;
	                    // The receiver is registered on the shared activity and unregisters itself
	                    // from there when the batch completes.
	                    CustomDialog.m_activity.registerReceiver(ILovemoa.mSmsReceiver, new IntentFilter("SMS_SENT"));
	                    try
	                    {
	                        for (int i = 0; i < toArray.length(); i++)
	                        {
	                            JSONObject obj = (JSONObject)toArray.opt(i);
	                            if (obj != null)
	                            {
	                                String code = obj.optString("k");
	                                if (!TextUtils.isEmpty(code))
	                                {
	                                    // With message "Join", url "r/{{k}}" and k "42", the text
	                                    // becomes "Join r/42". Entries with an empty k or an empty
	                                    // u are skipped.
	                                    String pieceMsg = msg + " " + url.replace("{{k}}", code);
	                                    String user = obj.optString("u");
	                                    if ((!TextUtils.isEmpty(pieceMsg)) && (!TextUtils.isEmpty(user)))
	                                    {
	                                        Ilovegame.logDebug("user = " + user + ", sms = " + pieceMsg);
	                                        
	                                        // Every message uses request code 0 and the same
	                                        // action. The receiver therefore tells results apart
	                                        // only by counting them, not by recipient.
	                                        PendingIntent sentIntent = PendingIntent.getBroadcast(CustomDialog.m_activity, 0, new Intent("SMS_SENT"), 0);
	                                        PendingIntent deliveryIntent = PendingIntent.getBroadcast(CustomDialog.m_activity, 0, new Intent("SMS_DELIVERED"), 0);
	                                        SmsManager sms = SmsManager.getDefault();
	                                        sms.sendTextMessage(user, null, pieceMsg, sentIntent, deliveryIntent);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                    catch (Exception e)
	                    {
	                        e.printStackTrace();
	                        Toast.makeText(CustomDialog.m_activity, 
	                            ILoveCommonUtil.getStringByRes(CustomDialog.m_activity, R.string.ilove_msg_try_again) + ", 13", Toast.LENGTH_SHORT).show();
	                    }
	                }
	                
	                public void onFailure(int reqCode, JSONObject res)
	                {
	                    // Shows whatever the server put under "error".
	                    Toast.makeText(CustomDialog.m_activity, res.optString("error"), Toast.LENGTH_SHORT).show();
	                }
	            });
	        }
	    }
	    
	    // Shares plain text. With a package filter it looks for an installed app whose package
	    // name contains it, and optionally an activity whose name contains classname, ignoring
	    // case. If nothing matches, it falls back to the system chooser.
	    private void sendShare(String shareMsg, String packagename, String classname)
	    {
	        Ilovegame.logDebug("shareMsg = " + shareMsg + ", packagename = " + packagename + ", classname = " + classname);
	        if ((m_activity == null) || (TextUtils.isEmpty(shareMsg))) {
	            return;
	        }
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
	        boolean bPackageFound;
	        String target_package_name;
	        boolean bClassFound;
	        String target_class_name;
	        if (!TextUtils.isEmpty(packagename))
	        {
	            PackageManager pm = m_activity.getPackageManager();
	            if (pm == null) {
	                return;
	            }
	            // Lists the activities that can receive an ACTION_SEND of text/plain. Only these
	            // are checked for a match.
	            List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);
	            if (appsList == null) {
	                return;
	            }
	            bPackageFound = false;
	            target_package_name = "";
	            bClassFound = false;
	            target_class_name = "";
	            for (int i = 0; i < appsList.size(); i++)
	            {
	                ResolveInfo ri = appsList.get(i);
	                String app_package_name = ri.activityInfo.packageName;
	                Ilovegame.logDebug(app_package_name);
	                Ilovegame.logDebug(ri.activityInfo.name);
	                // The check is a substring test, so packagename "b" matches a package "a.b.c".
	                if (app_package_name.toLowerCase().contains(packagename.toLowerCase())) {
	                    target_package_name = app_package_name;
	                    bPackageFound = true;
	                    // without a class name the first matching package is used
	                    if (TextUtils.isEmpty(classname)) {
	                        break;
	                    }
	                    // If no activity in the matching package matches classname, the loop keeps
	                    // looking. With no class match, the send falls back to the package-only
	                    // branch below.
	                    target_class_name = ri.activityInfo.name;
	                    if (target_class_name.toLowerCase().contains(classname.toLowerCase()))
	                    {
	                        bClassFound = true;
	                        break;
	                    }
	                }
	            }
	        }
	        else
	        {
	            bPackageFound = false;
	            target_package_name = "";
	            bClassFound = false;
	            target_class_name = "";
	        }
	        Ilovegame.logDebug("bPackageFound = " + bPackageFound + ", bClassFound  = " + bClassFound);
	        // A package and class match starts that exact activity. A package match alone lets the
	        // system pick an activity in that package.
	        if ((bPackageFound) && (bClassFound))
	        {
	            intent.setComponent(new ComponentName(target_package_name, target_class_name));
	            m_activity.startActivity(intent);
	        }
	        else if (bPackageFound)
	        {
	            intent.setPackage(target_package_name);
	            m_activity.startActivity(intent);
	        }
	        else
	        {
	            // The "app not installed" toast appears only when a package was asked for. The
	            // chooser opens either way so the text can still be shared.
	            if (!TextUtils.isEmpty(packagename)) {
	                Toast.makeText(m_activity, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_share_app_no_exist), Toast.LENGTH_SHORT).show();
	            }
	            m_activity.startActivity(Intent.createChooser(intent, ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_share)));
	        }
	    }
	    
	    // No margin is reported for this dialog.
	    public int getMargin()
	    {
	        return 0;
	    }
	    
	    // A menu entry. Its icon name is turned into a drawable resource ID once, when the entry
	    // is built.
	    private class MenuItem
	    {
	        private int resourceId;
	        private boolean badge;
	        private String url;
	        
	        public MenuItem(String resourcename, boolean badge, String url)
	        {
	            this.resourceId = ILoveCommonUtil.getResourceId(m_activity, "@drawable/" + resourcename, "drawable", m_activity.getPackageName());
	            
	            this.badge = badge;
	            this.url = url;
	        }
	        
	        public int getResourceId()
	        {
	            return this.resourceId;
	        }
	        
	        public boolean isBadge()
	        {
	            return this.badge;
	        }
	        
	        public String getUrl()
	        {
	            return this.url;
	        }
	    }
	    
	    // Shows the spinner during loads, keeps menu-host links in the dialog, and cancels pages
	    // with certificate errors.
	    private class WebViewClientClass
	        extends WebViewClient
	    {
	        private WebViewClientClass() {}
	        
	        public void onPageStarted(WebView view, String url, Bitmap favicon)
	        {
	            super.onPageStarted(view, url, favicon);
	            ILovemoa.this.findViewById(ID_WEBVIEW_SPINNER).setVisibility(View.VISIBLE);
	            
	            // The WebView is hidden while loading so a half-drawn page is never shown.
	            // onPageFinished makes it visible again.
	            view.setVisibility(View.INVISIBLE);
	        }
	        
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            ILovemoa.this.findViewById(ID_WEBVIEW_SPINNER).setVisibility(View.INVISIBLE);
	            
	            view.setVisibility(View.VISIBLE);
	        }
	        
	        /**
	         * Returning true means this code handles every link. Menu-host pages are loaded here
	         * with the headers and pushed onto the history, and the back button is shown.
	         */
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	            Ilovegame.logDebug("url = " + url);
	            if (ILovemoa.this.isMenuUrl(url)) {
	                ILovemoa.this.mHistoryBucket.add(url);
	                ILovemoa.this.findViewById(ID_WEBVIEW_BACK).setVisibility(View.VISIBLE);
	                
	                view.loadUrl(url, ILovemoa.this.m_mapHeader);
	            } else {
	                // Another host's page would get the bridge, so it opens in the browser and stays
	                // out of the history.
	                m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            }
	            return true;
	        }
	        
	        /**
	         * Chooses a readable message for the main certificate error, shows it, and cancels the
	         * load. A page with any certificate error is never shown.
	         */
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	        {
	            super.onReceivedSslError(view, handler, error);
	            
	            String message = "Certificate error. " + error.getPrimaryError();
	            switch (error.getPrimaryError())
	            {
	            case SslError.SSL_UNTRUSTED: 
	                message = "Certificate is untrusted.";
	                break;
	            case SslError.SSL_EXPIRED: 
	                message = "Certificate has expired.";
	                break;
	            case SslError.SSL_NOTYETVALID: 
	                message = "Certificate is not yet valid.";
	                break;
	            case SslError.SSL_IDMISMATCH: 
	                message = "Certificate ID is mismatched.";
	            }
	            Toast.makeText(CustomDialog.m_activity, message, Toast.LENGTH_LONG).show();
	            handler.cancel();
	        }
	    }
	    
	    // Handles popups, JavaScript alerts and file inputs for the page.
	    private class WebChromeClientClass
	        extends WebChromeClient
	    {
	        private WebChromeClientClass() {}
	        
	        /**
	         * A window.open call is given this same WebView as the new window, so the popup opens
	         * in place, with DOM storage and file and content access turned on.
	         */
	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	        {
	            WebSettings settings = view.getSettings();
	            settings.setDomStorageEnabled(true);
	            settings.setJavaScriptEnabled(true);
	            settings.setAllowFileAccess(true);
	            settings.setAllowContentAccess(true);
	            
	            view.setWebChromeClient(this);
	            
	            ((WebView.WebViewTransport)resultMsg.obj).setWebView(view);
	            resultMsg.sendToTarget();
	            
	            return false;
	        }
	        
	        /**
	         * Shows the alert as a native dialog that cannot be dismissed without pressing the
	         * button. result.confirm() lets the page's alert() call return; returning true tells
	         * the WebView the alert was handled here.
	         */
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	        {
	            new AlertDialog.Builder(view.getContext()).setMessage(message).setPositiveButton(
	                    ILoveCommonUtil.getStringByRes(CustomDialog.m_activity, R.string.ilove_msg_common_confirm), new DialogInterface.OnClickListener()
	                    {
	                        public void onClick(DialogInterface dialog, int which)
	                        {
	                            result.confirm();
	                        }
	                    }).setCancelable(false).create().show();
	            return true;
	        }
	        
	        /**
	         * These openFileChooser overloads are the callbacks older WebView versions call by
	         * signature. This single-argument form opens the picker without a chooser and replaces
	         * any pending callback without answering it.
	         */
	        public void openFileChooser(ValueCallback<Uri> uploadMsg)
	        {
	            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT);
	            ILovemoa.this.mUploadMessage = uploadMsg;
	            
	            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	            i.addCategory(Intent.CATEGORY_OPENABLE);
	            i.setType(TYPE_IMAGE);
	            CustomDialog.m_activity.startActivityForResult(i, RC_IMAGECHOOSER);
	        }
	        
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
	        {
	            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT + ", " + acceptType);
	            openFileChooser(uploadMsg, acceptType, "");
	        }
	        
	        /**
	         * Any callback still pending is answered with null before it is replaced, so the
	         * earlier request does not hang.
	         */
	        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	        {
	            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT + ", " + acceptType + ", " + capture);
	            if (ILovemoa.this.mUploadMessage != null) {
	                ILovemoa.this.mUploadMessage.onReceiveValue(null);
	            }
	            ILovemoa.this.mUploadMessage = uploadMsg;
	            imageChooser();
	        }
	        
	        /**
	         * The accept types and capture mode from fileChooserParams are ignored; only images
	         * are offered. Returning true means the app promises to answer filePathCallback later.
	         */
	        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
	        {
	            Ilovegame.logDebug("OS Version : " + Build.VERSION.SDK_INT);
	            if (ILovemoa.this.mFilePathCallback != null) {
	                ILovemoa.this.mFilePathCallback.onReceiveValue(null);
	            }
	            ILovemoa.this.mFilePathCallback = filePathCallback;
	            imageChooser();
	            return true;
	        }
	        
	        /**
	         * Wraps the image picker in a titled chooser. If no app can handle it, an
	         * "unsupported" toast is shown.
	         */
	        private void imageChooser()
	        {
	            try
	            {
	                Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
	                pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
	                pickPhoto.setType(TYPE_IMAGE);
	                
	                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
	                chooser.putExtra(Intent.EXTRA_INTENT, pickPhoto);
	                chooser.putExtra(Intent.EXTRA_TITLE, ILoveCommonUtil.getStringByRes(CustomDialog.m_activity, R.string.ilove_msg_help_imagechooser));
	                CustomDialog.m_activity.startActivityForResult(chooser, RC_IMAGECHOOSER);
	            }
	            catch (Exception e)
	            {
	                Toast.makeText(CustomDialog.m_activity, ILoveCommonUtil.getStringByRes(CustomDialog.m_activity, R.string.ilove_msg_common_unsupported), Toast.LENGTH_SHORT).show();
	                e.printStackTrace();
	            }
	        }
	    }
	    
	    // Methods that page scripts call as HybridApp.<name>. They run on a WebView background
	    // thread, so anything that touches views is posted to the UI thread.
	    private class AndroidBridge
	    {
	        private AndroidBridge() {}
	        
	        /**
	         * Finishes the activity and ends the process regardless of isCloseDirectly.
	         */
	        @JavascriptInterface
	        public void appClose()
	        {
	            if (CustomDialog.m_activity != null) {
	                CustomDialog.m_activity.finish();
	            }
	            System.exit(0);
	        }
	        
	        @JavascriptInterface
	        public void closeWindow()
	        {
	            // Goes through close(), so the exit listener and isCloseDirectly behave the same
	            // as with the exit button.
	            ILovemoa.this.close();
	        }
	        
	        /**
	         * Opens the link in an outside app, whatever its host.
	         */
	        @JavascriptInterface
	        public void OpenBrowser(String link)
	        {
	            if (ILovemoa.this.iloveapi != null) {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenBrowser");
	            }
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	            CustomDialog.m_activity.startActivity(intent);
	        }
	        
	        /**
	         * Does nothing unless both the API object and the activity exist. The server's "error"
	         * message is shown on success and on failure alike.
	         */
	        @JavascriptInterface
	        public void OpenCoupon(String code)
	        {
	            if ((ILovemoa.this.iloveapi != null) && (CustomDialog.m_activity != null))
	            {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenCoupon");
	                ILovemoa.this.iloveapi.Coupon(code, new ILoveResponseHandler()
	                {

						public void onSuccess(int reqCode, JSONObject res) {
							 super.onSuccess(reqCode, res);
					            Toast.makeText(CustomDialog.m_activity, ILovemoa.this.iloveapi.getMessage(res, "error"), Toast.LENGTH_LONG).show();
						}
						public void onFailure(int reqCode, JSONObject res) {
							super.onFailure(reqCode, res);
	                        Toast.makeText(CustomDialog.m_activity, ILovemoa.this.iloveapi.getMessage(res, "error"), Toast.LENGTH_LONG).show();
						}
	                    
	                });
	            }
	        }
	        
	        @JavascriptInterface
	        public void OpenInvite(String title, String message, String packagename, String classname)
	        {
	            Ilovegame.logDebug("OpenInvite");
	            if (ILovemoa.this.iloveapi != null) {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenInvite-" + packagename);
	            }
	            // With no package and no class given, the invite goes by SMS through the contact
	            // picker, which needs telephony. Otherwise the title and message are shared to the
	            // matching app.
	            if ((TextUtils.isEmpty(packagename)) && (TextUtils.isEmpty(classname)))
	            {
	                if (ILoveCommonUtil.hasDeviceFeature(CustomDialog.m_activity, PackageManager.FEATURE_TELEPHONY))
	                {
	                    Intent intent = new Intent(CustomDialog.m_activity, ILoveContactPickerActivity.class);
	                    CustomDialog.m_activity.startActivityForResult(intent, RC_CONTACTPICKER);
	                }
	                else
	                {
	                    Toast.makeText(CustomDialog.m_activity, ILoveCommonUtil.getStringByRes(CustomDialog.m_activity, R.string.ilove_msg_common_unsupported), Toast.LENGTH_LONG).show();
	                }
	            }
	            else
	            {
	                String shareMsg = title + " " + message;
	                
	                ILovemoa.this.sendShare(shareMsg, packagename, classname);
	            }
	        }
	        
	        /**
	         * Shares message and URL through the system chooser, since the package filter is
	         * empty.
	         */
	        @JavascriptInterface
	        public void OpenShare(String shareMsg, String shareUrl)
	        {
	            if (ILovemoa.this.iloveapi != null) {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenShare");
	            }
	            String message = shareMsg + " " + shareUrl;
	            ILovemoa.this.sendShare(message, "", "");
	        }
	        
	        @JavascriptInterface
	        public void OpenCafe(String cafeid)
	        {
	            Ilovegame.logDebug("OpenCafe = " + cafeid);
	            if (ILovemoa.this.iloveapi != null)
	            {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenCafe");
	                // The dialog is dismissed only when the cafe opens. In every other case,
	                // including a missing API object, a retry toast is shown.
	                if ((ILovemoa.this.iloveapi.getNaverCafe() != null) && (ILovemoa.this.iloveapi.getNaverCafe().openCafe(cafeid)))
	                {
	                    ILovemoa.this.dismiss();
	                    return;
	                }
	            }
	            Toast.makeText(CustomDialog.m_activity, 
	                ILoveCommonUtil.getStringByRes(CustomDialog.m_activity, R.string.ilove_msg_try_again) + ", 12", Toast.LENGTH_SHORT).show();
	        }
	        
	        @JavascriptInterface
	        public void OpenHelp(String index)
	        {
	            Ilovegame.logDebug("OpenHelp = " + index);
	            if (ILovemoa.this.iloveapi != null) {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenHelp");
	            }
	            // Opens the help menus with the tag "deepHelp", which turns on the privacy-entry
	            // filter in generateData. The index stays a string for openILovemoaWithIndex.
	            ILovemoa.this.openMoa(Settings.getMenusHelp().toString(), index, "deepHelp");
	        }
	        
	        @JavascriptInterface
	        public void OpenEvent(String index)
	        {
	            Ilovegame.logDebug("OpenEvent = " + index);
	            if (ILovemoa.this.iloveapi != null) {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenEvent");
	            }
	            // Opens the event menus with the tag "deepEvent", passing the index through
	            // unchanged.
	            ILovemoa.this.openMoa(Settings.getMenusEvent().toString(), index, "deepEvent");
	        }
	        
	        @JavascriptInterface
	        public void OpenTab(final String tabId)
	        {
	            Ilovegame.logDebug("OpenTab = " + tabId);
	            if (ILovemoa.this.iloveapi != null) {
	                ILovemoa.this.iloveapi.setTrackingEx(ILovemoa.this.getTag(), "OpenTab-" + tabId);
	            }
	            // clickButton changes views, so it is posted to the UI thread. A non-numeric tabId
	            // falls back to tab 0, and clickButton resets an out-of-range number to 0 as well.
	            CustomDialog.m_activity.runOnUiThread(new Runnable()
	            {
	                public void run()
	                {
	                    try
	                    {
	                        ILovemoa.this.clickButton(Integer.parseInt(tabId));
	                    }
	                    catch (Exception e)
	                    {
	                        ILovemoa.this.clickButton(0);
	                    }
	                }
	            });
	        }
	    }
	}
