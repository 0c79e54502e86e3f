/*
 * Forwards game funnel milestones, purchases and level-ups to Facebook App Events and AppsFlyer.
 * The object comes from GetInstance, and initTracking must run before any log method: it stores
 * the activity and creates the Facebook logger in static fields that every static method reads,
 * and both stay null until then. Most milestones go through CustomEvent, which sends one name to
 * both services. Purchase methods attach revenue data, and level events choose per level which
 * services receive the name.
 */
package com.fenvilia;

import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.solmelin.darkeden.R;
import com.facebook.appevents.AppEventsLogger;
import com.fenvilia.darkeden.DarkEdenActivity;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingSDK {
    /**
     * Created lazily by GetInstance and kept for the life of the process.
     */
    private static TrackingSDK _instance = null;
    /**
     * Assigned only in initTracking; every Facebook call goes through it.
     */
    private static AppEventsLogger facebookLogger = null;
    /**
     * Activity passed as context to every AppsFlyer trackEvent call; assigned only in
     * initTracking.
     */
    private static DarkEdenActivity arcaneRef = null;


    /**
     * Numbered funnel event names, sent unchanged as event names; the numeric prefix keeps the
     * steps in order when listed.
     */
    private static String TRACKING_APPLICATION_START        = "01_application_start";						    // 遊戲開始             (無參數)
    private static String TRACKING_COMPLETE_SPLASHSCREEN    = "02_complete_splashscreen";						// SPLASH畫面完成       (無參數)
    private static String TRACKING_START_DOWNLOADING_RESOURCES    = "03_start_downloading_resources";			// 細節檔開始下載       (無參數)
    private static String TRACKING_COMPLETE_DOWNLOADING_RESOURCES = "04_complete_downloading_resources";		// 細節檔案下載完成     (無參數)
    private static String TRACKING_TERMS_OF_USE  			= "05_terms_of_use";							            // strServiceTerms      (無參數)
    private static String TRACKING_PRIVACY_POLICY 		    = "06_privacy_policy";							            // strPrivacyTerms      (無參數)
    private static String TRACKING_LOGIN_GOOGLE    			= "07_1_login_google";							            // 選擇　使用GOOGLE帳號登入 (無參數)
    private static String TRACKING_LOGIN_FACEBOOK 			= "07_2_login_facebook"	;						    // 選擇 使用FACEBOOK登入    (無參數)
    private static String TRACKING_LOGIN_GUEST             = "07_3_login_guest";                                   // 選擇 使用GUEST登入       (無參數)
    private static String TRACKING_TOUCH_START   			= "09_touch_start";     						            // 點選　TOUCH TO START按鈕  (無參數)
    private static String TRACKING_CREAT_CHARACTER 		    = "10_creat_character";							            // 角色創立         (無參數)
    private static String TRACKING_INGAME_START            = "11_ingame_start";							                // 角色創立完即將進入遊戲    (無參數)
    private static String TRACKING_PAD_TUTORIAL_END    	= "12_pad_tutorial_end";						            // 教學完成          (無參數)
    private static String TRACKING_START_SHOP   			= "13_start_shop";              						    // 點選　進入市場按鈕 (無參數)
    private static String TRACKING_START_INAPP_PURCHASES 	= "14_start_inapp_purchases";					            // 點選 購物的按鈕 (不一定成功)  (無參數)
    private static String TRACKING_COMPLETE_INAPP_PURCHASES 	= "15_complete_inapp_purchases";			  		// 確認 購物的按鈕 (無參數　需要加入　購買的金額及產品)
    private static String TRACKING_COMPLETE_PROMOTION 	    = "16_complete_promotion";						// 當預註冊完成　且成功獲得獎池中之獎寶並領取到遊戲內  (無參數)

    /**
     * Uses the AppsFlyer standard login name instead of a numbered funnel name.
     */
    private static String TRACKING_COMPLETE_LOGIN           = "af_login";
    /**
     * Prefix joined with the level string, e.g. "level_" + "15" gives "level_15".
     */
    private static String TRACKING_LEVEL                    = "level_";						             // 達成 「等級」　結果　 (例如　LEVEL_11)


    /**
     * Private so the only instance is the one held by GetInstance.
     */
    private TrackingSDK()
    {
    }

    /**
     * Tags later AppsFlyer events with the game's user id; it is an instance method, so call it
     * through GetInstance.
     */
    public void SetUserData(String _userUID)
    {
        AppsFlyerLib.getInstance().setCustomerUserId(_userUID);
    }



  /**
   * For milestones whose names differ between the two services: the first name goes to Facebook,
   * the second to AppsFlyer.
   */
  private static void CustomEvent(String FBEventName, String AFEventName ) // 某些有對照的log, 要分別 打到2個 sdk
  {
      FacebookEvent(FBEventName);
      AppsflyerEvent(AFEventName);
  }

    /**
     * Sends the same name to Facebook first, then AppsFlyer.
     */
    private static void CustomEvent(String eventName)
    {
        FacebookEvent(eventName);
        AppsflyerEvent(eventName);
    }

    // appsflyer ///////////////////////////////////////////////////////////
    private static void AppsflyerEvent(String eventName)
    {
        // A null value map sends the event name alone, with no parameters.
        AppsFlyerLib.getInstance().trackEvent(arcaneRef, eventName, null);
    }
// appsflyer ////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Facebook Event ///////////////////////////////////////////////////////////////////////////////////////////////

    private static void FacebookEvent(String eventName) {
        facebookLogger.logEvent(eventName);
    }

    public  void logAppLaunch()
    {
        // Facebook gets fb_mobile_activate_app and AppsFlyer gets 01_application_start; the next
        // line also sends 01_application_start to Facebook, so each service sees the numbered
        // start once.
        CustomEvent("fb_mobile_activate_app", TRACKING_APPLICATION_START);
        FacebookEvent(TRACKING_APPLICATION_START);
    }

    public static void logAppSplash() {
        CustomEvent(TRACKING_COMPLETE_SPLASHSCREEN);
    }

    public static void logResDownloadStart() {
        CustomEvent(TRACKING_START_DOWNLOADING_RESOURCES);
    }

    public static void logResDownloadComplete() {
        CustomEvent(TRACKING_COMPLETE_DOWNLOADING_RESOURCES);
    }

    public static void logTremAgree() {
        CustomEvent(TRACKING_TERMS_OF_USE);
    }

    public static void logPersonalAgree() {
        CustomEvent(TRACKING_PRIVACY_POLICY);
    }

    public static void logGoogleLogin() {
        CustomEvent(TRACKING_LOGIN_GOOGLE);
    }

    public static void logFacebookLogin() {
        CustomEvent(TRACKING_LOGIN_FACEBOOK);
    }

    public static void logGuestLogin() {
        CustomEvent(TRACKING_LOGIN_GUEST);
    }

    public static void logLoginSuccess() {

        // Sends af_login and then af_complete_registration, each to both services.
        CustomEvent(TRACKING_COMPLETE_LOGIN);

        // af_complete_registration
        CustomEvent("af_complete_registration");
    }

    public static void logTouchToStart() {
        CustomEvent(TRACKING_TOUCH_START);
    }

    public static void logCreateCharacter() {
        CustomEvent(TRACKING_CREAT_CHARACTER);
    }

    public static void logInGame() {
        CustomEvent(TRACKING_INGAME_START);
    }

    public static void logStartTutorial()
    {
        CustomEvent(TRACKING_PAD_TUTORIAL_END);
    }

    public static void logMarketIn() {
        CustomEvent(TRACKING_START_SHOP);
    }

    public static void logTryPurchase(String productID)	// productID 不要用　String strProductName  名稱 來給
    {
        // The product id itself becomes an event name for both services, followed by the generic
        // purchase-attempt event; pass the id, not the product's display name.
        CustomEvent(productID);

        CustomEvent(TRACKING_START_INAPP_PURCHASES);


        Log.d("k.c.h9","logTryPurchase "+productID);
    }

    /**
     * Uses the same pending-order lookup and removal as the Adjust reporter. Once either method
     * consumes a product's entry, the other finds no match for it unless another entry for that
     * product exists.
     */
    public static void logPurchaseSuccess(String productId) {
        double purchasePrice = 0;
        String purchaseProduct = "";
        String purchaseCurrency = "";

        // Without the in-app billing object nothing is sent to either service.
        if (DarkEdenActivity.GetInstance().m_googleInApp == null) return;

        for (OrderIdList temp : DarkEdenActivity.GetInstance().m_googleInApp.m_devOrderIdList) {
            if (temp.productId.equals(productId)) {

                purchasePrice = temp.price;
                purchaseProduct = temp.productId;
                purchaseCurrency = temp.currency;
                // Safe to remove here only because the loop breaks right after this match.
                DarkEdenActivity.GetInstance().m_googleInApp.m_devOrderIdList.remove(temp);

                //facebook logPurchase()
                facebookLogger.logPurchase(
                        BigDecimal.valueOf(purchasePrice),
                        Currency.getInstance(Locale.getDefault()));

                //appsflyer af_purchase
                Map<String, Object> eventValue = new HashMap<String, Object>();

                // Standard AppsFlyer purchase keys; the currency here is the one recorded with the
                // order.
                eventValue.put("af_revenue", purchasePrice);
                eventValue.put("af_content_type", "INAPP");
                eventValue.put("af_content_id", purchaseProduct);
                eventValue.put("af_currency", purchaseCurrency);
                AppsFlyerLib.getInstance().trackEvent(arcaneRef, "af_purchase",eventValue);

                // Also sends the numbered completion event to both services, without an amount.
                CustomEvent(TRACKING_COMPLETE_INAPP_PURCHASES);

                Dlog.d("k.c.h9","logPurchaseSuccess "+purchaseProduct+","+purchaseCurrency + "," + purchasePrice);

                break;

            }
        }

    }

    /**
     * The caller supplies the price, and AppsFlyer is always given "TWD" as currency. No
     * pending-order lookup is done, so this works even when the in-app billing object is null.
     */
    public static void logPurchaseSuccessMyCard(String productId, double price ) {
        //facebook logPurchase()
        facebookLogger.logPurchase(
                BigDecimal.valueOf(price),
                Currency.getInstance(Locale.getDefault()));

        //appsflyer af_purchase
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", "INAPP");
        eventValue.put("af_content_id", productId);
        eventValue.put("af_currency", "TWD");
        AppsFlyerLib.getInstance().trackEvent(arcaneRef, "af_purchase",eventValue);

        // Same numbered completion event as the Google purchase path.
        CustomEvent(TRACKING_COMPLETE_INAPP_PURCHASES);

        Dlog.d("k.c.h9","logPurchaseSuccessMyCard "+productId+",TWD," + price);


    }



    public static void logPromotionComplete()
    {
        CustomEvent(TRACKING_COMPLETE_PROMOTION);
    }

    /**
     * Standard level events go to both services first. After that, parseInt throws
     * NumberFormatException on a non-numeric string, so a bad level still reaches the standard
     * events but gets no numbered event.
     */
    public static void logAchieveLevelEvent(String nLevel)
    {
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", nLevel);
        facebookLogger.logEvent("fb_mobile_level_achieved", parameters);

        // appsflyer af_level_achieved
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", nLevel);
        AppsFlyerLib.getInstance().trackEvent(arcaneRef, "af_level_achieved",eventValue);


        // 開始判斷login_level的分叉  ////////////////////////////////////////////////////////////////////////////////////
        int nLoginLevel = Integer.parseInt(nLevel);

        // Every level below 11 goes to both services, e.g. "7" sends level_7 to Facebook and
        // AppsFlyer.
        if (nLoginLevel < 11)
        {
            CustomEvent(TRACKING_LEVEL + nLevel);
        }
        else {
            // At 11 and above, only these milestone levels go to both; any other level, such as 12
            // or 80, reaches Facebook alone.
            if (nLoginLevel == 15 || nLoginLevel == 20 || nLoginLevel == 25 || nLoginLevel == 30 || nLoginLevel == 40 || nLoginLevel == 50 || nLoginLevel == 60 || nLoginLevel == 70)
            {
                CustomEvent(TRACKING_LEVEL + nLevel);  // 這個(CustomEvent), 同時對fb,af都傳送
            }
            else
            {
                FacebookEvent(TRACKING_LEVEL + nLevel);
            }
        }


    }


    /**
     * Instance field read while the constructor runs, on the first GetInstance call, so the
     * activity context must already exist by then.
     */
    String AF_DEV_KEY = DarkEdenActivity.getContext().getResources().getString(R.string.appsflyer_dev_key);

    /**
     * Only logs what AppsFlyer reports; no attribution data is stored or acted on.
     */
    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
            // Prints each conversion attribute as name = value.
            for (String attrName : conversionData.keySet()) {
                Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
        }
    };


    /**
     * Registers the dev key and listener with AppsFlyer, then starts tracking, then passes the
     * activity for deep link data; debug logging is turned on only when the activity's DEBUG flag
     * is set.
     */
    public void initTracking(DarkEdenActivity activityMainRef)
    {
        arcaneRef = activityMainRef;
        facebookLogger = AppEventsLogger.newLogger(activityMainRef);

        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, activityMainRef.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(arcaneRef.getApplication());
        AppsFlyerLib.getInstance().sendDeepLinkData(arcaneRef);
        if (activityMainRef.DEBUG)
        {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
    }

    public static TrackingSDK GetInstance()
    {
        // Creates the instance on the first call and returns that same one afterwards.
        if (_instance == null)
        {
            _instance = new TrackingSDK();
        }

        return _instance;
    }


}
