/*
 * Forwards app start, login, level, purchase, resume/pause and custom events to the Adjust SDK.
 * Each event becomes an Adjust event token looked up in the JSON object returned by
 * Settings.getAdjustData(). TRACKER_APPLICATION_START has to come first, because it builds the
 * AdjustConfig and calls Adjust.onCreate before any event is tracked. Token lookups go through the
 * getKey helpers, which turn any lookup failure into an empty string, and an empty token means the
 * event is not sent. Attribution changes reported by Adjust are passed back to the Ilovegame API
 * through sendAdjustReferral.
 */
package com.solmelin.trackers;

import android.app.Activity;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.solmelin.api.ILoveResponseHandler;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AdjustTracker implements Observer, OnAttributionChangedListener {
    private Activity mActivity;
    private Ilovegame mApi;

    public AdjustTracker(Activity activity, Ilovegame api) throws ClassNotFoundException {
        // Throws ClassNotFoundException before any field is set when the Adjust SDK classes are
        // not packaged with the app.
        Class.forName("com.adjust.sdk.Adjust");

        mActivity = activity;
        mApi = api;
    }

    @Override
    public void update(Observable.Action action) {
        switch (action) {
            case TRACKER_APPLICATION_START: {
                Ilovegame.logDebug("Adjust Tracker Application start");
                String appToken = Settings.getAdjustAppToken();
                String environment = AdjustConfig.ENVIRONMENT_SANDBOX;

                // Only the exact string "0" selects production; a missing key, for which optString
                // yields "", or any other value keeps the sandbox environment.
                String debug = getKey("debug");
                if (debug.equals("0")) {
                    environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                }

                AdjustConfig config = new AdjustConfig(mActivity, appToken, environment);
                String signature = getKey("signature");
                // A non-empty "signature" entry turns on the app secret, and its five numbers are
                // read from the "signature" object. If that object is missing, or any field is
                // absent or not a number, the exception is caught and the config goes on without a
                // secret.
                if (!TextUtils.isEmpty(signature)) {
                    try {
                        JSONObject sign = Settings.getAdjustData().optJSONObject("signature");
                        Ilovegame.logDebug("signature - " + sign);
                        Long secretId = sign.getLong("secretId");
                        Long info1 = sign.getLong("info1");
                        Long info2 = sign.getLong("info2");
                        Long info3 = sign.getLong("info3");
                        Long info4 = sign.getLong("info4");
                        config.setAppSecret(secretId, info1, info2, info3, info4);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Log level is chosen separately from the environment: "1" gives VERBOSE and
                // anything else, including a missing key, suppresses logs. A debuggable build then
                // overrides both cases to VERBOSE.
                if (debug.equals("1")) {
                    config.setLogLevel(LogLevel.VERBOSE);
                } else {
                    config.setLogLevel(LogLevel.SUPRESS);
                }

                if (Settings.is_debugable()) {
                    config.setLogLevel(LogLevel.VERBOSE);
                    Ilovegame.logDebug("Adjust version : " + com.adjust.sdk.Adjust.getSdkVersion());
                }

                // The listener and log level are set on the config before Adjust.onCreate, which
                // takes the finished config.
                config.setOnAttributionChangedListener(this);
                Adjust.onCreate(config);

                // The start event is tracked only after onCreate has run; with no
                // "application_start" token, nothing is sent.
                String eventkey = getKey("application_start");
                if (!TextUtils.isEmpty(eventkey)) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                    Adjust.trackEvent(adjustEvent);
                }
            }
            break;
            case TRACKER_LOGIN_COMPLETE: {
                Ilovegame.logDebug("TRACKER_LOGIN_COMPLETE");
                String eventkey = getKey("login_complete");
                if (!TextUtils.isEmpty(eventkey)) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                    Adjust.trackEvent(adjustEvent);
                }

                // A second event is keyed by login method, so login type 2 looks up
                // "login_type_2". Each of the two login events is sent only if its own token is
                // configured.
                eventkey = getKey("login_type_" + Settings.get_logintype());
                if (!TextUtils.isEmpty(eventkey)) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                    Adjust.trackEvent(adjustEvent);
                }
            }
            break;
        }
    }

    @Override
    public void update(Observable.Action action, Object buildData) {
        switch (action) {

            case TRACKER_LEVEL: {
                Ilovegame.logDebug("TRACKER_LEVEL");
                // buildData is cast with no instanceof check, so this case expects a
                // TrackerLevelBuilder.
                Observable.TrackerLevelBuilder data = (Observable.TrackerLevelBuilder) buildData;
                Ilovegame.logDebug("traceLevel - Adjust : Level_" + data.getLevel());

                // Level tokens live in a nested "level" object keyed by the level number as a
                // string; level 5 reads level["5"].
                String eventkey = getKeyForLevel(data.getLevel());
                if (!TextUtils.isEmpty(eventkey)) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                    Adjust.trackEvent(adjustEvent);
                }
            }
            break;

            case TRACKER_BUY: {
                if (buildData == null || !(buildData instanceof Observable.TrackerBuyBuilder))
                    return;

                Observable.TrackerBuyBuilder data = (Observable.TrackerBuyBuilder) buildData;
                Ilovegame.logDebug("TRACKER_BUY");
                // Purchase tokens come from the nested "buy" object keyed by product id, and a
                // product with no token sends no event.
                String eventkey = getKeyForBuy(data.getProductid());
                if (!TextUtils.isEmpty(eventkey)) {
                    AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                    // The price string must parse as a decimal. "1.99" becomes revenue 1.99 in the
                    // given currency, while a non-numeric price throws NumberFormatException out
                    // of update.
                    adjustEvent.setRevenue(Double.parseDouble(data.getPrice()), data.getCurrency());
                    Adjust.trackEvent(adjustEvent);
                }
            }
            break;

            case TRACKER_RESUME: {
                Ilovegame.logDebug("TRACKER_RESUME");
                // buildData is not used for resume or pause; only the SDK session calls are made.
                Adjust.onResume();
            }
            break;
            case TRACKER_PAUSE: {
                Ilovegame.logDebug("TRACKER_PAUSE");
                Adjust.onPause();
            }
            break;

            case TRACKER_CUSTOM: {
                if (null == buildData || !(buildData instanceof String))
                    return;

                String tag = (String) buildData;
                // The tag is normalised before lookup, so "Stage Clear" becomes "stage_clear".
                tag = convertString(tag);
                Ilovegame.logDebug("TRACKER_CUSTOM - " + tag);
                if (!TextUtils.isEmpty(tag)) {
                    String eventkey = getKey(tag);
                    // A configured token is used if there is one; otherwise the normalised tag
                    // itself is sent as the event token.
                    if (!TextUtils.isEmpty(eventkey)) {
                        AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                        Adjust.trackEvent(adjustEvent);
                    } else {
                        AdjustEvent adjustEvent = new AdjustEvent(tag);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
            }
            break;

            case TRACKER_EVENT: {
                if (null == buildData || !(buildData instanceof Observable.TrackerEventBuilder))
                    return;

                Ilovegame.logDebug("TRACKER_EVENT");
                Observable.TrackerEventBuilder data = (Observable.TrackerEventBuilder) buildData;
                String code = data.getCode();
                String body = data.getBody();
                // The body is appended with a hyphen before normalising, so code "Quest" and body
                // "Done 1" give "quest-done_1". Here an unmapped key sends nothing.
                if (!TextUtils.isEmpty(body)) {
                    code += "-" + body;
                }
                code = convertString(code);
                if (!TextUtils.isEmpty(code)) {
                    String eventkey = getKey(code);
                    if (!TextUtils.isEmpty(eventkey)) {
                        AdjustEvent adjustEvent = new AdjustEvent(eventkey);
                        Adjust.trackEvent(adjustEvent);
                    }
                }
            }
            break;
        }
    }

    /**
     * Replaces spaces with underscores, URL-encodes as UTF-8 and lowercases, so "A&B Win" becomes
     * "a%26b_win"; the lowercasing also applies to the percent escapes.
     */
    private String convertString(String src) {
        String ret = "";
        try {
            src = src.replace(" ", "_");
            ret = URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret.toLowerCase();
    }

    /**
     * Reads a top-level string from the Adjust data. optString yields "" for a missing key, and
     * any exception from Settings is caught, so callers get "" rather than an exception.
     */
    private String getKey(String key) {
        String ret = "";
        try {
            ret = Settings.getAdjustData().optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String getKeyForLevel(int level) {
        String ret = "";
        try {
            // A missing "level" object makes optJSONObject return null; the NullPointerException
            // that follows is caught, and the result stays "".
            ret = Settings.getAdjustData().optJSONObject("level").optString(String.valueOf(level));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String getKeyForBuy(String key) {
        String ret = "";
        try {
            // Same lookup as getKeyForLevel, but in the nested "buy" object keyed by product id.
            ret = Settings.getAdjustData().optJSONObject("buy").optString(String.valueOf(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onAttributionChanged(AdjustAttribution adjustAttribution) {
        // The seven attribution fields are passed on as they arrive, in the order
        // sendAdjustReferral takes them.
        String tracker_token = adjustAttribution.trackerToken;
        String tracker_name = adjustAttribution.trackerName;
        String network = adjustAttribution.network;
        String campaign = adjustAttribution.campaign;
        String adgroup = adjustAttribution.adgroup;
        String creative = adjustAttribution.creative;
        String click_label = adjustAttribution.clickLabel;
        mApi.sendAdjustReferral(tracker_token, tracker_name, network, campaign, adgroup, creative, click_label,
                new ILoveResponseHandler() {
                    @Override
                    public void onSuccess(int resultCode, JSONObject message) {
                        super.onSuccess(resultCode, message);
                    }
                    @Override
                    public void onFailure(int resultCode, JSONObject message) {
                        super.onFailure(resultCode, message);
                    }
                });
    }
}
