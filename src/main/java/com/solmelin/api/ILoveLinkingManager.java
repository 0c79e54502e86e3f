/*
 * Links the signed-in game account to a Facebook or Google identity and reports which of the two
 * is currently linked. A linking call signs in with the provider, reads its local user profile,
 * then sends the id, email and token to the server through mApi.linkingProc. The server reply is
 * turned into a result code that finishWithMessage maps to stored flags, forced logouts and
 * listener callbacks. A provider counts as linked only when its manager reports an open session
 * and its flag in the "ilovelinking" preferences is "1". The static provider managers are shared
 * by every instance, while the pending user id, email and token are kept between calls so that
 * loadFromServer can retry a request.
 */
package com.solmelin.api;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmelin.ilovegamesdk.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * One instance drives one linking screen; pass the lifecycle and activity-result callbacks to it
 * so that the provider SDKs receive their sign-in results.
 */
public class ILoveLinkingManager {
    /**
     * Name of the preference group that holds the per-provider linked flags and the saved
     * local-user JSON.
     */
    static final String ILOVELINKING = "ilovelinking";
    public static final String MESSAGE_KEY_CANCEL = "linking_message_cancel";
    public static final String MESSAGE_KEY_OK = "linking_message_ok";
    public static final String MESSAGE_KEY_OPEN = "linking_message_open";
    static final String MESSAGE_KEY_OPEN_ACCOUNT = "linking_message_open_account";
    static final String MESSAGE_KEY_GUIDE_LINK = "linking_message_guide_link";
    static final String MESSAGE_KEY_OVERWRITE = "linking_message_overwrite";
    static final String MESSAGE_KEY_OVERWRITE_ACCOUNT = "linking_message_overwrite_account";
    static final String MESSAGE_KEY_NOT_LINK = "linking_message_not_link";
    static final String MESSAGE_KEY_CONNECTED = "linking_message_connected";
    static final String MESSAGE_KEY_ACCOUNT_CANCEL = "linking_message_account_cancel";
    /**
     * These flags are set to "1" by finishWithMessage on SUCCESS or MOVE and reset to "0" after a
     * successful logout; updateStatus and the login toggles compare them with "1".
     */
    static final String KEY_GP = "ilovelinkinggp";
    static final String KEY_FB = "ilovelinkingfb";
    /**
     * Keys under which the last local user profile is stored as a JSON string once the server
     * accepts a link.
     */
    static final String KEY_GP_LOCALUSER = "ilovelinkinggp_localuser";
    static final String KEY_FB_LOCALUSER = "ilovelinkingfb_localuser";

    /**
     * Linking type values passed to the status and result listeners and sent as the type argument
     * of linkingProc.
     */
    public static int LINKINGTYPE_FACEBOOK = 0;
    public static int LINKINGTYPE_GOOGLEPLUS = 1;
    public static int LINKINGTYPE_GUEST = 2;

    /**
     * Result codes for finishWithMessage. Only SUCCESS, MOVE and FAIL change any state; the two
     * FINISH codes reach empty switch cases and do nothing.
     */
    static final int ILOVELINKING_SUCCESSWITHFINISH = 1;
    static final int ILOVELINKING_SUCCESS = 2;
    static final int ILOVELINKING_MOVE = 3;
    static final int ILOVELINKING_FAILWITHFINISH = -2;
    static final int ILOVELINKING_FAIL = -1;

    private Activity mActivity;
    private final Ilovegame mApi;
    /**
     * Static, so a manager created by the first instance is reused by later ones; initManager
     * never replaces a manager that is not null.
     */
    private static GoogleManager mGoogleManager = null;         //구글 플러스 기능을 하는 클래스
    private static FacebookManager mFacebookManager = null;         // facebook 기능을 하는 클래스
    /**
     * Receives the outcome of a facebookLinking or googlePlusLinking call. onLoadFromServer asks
     * the user to confirm a retry that must end with loadFromServer.
     */
    public interface onButtonClickListener {
        abstract public void onLoadFromServer(String msg);
        abstract public void onMoveToLoginActivity(String msg);
        abstract public void onSuccess(String msg);
        abstract public void onFail(String msg);
    }
    /**
     * Called once per available provider each time updateStatus runs, with whether that provider
     * is currently linked.
     */
    public interface onLinkingStatusListener {    //버튼창의 상태변화 인터페이스
        abstract void onStatusChanged(int linkingType, boolean isLinking);
    }
    /**
     * Receives a single display name for the linked provider, or onFail("") when none is linked or
     * the profile lookup fails.
     */
    public interface onLinkingResultListener {
        abstract void onSuccess(int linkingType, String displayname);
        abstract void onFail(String msg);
    }
    private onButtonClickListener buttonClickListener;
    private onLinkingStatusListener statusListener;
    private onLinkingResultListener resultListener;
    /**
     * Credentials from the last doLinking call, kept so loadFromServer can resend them with
     * overwrite "N"; they are cleared on an overwrite reply or a generic failure.
     */
    private String mUserid;
    private String mEmail;
    private String mAccesstoken;
    private String mCharName, mCharLevel;
    private int mType;
    /**
     * Profile built after provider login and held until the server replies; it is then saved under
     * its LOCALUSER key and set to null.
     */
    private JSONObject mGPGLocaluser;
    private JSONObject mFBLocaluser;

    /**
     * initManager runs here, so the static managers exist before any other method calls check().
     */
    public ILoveLinkingManager(Activity activity, Ilovegame api) {
        mActivity = activity;
        mApi = api;
        initManager();
    }

    /**
     * Guard used by every public entry point: it returns false, with a log line, when either
     * manager is null, so a missing Facebook SDK disables all linking calls as well as status
     * updates.
     */
    private boolean check() {
        if (mApi == null) {
            Ilovegame.logDebug("mApi == null");
            return false;
        }
        if (mActivity == null) {
            Ilovegame.logDebug("mActivity == null");
            return false;
        }
        if (getGoogleManager() == null) {
            Ilovegame.logDebug("getGoogleManager() == null");
            return false;
        }
        if (getFacebookManager() == null) {
            Ilovegame.logDebug("getFacebookManager() == null");
            return false;
        }
        return true;
    }

    /**
     * Passes the result to both managers, Facebook first, so each SDK can pick out its own request
     * code.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Ilovegame.logDebug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (getFacebookManager() != null) {
            getFacebookManager().onActivityResult(requestCode, resultCode, data);
        }
        if (getGoogleManager() != null) {
            getGoogleManager().onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Only the Google manager needs the start and stop lifecycle events.
     */
    void onStart() {
        Ilovegame.logDebug("onStart");
        if (getGoogleManager() != null) {
            getGoogleManager().onStart();
        }
    }
    void onStop() {
        Ilovegame.logDebug("onStop");
        if (getGoogleManager() != null) {
            getGoogleManager().onStop();
        }
    }

    /**
     * Both listeners are stored before updateStatus runs, so the caller gets the current state
     * right away.
     */
    public void setStatusListener(onLinkingStatusListener listener, onLinkingResultListener resultListener) {
        Ilovegame.logDebug("setStatusListener");
        if (!check()) {
            return;
        }
        this.statusListener = listener;
        this.resultListener = resultListener;
        updateStatus();
    }

    /**
     * The Facebook SDK is optional. Loading the AppEventsLogger class by name checks that it is
     * present; if that throws, the manager is set to null and check() then fails.
     */
    private void initManager() {
        Ilovegame.logDebug("initManager");
        //Facebook
        try {
            Class.forName("com.facebook.appevents.AppEventsLogger");
            if (mFacebookManager == null) {
                mFacebookManager = new FacebookManager();
            }
        } catch (Exception e) {
            Ilovegame.logDebug("not found facebook sdk");
            mFacebookManager = null;
        }

        //Google
        if (mGoogleManager == null) {
            // The Google manager keeps the activity that was passed when it was first created,
            // even after facebookLinking or googlePlusLinking later swap mActivity.
            mGoogleManager = new GoogleManager(mActivity, Settings.get_isUseGooglePlayService());
        }
    }

    //페에스북 연동
    public void facebookLinking(Activity activity, @NonNull onButtonClickListener buttonClickListener) {
        Ilovegame.logDebug("facebookLinking");
        if (!check()) {
            return;
        }
        // Later dialogs, toasts and preference access use the activity passed in this call, not
        // the one given to the constructor.
        mActivity = activity;
        this.buttonClickListener = buttonClickListener;
        // From here on the result comes only through buttonClickListener, asynchronously.
        doFBLogin();
    }

    //구글 연동
    public void googlePlusLinking(Activity activity, @NonNull onButtonClickListener buttonClickListener) {
        Ilovegame.logDebug("googlePlugLinking");
        if (!check()) {
            return;
        }
        mActivity = activity;
        this.buttonClickListener = buttonClickListener;
        doGPLogin();
    }

    //로그인순서 1
    private void doFBLogin() {
        // Shows the cover view, then acts as a toggle: an open session that is already flagged as
        // linked is logged out instead of linked again.
        Ilovegame.logDebug("doFBLogin");
        mApi.getCoverView().show();
        if (getFacebookManager() != null) {
            if (getFacebookManager().isOpened() && ILoveShared.getString(mActivity, ILOVELINKING, KEY_FB).equals("1")) {
                doFBLogout(false);
            } else {
                getFacebookManager().login(mActivity, new FacebookManager.FacebookResultListener() {
                    @Override
                    public void onError(FacebookResultMessage result) {
                        mApi.getCoverView().remove();
                        buttonClickListener.onFail(result.getMessage());
                    }

                    @Override
                    public void onSuccess(FacebookResultMessage result) {
                        Ilovegame.logDebug("login success");
                        getFacebookManager().localUser(new FacebookManager.FacebookLocalUserListener() {

                            @Override
                            public void onError(FacebookResultMessage result) {
                                mApi.getCoverView().remove();
                                finishWithMessage(ILOVELINKING_FAIL, LINKINGTYPE_FACEBOOK, result.getMessage());
                            }

                            @Override
                            public void onSuccess(int resultCode, JSONObject obj) {
                                try {
                                    mFBLocaluser = new JSONObject();
                                    // The "picture" field is re-parsed from its string form and
                                    // expected to look like {"data":{"url":...}}. If parsing
                                    // fails, the exception is only printed, mFBLocaluser may be
                                    // left incomplete, and linking still goes ahead.
                                    JSONObject picture = new JSONObject(obj.optString("picture").toString());
                                    mFBLocaluser.put("id", obj.optString("id"));
                                    mFBLocaluser.put("name", obj.optString("name"));
                                    mFBLocaluser.put("picture", ((JSONObject) picture.opt("data")).optString("url"));
                                    mFBLocaluser.put("link", obj.optString("link"));
                                    mFBLocaluser.put("email", obj.optString("email"));
                                    mFBLocaluser.put("installed", obj.optString("installed"));

                                    Ilovegame.logDebug("mFBLocaluser = " + mFBLocaluser.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // An empty overwrite marks a first attempt; the server may answer
                                // -1001 to ask whether an existing account should be overwritten.
                                doLinking(LINKINGTYPE_FACEBOOK, "", obj.optString("id"), obj.optString("email"), getFacebookManager().getFacebookAccessToken().getToken());
                            }
                        });
                    }
                });
            }
        } else {
            Ilovegame.logDebug("mFacebookManager is null");
        }
    }

    //로그아웃순서 1
    //@param force (true 강제로그아웃, false 로그아웃)
    private void doFBLogout(final boolean force) {
        // With force set, the linked-flag check is skipped, so a failed link still closes the
        // session. If the session is not open, nothing happens.
        Ilovegame.logDebug("mFacebookManager is opened");
        if (getFacebookManager() != null && getFacebookManager().isOpened() && (force || ILoveShared.getString(mActivity, ILOVELINKING, KEY_FB).equals("1"))) {
            getFacebookManager().logout(mActivity, new FacebookManager.FacebookResultListener() {
                @Override
                public void onError(FacebookResultMessage result) {
                    mApi.getCoverView().remove();
                    Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(FacebookResultMessage result) {
                    mApi.getCoverView().remove();
                    Ilovegame.logDebug("logout success");
                    // Stored as "0" so that updateStatus reports Facebook as unlinked even if it
                    // is checked before the SDK state settles.
                    ILoveShared.putObject(mActivity, ILOVELINKING, KEY_FB, "0");
                    updateStatus();
                }
            });
        }
    }

    //로그인순서 2
    private void doGPLogin() {
        // Same toggle as the Facebook flow. The cover view is shown here only when Play Games
        // services are off.
        Ilovegame.logDebug("doGPLogin");
        Ilovegame.logDebug("mGoogleManager.isOpened() = " + (getGoogleManager().isOpened()));
        Ilovegame.logDebug("ILOVELINKING, KEY_GP = " + ILoveShared.getString(mActivity, ILOVELINKING, KEY_GP));

        if (!Settings.get_isUseGooglePlayService()) {
            mApi.getCoverView().show();
        }

        if (getGoogleManager().isOpened() && ILoveShared.getString(mActivity, ILOVELINKING, KEY_GP).equals("1")) {
            doGPLogout(false);
        } else {
            getGoogleManager().login(mActivity, new GoogleManager.GoogleLoginResultListener() {

                @Override
                public void onError(GoogleLoginResultMessage result) {
                    mApi.getCoverView().remove();
                    finishWithMessage(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, result.getMessage());
                }

                @Override
                public void onSuccess(GoogleLoginResultMessage result) {
                    Ilovegame.logDebug("login success");
                    doGPLocaluser();
                }
            });
        }
    }

    /**
     * Reads the profile from one of two sources depending on the Settings flag: the Play Games
     * Player when enabled, otherwise the last GoogleSignIn account.
     */
    private void doGPLocaluser() {
        Ilovegame.logDebug("onGPLocalUser");
        if (!Settings.get_isUseGooglePlayService()) {
            mApi.getCoverView().show();
        }
        if (Settings.get_isUseGooglePlayService()) {
            getGoogleManager().localUser(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(@NonNull Task<Player> task) {
                    if (task.isSuccessful()) {
                        try {
                            mGPGLocaluser = new JSONObject();
                            // task.getResult() is read again for each field; any JSON exception is
                            // only printed and linking still continues.
                            mGPGLocaluser.put("id", task.getResult().getPlayerId());
                            mGPGLocaluser.put("name", task.getResult().getName());
                            mGPGLocaluser.put("picture", task.getResult().getIconImageUrl());
                            mGPGLocaluser.put("displayname", task.getResult().getDisplayName());
                            mGPGLocaluser.put("title", task.getResult().getTitle());

                            Ilovegame.logDebug("mGPGLocaluser = " + mGPGLocaluser.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Google links send only the player id, with empty email and token.
                        doLinking(LINKINGTYPE_GOOGLEPLUS, "", task.getResult().getPlayerId(), "", "");
                    } else {
                        mApi.getCoverView().remove();
                        finishWithMessage(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(mActivity, R.string.ilove_msg_google_info_error));
                    }
                }
            });
        } else {
            // Without Play Games, a null last signed-in account is treated as a profile error,
            // which fails the link and forces a Google logout.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
            if (googleSignInAccount == null) {
                mApi.getCoverView().remove();
                finishWithMessage(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(mActivity, R.string.ilove_msg_google_info_error));
            } else {
                Ilovegame.logDebug("GoogleSignInAccount localUser = " + googleSignInAccount);
                String id = googleSignInAccount.getId();
                // Only the account id is sent; no local user JSON is built on this path, so
                // nothing is saved under KEY_GP_LOCALUSER.
                doLinking(LINKINGTYPE_GOOGLEPLUS, "", id, "", "");
            }
        }
    }

    /**
     * Like doFBLogout, but it shows the cover view itself and uses a long toast when logout fails.
     */
    private void doGPLogout(final boolean force) {
        Ilovegame.logDebug("mGoogleManager is opened");
        if (getGoogleManager() != null && getGoogleManager().isOpened() && (force || ILoveShared.getString(mActivity, ILOVELINKING, KEY_GP).equals("1"))) {
            mApi.getCoverView().show();
            getGoogleManager().logout(mActivity, new GoogleManager.GoogleLoginResultListener() {
                @Override
                public void onError(GoogleLoginResultMessage result) {
                    mApi.getCoverView().remove();
                    Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(GoogleLoginResultMessage result) {
                    mApi.getCoverView().remove();
                    Ilovegame.logDebug("logout success");
                    ILoveShared.putObject(mActivity, ILOVELINKING, KEY_GP, "0");
                    updateStatus();
                }
            });
        }
    }

    /**
     * Stores the credentials before the request so that a -1001 reply can be retried later through
     * loadFromServer with the same values.
     */
    private void doLinking(final int type, final String overwrite, String userid, String email, String accesstoken) {
        // The access token is never logged; it appears as "***" when present and as empty
        // otherwise.
        Ilovegame.logDebug("doLinking overwrite = " + overwrite + ", userid = " + userid + ", email = " + email + ", accesstoken = " + (TextUtils.isEmpty(accesstoken) ? "" : "***"));
        mType = type;
        mUserid = userid;
        mEmail = email;
        mAccesstoken = accesstoken;
        mApi.linkingProc(mType, overwrite, userid, email, accesstoken, new ILoveResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int code, JSONObject obj) {
                mApi.getCoverView().remove();
                // The link key from the reply is stored under "ilovesimplelogin"/"ilovelinkingkey"
                // on every success path below.
                String key = mApi.getMessage(obj, "mb_link_key");
                Ilovegame.logDebug("overwrite = " + overwrite);
                // The held profile is saved and then released whatever the overwrite value, so a
                // later retry does not save it again.
                if (type == LINKINGTYPE_FACEBOOK && mFBLocaluser != null) {
                    ILoveShared.putObject(mActivity, ILOVELINKING, KEY_FB_LOCALUSER, mFBLocaluser.toString());
                    mFBLocaluser = null;
                } else if (type == LINKINGTYPE_GOOGLEPLUS && mGPGLocaluser != null) {
                    ILoveShared.putObject(mActivity, ILOVELINKING, KEY_GP_LOCALUSER, mGPGLocaluser.toString());
                    mGPGLocaluser = null;
                }
                // Overwrite decides the result: "" gives SUCCESS; "Y" gives SUCCESS and clears the
                // stored credentials; "N" gives MOVE and clears them; any other value gives
                // SUCCESS and keeps them. A retry from loadFromServer(true) sends "N", so it ends
                // in MOVE.
                if (TextUtils.isEmpty(overwrite)) {
                    ILoveShared.putObject(mActivity, "ilovesimplelogin", "ilovelinkingkey", key);
                    finishWithMessage(ILOVELINKING_SUCCESS, type, mApi.getMessage(obj, "error"));
                    Ilovegame.logDebug("linking success! key = " + key);
                } else {
                    if (overwrite.equals("Y") || overwrite.equals("N")) {
                        ILoveShared.putObject(mActivity, "ilovesimplelogin", "ilovelinkingkey", key);
                        Ilovegame.logDebug("linking success! key = " + key);
                        mUserid = "";
                        mEmail = "";
                        mAccesstoken = "";
                        if (overwrite.equals("Y")) {
                            finishWithMessage(ILOVELINKING_SUCCESS, type, mApi.getMessage(obj, "error"));
                        } else if (overwrite.equals("N")) {
                            finishWithMessage(ILOVELINKING_MOVE, type, mApi.getMessage(obj, "error"));
                        }
                    } else {
                        ILoveShared.putObject(mActivity, "ilovesimplelogin", "ilovelinkingkey", key);
                        finishWithMessage(ILOVELINKING_SUCCESS, type, mApi.getMessage(obj, "error"));
                        Ilovegame.logDebug("linking success! key = " + key);
                    }
                }
            }

            @Override
            public void onFailure(int code, JSONObject obj) {
                mApi.getCoverView().remove();
                // -1002 is handled like a success: the profile is saved and the result is SUCCESS,
                // so the provider flag becomes "1". No link key is stored here.
                if (code == -1002) {
                    if (type == LINKINGTYPE_FACEBOOK && mFBLocaluser != null) {
                        ILoveShared.putObject(mActivity, ILOVELINKING, KEY_FB_LOCALUSER, mFBLocaluser.toString());
                        mFBLocaluser = null;
                    } else if (type == LINKINGTYPE_GOOGLEPLUS && mGPGLocaluser != null) {
                        ILoveShared.putObject(mActivity, ILOVELINKING, KEY_GP_LOCALUSER, mGPGLocaluser.toString());
                        mGPGLocaluser = null;
                    }
                    finishWithMessage(ILOVELINKING_SUCCESS, type, mApi.getMessage(obj, "error"));
                } else if (code == -1001) {
                    mCharName = mApi.getMessage(obj, "name");
                    mCharLevel = mApi.getMessage(obj, "level");
                    String confirmMessage = String.format(mApi.getMessage(obj, "error"), mCharName, mCharLevel);
                    // The flow pauses here with the cover view already removed; it goes on only
                    // when the caller answers through loadFromServer.
                    buttonClickListener.onLoadFromServer(confirmMessage);
                } else {
                    // Any other failure code drops the stored credentials and ends as FAIL, which
                    // also forces the provider to log out.
                    mUserid = "";
                    mEmail = "";
                    mAccesstoken = "";
                    finishWithMessage(ILOVELINKING_FAIL, type, mApi.getMessage(obj, "error"));
                }
            }
        });
    }

    /**
     * Answer to onLoadFromServer. true resends the kept credentials with overwrite "N", which on
     * success ends in MOVE. false ends as FAIL with the account-cancel message, which logs the
     * provider out.
     */
    public void loadFromServer(boolean isOverwrite) {
        Ilovegame.logDebug("loadFromServer");
        if (!check()) {
            return;
        }
        if (isOverwrite) {
            mApi.getCoverView().show();
            doLinking(mType, "N", mUserid, mEmail, mAccesstoken);
        } else {
            finishWithMessage(ILOVELINKING_FAIL, mType, Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL));
        }
    }

    @SuppressWarnings("deprecation")
    private void finishWithMessage(final int result, final int type, final String message) {
        Ilovegame.logDebug("finishWithPopup result = " + result + ", message = " + message);
        // Only SUCCESS and MOVE mark the provider as linked; FAIL force-logs it out, which later
        // stores "0" once the logout succeeds.
        if (result == ILOVELINKING_SUCCESS || result == ILOVELINKING_MOVE) {
            if (type == LINKINGTYPE_FACEBOOK) {
                ILoveShared.putObject(mActivity, ILOVELINKING, KEY_FB, "1");
            } else if (type == LINKINGTYPE_GOOGLEPLUS) {
                ILoveShared.putObject(mActivity, ILOVELINKING, KEY_GP, "1");
            }
        } else if (result == ILOVELINKING_FAIL) {
            if (type == LINKINGTYPE_FACEBOOK) {
                doFBLogout(true);
            } else if (type == LINKINGTYPE_GOOGLEPLUS) {
                doGPLogout(true);
            }
        }
        // MOVE drops the other provider's saved profile and logs it out, but only if that
        // provider's flag is still "1".
        if (result == ILOVELINKING_MOVE) {
            if (type == LINKINGTYPE_FACEBOOK) {
                mGPGLocaluser = null;
                ILoveShared.removeWithKey(mActivity, ILOVELINKING, KEY_GP_LOCALUSER);
                doGPLogout(false);
            } else if (type == LINKINGTYPE_GOOGLEPLUS) {
                mFBLocaluser = null;
                ILoveShared.removeWithKey(mActivity, ILOVELINKING, KEY_FB_LOCALUSER);
                doFBLogout(false);
            }
        }
        switch (result) {
            case ILOVELINKING_MOVE:
                // For MOVE, the game session is logged out through mApi first.
                // onMoveToLoginActivity is called only when that logout succeeds. On failure the
                // link key is cleared and the method calls itself with FAIL, which force-logs out
                // this provider and calls onFail.
                mApi.Logout(new ILoveResponseHandler() {
                    @Override
                    public void onSuccess(final int resultCode, JSONObject obj) {
                        buttonClickListener.onMoveToLoginActivity(message);
                    }

                    @Override
                    public void onFailure(final int resultCode, JSONObject obj) {
                        mApi.setLinkKey("");
                        finishWithMessage(ILOVELINKING_FAIL, type, mApi.getMessage(obj, "error"));
                    }
                });
                break;

            case ILOVELINKING_FAIL:
                buttonClickListener.onFail(message);
                break;

            // The status is refreshed before onSuccess, so listeners already see the new linked
            // state when the callback runs.
            case ILOVELINKING_SUCCESS:
                updateStatus();
                buttonClickListener.onSuccess(message);
                break;

            case ILOVELINKING_SUCCESSWITHFINISH:
                break;

            case ILOVELINKING_FAILWITHFINISH:
                break;
        }
    }

    /**
     * Does nothing until setStatusListener has set a status listener. The status listener gets one
     * call per provider manager that exists, and the result listener gets at most one name.
     */
    public void updateStatus() {
        Ilovegame.logDebug("updateStatus");
        if (!check()) {
            return;
        }
        if (statusListener == null) {
            return;
        }

        if (getFacebookManager() != null) {
            if (getFacebookManager().isOpened() && ILoveShared.getString(mActivity, ILOVELINKING, KEY_FB).equals("1")) {
                statusListener.onStatusChanged(LINKINGTYPE_FACEBOOK, true);
            } else {
                statusListener.onStatusChanged(LINKINGTYPE_FACEBOOK, false);
            }
        }
        if (getGoogleManager() != null) {
            if (getGoogleManager().isOpened() && ILoveShared.getString(mActivity, ILOVELINKING, KEY_GP).equals("1")) {
                statusListener.onStatusChanged(LINKINGTYPE_GOOGLEPLUS, true);
            } else {
                statusListener.onStatusChanged(LINKINGTYPE_GOOGLEPLUS, false);
            }
        }

        // When both providers are linked, Google is checked first, so only the Google name reaches
        // the result listener.
        if (resultListener != null) {
            if (getGoogleManager() != null && getGoogleManager().isOpened() && ILoveShared.getString(mActivity, ILOVELINKING, KEY_GP).equals("1")) {
                if (resultListener != null) {
                    if (Settings.get_isUseGooglePlayService()) {
                        getGoogleManager().localUser(new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(@NonNull Task<Player> task) {
                                if (task.isSuccessful()) {
                                    // The Player name is used, or its display name when the name
                                    // is empty.
                                    String userid = task.getResult().getName();
                                    if (TextUtils.isEmpty(userid)) {
                                        userid = task.getResult().getDisplayName();
                                    }
                                    resultListener.onSuccess(LINKINGTYPE_GOOGLEPLUS, userid);
                                } else {
                                    resultListener.onFail("");
                                }
                            }
                        });
                    } else {
                        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mActivity);
                        if (googleSignInAccount != null) {
                            Ilovegame.logDebug("GoogleSignInAccount localUser = " + googleSignInAccount);

                            // Without Play Games, the display name of the last signed-in account
                            // is reported; if there is none, onFail("") is called.
                            resultListener.onSuccess(LINKINGTYPE_GOOGLEPLUS, googleSignInAccount.getDisplayName());
                        } else {
                            resultListener.onFail("");
                        }
                    }
                }
            } else if (getFacebookManager() != null && getFacebookManager().isOpened() && ILoveShared.getString(mActivity, ILOVELINKING, KEY_FB).equals("1")) {
                getFacebookManager().localUser(new FacebookManager.FacebookLocalUserListener() {
                    @Override
                    public void onError(FacebookResultMessage result) {
                        if (resultListener != null) {
                            resultListener.onFail("");
                        }
                    }

                    @Override
                    public void onSuccess(int resultCode, JSONObject obj) {
                        if (resultListener != null) {
                            // Only the "name" field of the Facebook profile is passed to the
                            // listener.
                            resultListener.onSuccess(LINKINGTYPE_FACEBOOK, obj.optString("name"));
                        }
                    }
                });
            } else {
                // Neither provider is linked, so the listener is told with an empty message.
                if (resultListener != null) {
                    resultListener.onFail("");
                }
            }
        }
    }

    /**
     * Looks up display text by one of the MESSAGE_KEY constants, using the same source that
     * finishWithMessage uses for the cancel message.
     */
    public String getMessage(String key) {
        return Settings.getLinkingMessage(key);
    }

    static GoogleManager getGoogleManager() {
        return mGoogleManager;
    }

    /**
     * Replaces the shared manager for every instance; check() fails while it is null.
     */
    static void setGoogleManager(GoogleManager googleManager) {
        mGoogleManager = googleManager;
    }

    /**
     * Returns null when the Facebook SDK class was not found in initManager.
     */
    static FacebookManager getFacebookManager() {
        return mFacebookManager;
    }
}
