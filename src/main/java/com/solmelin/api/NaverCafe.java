/*
 * Wraps the Glink cafe SDK for the game: the constructor validates a JSON key, checks that the SDK
 * class can be loaded, then initializes the SDK in one of three modes. It also registers SDK
 * callbacks that forward join, post, comment and vote events to `api.httpClient`, and send SDK
 * stop, banner and screenshot events to listeners. The public methods open cafe screens, sync the
 * user id and control the widget, and most of them do nothing when `isAvailable` reports an
 * unsupported Android version. `cafekey` is shared state read by initialization, `checkOption`,
 * `openCafe` and `ShareImage`. `checkOption` re-applies the key's feature flags and the locale
 * channel code before a screen opens.
 */
package com.solmelin.api;

import android.app.Activity;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class Naver cafe.
 */
public class NaverCafe {

    /**
     * Called from the widget screenshot click callback, after `checkOption`, and only once a
     * listener has been set through `setNaverScreenShot`.
     */
    public interface ScreenShotListener {
        void onScreenShot();
    }

    /**
     * Receives the params of a clicked app-scheme banner; it is held in a static field, so it can
     * be set before any instance exists and is shared by all instances.
     */
    public interface AppSchemeListener {
        void onReceive(String params);
    }

    /**
     * Supplies the parent activity, username, HTTP client and exit listener that every SDK call
     * and callback uses.
     */
    Ilovegame api = null;
    /**
     * Set only when the key passes one of the two field checks, so it is non-null once the
     * constructor succeeds.
     */
    JSONObject cafekey = null;
    private ScreenShotListener mNaverCafeScreenShotListener = null;
    private static AppSchemeListener mAppSchemeListener;

    public static void setAppSchemeListener(AppSchemeListener appSchemeListener) {
        mAppSchemeListener = appSchemeListener;
    }

    /**
     * Accepts a key that has either id, clientId, clientSecret and cafeId, or id, consumerKey and
     * globalCafeId; global init also reads clientSecret and loungeNo, and a missing one surfaces
     * later as an `IllegalStateException` from `initialize`.
     */
    public NaverCafe(Ilovegame api, JSONObject key) throws IllegalArgumentException, IllegalStateException, ClassNotFoundException {
        this.api = api;

        if (key != null && key.has("id") && key.has("clientId") && key.has("clientSecret") && key.has("cafeId")) {
            cafekey = key;
        }
        else if (key != null && key.has("id") && key.has("consumerKey") && key.has("globalCafeId")) {
            cafekey = key;
        }

        if (this.api == null) { throw new IllegalArgumentException("Ilovegame api was wrong"); }
        if (cafekey == null) { throw new IllegalArgumentException("Naver cafe key was wrong"); }

        // Throws `ClassNotFoundException` when the SDK is absent, before any Glink method is
        // reached.
        Class.forName("com.naver.glink.android.sdk.Glink");
        // only the key names are logged, the values hold the client secret
        Ilovegame.logDebug("cafekey : "+cafekey.names());
        // On an unsupported Android version this returns at once, so the object is built but the
        // SDK is never initialized or given listeners.
        initialize();

    }

    private void initialize() {

        if( !isAvailable()) return;
        Ilovegame.logDebug("initialize");

        try {

            // Picks the init path: an absent, empty or unrecognised "global" gives domestic init
            // only, "2" gives both, "1" gives global only; for example
            // `{"global":"1","consumerKey":"k","clientSecret":"s","globalCafeId":5,"loungeNo":3}`
            // calls only `initGlobal`.
            String global = "";
            if (cafekey.has("global"))
                global = cafekey.optString("global");

            if (TextUtils.isEmpty(global))
            {
                Glink.init(api.getParent(), cafekey.getString("clientId"), cafekey.getString("clientSecret"), cafekey.getInt("cafeId"));
            }else if (global.equals("2")) {
                Glink.init(api.getParent(), cafekey.getString("clientId"), cafekey.getString("clientSecret"), cafekey.getInt("cafeId"));
                // The global init reuses the same clientSecret field as the domestic init.
                Glink.initGlobal(api.getParent(), cafekey.getString("consumerKey"), cafekey.getString("clientSecret"), cafekey.getInt("globalCafeId"), cafekey.getInt("loungeNo"));
            } else if (global.equals("1")) {
                Glink.initGlobal(api.getParent(), cafekey.getString("consumerKey"), cafekey.getString("clientSecret"), cafekey.getInt("globalCafeId"), cafekey.getInt("loungeNo"));
            } else {
                Glink.init(api.getParent(), cafekey.getString("clientId"), cafekey.getString("clientSecret"), cafekey.getInt("cafeId"));
            }

            // The SDK is stopped after a banner click only when an app-scheme listener is
            // registered; otherwise this code ignores the click.
            Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {

                public void onClickAppSchemeBanner(String params) {
                    if (mAppSchemeListener != null) {
                        mAppSchemeListener.onReceive(params);
                        Glink.stop(api.getParent());
                    }
                }
            });

            // Server cafe log event codes: 1 join, 2 article, 3 comment, 4 vote, with -1 in each
            // id slot that does not apply.
            Glink.setOnJoinedListener(new Glink.OnJoinedListener() {

                public void onJoined() {
                    Ilovegame.logDebug("onJoined");
                    if (api.httpClient != null) {
                        api.httpClient.doCafeLog(1, -1, -1);
                    }
                }
            });

            Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {

                public void onPostedArticle(int aid, int bid, int cid) {
                    Ilovegame.logDebug("onPostedArticle = " + aid);
                    if (api.httpClient != null) {
                        api.httpClient.doCafeLog(2, aid, -1);
                    }
                }
            });

            Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {

                public void onPostedComment(int cid) {
                    Ilovegame.logDebug("onPostedComment = " + cid);
                    if (api.httpClient != null) {
                        api.httpClient.doCafeLog(3, -1, cid);
                    }
                }
            });

            // Lets the game know the cafe screen has closed, through the api's exit listener.
            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    if (api.webviewExitListener != null) {
                        api.webviewExitListener.onExit();
                    }
                }
            });

            Glink.setOnVotedListener(new Glink.OnVotedListener() {
                public void onVoted(int aid) {
                    Ilovegame.logDebug("onVotedAriticle = " + aid);
                    if (api.httpClient != null) {
                        api.httpClient.doCafeLog(4, -1, aid);
                    }
                }
            });

            //Called when the widget's screenshot menu is clicked.
            Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                @Override
                public void onScreenshotClick() {
                    // Re-applies the options and channel code before handing off to the game's
                    // screenshot listener.
                    checkOption();
                    if (mNaverCafeScreenShotListener != null) {
                        Ilovegame.logDebug("onWidgetScreenshotClickListener");
                        mNaverCafeScreenShotListener.onScreenShot();
                    }
                }
            });

            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                @Override
                public void onRecordFinished(String videoPath) {
                    checkOption();
                    // Options are refreshed first so the video write screen opens with the key's
                    // widget and recording settings.
                    Glink.startVideoWrite(api.getParent(), videoPath);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A key whose init path lacks a field leaves the SDK uninitialized, so construction fails.
            throw new IllegalStateException("Naver cafe key was wrong", e);
        }
    }

    /**
     * start cafe write view for image with path
     * @param path image path string
     */
    public void openCafeImageWrite(String path) {
        if( !isAvailable()) return;

        Ilovegame.logDebug("openCafeImageWrite - path = " + path);
        // Unlike article and home, this opens the write screen without calling `checkOption`, so
        // options from an earlier call stay in effect.
        Glink.startImageWrite(api.getParent(), path);
    }

    /**
     * open cafe with article id
     * @param articleId article id to show
     */
    public void openCafeWithArticleId(int articleId) {
        if( !isAvailable()) return;

        Ilovegame.logDebug("openCafeWithArticleId - id = " + articleId);

        checkOption();
        Glink.startArticle(api.getParent(), articleId);
    }

    /**
     * open cafe home, logging the cafe key value stored under the given key
     * @param key key string to look up in the cafe key
     * @return true if the cafe was opened. otherwise false.
     */
    public boolean openCafe(String key) {
        if( !isAvailable()) return false;

        Ilovegame.logDebug("openCafe - key = " + key);
        boolean success = false;

        try {
            checkOption();
            // The looked-up value is only logged; home opens whether or not the key exists, and
            // false is returned only when an exception is thrown.
            String id = cafekey.optString(key);
            if (!TextUtils.isEmpty(id)){
                Ilovegame.logDebug(key + " = " + id);
            }
            Glink.startHome(api.getParent());
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * sync game user id to cafe
     */
    public void setUserId() {
        if( !isAvailable()) return;

        Ilovegame.logDebug("setUserId");
        // Pushes the api's current username to the SDK, so call this after the user is known.
        Glink.syncGameUserId(api.getParent(), api.get_username());
    }

    /**
     * Share image.
     *
     * @param activity    the activity
     * @param strTitle    the str title
     * @param strSubTitle the str sub title
     * @param imagePath   the image path
     */
    public void ShareImage(Activity activity, String strTitle, String strSubTitle, String imagePath) {
        if( !isAvailable()) return;

        // Sharing is allowed only when the key has a non-empty "sharemenuid"; its value is not
        // used otherwise.
        if (TextUtils.isEmpty(cafekey.optString("sharemenuid"))) {
            Ilovegame.logDebug("not set sharemenuid");
            return;
        }

        // Turns off widget, recording, screenshot and transparency on the passed activity
        // regardless of the key flags, until the next `checkOption`.
        Glink.showWidgetWhenUnloadSdk(activity, false);
        Glink.setUseVideoRecord(activity, false);
        Glink.setUseScreenshot(activity, false);
        Glink.setTransparentable(activity, false);
        Glink.startImageWrite(activity, imagePath);
    }

    /**
     * Each guard call logs the result and asks the SDK again; nothing is cached.
     */
    private boolean isAvailable() {
        Ilovegame.logDebug("is Available? "+Glink.isSupportAndroidVersion());
        return Glink.isSupportAndroidVersion();
    }

    /**
     * Set widget position.
     *
     * @param isleft           the isleft
     * @param heightpercentage the heightpercentage
     */
    public void setWidgetPosition(boolean isleft, int heightpercentage) {
        if( !isAvailable()) return;

        Ilovegame.logDebug("setWidgetPosition - isleft : " + isleft + ", heightpercentage : " + heightpercentage);
        Glink.setWidgetStartPosition(api.getParent(), isleft, heightpercentage);
    }

    /**
     * Set widget enable.
     *
     * @param isenable the isenable
     */
    public void setWidgetEnable(boolean isenable) {
        if( !isAvailable()) return;

        Ilovegame.logDebug("ssetWidgetEnable - isenable : " + isenable);

        if (isenable) {
        	Glink.startWidget(api.getParent());
        }
        else {
            Glink.stopWidget(api.getParent());
        }
    }

    /**
     * Each flag is enabled only when the key holds "1", so a missing flag or any other value turns
     * that feature off.
     */
    private void checkOption(){
        boolean option = isEnableMode("widget");
        Glink.showWidgetWhenUnloadSdk(api.getParent(), option);

        option = isEnableMode("videorecord");
        Glink.setUseVideoRecord(api.getParent(), option);

        option = isEnableMode("screenshot");
        Glink.setUseScreenshot(api.getParent(), option);

        option = isEnableMode("transparent");
        Glink.setTransparentable(api.getParent(), option);

        try{
            // The persisted locale is read twice, falling back to English; any exception here sets
            // the channel code to "en".
            String language = ILoveLocale.getPersistedData(api.getParent() , Locale.ENGLISH).getLanguage();
            String country = ILoveLocale.getPersistedData(api.getParent(), Locale.ENGLISH).getCountry();
            Locale naverLocale = new Locale(language,country);

            Ilovegame.logDebug("naverLocale : " + naverLocale.toString());
            // Portuguese, Spanish and Chinese keep their country, for example pt and BR give
            // "pt_BR", while ko and KR give just "ko".
            List<String> specialLocale = Arrays.asList("pt","es","zh");
            if(specialLocale.contains(naverLocale.getLanguage())){
                Glink.setChannelCode(naverLocale.toString());
            }else {
                Glink.setChannelCode(naverLocale.getLanguage().toString());
            }
        }catch (Exception e){
            try{
                Glink.setChannelCode("en");
            }catch(Exception e1){
            }
        }
    }

    private boolean isEnableMode(String key) {
        // `optString` turns a numeric 1 into "1", so both `"1"` and `1` in the key enable the
        // flag.
        return (cafekey.has(key) && cafekey.optString(key).equals("1"));
    }

    /**
     * Sets naver screen shot.
     *
     * @param listener the listener
     */
    public void setNaverScreenShot(ScreenShotListener listener) {
        // No availability check here, so the listener can be set at any time, even on unsupported
        // versions.
        Ilovegame.logDebug("setNaverScreenShot");
        mNaverCafeScreenShotListener = listener;
    }

}
