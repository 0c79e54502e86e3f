/*
 * Shows a full-screen web page as an overlay on an activity's window, with a bottom bar holding a
 * close button and, depending on the view type, a back button or a "don't show" check box. The
 * constructor's type picks the start URL in init, and SetLayout picks which bar controls are
 * visible. Pages load with shared HTTP headers and may call back into the app through the
 * "HybridApp" JavaScript bridge. Links to the start host stay in the view; links to other hosts go
 * to an external activity. show attaches the overlay, and Close or slientClose detach it on the UI
 * thread, with Close also notifying the exit listener.
 */
package com.solmelin.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: the close button, back button, check box and check text all
 * route to onClick, which switches on the view ids below.
 */
public class ILoveGameWebView extends FrameLayout implements View.OnClickListener {
    private static final String CLOSE_IMAGE_PATH = "Solmelin/bt_close.png"; //닫기 버튼 이미지 파일명
    private static final String BACK_IMAGE_PATH = "Solmelin/bt_arrow.png"; //뒤로가기 버튼 이미지 파일명
    private static final String BOTTOM_IMAGE_PATH = "Solmelin/bg_checkbox.png"; //하단 백그라운드 이미지 파일명
    private static final String CHECK_ON_IMAGE_PATH = "Solmelin/bt_check_on.png"; //체크 박스 On 상태 이미지 파일명
    private static final String CHECK_OFF_IMAGE_PATH = "Solmelin/bt_check_off.png"; //체크 박스 Off 상태 이미지 파일명

    /**
     * These ids are set on the created views so that onClick can tell the clicked view from its
     * getId(); they must stay distinct.
     */
    public static final int WEBVIEW_ID = 100; //웹뷰 id
    public static final int CHECKBTN_ID = 101; //체크 박스 id
    public static final int CLOSEBTN_ID = 102; //닫기버튼 id
    public static final int CHECKBTN_TEXT_ID = 103; // 하루동안 그만보기 id
    public static final int BACKBTN_ID = 104; //뒤로가기 버튼 id

    /**
     * Holds the int codes passed as the constructor's type. init maps each code to a start URL,
     * and SetLayout and onClick branch on it; NONE and any unknown value load nothing.
     */
    public class WEBVIEWTYPE {
        public static final int NONE = 0; //일반 형태
        public static final int INTRO = 1; //인트로 형태
        public static final int RULE = 2; //이벤트 규정 형태
        public static final int HOMEPAGE = 3; //홈페이지 형태
        public static final int HELP = 4; //고객센터 형태
        public static final int EVENT = 5; //이벤트 형태
        public static final int TICKET = 6; //이용권 형태
        public static final int AGREEMENT = 7; //사용자약관 형태
        public static final int SURVEY = 8; //설문 형태
        public static final int CUSTOM = 9; //커스텀 형태
        public static final int CUSTOMURL = 10; //커스텀 URL 형태
        public static final int PRIVACY = 11; //개인정보보호 형태
        public static final int PUSH = 12; //푸시정책 형태
        public static final int EVENTWITHCHECKBOX = 13; //하루이벤트 형태
    }

    private WebView mWebView = null;
    private CheckBox mCheckBtn = null;
    private ImageView mCloseBtn = null;
    private TextView mCheckTextView = null;
    private ImageView mBackBtn = null;

    /**
     * The charset, API version and base URL used to build the link URLs; mParams accumulates the
     * query string while one link is being built and is reset at the start of each build.
     */
    private Charset KakaoLinkCharset = Charset.forName("UTF-8");
    private String mKakaoLinkEncoding = KakaoLinkCharset.name();
    private String mKakaoLinkApiVersion = "2.0";
    private String mKakaoLinkURLBaseString = "kakaolink://sendurl";
    private String mParams = "";

    /**
     * Fixed at construction and read by SetLayout, init, onClick and Close to choose controls,
     * start URL, close behaviour and exit notification.
     */
    private int m_nWebviewType = WEBVIEWTYPE.NONE; //생성시 웹뷰타입
    /**
     * Set true by show and false by Close and slientClose; isVisible only reports this flag and
     * does not query the view hierarchy.
     */
    private boolean mIsVisible = false; //화면 표기 여부

    private Activity m_activity = null;
    /**
     * Static, so every instance shares one map and each init replaces it; both the first load and
     * later in-host navigations send the map current at that moment.
     */
    private static Map<String, String> m_mapHeader = null; //http header정보
    /**
     * Root layout built by SetLayout; show adds it as this frame's only child, and Close removes
     * it again through removeAllViews.
     */
    private View m_viewMain = null;

    /**
     * Start URL for CUSTOMURL and SURVEY; it stays empty for other types.
     */
    private String m_strCustomUrl = ""; //CUSTOM URL
    /**
     * Only used by CUSTOM, where it is appended to the event path, e.g. 7 gives
     * ".../eventgame/index/7".
     */
    private int m_nCustomType = 0; //이벤트 type

    /**
     * Shown by onPageStarted and removed by onPageFinished, Close and slientClose.
     */
    private WaitCoverView mCoverView = null; //로딩 화면

    /**
     * Host of the URL given to loadStartUrl; stays null when no start URL was loaded, in which
     * case isStartHost is false for every link.
     */
    private String mStartHost = null; //처음 연 페이지의 host

    /**
     * Optional; with no api set, OpenCoupon does nothing, openMoa never closes the view and an
     * INTRO close sends no exit event.
     */
    private Ilovegame iloveapi = null; //Ilovegame

    /**
     * All constructors store the activity and type and then call init, which builds the layout and
     * starts loading immediately, so the view must be created on the UI thread.
     */
    public ILoveGameWebView(Activity activity, int type) {
        super(activity);
        m_activity = activity;
        m_nWebviewType = type;
        init();
    }

    /**
     * subType is only used when type is CUSTOM, to build the event page URL.
     */
    public ILoveGameWebView(Activity activity, int type, int subType) {
        super(activity);
        m_activity = activity;
        m_nWebviewType = type;
        m_nCustomType = subType;
        init();
    }

    /**
     * customUrl is loaded as the start page for CUSTOMURL and SURVEY; for other types it is
     * ignored.
     */
    public ILoveGameWebView(Activity activity, int type, String customUrl) {
        super(activity);
        m_activity = activity;
        m_nWebviewType = type;
        m_strCustomUrl = customUrl;
        init();
    }

    //화면 exit 리스너 핸들러 정의
    private Ilovegame.onWebViewExitListener exitListener = null;
    /**
     * Must be set before the view is closed, because Close reads the listener when its Runnable
     * runs on the UI thread.
     */
    public void setWebViewExitHandler(Ilovegame.onWebViewExitListener listener) {
        exitListener = listener;
    }

    public void setApi(Ilovegame api) {
        iloveapi = api;
    }

    /**
     * Attaches this frame to the window's decor view (cast to FrameLayout) and then adds the root
     * layout; calling it twice without a close in between would add m_viewMain to a second parent,
     * which Android rejects.
     */
    public void show() {
        ((FrameLayout)m_activity.getWindow().getDecorView()).addView(this);
        bringToFront();
        this.addView(m_viewMain);
        mIsVisible = true;
    }

    public boolean isVisible() {return mIsVisible;}

    /**
     * Converts dp to pixels, rounding up; e.g. 30 dp at density 2.625 gives 78.75, so 79 px.
     */
    private int getConvertDensity(int dp) {
        return (int)Math.ceil(dp * m_activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Picks the background setter by API level, because setBackground only exists from Jelly Bean
     * on.
     */
    @SuppressLint("NewApi")
    private void setCustomBackground(View view, Drawable drawable) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) view.setBackgroundDrawable(drawable);
        else view.setBackground(drawable);
    }

    /**
     * Builds a full-size WebView with a 50 dp bar aligned to the bottom on top of it, then adds
     * the bar's controls, loading each image from assets; a missing asset only prints the stack
     * trace and leaves that control without an image.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void SetLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout relativelayoutMain = new RelativeLayout(m_activity);
        relativelayoutMain.setLayoutParams(layoutParams);
        m_viewMain = relativelayoutMain;

        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(m_activity);
        mWebView.setLayoutParams(webviewParams);
        mWebView.setId(WEBVIEW_ID);
        relativelayoutMain.addView(mWebView);

        RelativeLayout.LayoutParams bottomparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getConvertDensity(50));
        bottomparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout layoutBottom = new RelativeLayout(m_activity);
        layoutBottom.setLayoutParams(bottomparams);
        try
        {
            AssetManager am = m_activity.getAssets();
            InputStream iStrm = am.open(BOTTOM_IMAGE_PATH);
            Bitmap bitmap = BitmapFactory.decodeStream(iStrm);
            iStrm.close();
            setCustomBackground(layoutBottom, new BitmapDrawable(m_activity.getResources(), bitmap));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        relativelayoutMain.addView(layoutBottom);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(30));
        closeParams.setMargins(0, 0, getConvertDensity(10), 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCloseBtn = new ImageView(m_activity);
        mCloseBtn.setId(CLOSEBTN_ID);
        mCloseBtn.setLayoutParams(closeParams);
        mCloseBtn.setClickable(true);
        mCloseBtn.setOnClickListener(this);
        try
        {
            AssetManager am = m_activity.getAssets();
            InputStream iStrm = am.open(CLOSE_IMAGE_PATH);
            Bitmap bitmap = BitmapFactory.decodeStream(iStrm);
            iStrm.close();
            setCustomBackground(mCloseBtn, new BitmapDrawable(m_activity.getResources(), bitmap));
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        layoutBottom.addView(mCloseBtn);

        RelativeLayout.LayoutParams checkbuttonparams = new RelativeLayout.LayoutParams(getConvertDensity(34), getConvertDensity(30));
        checkbuttonparams.setMargins(getConvertDensity(10), 0, 0, 0);
        checkbuttonparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkbuttonparams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCheckBtn = new CheckBox(m_activity);
        mCheckBtn.setId(CHECKBTN_ID);
        mCheckBtn.setLayoutParams(checkbuttonparams);
        mCheckBtn.setClickable(true);
        mCheckBtn.setOnClickListener(this);

        StateListDrawable states = new StateListDrawable();
        try {
            AssetManager am = m_activity.getAssets();
            InputStream iStrmoff = am.open(CHECK_OFF_IMAGE_PATH);
            // For INTRO and EVENTWITHCHECKBOX the checked state also gets the off image, so the
            // box looks the same in both states; in those types a tap calls ignoreEvent directly
            // rather than keeping a checked state.
            InputStream iStrmon = (m_nWebviewType == WEBVIEWTYPE.INTRO || m_nWebviewType == WEBVIEWTYPE.EVENTWITHCHECKBOX)
                    ? am.open(CHECK_OFF_IMAGE_PATH)
                    : am.open(CHECK_ON_IMAGE_PATH);

            Bitmap bitmap = BitmapFactory.decodeStream(iStrmoff);
            iStrmoff.close();
            // Both state images are scaled to 30 x 25 dp inside the 34 x 30 dp check box area.
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, getConvertDensity(30), getConvertDensity(25), true);
            Drawable drawableoff = new BitmapDrawable(m_activity.getResources(), bitmapScaled);

            bitmap = BitmapFactory.decodeStream(iStrmon);
            iStrmon.close();
            bitmapScaled = Bitmap.createScaledBitmap(bitmap, getConvertDensity(30), getConvertDensity(25), true);
            Drawable drawableon = new BitmapDrawable(m_activity.getResources(), bitmapScaled);

            // The state list maps not-checked to the off image and checked to the on image;
            // without it the CheckBox would keep its default button look.
            states.addState(new int[]{-android.R.attr.state_checked}, drawableoff);
            states.addState(new int[]{android.R.attr.state_checked}, drawableon);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCheckBtn.setButtonDrawable(states);
        layoutBottom.addView(mCheckBtn);

        RelativeLayout.LayoutParams checktextviewparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getConvertDensity(50));
        checktextviewparams.setMargins(getConvertDensity(50), 0, 0, 0);
        checktextviewparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checktextviewparams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCheckTextView = new TextView(m_activity);
        mCheckTextView.setId(CHECKBTN_TEXT_ID);
        mCheckTextView.setLayoutParams(checktextviewparams);
        mCheckTextView.setTextColor(Color.WHITE);
        mCheckTextView.setTextSize(17);
        mCheckTextView.setText(ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_dontshow_day)); // string id 지정
        mCheckTextView.setGravity(Gravity.CENTER_VERTICAL);
        mCheckTextView.setClickable(true);
        mCheckTextView.setOnClickListener(this);
        layoutBottom.addView(mCheckTextView);

        // The back button shares the left edge with the check box; the visibility rules below
        // never show both, since HOMEPAGE is not one of the check box types.
        RelativeLayout.LayoutParams backbuttonparams = new RelativeLayout.LayoutParams(getConvertDensity(30), getConvertDensity(35));
        backbuttonparams.setMargins(getConvertDensity(5), 0, 0, 0);
        backbuttonparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backbuttonparams.addRule(RelativeLayout.CENTER_VERTICAL);
        mBackBtn = new ImageView(m_activity);
        mBackBtn.setId(BACKBTN_ID);
        mBackBtn.setLayoutParams(backbuttonparams);
        mBackBtn.setClickable(true);
        mBackBtn.setOnClickListener(this);
        try
        {
            AssetManager am = m_activity.getAssets();
            InputStream iStrm = am.open(BACK_IMAGE_PATH);
            Bitmap bitmap = BitmapFactory.decodeStream(iStrm);
            iStrm.close();
            setCustomBackground(mBackBtn, new BitmapDrawable(m_activity.getResources(), bitmap));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        layoutBottom.addView(mBackBtn);

        // Check box and its text are shown only for INTRO, SURVEY and EVENTWITHCHECKBOX; every
        // other type hides them but keeps their space in the layout.
        if(m_nWebviewType != WEBVIEWTYPE.INTRO && m_nWebviewType != WEBVIEWTYPE.SURVEY) {
            mCheckBtn.setVisibility(View.INVISIBLE);
            mCheckTextView.setVisibility(View.INVISIBLE);
        }

        if(m_nWebviewType == WEBVIEWTYPE.HOMEPAGE) {
            mBackBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mBackBtn.setVisibility(View.INVISIBLE);
        }

        if(m_nWebviewType == WEBVIEWTYPE.EVENTWITHCHECKBOX) {
            mCheckBtn.setVisibility(View.VISIBLE);
            mCheckTextView.setVisibility(View.VISIBLE);
        }
        mCloseBtn.setOnClickListener(this);
    }

    /**
     * SetLayout must run first so mWebView exists, and setHeader must run before the switch,
     * because loadStartUrl sends the header map with the first request.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        SetLayout();
        mCoverView = new WaitCoverView(m_activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setSupportMultipleWindows(true);
        // Pages reach the AndroidBridge methods as window.HybridApp; those calls arrive off the UI
        // thread, which is why Close, slientClose and openMoa post their work with runOnUiThread.
        mWebView.addJavascriptInterface(new AndroidBridge(), "HybridApp");

        setHeader();
        switch (m_nWebviewType) {
            case WEBVIEWTYPE.INTRO:
                loadStartUrl(Settings.get_introsite());
                break;
            case WEBVIEWTYPE.HELP:
                loadStartUrl(Settings.get_helpsite());
                break;
            case WEBVIEWTYPE.RULE:
                loadStartUrl(Settings.get_rulesite());
                break;
            case WEBVIEWTYPE.HOMEPAGE:
                loadStartUrl(Settings.get_homepagesite());
                break;
            case WEBVIEWTYPE.EVENT:
            // Both event types load the intro site with "?type=event" appended, so they share one
            // page but differ in bar controls and close handling.
            case WEBVIEWTYPE.EVENTWITHCHECKBOX: //하루 이벤트
                loadStartUrl(Settings.get_introsite() + "?type=event");
                break;
            case WEBVIEWTYPE.TICKET:
                loadStartUrl(Settings.get_ticketsite());
                break;
            case WEBVIEWTYPE.AGREEMENT:
                loadStartUrl(Settings.get_agreementsite());
                break;
            case WEBVIEWTYPE.CUSTOMURL:
                loadStartUrl(m_strCustomUrl);
                break;
            case WEBVIEWTYPE.CUSTOM: //커스텀 이벤트
                loadStartUrl("https://service.example/eventgame/index/" + m_nCustomType);
                break;
            case WEBVIEWTYPE.SURVEY:
                loadStartUrl(m_strCustomUrl);
                break;
            case WEBVIEWTYPE.PRIVACY:
                loadStartUrl(Settings.get_privacysite());
                break;
            case WEBVIEWTYPE.PUSH:
                loadStartUrl(Settings.get_pushsite());
                break;
            // NONE and any unknown type load nothing, leaving mStartHost null so every link leaves
            // the view.
            default:
                break;
        }

        mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.setWebChromeClient(new WebChromeClientClass());
        // The key is ignored on ACTION_DOWN and handled on the matching release, so one back press
        // closes the view once and returns true to consume it; other keys go on to the WebView.
        mWebView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Ilovegame.logDebug("onKey, keyCode = " + keyCode + ", keyEvent = " + event.toString());

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Ilovegame.logDebug("onKey - KEYCODE_BACK");
                    Close();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Records the start host before loading, since isStartHost compares later links against it; a
     * null url gives a null host.
     */
    private void loadStartUrl(String url) {
        mStartHost = url == null ? null : Uri.parse(url).getHost();
        mWebView.loadUrl(url, m_mapHeader);
    }

    private boolean isStartHost(String url) {
        if (url == null || mStartHost == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(mStartHost);
    }

    /**
     * Rebuilds the shared header map from Settings values each time a view is initialised.
     */
    private void setHeader() {
        m_mapHeader = new HashMap<String, String>();
        m_mapHeader.put("token", Settings.get_token());
        m_mapHeader.put("devicename", Settings.get_devicename());
        m_mapHeader.put("deviceos", Settings.get_deviceos());
        m_mapHeader.put("version", Settings.get_version());
        m_mapHeader.put("language", Settings.get_appLanguage());
        // The Authorization header uses the Basic scheme: the private key plus ":no password" is
        // Base64-encoded and prefixed with "Basic ".
        String credentials = Settings.get_private_key() + ":no password";
        String authorization = "Basic " + new String(Base64.encode(credentials.getBytes()));
        m_mapHeader.put("Authorization", authorization);
    }

    /**
     * All bar controls end up here; which action runs depends on both the clicked id and
     * m_nWebviewType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case CHECKBTN_ID:
            case CHECKBTN_TEXT_ID:
                // Only INTRO and EVENTWITHCHECKBOX react to the check box or its text; for SURVEY
                // a click only toggles the box, and its state is read when the close button is
                // pressed.
                if(m_nWebviewType == WEBVIEWTYPE.INTRO || m_nWebviewType == WEBVIEWTYPE.EVENTWITHCHECKBOX) {
                    Ilovegame.logDebug("click check");
                    invalidate();
                    ignoreEvent();
                }
                break;
            case CLOSEBTN_ID:
                // A SURVEY closed with its box visible and checked stores the current time in
                // milliseconds under "surveytime" before closing.
                if (mCheckBtn.getVisibility() == View.VISIBLE && mCheckBtn.isChecked() && m_nWebviewType == WEBVIEWTYPE.SURVEY)
                {
                    Long savedTime = System.currentTimeMillis();
                    ILoveShared.putObject(m_activity, "IloveGameSDK", "surveytime", savedTime);
                }

                // For intro and event types the close button does not close the view itself; it
                // calls the page's onClose() script and leaves closing to the page.
                if (m_nWebviewType == WEBVIEWTYPE.INTRO || m_nWebviewType == WEBVIEWTYPE.EVENT || m_nWebviewType == WEBVIEWTYPE.EVENTWITHCHECKBOX) {
                    invalidate();
                    mWebView.loadUrl("javascript:onClose()");
                }
                else {
                    Close();
                }
                break;
            case BACKBTN_ID:
                // Goes back in the WebView history when possible; on the first page it only shows
                // a toast.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                else {
                    Toast.makeText(
                            m_activity,
                            ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_browser_activity_firstpage),
                            Toast.LENGTH_SHORT).show();
                }

            default:
                break;
        }
    }

    /**
     * Replaces the page's alert with an AlertDialog that cannot be cancelled, so the only way out
     * is the confirm button, which calls jsResult.confirm(); returning true tells the WebView the
     * alert is handled.
     */
    private class WebChromeClientClass extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(
                            ILoveCommonUtil.getStringByRes(m_activity, R.string.ilove_msg_common_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    jsResult.confirm();
                                }
                            }).setCancelable(false).create()
                    .show();
            return true;
        }
    }

    /**
     * Runs on the UI thread and closes this view silently only when openILovemoaWithIndex returns
     * true, so a failed open leaves the page showing; with no api it does nothing.
     */
    private void openMoa(String menus, String defaultIndex, String tag)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (iloveapi != null && iloveapi.openILovemoaWithIndex(menus, defaultIndex, tag))
                    slientClose();
            }
        });
    }

    /**
     * Same teardown as Close but with no exit notification, used when another screen replaces this
     * one.
     */
    private void slientClose() {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mCoverView != null) {
                    mCoverView.remove();
                }

                removeAllViews();
                ((FrameLayout)m_activity.getWindow().getDecorView()).removeView(ILoveGameWebView.this);
                mIsVisible = false;
            }
        });
    }

    /**
     * Removes the loading cover and all children, detaches from the decor view and then notifies
     * the exit listener, all on the UI thread.
     */
    public void Close() {
        m_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mCoverView != null) {
                    mCoverView.remove();
                }

                removeAllViews();
                ((FrameLayout)m_activity.getWindow().getDecorView()).removeView(ILoveGameWebView.this);
                mIsVisible = false;

                if(m_nWebviewType == WEBVIEWTYPE.INTRO) {
                    // api가 있고 카페를 열지 않았을 때만 종료를 알린다
                    boolean isValid = iloveapi == null || (iloveapi.getNaverCafe() != null ? iloveapi.getNaverCafe().openCafe("introid") : false);

                    if (isValid == false && exitListener != null) {
                        Ilovegame.logDebug("send onExit()");
                        exitListener.onExit();
                    }
                }
                else if(exitListener != null) {
                    exitListener.onExit();
                }
            }
        });
    }

    /**
     * Runs the page's onIgnore() script; the page decides what ignoring means.
     */
    public void ignoreEvent() {
        mWebView.loadUrl("javascript:onIgnore()");
    }

    /**
     * Escapes backslash, single quote, CR and LF so the path stays inside the single-quoted
     * literal, e.g. a'b becomes receivePath('a\'b'); a null path reaches the script as the text
     * null.
     */
    public void sendPath(String path) {
        // 자바스크립트 문자열 안에 들어가므로 escape 처리
        String escaped = path == null ? null : path.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        mWebView.loadUrl("javascript:receivePath('" + escaped + "')");
    }

    /**
     * Builds a store intent from the store number and id, then starts it with any exception
     * printed rather than thrown. Number 11 is the exception: it opens id as a URL, finishes the
     * activity and exits the process, returning before the shared start.
     */
    public static void goAppStore(Activity act, int appStore, String id) {
        Intent appstoreIntent = null;
        // This parse of id is only used by case 11; the other cases build their own URI or intent.
        Uri uri = Uri.parse(id);

        switch(appStore)
        {
            case 1: // 구글 플레이
                uri = Uri.parse("market://details?id=" + id);
                appstoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 2: {
                String url = "appstore://store?version=7&action=view&originalProductId=" + id;
                Log.e("ILOVEGAME", url);
                uri = Uri.parse(url);
                appstoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
                break;
            case 3: {
                String strIntentUri = "PRODUCT_VIEW/" + id + "/0";
                String strRequester = "A000Z00040";
                appstoreIntent = new Intent();
                appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appstoreIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                appstoreIntent.setAction("COLLAB_ACTION");
                appstoreIntent.putExtra("com.skt.skaf.COL.URI", strIntentUri.getBytes());
                appstoreIntent.putExtra("com.skt.skaf.COL.REQUESTER", strRequester);
            }
                break;
            case 4:
                appstoreIntent = new Intent(Intent.ACTION_VIEW);
                appstoreIntent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
                appstoreIntent.putExtra("CONTENT_TYPE", "APPLICATION");
                appstoreIntent.putExtra("P_TYPE", "c");
                appstoreIntent.putExtra("P_ID", id);
                appstoreIntent.putExtra("N_ID", "A001");
                appstoreIntent.putExtra("IS_ADULT", "");
                appstoreIntent.putExtra("CAT_TYPE", "GAME");
                break;
            case 5:
                appstoreIntent = new Intent();
                appstoreIntent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
                appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appstoreIntent.putExtra("payload", "PID=" + id);
                break;
            case 11: // 브라우저로 연 뒤 앱 종료
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    act.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (act != null) {
                    act.finish();
                }

                System.exit(0);
                return;
            // Routes through the service's redirect endpoint with the id as store_id, opened as a
            // normal view intent.
            case 12: {
                String url = "http://service.example/rest/api/v1/redirect/kakaoshop?store_id=" + id;
                uri = Uri.parse(url);
                appstoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                appstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
                break;
            default:
                break;
        }

        // Failures here, such as no activity handling the intent, are printed and swallowed, so
        // callers get no signal.
        try {
            act.startActivity(appstoreIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the loading cover in step with page loads, keeps navigation to the start host inside
     * the view and closes the view on any SSL error.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (mCoverView != null) {
                mCoverView.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (mCoverView != null) {
                mCoverView.remove();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-host links are reloaded with the shared headers, because navigation the WebView
            // did itself would not send them; returning true always stops the default load.
            if (isStartHost(url)) {
                view.loadUrl(url, m_mapHeader);
            } else {
                // Another host's page would get the bridge, so it opens in the browser.
                m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The request is cancelled and the whole view closed, so the exit listener also fires
            // on an SSL failure.
            super.onReceivedSslError(view, handler, error);

            handler.cancel();
            Close();
        }
    }

    private class AndroidBridge {
        @JavascriptInterface
        public void appClose() {
            if (m_activity != null) {
                m_activity.finish();
            }

            System.exit(0);
        }

        @JavascriptInterface
        public void Vibrator(final int msec) {
            Vibrator v = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(msec);
        }

        /**
         * Closes the view and then reports success code 1000 to the last stored response handler,
         * if there is one.
         */
        @JavascriptInterface
        public void closeWindow() {
            Close();

            if (Settings.get_lastHandler() != null)
                Settings.get_lastHandler().sendSuccessMessage(1000, null);
        }

        @JavascriptInterface
        public void OpenBrowser(final String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_activity.startActivity(intent);
        }

        @JavascriptInterface
        public void OpenAppStore(final int appstore, final String id) {
            goAppStore(m_activity, appstore, id);
        }

        /**
         * Redeems the code through the api and toasts the message taken from the "error" field of
         * the response on both success and failure; with no api it does nothing.
         */
        @JavascriptInterface
        public void OpenCoupon(final String code) {
            if (iloveapi == null)
                return;

            iloveapi.Coupon(code, new ILoveResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response)
                {
                    super.onSuccess(statusCode, response);
                    Toast.makeText(Ilovegame.getParent(),
                            iloveapi.getMessage(response, "error"),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorResponse)
                {
                    super.onFailure(statusCode, errorResponse);
                    Toast.makeText(Ilovegame.getParent(),
                            iloveapi.getMessage(errorResponse, "error"),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Passes the help menu list as a string, the page's index and the "deepHelp" tag to
         * openMoa.
         */
        @JavascriptInterface
        public void OpenHelp(String dataIndex) {
            Ilovegame.logDebug("OpenHelp = " + dataIndex);

            String data = Settings.getMenusHelp().toString();
            String flag = "deepHelp";

            openMoa(data, dataIndex, flag);
        }

        /**
         * Same as OpenHelp but with the event menu list and the "deepEvent" tag.
         */
        @JavascriptInterface
        public void OpenEvent(String dataIndex) {
            Ilovegame.logDebug("OpenEvent = " + dataIndex);

            String data = Settings.getMenusEvent().toString();
            String flag = "deepEvent";

            openMoa(data, dataIndex, flag);
        }

        /**
         * Vibrates for 500 ms and then sends a plain link through the seven-argument openKakaoLink
         * with UTF-8 encoding.
         */
        @JavascriptInterface
        public void KakaoLink(String url, String msg, String appid, String appver, String appname) {
            Vibrator vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
            openKakaoLink(m_activity, url, msg, appid, appver, appname, "UTF-8");
        }

        @JavascriptInterface
        public void KakaoAppLink(String url, String msg, String appid, String appver, String appname) {
            // Builds one meta info map for Android phones, with a market install URL from appid
            // and an empty execute URL; appendMetaInfo turns it into JSON.
            Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
            metaInfoAndroid.put("os", "android");
            metaInfoAndroid.put("devicetype", "phone");
            metaInfoAndroid.put("installurl", "market://details?id=" + appid);
            metaInfoAndroid.put("executeurl", "");

            ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
            metaInfoArray.add(metaInfoAndroid);
            openKakaoAppLink(m_activity, url, msg, appid, appver, appname, "UTF-8", metaInfoArray);
        }

    }

    private void openKakaoAppLink(Activity activity, String url, String msg, String appId, String appVer,
                                  String appName, String encoding, ArrayList<Map<String, String>> metaInfo) {
        if (isEmptyString(url))
            throw new IllegalArgumentException();

        if (isEmptyString(msg))
            throw new IllegalArgumentException();

        if (isEmptyString(appId))
            throw new IllegalArgumentException();

        if (isEmptyString(appVer))
            throw new IllegalArgumentException();

        if (isEmptyString(appName))
            throw new IllegalArgumentException();

        if (isEmptyString(encoding))
            throw new IllegalArgumentException();

        try {
            // Only a UTF-8 encoding name re-decodes msg through its bytes; Charset.forName throws
            // for an unknown name, so encoding must be a valid charset name.
            if (KakaoLinkCharset.equals(Charset.forName(encoding)))
                msg = new String(msg.getBytes(encoding), mKakaoLinkEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // mParams is reset here before the appends, so two builds must not interleave on one
        // instance.
        mParams = getBaseKakaoLinkUrl();
        appendParam("url", url);
        appendParam("msg", msg);
        appendParam("apiver", mKakaoLinkApiVersion);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("appname", appName);
        appendParam("type", "app");
        appendMetaInfo(metaInfo);

        openKakaoLink(activity, mParams);
    }

    // 카카오링크 url 만들기 ex) kakaolink://sendurl
    private void openKakaoLink(Activity activity,
                               String url,
                               String msg,
                               String appId,
                               String appVer,
                               String appName,
                               String encoding) {
        if (isEmptyString(url)) {
            throw new IllegalArgumentException();
        }

        if (isEmptyString(msg)) {
            throw new IllegalArgumentException();
        }

        if (isEmptyString(appId)) {
            throw new IllegalArgumentException();
        }

        if (isEmptyString(appVer)) {
            throw new IllegalArgumentException();
        }

        if (isEmptyString(appName)) {
            throw new IllegalArgumentException();
        }

        if (isEmptyString(encoding)) {
            throw new IllegalArgumentException();
        }

        try {
            if (KakaoLinkCharset.equals(Charset.forName(encoding))) {
                msg = new String(msg.getBytes(encoding), mKakaoLinkEncoding);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mParams = getBaseKakaoLinkUrl();
        appendParam("url", url);
        appendParam("msg", msg);
        appendParam("apiver", mKakaoLinkApiVersion);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("appname", appName);
        appendParam("type", "link");

        openKakaoLink(activity, mParams);
    }

    /**
     * True for null, empty or whitespace-only text, e.g. "  " counts as empty.
     */
    private boolean isEmptyString(String param) {
        return param == null || param.trim().length() == 0 ? true : false;
    }

    // 완성된 카카오링크 url로 SEND 인텐트 실행
    private void openKakaoLink(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(url)));
    }

    // 파라미터 만들기 ex) key=[값]&
    private void appendParam(String key, String value) {
        try {
            value = URLEncoder.encode(value, mKakaoLinkEncoding);
            mParams += key + "=" + value + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String getBaseKakaoLinkUrl() {
        return mKakaoLinkURLBaseString + "?";
    }

    /**
     * Appends "metainfo=" and then the URL-encoded JSON {"metainfo":[{...}, ...]}, one object per
     * map; key order inside each object follows the map's iteration order.
     */
    private void appendMetaInfo(ArrayList<Map<String, String>> metaInfoArray) {
        mParams += "metainfo=";
        JSONObject metainfoObject = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            for (Map<String, String> map : metaInfoArray) {
                JSONObject metaInfo = new JSONObject();
                for (String key : map.keySet()) {
                    metaInfo.put(key, map.get(key));
                }
                jArray.put(metaInfo);
            }
            metainfoObject.put("metainfo", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String metainfo = URLEncoder.encode(metainfoObject.toString(), mKakaoLinkEncoding);
            mParams += metainfo;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
