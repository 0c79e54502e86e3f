// Stand-in for the Naver Cafe SDK (Glink; not the project's own code). No cafe is shown: it keeps
// the keys it was given, which screen is open (home, article, image or video write) with which
// options, and prints each as a "cafe: ..." line. A user's action in the cafe comes from a test or
// the console through fireEvent, which calls the listeners the app registered.
package com.naver.glink.android.sdk;

import android.content.Context;
import android.os.Build;

public class Glink {
    public interface OnClickAppSchemeBannerListener {
        void onClickAppSchemeBanner(String params);
    }

    public interface OnJoinedListener {
        void onJoined();
    }

    public interface OnPostedArticleListener {
        void onPostedArticle(int articleId, int menuId, int imageCount);
    }

    public interface OnPostedCommentListener {
        void onPostedComment(int articleId);
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnVotedListener {
        void onVoted(int articleId);
    }

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String videoPath);
    }

    public static String clientId, consumerKey, userId, channelCode;
    public static int cafeId, globalCafeId, loungeNo;
    /** The open screen ("home", "article 1234", "image write <path>", ...), or null when closed. */
    public static String screen = null;
    public static int articleId = 0;
    public static boolean widget, videoRecord, screenshot, transparent, widgetRunning;
    private static int sLastArticleId = 1000;

    private static OnClickAppSchemeBannerListener sAppSchemeBannerListener;
    private static OnJoinedListener sJoinedListener;
    private static OnPostedArticleListener sPostedArticleListener;
    private static OnPostedCommentListener sPostedCommentListener;
    private static OnSdkStoppedListener sSdkStoppedListener;
    private static OnVotedListener sVotedListener;
    private static OnWidgetScreenshotClickListener sScreenshotClickListener;
    private static OnRecordFinishListener sRecordFinishListener;

    private static void print(String line) {
        System.out.println("cafe: " + line);
    }

    private static void open(String what) {
        screen = what;
        print("opened " + what + " widget=" + widget + " record=" + videoRecord + " screenshot=" + screenshot
                + " transparent=" + transparent + " channel=" + channelCode);
    }

    public static boolean isSupportAndroidVersion() {
        return Build.VERSION.SDK_INT >= 15;
    }

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        Glink.clientId = clientId;
        // The client secret is not kept here, whereas the Naver Cafe SDK needs it for its login to
        // the cafe.
        Glink.cafeId = cafeId;
        print("init clientId=" + clientId + " cafeId=" + cafeId);
    }

    public static void initGlobal(Context context, String consumerKey, String consumerSecret, int globalCafeId, int loungeNo) {
        // The consumer secret is not kept here either, whereas the global Naver Cafe SDK needs it
        // for its login.
        Glink.consumerKey = consumerKey;
        Glink.globalCafeId = globalCafeId;
        Glink.loungeNo = loungeNo;
        print("init global consumerKey=" + consumerKey + " cafeId=" + globalCafeId + " lounge=" + loungeNo);
    }

    public static void setOnClickAppSchemeBannerListener(OnClickAppSchemeBannerListener listener) {
        sAppSchemeBannerListener = listener;
    }

    public static void setOnJoinedListener(OnJoinedListener listener) {
        sJoinedListener = listener;
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        sPostedArticleListener = listener;
    }

    public static void setOnPostedCommentListener(OnPostedCommentListener listener) {
        sPostedCommentListener = listener;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        sSdkStoppedListener = listener;
    }

    public static void setOnVotedListener(OnVotedListener listener) {
        sVotedListener = listener;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        sScreenshotClickListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        sRecordFinishListener = listener;
    }

    public static void startHome(Context context) {
        open("home");
    }

    public static void startArticle(Context context, int id) {
        articleId = id;
        open("article " + id);
    }

    public static void startImageWrite(Context context, String imagePath) {
        open("image write " + imagePath);
    }

    public static void startVideoWrite(Context context, String videoPath) {
        open("video write " + videoPath);
    }

    /** Closes the open screen; the app hears that the SDK stopped. */
    public static void stop(Context context) {
        screen = null;
        print("closed");
        if (sSdkStoppedListener != null) {
            sSdkStoppedListener.onSdkStopped();
        }
    }

    public static void syncGameUserId(Context context, String gameUserId) {
        userId = gameUserId;
        print("user id " + gameUserId);
    }

    public static void showWidgetWhenUnloadSdk(Context context, boolean use) {
        widget = use;
    }

    public static void setUseVideoRecord(Context context, boolean use) {
        videoRecord = use;
    }

    public static void setUseScreenshot(Context context, boolean use) {
        screenshot = use;
    }

    public static void setTransparentable(Context context, boolean use) {
        transparent = use;
    }

    public static void setChannelCode(String code) {
        channelCode = code;
    }

    public static void setWidgetStartPosition(Context context, boolean isLeft, int heightPercentage) {
        // The position is only printed, not kept, so nothing later depends on it, unlike the Naver
        // Cafe SDK, where the widget starts at this place.
        print("widget position left=" + isLeft + " height=" + heightPercentage);
    }

    public static void startWidget(Context context) {
        widgetRunning = true;
        print("widget started");
    }

    public static void stopWidget(Context context) {
        widgetRunning = false;
        print("widget stopped");
    }

    /**
     * For tests and the console: a user's action in the open cafe, one of joined, posted, commented,
     * voted, closed, screenshot, recorded, banner <params>. Calls the listener the app registered.
     */
    public static void fireEvent(String event) {
        print("event " + event);
        if (event.equals("closed")) {
            stop(null);
        } else if (event.equals("joined") && sJoinedListener != null) {
            sJoinedListener.onJoined();
        } else if (event.equals("posted") && sPostedArticleListener != null) {
            articleId = ++sLastArticleId;
            sPostedArticleListener.onPostedArticle(articleId, 1, 0);
        } else if (event.equals("commented") && sPostedCommentListener != null) {
            sPostedCommentListener.onPostedComment(articleId);
        } else if (event.equals("voted") && sVotedListener != null) {
            sVotedListener.onVoted(articleId);
        } else if (event.equals("screenshot") && sScreenshotClickListener != null) {
            sScreenshotClickListener.onScreenshotClick();
        } else if (event.equals("recorded") && sRecordFinishListener != null) {
            sRecordFinishListener.onRecordFinished("/sdcard/glink/record.mp4");
        } else if (event.startsWith("banner") && sAppSchemeBannerListener != null) {
            sAppSchemeBannerListener.onClickAppSchemeBanner(event.substring(6).trim());
        }
    }
}
