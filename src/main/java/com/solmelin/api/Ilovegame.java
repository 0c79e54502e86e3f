/*
 * SDK facade the game talks to. Its constructor records device and app details in Settings and
 * sends init, and a successful init reply fills Settings and starts the cafe, the linking manager,
 * the trackers and the referral checkers. Every server call builds a JSON body and goes through
 * HttpClient.post on its own thread; the reply returns through ILoveResponseHandler on the main
 * thread, and HandOn lets a method store state from a success before the caller's handler sees it.
 * The parent Activity is static and replaced by setActivity and onResume, and permission listeners
 * wait in a static map keyed by request code.
 */
package com.solmelin.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.solmelin.layout.ILoveGameWebView;
import com.solmelin.layout.ILovemoa;
import com.solmelin.layout.WaitCoverView;
import com.solmelin.trackers.ActionPendingThread;
import com.solmelin.trackers.AdbrixReferralChecker;
import com.solmelin.trackers.AdjustTracker;
import com.solmelin.trackers.AppsFlyerReferralChecker;
import com.solmelin.trackers.AppsflyerTracker;
import com.solmelin.trackers.CashslideTracker;
import com.solmelin.trackers.DeeplinkReferralCatcher;
import com.solmelin.trackers.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK facade. IloveApi builds one on init; every server call goes through httpClient, and every
 * handler is answered on the main thread after the call has returned.
 */
public class Ilovegame {

	public interface onExitListener {
		void onExit();
		void onDismiss();
	}

	public interface onWebViewExitListener {
		void onExit();
	}

	public interface onPermissionCheckListener {
		void onResult();
	}

	public interface onPermissionCheckV2Listener {
		void hasPermission();
		void noPermission(String[] deniedPermissions);
		void refusePermission(String[] deniedPermissions);
	}

	public interface onRuntimePermissionCheckListener {
		void hasPermission();
		void refusePermission();
	}

	private static final String TAG = "ILOVEGAME";
	/**
	 * Text of the failure reply that post builds when a request throws before a reply is parsed.
	 */
	private static final String NETWORK_ERROR = "네트워크 연결 상태를 확인해주세요.";
	/**
	 * Preferences store holding the simple-login id and password and the link key.
	 */
	private static final String SIMPLELOGIN = "ilovesimplelogin";

	/**
	 * Set from new_charge in the init reply; false until then.
	 */
	public static boolean m_bNewCharge = false;
	/**
	 * Static so getParent, IsConnect and getLineNumber work without an instance; replaced by each
	 * new facade, setActivity and onResume.
	 */
	private static Activity mParent = null;
	private static String[] mNeedToPermission = null;
	/**
	 * Request code to waiting listener; an entry leaves the map when its answer arrives, and a
	 * second request under the same code replaces the first listener.
	 */
	private static final Map<Integer, Object> mPermissionListeners = new HashMap<Integer, Object>();

	private Context mContext;
	private onExitListener exitListener = null;
	public onWebViewExitListener webviewExitListener = null;
	public HttpClient httpClient = new HttpClient();
	private WaitCoverView mCoverView = null;
	private NaverCafe mNaverCafe = null;
	private ILoveLinkingManager mLinkingManager = null;
	/**
	 * Every tracker that loaded observes here, and login, level, buy and custom events are
	 * broadcast to all of them.
	 */
	private final Observable mTrackers = new Observable();
	private final List<ActionPendingThread> mReferralCheckers = new ArrayList<ActionPendingThread>();
	private ILoveGameWebView mWebView = null;
	private ILovemoa mMoa = null;
	/**
	 * Provider account kept by loginWithToken; while set, Login sends it instead of the link key
	 * or the simple login.
	 */
	private JSONObject mMultiToken = null;
	/**
	 * -1 until LoginWithUI or showLinking records a code for onActivityResult to match.
	 */
	private int mLoginRequestCode = -1;
	private int mLinkingRequestCode = -1;

	/**
	 * Writes what it knows into Settings at once, then posts init; the constructor returns before
	 * the reply arrives, and handler hears init's outcome only after applyInit has run on success.
	 * A null ctx makes the activity the context.
	 */
	public Ilovegame(String proId, Activity act, Context ctx, final ILoveResponseHandler handler, String sender, String countryID, boolean isLog) {
		mParent = act;
		mContext = ctx != null ? ctx : act;
		Settings.set_token(proId);
		Settings.set_appLanguage(countryID);
		Settings.set_sender_id(sender);
		Settings.set_devicename(Build.MODEL);
		Settings.set_deviceos(Build.VERSION.RELEASE);
		Settings.set_packagename(mContext.getPackageName());
		try {
			// A missing package entry only prints the trace, leaving the version unset.
			Settings.set_version(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The deep link the game was opened with is the install referral the catcher sends.
		if (act != null && act.getIntent() != null && act.getIntent().getData() != null) {
			ILoveShared.putObject(act, "IloveGameSDK", "InstallReferral", act.getIntent().getDataString());
		}

		JSONObject params = new JSONObject();
		put(params, "package", Settings.get_packagename());
		put(params, "language", countryID);
		// post always sends init to the base URL, never to an api_url stored by an earlier init.
		httpClient.post("init", params, new HandOn(handler) {
			@Override
			void succeeded(int statusCode, JSONObject response) {
				// 3000 and 94959 are passed as extra success codes, so handler.onSuccess receives
				// them too, but only 1000 applies the reply; showErrorPopup treats those two codes
				// as fatal.
				if (statusCode == 1000) {
					applyInit(response);
				}
			}
		}, 3000, 94959);
	}

	/** Fills Settings from the init reply, then starts the cafe, the linking manager, the trackers and the referral checkers. */
	private void applyInit(JSONObject r) {
		// Each opt call yields "", 0, false or null for a missing key, except store, which falls
		// back to 1, so a partial reply still completes init.
		Settings.setApiUrl(r.optString("api_url"));
		Settings.set_homepagesite(r.optString("homepage"));
		Settings.set_helpsite(r.optString("help"));
		Settings.set_introsite(r.optString("intro"));
		Settings.set_rulesite(r.optString("rule"));
		Settings.set_privacysite(r.optString("privacy"));
		Settings.set_ticketsite(r.optString("ticket"));
		Settings.set_agreementsite(r.optString("agreement"));
		Settings.set_pushsite(r.optString("push"));
		Settings.setCdn(r.optString("cdn"));
		Settings.set_store(r.optInt("store", 1));
		Settings.setUseGooglePlayService(r.optBoolean("use_google_play_service"));
		Settings.setLinkingMessage(r.optJSONObject("linking_message"));
		Settings.setMenusHelp(r.optJSONObject("menus_help"));
		Settings.setMenusEvent(r.optJSONObject("menus_event"));
		Settings.setAwsS3(r.optJSONObject("s3"));
		Settings.setAdjustAppToken(r.optString("adjust_token"));
		Settings.setAdjustData(r.optJSONObject("adjust"));
		Settings.setUseAppsFlyer(r.optString("use_appsflyer"));
		Settings.setAppsFlyerAppID(r.optString("appsflyer_id"));
		Settings.setUseAdbrix(r.optString("use_adbrix"));
		Settings.set_cashslide(r.optString("cashslide"));
		Settings.set_cashslide_login(r.optString("cashslide_login"));
		Settings.set_productLists(r.optJSONArray("products"));
		Settings.set_priceLists(r.optJSONArray("prices"));
		Settings.set_inappProducts(r.optJSONObject("inapp_products"));
		m_bNewCharge = r.optBoolean("new_charge");
		// Marked before the services below are created, so code they run while being built already
		// sees an initialised SDK.
		Settings.set_sdkinit(true);

		if (r.optJSONObject("cafe") != null) {
			// A cafe that fails to build is logged and left null, so getNaverCafe returns null
			// while init still completes.
			try {
				mNaverCafe = new NaverCafe(this, r.optJSONObject("cafe"));
			} catch (Exception e) {
				logError("naver cafe : " + e);
			}
		}
		mLinkingManager = new ILoveLinkingManager(mParent, this);
		// A tracker whose constructor throws ClassNotFoundException is skipped with a debug log,
		// and the others still register.
		try {
			mTrackers.addObserver(new AdjustTracker(mParent, this));
		} catch (ClassNotFoundException e) {
			logDebug("no adjust sdk");
		}
		try {
			mTrackers.addObserver(new AppsflyerTracker(mParent, this));
		} catch (ClassNotFoundException e) {
			logDebug("no appsflyer sdk");
		}
		try {
			mTrackers.addObserver(new CashslideTracker(mParent, this));
		} catch (ClassNotFoundException e) {
			logDebug("no cashslide sdk");
		}
		// Sent after all trackers are added, so each one hears the application start.
		mTrackers.notifyObservers(Observable.Action.TRACKER_APPLICATION_START);

		// Only the exact text "Y" adds AdbrixReferralChecker or AppsFlyerReferralChecker;
		// DeeplinkReferralCatcher is always added.
		if ("Y".equals(Settings.getUseAdbrix())) {
			try {
				mReferralCheckers.add(new AdbrixReferralChecker(mParent, this));
			} catch (ClassNotFoundException e) {
				logDebug("no adbrix sdk");
			}
		}
		if ("Y".equals(Settings.getUseAppsFlyer())) {
			mReferralCheckers.add(new AppsFlyerReferralChecker(mParent, this));
		}
		mReferralCheckers.add(new DeeplinkReferralCatcher(mParent, this));
		// ACTION_INIT is appended to every checker in the order they were added.
		for (ActionPendingThread checker : mReferralCheckers) {
			checker.appendAction(ActionPendingThread.ActionData.ACTION_INIT);
		}
	}

	// ---------------------------------------------------------------- state

	public void setActivity(Activity act) {
		mParent = act;
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	public static Activity getParent() {
		return mParent;
	}

	public boolean isSdkInit() {
		return Settings.is_sdkinit();
	}

	public String getMessage(JSONObject obj, String key) {
		// A null reply and a missing key both give "".
		return obj == null ? "" : obj.optString(key);
	}

	public static void logDebug(String msg) {
		if (Settings.isDebugMode()) Log.d(TAG, msg);
	}

	public static void logError(String msg) {
		if (Settings.isDebugMode()) Log.e(TAG, msg);
	}

	public static boolean IsConnect() {
		// false when there is no parent activity or no connected active network.
		if (mParent == null) return false;
		ConnectivityManager cm = (ConnectivityManager) mParent.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getLineNumber() {
		// Any failure, such as no parent activity or a refused phone permission, gives "".
		try {
			TelephonyManager tm = (TelephonyManager) mParent.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public WaitCoverView getCoverView() {
		// A cover made for an older parent is removed and rebuilt, so the returned cover always
		// belongs to the current activity, while the same cover is reused as long as the parent
		// stays.
		if (mCoverView == null || mCoverView.getContext() != mParent) {
			if (mCoverView != null) mCoverView.remove();
			mCoverView = new WaitCoverView(mParent);
		}
		return mCoverView;
	}

	public NaverCafe getNaverCafe() {
		return mNaverCafe;
	}

	public void setExitHandler(onExitListener listener) {
		exitListener = listener;
	}

	public void setWebViewExitHandler(onWebViewExitListener listener) {
		webviewExitListener = listener;
	}

	public void showErrorPopup(Activity act, int code, JSONObject obj) {
		showErrorPopup(act, code, getMessage(obj, "error"));
	}

	/** Init's own refusals (3000, 94959) end the game through the exit listener; others only inform. */
	public void showErrorPopup(Activity act, final int code, String message) {
		final boolean fatal = code == 3000 || code == 94959;
		// Not cancelable, so the button is the only way out and a fatal code reaches onExit
		// whenever an exit listener is set.
		new AlertDialog.Builder(act).setMessage(message).setCancelable(false)
				.setPositiveButton(fatal ? "종료" : "확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (fatal && exitListener != null) exitListener.onExit();
					}
				}).create().show();
	}

	// ---------------------------------------------------------------- lifecycle

	public void onStart() {
		// Does nothing until init has succeeded, since only applyInit creates the linking manager.
		if (mLinkingManager != null) mLinkingManager.onStart();
	}

	public void onStop() {
		if (mLinkingManager != null) mLinkingManager.onStop();
	}

	public void onResume(Activity act) {
		// Resuming makes act the parent, so covers, dialogs and pages opened afterwards attach to
		// it.
		mParent = act;
		mTrackers.notifyObservers(Observable.Action.TRACKER_RESUME, act);
	}

	public void onPause(Activity act) {
		mTrackers.notifyObservers(Observable.Action.TRACKER_PAUSE, act);
	}

	public void onDestory() {
		if (mCoverView != null) mCoverView.remove();
	}

	/** True for the request codes this SDK started: the login and linking screens and the open menu's pickers. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The linking manager sees every result first; a result from the moa's image or contact
		// picker is then answered by the moa alone.
		if (mLinkingManager != null) mLinkingManager.onActivityResult(requestCode, resultCode, data);
		if (mMoa != null && (requestCode == ILovemoa.RC_IMAGECHOOSER || requestCode == ILovemoa.RC_CONTACTPICKER)) {
			return mMoa.onActivityResult(requestCode, resultCode, data);
		}
		// Login and linking screen results are claimed by matching the last codes given to
		// LoginWithUI and showLinking.
		return requestCode == mLoginRequestCode || requestCode == mLinkingRequestCode;
	}

	public boolean onBackPressed(Activity act, boolean showExit) {
		// An open web page is closed first and consumes the back press; otherwise showExit decides
		// between the exit dialog and leaving the press to the game.
		if (mWebView != null && mWebView.isVisible()) {
			mWebView.Close();
			return true;
		}
		if (showExit) {
			onBackPressed(act);
			return true;
		}
		return false;
	}

	/** The exit dialog: confirming answers the exit listener's onExit, cancelling its onDismiss. */
	public void onBackPressed(Activity act) {
		new AlertDialog.Builder(act).setMessage("게임을 종료하시겠습니까?")
				.setPositiveButton("종료", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (exitListener != null) exitListener.onExit();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (exitListener != null) exitListener.onDismiss();
					}
				}).create().show();
	}

	public static void setHideyBar(Activity act) {
		// Sticky immersive mode hides the navigation and status bars and lets a swipe show them
		// only briefly.
		act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static void onWindowFocusChanged(Activity act, boolean hasFocus) {
		// Regaining focus reapplies the flags, since a dialog or other system UI can clear them.
		if (hasFocus) setHideyBar(act);
	}

	// ---------------------------------------------------------------- permissions

	public static void checkPermissionV2(ILovePermissionBuilder builder) {
		// Needs a builder made with a request code and V2 listener; with nothing missing,
		// hasPermission runs at once and no request is made.
		onPermissionCheckV2Listener listener = builder.getListenerV2();
		String[] missing = missingPermissions(builder);
		if (missing.length == 0) {
			listener.hasPermission();
			return;
		}
		// The listener is stored under the request code before asking, so
		// runtimeRequestPermissionsResult can find it; the asking activity must forward its
		// permission result there.
		mPermissionListeners.put(builder.getRequestCode(), listener);
		builder.getActivity().requestPermissions(missing, builder.getRequestCode());
	}

	public static void runtimeCheckPermission(Activity act, String permission, int requestCode, onRuntimePermissionCheckListener listener) {
		if (act.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			listener.hasPermission();
			return;
		}
		mPermissionListeners.put(requestCode, listener);
		act.requestPermissions(new String[]{permission}, requestCode);
	}

	/** Hands a permission answer to the listener that waits on its request code. */
	public static void runtimeRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
		// The listener leaves the map here, so a second answer under the same code reaches no one.
		Object listener = mPermissionListeners.remove(requestCode);
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A permission with no matching grant result counts as denied: for permissions [A, B]
			// and grantResults [0], B is denied.
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
		}
		// A runtime listener only learns that something was refused, while a V2 listener gets the
		// denied names through noPermission; a code with no stored listener matches neither
		// branch.
		if (listener instanceof onRuntimePermissionCheckListener) {
			if (denied.isEmpty()) ((onRuntimePermissionCheckListener) listener).hasPermission();
			else ((onRuntimePermissionCheckListener) listener).refusePermission();
		} else if (listener instanceof onPermissionCheckV2Listener) {
			if (denied.isEmpty()) ((onPermissionCheckV2Listener) listener).hasPermission();
			else ((onPermissionCheckV2Listener) listener).noPermission(denied.toArray(new String[0]));
		}
	}

	/** Opens the permission screen for what is still missing, or tells the listener at once. */
	public static void permissionWithUI(ILovePermissionBuilder builder) {
		// The builder goes into Settings so the permission screen, a separate activity, can read
		// its listener from there; only the missing names travel in the intent.
		String[] missing = missingPermissions(builder);
		if (missing.length == 0) {
			builder.getListener().onResult();
			return;
		}
		Settings.set_permissionbuilder(builder);
		Intent intent = new Intent(builder.getActivity(), ILovePermissionActivity.class);
		intent.putExtra(ILovePermissionActivity.PERMISSION_LIST, missing);
		builder.getActivity().startActivity(intent);
	}

	public static void setNeedToPermission(String[] permissions) {
		mNeedToPermission = permissions;
	}

	private static String[] missingPermissions(ILovePermissionBuilder builder) {
		// Keeps the order permissions were added in, so the request asks in that order.
		List<String> missing = new ArrayList<String>();
		for (ILovePermission permission : builder.getPermissions()) {
			if (builder.getActivity().checkSelfPermission(permission.getName()) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission.getName());
			}
		}
		return missing.toArray(new String[0]);
	}

	// ---------------------------------------------------------------- login

	public void LoginWithUI(Activity act, int requestCode) {
		// Remembered so onActivityResult can claim the login screen's result.
		mLoginRequestCode = requestCode;
		act.startActivityForResult(new Intent(act, ILoveLoginActivityV2.class), requestCode);
	}

	/** Registers this device with the server and keeps its simple-login id and password. */
	void registerDevice(final ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		// The device is identified to the server by its ANDROID_ID.
		put(params, "device_id", Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID));
		httpClient.post("register", params, new HandOn(handler) {
			@Override
			void succeeded(int statusCode, JSONObject response) {
				// Both values are stored before the caller's handler runs, so a Login started from
				// its onSuccess already sends them; missing fields are stored as "".
				ILoveShared.putObject(mContext, SIMPLELOGIN, "ilovesimpleid", response.optString("simple_id"));
				ILoveShared.putObject(mContext, SIMPLELOGIN, "ilovesimplepw", response.optString("simple_pw"));
			}
		});
	}

	/** Logs in with the provider account of the multi token, else the link key, else this device's simple login. */
	public void Login(final ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		// Choice order is multi token, then link key, then simple id and password; e.g. after
		// loginWithToken succeeds, the next Login sends the provider fields even when a link key
		// is stored.
		String linkKey = ILoveShared.getString(mContext, SIMPLELOGIN, "ilovelinkingkey");
		if (mMultiToken != null) {
			params = mMultiToken;
		} else if (!TextUtils.isEmpty(linkKey)) {
			put(params, "link_key", linkKey);
		} else {
			put(params, "simple_id", ILoveShared.getString(mContext, SIMPLELOGIN, "ilovesimpleid"));
			put(params, "simple_pw", ILoveShared.getString(mContext, SIMPLELOGIN, "ilovesimplepw"));
		}
		httpClient.post("login", params, new HandOn(handler) {
			@Override
			void succeeded(int statusCode, JSONObject response) {
				// Username and private key go into Settings before the caller's handler runs, and
				// post attaches both to every later request.
				Settings.set_username(response.optString("username"));
				Settings.set_private_key(response.optString("private_key"));
				Settings.set_islogin(true);
				// Missing push flags default to on.
				mPush = response.optBoolean("push", true);
				mPushOption = response.optBoolean("push_option", true);
				mTrackers.notifyObservers(Observable.Action.TRACKER_LOGIN_COMPLETE);
				for (ActionPendingThread checker : mReferralCheckers) {
					checker.appendAction(ActionPendingThread.ActionData.ACTION_LOGIN);
				}
			}
		});
	}

	/** The token names the store and the provider (GOOGLE_GOOGLE_..., GOOGLE_FACEBOOK_...): signs in there and keeps the account for the next Login. */
	public void loginWithToken(String token, final ILoveResponseHandler handler) {
		// The provider is the second underscore-separated part, so "GOOGLE_FACEBOOK_X" gives
		// FACEBOOK; any other value, including a token without an underscore, takes the Google
		// path.
		String[] parts = token.split("_");
		final String provider = parts.length > 1 ? parts[1] : "";
		if (provider.equals("FACEBOOK")) {
			final FacebookManager facebook = new FacebookManager();
			facebook.login(mParent, new FacebookManager.FacebookResultListener() {
				@Override
				public void onSuccess(FacebookResultMessage resultMessage) {
					// After login, the profile supplies the id and name, and the current access
					// token supplies the token.
					facebook.localUser(new FacebookManager.FacebookLocalUserListener() {
						@Override
						public void onSuccess(int statusCode, JSONObject me) {
							keepMultiToken(provider, me.optString("id"), me.optString("name"), facebook.getFacebookAccessToken().getToken(), handler);
						}

						@Override
						public void onError(FacebookResultMessage message) {
							// Failures are wrapped as an error field like server failures, so
							// getMessage(response, "error") reads them the same way.
							handler.onFailure(message.getCode(), error(message.getMessage()));
						}
					});
				}

				@Override
				public void onError(FacebookResultMessage resultMessage) {
					handler.onFailure(resultMessage.getCode(), error(resultMessage.getMessage()));
				}
			});
			return;
		}
		// Whether the Play Games scope is asked for follows the flag that init stored.
		new GoogleManager(mParent, Settings.get_isUseGooglePlayService()).login(mParent, new GoogleManager.GoogleLoginResultListener() {
			@Override
			public void onSuccess(GoogleLoginResultMessage message) {
				// The account is read back as the last signed-in account, which the successful
				// login has just set.
				GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mParent);
				keepMultiToken(provider, account.getId(), account.getDisplayName(), account.getIdToken(), handler);
			}

			@Override
			public void onError(GoogleLoginResultMessage message) {
				handler.onFailure(message.getCode(), error(message.getMessage()));
			}
		});
	}

	private void keepMultiToken(String provider, String id, String name, String accessToken, ILoveResponseHandler handler) {
		// No server call happens here: the account is only kept, and handler gets it back with
		// code 1000 so the caller can go on to Login.
		mMultiToken = new JSONObject();
		put(mMultiToken, "provider", provider);
		put(mMultiToken, "provider_id", id);
		put(mMultiToken, "provider_name", name);
		put(mMultiToken, "provider_token", accessToken);
		handler.onSuccess(1000, mMultiToken);
	}

	public void clearMultiToken() {
		// Login then falls back to the link key or the simple login.
		mMultiToken = null;
	}

	public void Logout(final ILoveResponseHandler handler) {
		// Only the server is told; the login state in Settings stays until clearSettings.
		httpClient.post("logout", new JSONObject(), handler);
	}

	/** Removes the account on the server; this device registers anew at its next login. */
	public void Unregister(final ILoveResponseHandler handler) {
		// Removing all three keys before handler runs is what sends resgisterWithLogin into its
		// register branch next time.
		httpClient.post("unregister", new JSONObject(), new HandOn(handler) {
			@Override
			void succeeded(int statusCode, JSONObject response) {
				ILoveShared.removeWithKey(mContext, SIMPLELOGIN, "ilovesimpleid");
				ILoveShared.removeWithKey(mContext, SIMPLELOGIN, "ilovesimplepw");
				ILoveShared.removeWithKey(mContext, SIMPLELOGIN, "ilovelinkingkey");
			}
		});
	}

	public boolean IsValidLogin() {
		return Settings.get_islogin() && !TextUtils.isEmpty(Settings.get_private_key());
	}

	/** Forgets the logged-in user; the SDK itself stays initialised. */
	public void clearSettings() {
		Settings.set_username("");
		Settings.set_private_key("");
		Settings.set_islogin(false);
	}

	public String getPrivateKey() {
		return Settings.get_private_key();
	}

	public String get_username() {
		return Settings.get_username();
	}

	// ---------------------------------------------------------------- linking

	public void showLinking(Activity act, int requestCode) {
		// Remembered for onActivityResult, like the login code.
		mLinkingRequestCode = requestCode;
		act.startActivityForResult(new Intent(act, ILoveLinkingActivity.class), requestCode);
	}

	/**
	 * Sends the provider account to link; handler gets the server reply directly and nothing is
	 * stored here.
	 */
	public void linkingProc(int type, String overwrite, String userid, String email, String accesstoken, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "type", type);
		put(params, "overwrite", overwrite);
		put(params, "provider_id", userid);
		put(params, "email", email);
		put(params, "access_token", accesstoken);
		httpClient.post("link", params, handler);
	}

	public void setLinkKey(String key) {
		// A stored key makes Login send link_key instead of the simple id and password, and makes
		// resgisterWithLogin skip registration.
		ILoveShared.putObject(mContext, SIMPLELOGIN, "ilovelinkingkey", key);
	}

	// ---------------------------------------------------------------- pages

	private void openWebView(int type) {
		// Each call builds a new page on the current parent and replaces mWebView, so
		// onBackPressed closes only the newest page.
		mWebView = new ILoveGameWebView(mParent, type);
		mWebView.setApi(this);
		// The exit listener is read now, so setWebViewExitHandler must come before opening a page
		// for that page to use it.
		mWebView.setWebViewExitHandler(webviewExitListener);
		mWebView.show();
	}

	public void openHomePage() {
		openWebView(ILoveGameWebView.WEBVIEWTYPE.HOMEPAGE);
	}

	public void openHelp() {
		openWebView(ILoveGameWebView.WEBVIEWTYPE.HELP);
	}

	public void openIntro() {
		openWebView(ILoveGameWebView.WEBVIEWTYPE.INTRO);
	}

	public void openEventWithCheckBox() {
		openWebView(ILoveGameWebView.WEBVIEWTYPE.EVENTWITHCHECKBOX);
	}

	public void openRule() {
		openWebView(ILoveGameWebView.WEBVIEWTYPE.RULE);
	}

	public void openPrivacy() {
		openWebView(ILoveGameWebView.WEBVIEWTYPE.PRIVACY);
	}

	public void openAppStore() {
		// Uses the store number from init, which defaults to 1 when the reply had none.
		ILoveGameWebView.goAppStore(mParent, Settings.get_store(), mParent.getPackageName());
	}

	/** Shows the menu dialog built from menus at the given tab; false when menus holds no menu. */
	public boolean openILovemoaWithIndex(String menus, String defaultIndex, String tag) {
		try {
			JSONObject obj = new JSONObject(menus);
			JSONArray list = obj.optJSONArray("list");
			if (list == null || list.length() == 0) return false;
			// A blank index means tab 0; text such as " 2 " is trimmed to 2, while a non-number
			// throws and the method returns false.
			obj.put("defaultIndex", TextUtils.isEmpty(defaultIndex) ? 0 : Integer.parseInt(defaultIndex.trim()));
			// Kept so onActivityResult can pass picker results to this menu.
			mMoa = new ILovemoa(mParent, obj, tag);
			mMoa.setExitListener(webviewExitListener);
			mMoa.show();
			return true;
		} catch (Exception e) {
			logError("openILovemoaWithIndex : " + e);
			return false;
		}
	}

	// ---------------------------------------------------------------- game server calls

	public void healthCheckServer(int serverId, ILoveResponseHandler handler) {
		// The server id is recorded before the request, so it is kept even if the check fails.
		Settings.setLastConnectedServerId(serverId);
		JSONObject params = new JSONObject();
		put(params, "server_id", serverId);
		httpClient.post("health", params, handler);
	}

	/** Stores the player on the server; a stored level is told to the trackers. */
	public void playerInfo(final JSONObject info, final ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "player", info);
		httpClient.post("playerinfo", params, new HandOn(handler) {
			@Override
			void succeeded(int statusCode, JSONObject response) {
				// Runs only on success, before handler; a player without level records 0 and
				// reports 0 to the trackers.
				Settings.setUserLevel(info.optInt("level"));
				mTrackers.notifyObservers(Observable.Action.TRACKER_LEVEL, new Observable.TrackerLevelBuilder(info.optInt("level")));
			}
		});
	}

	public void Coupon(String code, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "coupon", code);
		httpClient.post("coupon", params, handler);
	}

	public void setOrderID(String orderId) {
		Settings.set_order_id(orderId);
	}

	/** Buys the store product of inAppID; a purchase that went through is verified by the server and told to the trackers. */
	public void ChargeV2(final String inAppID, String message, final ILoveResponseHandler handler) {
		// Maps the game's inAppID to a store product id through the products list that init
		// stored.
		final String productId = Settings.get_productLists(inAppID);
		// setOrderID must come first, since the same stored order id goes to the purchase and to
		// verify.
		new IabHelper(mParent).launchPurchaseFlow(mParent, productId, Settings.get_order_id(), new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(boolean success, String resultMessage, String purchaseToken) {
				if (!success) {
					JSONObject reply = new JSONObject();
					put(reply, "message", resultMessage);
					// A failed purchase never reaches the server; handler gets code -1 on the main
					// thread with the store's text under "message", not "error".
					handler.sendFailureMessage(-1, reply);
					return;
				}
				JSONObject params = new JSONObject();
				put(params, "order_id", Settings.get_order_id());
				put(params, "product_id", productId);
				put(params, "purchase_token", purchaseToken);
				httpClient.post("verify", params, new HandOn(handler) {
					@Override
					void succeeded(int statusCode, JSONObject response) {
						// Trackers hear the buy only after the server verifies it, with the price
						// from init's price list and the currency code KRW.
						mTrackers.notifyObservers(Observable.Action.TRACKER_BUY,
								new Observable.TrackerBuyBuilder(inAppID, Settings.get_priceLists(inAppID), "KRW"));
					}
				});
			}
		});
	}

	/**
	 * Both flags start on and are refreshed by Login and by togglePushStatus.
	 */
	private boolean mPush = true;
	private boolean mPushOption = true;

	public boolean getPushStatus() {
		return mPush;
	}

	public boolean getPushStatus(int type) {
		// Any type other than 0 reads the option flag.
		return type == 0 ? mPush : mPushOption;
	}

	public void togglePushStatus(ILoveResponseHandler handler) {
		togglePushStatus(0, handler);
	}

	/** Flips push flag type (0 main, 1 option) on the server and keeps the value it answers. */
	public void togglePushStatus(final int type, final ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "type", type);
		// The request asks for the opposite of the local value, but the local value changes only
		// to what the server answers: mPush true sends false and then keeps whatever value the
		// reply holds.
		put(params, "value", !getPushStatus(type));
		httpClient.post("push", params, new HandOn(handler) {
			@Override
			void succeeded(int statusCode, JSONObject response) {
				if (type == 0) mPush = response.optBoolean("value");
				else mPushOption = response.optBoolean("value");
			}
		});
	}

	// ---------------------------------------------------------------- tracking and referrals

	public void sendTracking(String name) {
		JSONObject params = new JSONObject();
		put(params, "name", name);
		// The bare handler discards the server's answer, and the trackers are told at once without
		// waiting for it.
		httpClient.post("tracking", params, new ILoveResponseHandler());
		mTrackers.notifyObservers(Observable.Action.TRACKER_CUSTOM, name);
	}

	public void setTrackingEx(String tag, String code) {
		// Only the trackers hear this; nothing goes to the server.
		mTrackers.notifyObservers(Observable.Action.TRACKER_EVENT, new Observable.TrackerEventBuilder(tag, code));
	}

	public void trackingProc(String tag, int code, String message) {
		JSONObject params = new JSONObject();
		put(params, "name", tag);
		put(params, "code", code);
		put(params, "message", message);
		// Goes to the server only; the trackers are not told.
		httpClient.post("tracking", params, new ILoveResponseHandler());
	}

	public void sendAdbrixReferrer(int conversionKey, String subConversionKey, int action, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		// All referral kinds share the referral path and differ only by the kind field.
		put(params, "kind", "adbrix");
		put(params, "conversion_key", conversionKey);
		put(params, "sub_conversion_key", subConversionKey);
		put(params, "action", action);
		httpClient.post("referral", params, handler);
	}

	public void sendAppsFlyerReferral(int organic, String data, int action, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "kind", "appsflyer");
		put(params, "organic", organic);
		put(params, "data", data);
		put(params, "action", action);
		httpClient.post("referral", params, handler);
	}

	public void sendAdjustReferral(String trackerToken, String trackerName, String network, String campaign, String adgroup, String creative, String clickLabel, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "kind", "adjust");
		put(params, "tracker_token", trackerToken);
		put(params, "tracker_name", trackerName);
		put(params, "network", network);
		put(params, "campaign", campaign);
		put(params, "adgroup", adgroup);
		put(params, "creative", creative);
		put(params, "click_label", clickLabel);
		httpClient.post("referral", params, handler);
	}

	public void deepLinkProc(String url, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "kind", "deeplink");
		put(params, "url", url);
		httpClient.post("referral", params, handler);
	}

	public void deepInviteProc(String json, ILoveResponseHandler handler) {
		JSONObject params = new JSONObject();
		put(params, "invite", json);
		httpClient.post("invite", params, handler);
	}

	// ---------------------------------------------------------------- transport

	private static void put(JSONObject obj, String key, Object value) {
		// A JSONException is only printed, so a failed put leaves that key out instead of failing
		// the call.
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static JSONObject error(String message) {
		// Local failure replies use the same error key as server replies, so getMessage(obj,
		// "error") reads both.
		JSONObject obj = new JSONObject();
		put(obj, "error", message);
		return obj;
	}

	/** Does its own work on a success, then hands the answer, success or failure, on to handler. */
	private abstract static class HandOn extends ILoveResponseHandler {
		private final ILoveResponseHandler handler;

		HandOn(ILoveResponseHandler handler) {
			this.handler = handler;
		}

		abstract void succeeded(int statusCode, JSONObject response);

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// succeeded runs first, so whatever it stores is in place before the caller's handler
			// sees the success.
			succeeded(statusCode, response);
			handler.onSuccess(statusCode, response);
		}

		@Override
		public void onFailure(int statusCode, JSONObject response) {
			// Failures pass through untouched and store nothing.
			handler.onFailure(statusCode, response);
		}
	}

	/** One JSON POST per SDK call to the publisher's API; a reply's code 1000 (or one of okCodes) is a success. */
	public class HttpClient {

		public void doCafeLog(int type, int articleId, int commentId) {
			JSONObject params = new JSONObject();
			put(params, "type", type);
			put(params, "article_id", articleId);
			put(params, "comment_id", commentId);
			post("cafelog", params, new ILoveResponseHandler());
		}

		void post(final String path, final JSONObject params, final ILoveResponseHandler handler, final int... okCodes) {
			// The login fields are added to the caller's own object, so every request body carries
			// token, username and private_key.
			put(params, "token", Settings.get_token());
			put(params, "username", Settings.get_username());
			put(params, "private_key", Settings.get_private_key());
			// init always goes to the base URL; other paths use the api_url from init and fall
			// back to the base URL while none is stored.
			final String base = path.equals("init") || TextUtils.isEmpty(Settings.getApiUrl()) ? Settings.get_baseUrl() : Settings.getApiUrl();
			// Each call gets its own thread, so replies can arrive in any order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject reply;
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + path).openConnection();
						// Ten-second connect and read limits; a timeout lands in the catch like
						// any other error.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						OutputStream out = conn.getOutputStream();
						out.write(params.toString().getBytes("UTF-8"));
						out.close();
						// Status 400 and above reads the error stream, so an error body holding a
						// code is still parsed and judged by that code.
						InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
						// A body that is not a JSON object throws here and is reported as the
						// network error with status -1.
						reply = new JSONObject(body.toString("UTF-8"));
					} catch (Exception e) {
						logError(path + " : " + e);
						handler.sendFailureMessage(-1, error(NETWORK_ERROR));
						return;
					}
					// A reply without code gets -1 and fails; with okCodes {3000, 94959}, code
					// 3000 succeeds while 2000 fails.
					int code = reply.optInt("code", -1);
					boolean ok = code == 1000;
					for (int okCode : okCodes) ok |= code == okCode;
					if (ok) handler.sendSuccessMessage(code, reply);
					else handler.sendFailureMessage(code, reply);
				}
			}).start();
		}
	}
}
