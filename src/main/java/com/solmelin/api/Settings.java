/*
 * Holds the process-wide configuration and session state of the SDK as static fields on an
 * Application subclass, so every part of the process reads and writes one shared copy through
 * static getters and setters. Most accessors store or return a field unchanged. Several JSON
 * getters create an empty object or array on first read, so callers never receive null from them.
 * The product name, product id and price lookups choose between a per-product JSON map and two
 * position-indexed arrays, depending on Ilovegame.m_bNewCharge. clear() and clean_friend_data()
 * each reset part of this state, and the link-info helpers maintain a list of {type, login}
 * entries keyed by type.
 */
package com.solmelin.api;

import android.app.Application;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and accessor is static, so the Application instance itself carries no state: values
 * live as long as the process and are shared by every caller. No method here synchronizes, so this
 * class does not order concurrent reads and writes from different threads.
 */
public final class Settings extends Application {
    /**
     * String fields start non-null (mostly "", with a few literal defaults), so callers can
     * compare them without a null check until a setter stores null; _server_list is the one string
     * field that starts as null.
     */
    static private String _username = "";
    static private String _kakaoid = "";
    static private String _user_id = "";
    static private int _icon = 0;
    static private String _appname = "";
	static private String _serverid = "";
    static private String _playerid = "";
	static private String _productId = "";
	static private String _token = "";
	/**
	 * Boxed Boolean rather than boolean, so set_islogin(null) is accepted and get_islogin then
	 * returns null, which throws if the caller unboxes it.
	 */
	static private Boolean _islogin = false;	
	/**
	 * clear() writes these same two literals back instead of emptying them, so requests built
	 * after a reset still have a base URL and key.
	 */
	static private String _baseUrl = "https://api.publisher.example/mobile";
	static private String _apikey = "YOUR_API_KEY";
	static private String _sender_id = "";
	/**
	 * Both start as "kr"; clear() restores _appLanguage to "kr" but leaves _region at whatever was
	 * last set.
	 */
	static private String _appLanguage = "kr";
	static private String _region = "kr";
	static private String _device_id = "";
	static private String _advertising_id = "";
	static private String _version = "";
	static private String _devicename = "";
	static private String _deviceos = "";
	static private String _order_id = "";
	static private String _private_key = "";
	static private String _app_public_key = "";
	static private String _bind_username = "";
	static private String _bind_password = "";
	static private String _bind_email = "";
	/**
	 * Kept as the string "1", unlike the int-typed _logintype and _store; clear() does not reset
	 * it.
	 */
	static private String _bind_type = "1";
	static private String _channelkey = "";
	static private String _store_id = "";
	static private String _giftusername = "";
	/**
	 * _store, _group_id and _logintype default to 1 and _game_id to 0, and clear() writes these
	 * same values back rather than zeroing them.
	 */
	static private int _store = 1;
	static private int _game_id = 0;
	static private int _group_id = 1;
	static private int _logintype = 1;
	static private boolean _messageblocked = false;
	static private boolean _sdkinit = false;
	/**
	 * _productLists and _priceLists are position-indexed arrays read by the legacy branches of
	 * get_productLists(String) and get_priceLists; _inappProducts is a map keyed by product code
	 * and read when Ilovegame.m_bNewCharge is true. get_productLists() also returns _productLists
	 * whole.
	 */
	static private JSONArray _productLists = null;
	static private JSONObject _inappProducts = null;
	static private String _inappkey = "";
	static private String _appcode = "";
	
	static private String _homepagesite = "";
	static private String _ticketsite = "";
	static private String _introsite = "";
	static private int _introsite_count = 0;
	static private String _eventsite = "";
	static private String _helpsite = "";
	static private String _rulesite = "";
	static private String _agreementsite = "";
	static private String _pushsite = "";
	/**
	 * Null until set_surveysite runs, and clear() sets it back to null, even though set_surveysite
	 * itself replaces a null argument with an empty array.
	 */
	static private JSONArray _surveysite = null;
	static private String _privacysite = "";
	
	static private String _useragree = "";
	
	static private JSONArray _priceLists = null;
	static private String _tnkad = "";
	static private String _tnk_cross = "";
	static private String _cashslide = "";
	static private String _cashslide_login = "";
	static private String _kakao_id = "";
	static private String _kakao_secret = "";
	static private String _kakao_prevkey = "";
	static private String _kakao_redirect = "";
	static private String _kakao_executeurl = "";
	static private String _kakao_templateid = "";
	static private String _kakao_invite_templateid = "";
	static private String _kakao_attack_templateid = "";
	static private String _nickname = "";
	static private String _sdkversion = "";
	static private String _updatecheck = "N";
	static private String _releaseversion = "";
	static private String _appid = "";
	static private String _google_analytics = "";
	static private int _version_code = 0;
	static private String _packagename = "";
	static private String _profileimageurl = "";
	static private String _hashedtoken = "";
	static private String _moresite = "";
	static private String _imageurlsite = "";
	static private String _referrer = "";
	/**
	 * The four _global_* lists start null and are built as empty arrays on first read by their
	 * getters; clean_friend_data() nulls them again so the next read starts from an empty list.
	 */
	static private JSONArray _global_friendlists = null;
	static private JSONArray _global_invitelists = null;
	static private JSONArray _global_ignoreinvitelists = null;
	static private JSONArray _global_giftlists = null;
	static private JSONObject _message_invite = null;
	static private JSONObject _message_gift = null;
	static private String _client_id = "";
	static private String _secret_key = "";
	/**
	 * Plain int counters with no bounds checks; both clear() and clean_friend_data() set them to
	 * 0.
	 */
	static private int _recv_gift_count = 0;
	static private int _send_gift_count = 0;
	static private int _invite_count = 0;
	static private String _namespace = "";
	/**
	 * Starts null and clear() sets it back to null, so get_serverlist can return null, unlike most
	 * string getters here.
	 */
	static private String _server_list = null;
	
	/**
	 * Holds one handler reference at a time; each set_lastHandler call replaces the previous one,
	 * and clear() does not release it.
	 */
	static private ILoveResponseHandler _lastHandler = null;
	
	/**
	 * Starts as "" and clear() sets "", but clean_friend_data() sets null, so readers can see
	 * either value after a reset.
	 */
	static private String _gameFriend_data_md5 = "";
	
	static private String _OpenKakaoButton = "";
	static private String _OpenKakaoContent = "";
	static private String _OpenKakaoImgUrl = "";
	static private String _email = "";
	static private String _simpleId = "";
	static private String _simplePassword = "";
	static private String _recommandGameList = "";
	static private String _hackAppPackageList = "";
	static private Boolean _isVisibleGameMore = false;
	static private Boolean _isVisibleGameAd = false;
	static private Boolean _isVisibleAgreePopup = false;
	static private String _naver_signature_key = "";
	/**
	 * Holds JSON objects that each carry a "type" string and a "login" field; get_link_info,
	 * insert_link_info and remove_sso_info all treat "type" as the key.
	 */
	static private JSONArray _link_info = null;
	static private int _userLevel = 0;
	static private Boolean _isUseGooglePlayService = false;
	static private List<String> _facebookPermission = null;
	static private String _useAdbrix = "";
	static private String _adbrixCrossKey = "";
	static private String _adbrixPopupKey = "";
	static private String _useAppsFlyer = "";
	static private String _appsFlyerAppId = "";
	/**
	 * From here down, most JSON objects are created empty on first read by their getters
	 * (_adjustData is the exception and can come back null). Of these objects, clear() resets only
	 * _social_landing_url and _reviews.
	 */
	static private JSONObject _linkingmsg = null;
	static private JSONObject _social_landing_url = null;
	static private JSONObject _reviews = null;
	static private JSONObject _adwords = null;
	static private JSONObject _s3data = null;
	static private JSONObject _webview_config = null;
	static private String _deviceCountry = "";
	static private String _deviceLanguage = "";
	static private String _deviceNetworkType = "";
	static private String _deviceNetworkCarrier = "";
	static private String _deviceDisplaySize = "";
	static private String _installStore = "";
	static private String _isEmul = "";
	static private String _isRooting = "";
	static private String _totalRamSize = "";
	static private String _availRamSize = "";
	static private String _internalStoreageSize = "";
	static private String _externalStoreageSize = "";
	static private String _deviceType = "";
	static private String _utcOffset = "";
	static private String _mcc = "";
	static private String _mnc = "";
	static private String _psuedoID = "";
	static private String _androididmd5 = "";
	static private String _adjustAppToken = "";
	static private JSONObject _adjustData = null;
	static private JSONObject _linking_info = null;
	static private boolean _isUseAppguard = false;
	static private JSONObject _menusEvent = null;
	static private JSONObject _menusHelp = null;
	static private String _cdnAddr = "";
	static private JSONObject _firebase = null;
	static private String _apiUrl = "";
	static private boolean _debugmode = false;
	static private boolean _debugable = false;
	static private ILovePermissionBuilder _permissionbuilder = null;
	static private String _fingerprint = "";
	static private int _lastConnectedServerId = 0;
	static private JSONObject _bannedWordList = null;
	static private String _ipCountry = "";

	/**
	 * Returns part of the state to its declared starting values. _baseUrl, _apikey, _appLanguage,
	 * _updatecheck, _store, _group_id and _logintype get their starting literals back, not empty
	 * values. Fields not listed here keep their current values: for example _token, _playerid,
	 * _region, _device_id, _private_key, _bind_type, _lastHandler, _isVisibleGameAd, and the
	 * lazily built JSON objects other than _reviews and _social_landing_url. Anything that must
	 * also be emptied has to be set separately.
	 */
	public static void clear()
	{
		_username = "";
		_kakaoid = "";
		_user_id = "";
        _icon = 0;
        _appname = "";
        _serverid = "";
		_productId = "";
		_islogin = false;	
		_baseUrl = "https://api.publisher.example/mobile";
		_apikey = "YOUR_API_KEY";
		_sender_id = "";
		_appLanguage = "kr";
		_order_id = "";
		_app_public_key = "";
		_bind_username = "";
		_bind_password = "";
		_bind_email = "";
		_channelkey = "";
		_store_id = "";
		_giftusername = "";
		_store = 1;
		_game_id = 0;
		_group_id = 1;
		_logintype = 1;
		_messageblocked = false;
		// After this, is_sdkinit() reports false until set_sdkinit(true) is called again.
		_sdkinit = false;
		// With these set to null, the legacy branches of get_productLists(String) and
		// get_priceLists have no array to read until set_productLists and set_priceLists store new
		// ones.
		_productLists = null;
		_inappProducts = null;
		_inappkey = "";
		_appcode = "";
		
		_homepagesite = "";
		_ticketsite = "";
		_introsite = "";
		_introsite_count = 0;
		_eventsite = "";
		_helpsite = "";
		_rulesite = "";
		// Null here, not an empty array, so get_surveysite returns null after clear() until
		// set_surveysite is called again.
		_surveysite = null;
		_privacysite = "";
		
		_useragree = "";
		
		_priceLists = null;
		_tnkad = "";
		_tnk_cross = "";
		_cashslide = "";
		_cashslide_login = "";
		_kakao_id = "";
		_kakao_secret = "";
		_kakao_prevkey = "";
		_kakao_redirect = "";
		_kakao_executeurl = "";
		_kakao_templateid = "";
		_kakao_invite_templateid = "";
		_kakao_attack_templateid = "";
		_nickname = "";
		_sdkversion = "";
		_updatecheck = "N";
		_releaseversion = "";
		_appid = "";
		_google_analytics = "";
		_version_code = 0;
		_packagename = "";
		_profileimageurl = "";
		_hashedtoken = "";
		_moresite = "";
		_imageurlsite = "";
		_referrer = "";
		// The getters rebuild these nulled lists as empty arrays on the next read.
		_global_friendlists = null;
		_global_invitelists = null;
		_global_ignoreinvitelists = null;
		_global_giftlists = null;
		_message_invite = null;
		_message_gift = null;
		_client_id = "";
		_secret_key = "";
		_recv_gift_count = 0;
		_send_gift_count = 0;
		_invite_count = 0;
		_namespace = "";
		// Null, not "", matching its initial value; get_serverlist returns null after this.
		_server_list = null;
		
		_gameFriend_data_md5 = "";
		
		_OpenKakaoButton = "";
		_OpenKakaoContent = "";
		_OpenKakaoImgUrl = "";
		_email = "";
		_simpleId = "";
		_simplePassword = "";
		_recommandGameList = "";
		_hackAppPackageList = "";
		_isVisibleGameMore = false;
		_isVisibleAgreePopup = false;
		_userLevel = 0;
		_link_info = null;
		_isUseGooglePlayService = false;
		_facebookPermission = null;
		_useAdbrix = "";
		_adbrixCrossKey = "";
		_adbrixPopupKey = "";
		_useAppsFlyer = "";
		_appsFlyerAppId = "";
		_social_landing_url = null;
		_reviews = null;
		
		_deviceCountry = "";
		_deviceLanguage = "";
		_deviceNetworkType = "";
		_deviceNetworkCarrier = "";
		_deviceDisplaySize = "";
		_installStore = "";
		_isEmul = "";
		_isRooting = "";
		_totalRamSize = "";
		_availRamSize = "";
		_internalStoreageSize = "";
		_externalStoreageSize = "";
		_deviceType = "";
		_utcOffset = "";
		_mcc = "";
		_mnc = "";
	}	
	
	public static String get_mnc()
	{
		return _mnc;
	}
	public static void set_mnc(String value)
	{
		_mnc = value;
	}
	
	public static String get_mcc()
	{
		return _mcc;
	}
	public static void set_mcc(String value)
	{
		_mcc = value;
	}
	
	public static String get_utcOffset()
	{
		return _utcOffset;
	}
	public static void set_utcOffset(String value)
	{
		_utcOffset = value;
	}
	
	public static String get_deviceType()
	{
		return _deviceType;
	}
	public static void set_deviceType(String value)
	{
		_deviceType = value;
	}
	
	/**
	 * The getter is spelled Storage while the field and setter use Storeage, so searches for this
	 * value need both spellings.
	 */
	public static String get_externalStorageSize()
	{
		return _externalStoreageSize;
	}
	public static void set_externalStoreageSize(String value)
	{
		_externalStoreageSize = value;
	}
	
	public static String get_internalStorageSize()
	{
		return _internalStoreageSize;
	}
	public static void set_internalStoreageSize(String value)
	{
		_internalStoreageSize = value;
	}
	
	public static String get_totalRamSize()
	{
		return _totalRamSize;
	}
	public static void set_totalRamSize(String value)
	{
		_totalRamSize = value;
	}
	
	/**
	 * The accessors use the name availableRamSize while the field is _availRamSize.
	 */
	public static String get_availableRamSize()
	{
		return _availRamSize;
	}
	public static void set_availableRamSize(String value)
	{
		_availRamSize = value;
	}
	
	public static String get_isRooting()
	{
		return _isRooting;
	}
	public static void set_isRooting(String value)
	{
		_isRooting = value;
	}
	
	public static String get_isEmul()
	{
		return _isEmul;
	}
	public static void set_isEmul(String value)
	{
		_isEmul = value;
	}
	
	public static String get_installStore()
	{
		return _installStore;
	}
	public static void set_installStore(String value)
	{
		_installStore = value;
	}
	
	public static String get_deviceDisplaySize()
	{
		return _deviceDisplaySize;
	}
	public static void set_deviceDisplaySize(String value)
	{
		_deviceDisplaySize = value;
	}
	
	public static String get_deviceNetworkCarrier()
	{
		return _deviceNetworkCarrier;
	}
	public static void set_deviceNetworkCarrier(String value)
	{
		_deviceNetworkCarrier = value;
	}
	
	public static String get_deviceNetworkType()
	{
		return _deviceNetworkType;
	}
	public static void set_deviceNetworkType(String value)
	{
		_deviceNetworkType = value;
	}
	
	public static String get_deviceCountry()
	{
		return _deviceCountry;
	}
	public static void set_deviceCountry(String value)
	{
		_deviceCountry = value;
	}
	
	public static String get_deviceLanguage()
	{
		return _deviceLanguage;
	}
	public static void set_deviceLanguage(String value)
	{
		_deviceLanguage = value;
	}
	
	public static String get_email()
	{
		return _email;
	}
	public static void set_email(String value)
	{		
		_email = value;
	}
	
	public static String get_simpleId()
	{
		return _simpleId;
	}
	public static void set_simpleId(String value)
	{
		_simpleId = value;
	}

	public static String get_simplePassword()
	{
		return _simplePassword;
	}
	public static void set_simplePassword(String value)
	{
		_simplePassword = value;
	}
	
	public static String get_kakao_prevkey()
	{
		return _kakao_prevkey;
	}
	public static void set_kakao_prevkey(String value)
	{
		_kakao_prevkey = value;
	}
	
	public static String get_kakao_redirect()
	{
		return _kakao_redirect;
	}
	public static void set_kakao_redirect(String value)
	{
		_kakao_redirect = value;
	}
	
	public static String get_kakao_secret()
	{
		return _kakao_secret;
	}
	public static void set_kakao_secret(String value)
	{
		_kakao_secret = value;
	}
	
	public static String get_kakao_id()
	{
		return _kakao_id;
	}
	public static void set_kakao_id(String value)
	{		
		_kakao_id = value;
	}
	
	
	public static String get_username()
	{
		return _username;
	}
	
	public static void set_username(String value)
	{
		_username = value;
	}
	
	public static String get_kakaoid()
	{
		return _kakaoid;
	}
	
	public static void set_kakaoid(String value)
	{
		_kakaoid = value;
	}
	
	public static int get_icon()
	{
		return _icon;
	}
	
	public static void set_icon(int value)
	{
		_icon = value;
	}
	
	public static String get_appname()
	{
		return _appname;
	}
	
	public static void set_appname(String value)
	{
		_appname = value;
	}
	
	public static String get_serverid()
	{
		return _serverid;
	}
	
	public static void set_serverid(String value)
	{
		_serverid = value;
	}
	
	public static String get_playerid()
	{
		return _playerid;
	}
	
	public static void set_playerid(String value)
	{
		_playerid = value;
	}
	
	public static String get_productId()
	{
		return _productId;
	}
	
	public static void set_productId(String value)
	{
		_productId = value;
	}
	
	public static String get_token()
	{
		return _token;
	}
	
	public static void set_token(String value)
	{
		_token = value;
	}
	
	/**
	 * Returns the boxed value exactly as stored: false initially and after clear(), but null if
	 * null was set.
	 */
	public static Boolean get_islogin()
	{
		return _islogin;
	}
	
	public static void set_islogin(Boolean value)
	{
		_islogin = value;
	}
	
	public static String get_baseUrl()
	{
		return _baseUrl;
	}
	
	public static void set_baseUrl(String value)
	{
		_baseUrl = value;
	}
	
	public static String get_apikey()
	{
		return _apikey;
	}
	
	public static void set_apikey(String value)
	{
		_apikey = value;
	}
	
	public static String get_sender_id()
	{
		return _sender_id;
	}
	
	public static void set_sender_id(String value)
	{
		_sender_id = value;
	}
	
	public static String get_advertising_id()
	{
		return _advertising_id;
	}
	
	public static void set_advertising_id(String value)
	{
		_advertising_id = value;
	}
	
	public static String get_version()
	{
		return _version;
	}
	
	public static void set_version(String value)
	{
		_version = value;
	}
	
	public static String get_devicename()
	{
		return _devicename;
	}
	
	public static void set_devicename(String value)
	{
		_devicename = value;
	}
	
	public static String get_deviceos()
	{
		return _deviceos;
	}
	
	public static void set_deviceos(String value)
	{
		_deviceos = value;
	}
	
	public static String get_order_id()
	{
		return _order_id;
	}
	
	public static void set_order_id(String value)
	{
		_order_id = value;
	}
	
	public static String get_private_key()
	{
		return _private_key;
	}
	
	public static void set_private_key(String value)
	{
		_private_key = value;
	}
	
	public static String get_app_public_key()
	{
		return _app_public_key;
	}
	
	public static void set_app_public_key(String value)
	{
		_app_public_key = value;
	}
	
	public static String get_bind_username()
	{
		return _bind_username;
	}
	
	public static void set_bind_username(String value)
	{
		_bind_username = value;
	}
	
	public static String get_bind_password()
	{
		return _bind_password;
	}
	
	public static void set_bind_password(String value)
	{
		_bind_password = value;
	}
	
	public static String get_bind_email()
	{
		return _bind_email;
	}
	
	public static void set_bind_email(String value)
	{
		_bind_email = value;
	}
	
	public static String get_bind_type()
	{
		return _bind_type;
	}
	
	public static void set_bind_type(String value)
	{
		_bind_type = value;
	}
	
	public static int get_store()
	{
		return _store;
	}
	
	public static void set_store(int value)
	{
		_store = value;
	}
	
	public static int get_game_id()
	{
		return _game_id;
	}
	
	public static void set_game_id(int value)
	{
		_game_id = value;
	}
	
	public static int get_group_id()
	{
		return _group_id;
	}
	
	public static void set_group_id(int value)
	{
		_group_id = value;
	}
	
	public static int get_logintype()
	{
		return _logintype;
	}
	
	public static void set_logintype(int value)
	{
		_logintype = value;
	}
	
	public static String get_channelkey()
	{
		return _channelkey;
	}
	
	public static void set_channelkey(String value)
	{
		_channelkey = value;
	}
	
	public static boolean is_sdkinit()
	{
		return _sdkinit;
	}
	
	public static void set_sdkinit(boolean value)
	{
		_sdkinit = value;
	}
	
	/**
	 * Returns the stored array itself, so changes a caller makes to it are seen by the legacy
	 * branch of get_productLists(String). Returns null before set_productLists runs and after
	 * clear().
	 */
	public static JSONArray get_productLists()
	{
		return _productLists;
	}
	
	/**
	 * Returns the "im_name" string stored under pid in the map set by set_inappProducts. Returns
	 * "" when Ilovegame.m_bNewCharge is false, the map is null or empty, pid is absent, its value
	 * is not a JSON object, or the name is empty. There is no index-based branch here, so with
	 * m_bNewCharge false the result is "". For example, with the map {"IAP0001": {"im_name": "Gem
	 * Pack"}} and pid "IAP0001", the result is "Gem Pack".
	 */
	public static String get_productName(String pid){

		String ret = "";
		

		if(Ilovegame.m_bNewCharge){
	
			JSONObject obj = get_inappProducts();
			if(obj != null && obj.length() > 0){

				if(obj.has(pid) == true){
					
					// optJSONObject returns null when the value under pid is not an object, and
					// the check below then leaves ret as "".
					JSONObject child = obj.optJSONObject(pid);
					if(child != null){
						
						// optString yields "" for a missing key, so the isEmpty test covers both a
						// missing name and an empty one.
						String str = child.optString("im_name");
						if(TextUtils.isEmpty(str) == false)
							ret = str;
						
					}
				}
			}			
		}

		return ret;
	}
	
	/**
	 * Maps a product code to a store product id. When Ilovegame.m_bNewCharge is set, it reads
	 * "pd_id" from the pid entry of the in-app map and falls back to "" the same way
	 * get_productName does. Otherwise it turns pid into a position using the switch below and
	 * reads that element of _productLists, so the array order must follow the index table. For
	 * example, "IAP0123" gives idx 3 and returns _productLists.getString(3).
	 */
	public static String get_productLists(String pid)
	{
		String ret = "";

		if(Ilovegame.m_bNewCharge){

			JSONObject obj = get_inappProducts();
			if(obj != null && obj.length() > 0){

				if(obj.has(pid) == true){

					JSONObject child = obj.optJSONObject(pid);
					if(child != null){

						String str = child.optString("pd_id");
						if(TextUtils.isEmpty(str) == false)
							ret = str;

					}
				}
			}			
		}
		else {

			// index of the legacy product code in the product list
			int idx = 0;	
			
			// A switch on a String calls pid.hashCode(), so a null pid throws NullPointerException
			// before any case is tested. Several code families share positions: IAP0101, IAP0120,
			// IAP0130 and the others at the head of each group map to 0, and the n-th code of a
			// family maps to n-1. For example, IAP0145 is the sixth code of the IAP014x family and
			// maps to 5.
			switch (pid) {
			case "IAP0001":
			
            	idx = 0;
            	
            	break;
            	
			case "IAP0002":
			
				idx = 1;
				
				break;
				
			case "IAP0003":
	
				idx = 2;
			
				break;
				
			case "IAP0004":

				idx = 3;
	        
				break;
	        
			case "IAP0005":
	
				idx = 4;
			
				break;
			
			case "IAP0006":
				
				idx = 5;
			
				break;
				
			case "IAP1000":
				
            	idx = 6;
            	
            	break;
            	
			case "IAP1001":
				
            	idx = 7;
            	
            	break;				
				
            case	"IAP0101":
            case	"IAP0120":
            case	"IAP0130":
            case	"IAP0140":
            case	"IAP0150":
            case	"IAP0160":
            case	"IAP0170":
            case	"IAP0220":
            case	"IAP0230":
            	
            	idx = 0;
            	
	            break;
	        
	        case	"IAP0102":
	        case	"IAP0121":
	        case	"IAP0131":
	        case	"IAP0141":
	        case	"IAP0151":
	        case	"IAP0161":
	        case	"IAP0171":
	        case	"IAP0221":
	        case	"IAP0231":
	        	
	        	idx = 1;
	        	
	            break;
	            
	        case	"IAP0103":
	        case	"IAP0122":
	        case	"IAP0132":
	        case	"IAP0142":
	        case	"IAP0152":
	        case	"IAP0162":
	        case	"IAP0172":
	        case	"IAP0222":
	        case	"IAP0232":
	        	
	        	idx = 2;
	        	
	            break;
	        
	        case	"IAP0104":
	        case	"IAP0123":
	        case	"IAP0133":
	        case	"IAP0143":
	        case	"IAP0153":
	        case	"IAP0163":
	        case	"IAP0173":
	        case	"IAP0223":
	        case	"IAP0233":
	        	
	        	idx = 3;
	        	
	            break;	
	            
	        case	"IAP0105":
	        case	"IAP0124":
	        case	"IAP0134":
	        case	"IAP0144":
	        case	"IAP0154":
	        case	"IAP0164":
	        case	"IAP0174":
	        case	"IAP0224":
	        case	"IAP0234":
	        	
	        	idx = 4;
	        	
	            break;
	            
	        case	"IAP0106":
	        case	"IAP0125":
	        case	"IAP0135":
	        case	"IAP0145":
	        case	"IAP0155":
	        case	"IAP0165":
	        case	"IAP0175":
	        case	"IAP0225":
	        case	"IAP0235":
	        	idx = 5;
	            break;
	            
	        case	"IAP0136":
	        case	"IAP0146":
	        case	"IAP0156":
	        case	"IAP0166":
	        case	"IAP0226":
	        case	"IAP0236":
				
            	idx = 6;
            	
            	break;	           
	            
	        case	"IAP0137":
	        case	"IAP0147":
	        case	"IAP0157":
	        case	"IAP0227":
	        case	"IAP0237":
             	
				idx = 7;
				
	            break;
	            
	        case	"IAP0138":
	        case	"IAP0148":
	        case	"IAP0228":
             	
				idx = 8;
				
	            break;
	            
	        case	"IAP0139":
	        case	"IAP0229":
             	
				idx = 9;
				
	            break;
	           
			// IAP0200 through IAP0219 map to 10 through 29, which is the last two digits plus 10.
			// IAP0220 and above are not in this run; they belong to the shared families above.
			case "IAP0200":
             	
				idx = 10;
				
	            break;	
	            
	        case "IAP0201":
             	
				idx = 11;
				
	            break; 	
	            
	        case "IAP0202":
             	
				idx = 12;
				
	            break; 
	            
	        case "IAP0203":
             	
				idx = 13;
				
	            break; 	
	             
	        case "IAP0204":
             	
				idx = 14;
				
	            break;	
	             
	        case "IAP0205":
             	
				idx = 15;
				
	            break; 	
	             
	        case "IAP0206":
             	
				idx = 16;
				
	            break; 
	        case "IAP0207":
             	
				idx = 17;
					
	             break;	
	        case "IAP0208":
             	
				idx = 18;
					
	             break; 	
	        case "IAP0209":
             	
				idx = 19;
					
	             break; 
	        case "IAP0210":
             	
				idx = 20;
					
	             break;	
	        case "IAP0211":
             	
				idx = 21;
					
	             break; 	
	             
	        case "IAP0212":
             	
				idx = 22;
					
	             break; 
	        case "IAP0213":
             	
				idx = 23;
					
	             break;	
	        case "IAP0214":
             	
				idx = 24;
					
	             break; 	
	             
	        case "IAP0215":
             	
				idx = 25;
					
	             break;	
	        case "IAP0216":
             	
				idx = 26;
					
	             break; 	
	             
	        case "IAP0217":
             	
				idx = 27;
					
	             break; 	
	             
	        case "IAP0218":
             	
				idx = 28;
					
	             break; 	
	        case "IAP0219":
             	
				idx = 29;
					
	             break; 	     
			// Codes not listed leave idx at 0, so an unknown pid returns the first element of the
			// array instead of "" whenever the array is not empty.
			default:
	            break;
			}
	
			// Only JSONException is caught. An index past the end of the array lands here and
			// leaves ret as "": for example, idx 12 on a 10-element list. set_productLists must
			// have stored an array before this branch runs.
			try
			{
				ret = _productLists.getString(idx);
	        } catch (JSONException e) {
	            e.printStackTrace();
			}
		}		
		
		return ret;
	}
	
	/**
	 * Stores the map by reference. get_productName, get_productLists(String) and get_priceLists
	 * read it through the private getter below, and only when Ilovegame.m_bNewCharge is true.
	 */
	public static void set_inappProducts(JSONObject value)
	{
		_inappProducts = value;
	}

	/**
	 * Private, so code outside this class can replace the map but reads it only through the three
	 * lookups.
	 */
	private static JSONObject get_inappProducts()
	{
		return _inappProducts;
	}
	
	
	public static void set_priceLists(JSONArray value)
	{
		_priceLists = value;
	}
	
	/**
	 * Uses the same two-branch lookup as get_productLists(String). It reads "im_price" from the
	 * in-app map when Ilovegame.m_bNewCharge is true; otherwise it reads a position in _priceLists
	 * chosen by its own switch. That switch is a separate copy of the index table, so compare the
	 * two case lists before adding or moving a code.
	 */
	public static String get_priceLists(String pid)	
	{
		String ret = "";

		if(Ilovegame.m_bNewCharge){

			JSONObject obj = get_inappProducts();
			if(obj != null && obj.length() > 0){

				if(obj.has(pid) == true){

					JSONObject child = obj.optJSONObject(pid);
					if(child != null){

						String str = child.optString("im_price");
						if(TextUtils.isEmpty(str) == false)
							ret = str;

					}
				}
			}			
		}
		else {

			// index of the legacy product code in the price list
			int idx = 0;

			// For example, "IAP0205" gives idx 15, and the price is _priceLists.getString(15); a
			// null pid throws here, as in the product switch.
			switch( pid )
			{
			case "IAP0001":

				idx = 0;

				break;

			case "IAP0002":

				idx = 1;

				break;

			case "IAP0003":

				idx = 2;

				break;

			case "IAP0004":

				idx = 3;
				break;

			case "IAP0005":

				idx = 4;

				break;

			case "IAP0006":

				idx = 5;

				break;

			case "IAP1000":

				idx = 6;

				break;			
			case "IAP1001":

				idx = 7;

				break;

			case	"IAP0101":
			case	"IAP0120":
			case	"IAP0130":
			case	"IAP0140":
			case	"IAP0150":
			case	"IAP0160":
			case	"IAP0220":
			case	"IAP0230":

				idx = 0;

				break;

			case	"IAP0102":
			case	"IAP0121":
			case	"IAP0131":
			case	"IAP0141":
			case	"IAP0151":
			case	"IAP0161":
			case	"IAP0221":
			case	"IAP0231":

				idx = 1;

				break;

			case	"IAP0103":
			case	"IAP0122":
			case	"IAP0132":
			case	"IAP0142":
			case	"IAP0152":
			case	"IAP0162":
			case	"IAP0222":
			case	"IAP0232":

				idx = 2;

				break;

			case	"IAP0104":
			case	"IAP0123":
			case	"IAP0133":
			case	"IAP0143":
			case	"IAP0153":
			case	"IAP0163":
			case	"IAP0223":
			case	"IAP0233":

				idx = 3;

				break;	

			case	"IAP0105":
			case	"IAP0124":
			case	"IAP0134":
			case	"IAP0144":
			case	"IAP0154":
			case	"IAP0164":
			case	"IAP0224":
			case	"IAP0234":

				idx = 4;

				break;

			case	"IAP0106":
			case	"IAP0125":
			case	"IAP0135":
			case	"IAP0145":
			case	"IAP0155":
			case	"IAP0165":
			case	"IAP0225":
			case	"IAP0235":
				idx = 5;
				break;

			case	"IAP0136":
			case	"IAP0146":
			case	"IAP0156":
			case	"IAP0166":
			case	"IAP0226":
			case	"IAP0236":

				idx = 6;

				break;	           

			case	"IAP0137":
			case	"IAP0147":
			case	"IAP0157":
			case	"IAP0227":
			case	"IAP0237":

				idx = 7;

				break;

			case	"IAP0138":
			case	"IAP0148":
			case	"IAP0228":

				idx = 8;

				break;

			case	"IAP0139":
			case	"IAP0229":

				idx = 9;

				break;

			case "IAP0200":

				idx = 10;

				break;	

			case "IAP0201":

				idx = 11;

				break; 	

			case "IAP0202":

				idx = 12;

				break; 

			case "IAP0203":

				idx = 13;

				break; 	

			case "IAP0204":

				idx = 14;

				break;	

			case "IAP0205":

				idx = 15;

				break; 	

			case "IAP0206":

				idx = 16;

				break; 

				case "IAP0207":

				idx = 17;

					break;	
				case "IAP0208":

				idx = 18;

					break; 	
				case "IAP0209":

				idx = 19;

					break; 	

				case "IAP0210":

				idx = 20;

					break;	
				case "IAP0211":

				idx = 21;

					break; 	

				case "IAP0212":

				idx = 22;

					break; 

				case "IAP0213":

				idx = 23;

					break;	
				case "IAP0214":

				idx = 24;

					break; 	

				case "IAP0215":

				idx = 25;

					break;	
				case "IAP0216":

				idx = 26;

					break; 	

				case "IAP0217":

				idx = 27;

					break; 	

				case "IAP0218":

				idx = 28;

					break; 	
				case "IAP0219":

				idx = 29;

					break; 	


			// An unlisted code reads index 0, the same fallback the product switch uses.
			default:
				break;
			}

			// An out-of-range index raises JSONException, which is logged and leaves ret as "".
			// set_priceLists must have stored an array before this branch runs.
			try
			{
				ret = _priceLists.getString(idx);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		

		return ret;
	}
	
	/**
	 * Stores the array by reference, so later changes to the caller's array also change what the
	 * legacy lookups read.
	 */
	public static void set_productLists(JSONArray value)
	{
		_productLists = value;
	}
	
	public static String get_inappkey()
	{
		return _inappkey;
	}
	
	public static void set_inappkey(String value)
	{
		_inappkey = value;
	}
	
	public static String get_appcode()
	{
		return _appcode;
	}
	
	public static void set_appcode(String value)
	{
		_appcode = value;
	}
	
	public static String get_homepagesite()
	{
		return _homepagesite;
	}
	
	public static void set_homepagesite(String value)
	{
		_homepagesite = value;
	}
	
	public static String get_introsite()
	{
		return _introsite;
	}
	
	public static void set_introsite(String value)
	{
		_introsite = value;
	}
	
	public static String get_eventsite()
	{
		return _eventsite;
	}
	
	public static void set_eventsite(String value)
	{
		_eventsite = value;
	}
	
	public static String get_helpsite()
	{
		return _helpsite;
	}
	
	public static void set_helpsite(String value)
	{
		_helpsite = value;
	}
	
	public static String get_rulesite()
	{
		return _rulesite;
	}
	
	public static void set_rulesite(String value)
	{
		_rulesite = value;
	}
	
	public static String get_privacysite()
	{
		return _privacysite;
	}
	
	public static void set_privacysite(String value)
	{
		_privacysite = value;
	}
	
	public static String get_useragree()
	{
		return _useragree;
	}
	
	public static void set_useragree(String value)
	{
		_useragree = value;
	}
	
	public static String get_tnkad()
	{
		return _tnkad;
	}
	
	public static void set_tnkad(String value)
	{
		_tnkad = value;
	}
	
	public static String get_tnk_cross()
	{
		return _tnk_cross;
	}
	
	public static void set_tnk_cross(String value)
	{
		_tnk_cross = value;
	}
	
	public static String get_cashslide()
	{
		return _cashslide;
	}
	
	public static void set_cashslide(String value)
	{
		_cashslide = value;
	}
	
	public static String get_nickname()
	{
		return _nickname;
	}
	
	public static void set_nickname(String value)
	{
		_nickname = value;
	}
	
	public static String get_sdkversion()
	{
		return _sdkversion;
	}
	
	public static void set_sdkversion(String value)
	{
		_sdkversion = value;
	}
	
	public static String get_kakao_executeurl()
	{
		return _kakao_executeurl;
	}
	
	public static void set_kakao_executeurl(String value)
	{
		_kakao_executeurl = value;
	}
	
	public static String get_kakao_templateid()
	{
		return _kakao_templateid;
	}
	
	public static void set_kakao_templateid(String value)
	{
		_kakao_templateid = value;
	}
	
	public static String get_kakao_invite_templateid()
	{
		return _kakao_invite_templateid;
	}
	
	public static void set_kakao_invite_templateid(String value)
	{
		_kakao_invite_templateid = value;
	}
	
	public static String get_kakao_attack_templateid()
	{
		return _kakao_attack_templateid;
	}
	
	public static void set_kakao_attack_templateid(String value)
	{
		_kakao_attack_templateid = value;
	}
	
	public static String get_agreementsite()
	{
		return _agreementsite;
	}
	
	public static void set_agreementsite(String value)
	{
		_agreementsite = value;
	}
	
	public static String get_pushsite()
	{
		return _pushsite;
	}
	
	public static void set_pushsite(String value)
	{
		_pushsite = value;
	}
	
	public static JSONArray get_surveysite()
	{
		return _surveysite;
	}
	
	/**
	 * Replaces null with a new empty array, so after any call here get_surveysite returns a
	 * non-null array; only the initial state and clear() leave it null.
	 */
	public static void set_surveysite(JSONArray value)
	{
		if(value == null)
			_surveysite = new JSONArray();
		else
			_surveysite = value;
	}
	
	public static String get_user_id()
	{
		return _user_id;
	}
	
	public static void set_user_id(String value)
	{
		_user_id = value;
	}
	
	public static int get_introsite_count()
	{
		return _introsite_count;
	}
	
	public static void set_introsite_count(int value)
	{
		_introsite_count = value;
	}
	
	/**
	 * Starts as "N", and clear() restores "N" rather than "".
	 */
	public static String get_updatecheck()
	{
		return _updatecheck;
	}
	
	public static void set_updatecheck(String value)
	{
		_updatecheck = value;
	}
	
	public static String get_releaseversion()
	{
		return _releaseversion;
	}
	
	public static void set_releaseversion(String value)
	{
		_releaseversion = value;
	}
	
	public static String get_appid()
	{
		return _appid;
	}
	
	public static void set_appid(String value)
	{
		_appid = value;
	}
	
	public static String get_google_analytics()
	{
		return _google_analytics;
	}
	
	public static void set_google_analytics(String value)
	{
		_google_analytics = value;
	}
	
	public static String get_store_id()
	{
		return _store_id;
	}
	
	public static void set_store_id(String value)
	{
		_store_id = value;
	}
	
	public static int get_version_code()
	{
		return _version_code;
	}
	
	public static void set_version_code(int value)
	{
		_version_code = value;
	}
	
	public static String get_packagename()
	{
		return _packagename;
	}
	
	public static void set_packagename(String value)
	{
		_packagename = value;
	}
	
	public static String get_profileimageurl()
	{
		return _profileimageurl;
	}
	
	public static void set_profileimageurl(String value)
	{
		_profileimageurl = value;
	}
	
	public static String get_hashedtoken()
	{
		return _hashedtoken;
	}
	
	public static void set_hashedtoken(String value)
	{
		_hashedtoken = value;
	}
	
	public static String get_moresite()
	{
		return _moresite;
	}
	
	public static void set_moresite(String value)
	{
		_moresite = value;
	}
	
	public static String get_imageurlsite()
	{
		return _imageurlsite;
	}
	
	public static void set_imageurlsite(String value)
	{
		_imageurlsite = value;
	}
	
	
	/**
	 * Creates an empty array the first time the field is null and keeps it. Callers therefore get
	 * a non-null array, and entries they add persist in the shared field until
	 * set_global_friendlists or clean_friend_data replaces it.
	 */
	public static JSONArray get_global_friendlists()
	{
		if(_global_friendlists == null)
		{
			// Building the JSONArray from an empty collection gives an empty array; the ArrayList
			// is used only as the constructor argument.
			ArrayList<Object> userList = new ArrayList<Object>();
		    _global_friendlists = new JSONArray(userList);
		}
		
		return _global_friendlists;
	}
	
	public static void set_global_friendlists(JSONArray value)
	{
		_global_friendlists = value;
	}
	
	
	/**
	 * Same lazy creation as get_global_friendlists, for the invite list.
	 */
	public static JSONArray get_global_invitelists()
	{
		if(_global_invitelists == null)
		{
			ArrayList<Object> userList = new ArrayList<Object>();
		    _global_invitelists = new JSONArray(userList);
		}
		
		return _global_invitelists;
	}
	
	public static void set_global_invitelists(JSONArray value)
	{
		_global_invitelists = value;
	}
	
	public static String get_referrer()
	{
		return _referrer;
	}
	
	public static void set_referrer(String value)
	{
		_referrer = value;
	}
	
	
	/**
	 * Same lazy creation as get_global_friendlists, for the ignored-invite list.
	 */
	public static JSONArray get_global_ignoreinvitelists()
	{
		if(_global_ignoreinvitelists == null)
		{
			ArrayList<Object> userList = new ArrayList<Object>();
		    _global_ignoreinvitelists = new JSONArray(userList);
		}
		
		return _global_ignoreinvitelists;
	}
	
	public static void set_global_ignoreinvitelists(JSONArray value)
	{
		_global_ignoreinvitelists = value;
	}
	
	public static String get_client_id()
	{
		return _client_id;
	}
	
	public static void set_client_id(String value)
	{
		_client_id = value;
	}
	
	
	public static String get_secret_key()
	{
		return _secret_key;
	}
	
	public static void set_secret_key(String value)
	{
		_secret_key = value;
	}
	
	/**
	 * Same lazy creation as get_global_friendlists, for the gift list.
	 */
	public static JSONArray get_global_giftlists()
	{
		if(_global_giftlists == null)
		{
			ArrayList<Object> userList = new ArrayList<Object>();
		    _global_giftlists = new JSONArray(userList);
		}
		
		return _global_giftlists;
	}
	
	public static void set_global_giftlists(JSONArray value)
	{
		_global_giftlists = value;
	}
	
	public static int get_recv_gift_count()
	{
		return _recv_gift_count;
	}
	
	public static void set_recv_gift_count(int value)
	{
		_recv_gift_count = value;
	}
	
	public static int get_send_gift_count()
	{
		return _send_gift_count;
	}
	
	public static void set_send_gift_count(int value)
	{
		_send_gift_count = value;
	}
	
	
	public static int get_invite_count()
	{
		return _invite_count;
	}
	
	public static void set_invite_count(int value)
	{
		_invite_count = value;
	}
	
	
	public static String get_namespace()
	{
		return _namespace;
	}
	
	public static void set_namespace(String value)
	{
		_namespace = value;
	}
	
	public static String get_giftusername()
	{
		return _giftusername;
	}
	
	public static void set_giftusername(String value)
	{
		_giftusername = value;
	}
	
	public static boolean is_debugable()
	{
		return _debugable;
	}
	
	public static void set_debugable(boolean value)
	{
		_debugable = value;
	}
	
	/**
	 * Creates and keeps an empty object when none is stored, unlike get_message_gift below, which
	 * returns null when unset.
	 */
	public static JSONObject get_message_invite()
	{
		if(_message_invite == null)
		{
			_message_invite = new JSONObject();
		}
		
		return _message_invite;
	}
	
	public static void set_message_invite(JSONObject value)
	{
		_message_invite = value;
	}
	
	/**
	 * No lazy creation: returns null until set_message_gift is called, and again after clear().
	 */
	public static JSONObject get_message_gift()
	{
		return _message_gift;
	}
	
	public static void set_message_gift(JSONObject value)
	{
		_message_gift = value;
	}
	
	/**
	 * Resets only the friend, invite and gift state. The four lists are nulled so their getters
	 * rebuild them empty on the next read, and the three counters drop to 0. The MD5 is set to
	 * null rather than the "" that clear() uses, so code comparing get_gameFriend_data_md5() with
	 * a new hash must handle null.
	 */
	public static void clean_friend_data()
	{
		set_global_invitelists( null);
		set_global_friendlists( null);
		set_global_ignoreinvitelists( null);
		set_global_giftlists( null);
		set_invite_count( 0);
		set_recv_gift_count( 0);
		set_send_gift_count( 0);
		set_gameFriend_data_md5( null);
	}
	
	public static String get_cashslide_login()
	{
		return _cashslide_login;
	}
	
	public static void set_cashslide_login(String value)
	{
		_cashslide_login = value;
	}
	
	public static String get_ticketsite()
	{
		return _ticketsite;
	}
	
	public static void set_ticketsite(String value)
	{
		_ticketsite = value;
	}
	
	public static ILoveResponseHandler get_lastHandler()
	{
		return _lastHandler;
	}
	
	/**
	 * Replaces any earlier handler; the reference stays held after clear() until another call here
	 * changes it.
	 */
	public static void set_lastHandler(ILoveResponseHandler handler)
	{
		_lastHandler = handler;
	}
	
	public static boolean is_messageblocked()
	{
		return _messageblocked;
	}
	
	public static void set_messageblocked(boolean value)
	{
		_messageblocked = value;
	}	
	
	/**
	 * Stores the value as given, null included; nothing here parses or checks the string.
	 */
	public static void set_serverlist(String value)
	{
		_server_list = value;
	}
	
	public static String get_serverlist()
	{
		return _server_list;
	}
	
	public static void set_gameFriend_data_md5(String value)
	{
		_gameFriend_data_md5 = value;
	}
	
	public static String get_gameFriend_data_md5()
	{
		return _gameFriend_data_md5;
	}
	
	
	public static void set_OpenKakaoButton(String value)
	{
		_OpenKakaoButton = value;
	}
	
	public static String get_OpenKakaoButton()
	{
		return _OpenKakaoButton;
	}
	
	public static void set_OpenKakaoContent(String value)
	{
		_OpenKakaoContent = value;
	}
	
	public static String get_OpenKakaoContent()
	{
		return _OpenKakaoContent;
	}
	
	public static void set_OpenKakaoImageURL(String value)
	{
		_OpenKakaoImgUrl = value;
	}
	
	public static String get_OpenKakaoImgURL()
	{
		return _OpenKakaoImgUrl;
	}
	
	public static String get_appLanguage()
	{
		return _appLanguage;
	}
	
	public static void set_appLanguage(String value)
	{
		_appLanguage = value;
	}
	
	public static String get_region()
	{
		return _region;
	}
	
	public static void set_region(String value)
	{
		_region = value;
	}
	
	public static void set_recommandGameList(String value) {
		_recommandGameList = value;
	}
	
	public static String get_recommandGameList() {
		return _recommandGameList;
	}
	
	public static void setHackAppPackageList(String value) {
		_hackAppPackageList = value;
	}
	
	public static String getHackAppPackageList() {
		return _hackAppPackageList;
	}
	
	/**
	 * Stores a boxed Boolean, so null is accepted and get_isUseGooglePlayService then returns
	 * null.
	 */
	public static void setUseGooglePlayService(Boolean value) {
		_isUseGooglePlayService = value;
	}
	
	public static Boolean get_isUseGooglePlayService() {
		return _isUseGooglePlayService;
	}
	
	public static void set_isVisibleGameMore(Boolean value) {
		_isVisibleGameMore = value;
	}
	
	public static Boolean get_isVisibleGameMore() {
		return _isVisibleGameMore;
	}
	
	public static void set_isVisibleGameAd(Boolean value) {
		_isVisibleGameAd = value;
	}
	
	public static Boolean get_isVisibleGameAd() {
		return _isVisibleGameAd;
	}
	
	public static void set_isVisibleAgreePopup(Boolean value) {
		_isVisibleAgreePopup = value;
	}
	
	public static Boolean get_isVisibleAgreePopup() {
		return _isVisibleAgreePopup;
	}
	
	public static void setUserLevel(int value) {
		_userLevel = value;
	}
	
	public static int getUserLevel() {
		return _userLevel;
	}
	
	public static String get_naver_signature_key() {
		return _naver_signature_key;
	}
	
	public static void set_naver_signature_key(String value) {
		_naver_signature_key = value;
	}
	
	/**
	 * Scans _link_info in order and returns true at the first entry whose "type" equals type.
	 * Returns false for a null or empty list or when nothing matches. An entry without a string
	 * "type" throws JSONException, which is logged and skipped, so later entries are still
	 * checked. type must be non-null because type.equals is called on it. For example, with
	 * entries of type "guest" and "mail", "mail" gives true and "phone" gives false.
	 */
	public static boolean get_link_info(String type) {
		
		boolean ret = false;
		
		if(_link_info != null)
		{
			int len = _link_info.length();
			if(len > 0)
			{
				for(int i = 0;i < len; i++)
				{
					try
					{
						JSONObject sso = _link_info.getJSONObject(i);
						
						String sso_type = sso.getString("type");
						if(type.equals(sso_type))
						{
							return true;
						}
					}
			        catch (JSONException e) {
			            e.printStackTrace();
					}
				}
			}
		}
		
		
		return ret;
	}
	
	/**
	 * Appends {"type": type, "login": ""} only when no entry with that type exists, creating the
	 * array first if it is null, so repeated calls with the same type leave a single entry. The
	 * scan does not stop at the first match; it reads the whole list before deciding.
	 */
	public static void insert_link_info(String type)
	{
		if(_link_info == null)
			_link_info = new JSONArray();
		
		int len = _link_info.length();
		boolean is_exist = false;
		if(len > 0)
		{
			for(int i = 0;i < len; i++)
			{
				try
				{
					JSONObject sso = _link_info.getJSONObject(i);
					
					String sso_type = sso.getString("type");
					if(sso_type.equals(type))
					{
						is_exist = true;
					}
				}
		        catch (JSONException e) {
		            e.printStackTrace();
				}
			}
		}
		
		if(is_exist == false)
		{
			try 
			{
				JSONObject sso = new JSONObject();
				sso.put("type", type);
				sso.put("login", "");
				
				// Appends to the shared array in place, so any caller holding the same JSONArray
				// reference sees the new entry.
				_link_info.put(sso);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a new array from the entries whose "type" differs from type, then swaps it in. An
	 * entry whose "type" cannot be read throws before it is copied, so such entries are dropped as
	 * well. A null or empty list is left as it is. For example, removing "b" from entries of type
	 * a, b and c leaves a and c in their original order.
	 */
	public static void remove_sso_info(String type) {
		
		if(_link_info != null)
		{
			JSONArray temp = new JSONArray();
			
			int len = _link_info.length();
			if(len > 0)
			{
				for(int i = 0;i < len; i++)
				{
					try
					{
						JSONObject sso = _link_info.getJSONObject(i);
						
						String sso_type = sso.getString("type");
						if(!sso_type.equals(type))
						{
							// Copies the original element reference, so the kept entries are the
							// same JSONObject instances as before.
							temp.put(_link_info.get(i));
						}
					}
			        catch (JSONException e) {
			            e.printStackTrace();
					}
				}
				
				// The old array is not modified; only the field is pointed at the filtered copy,
				// so other holders of the old array still see every entry.
				_link_info = temp;
			}
		}
	}
	
	/**
	 * Replaces the list as a whole. Passing null makes get_link_info return false for every type
	 * and lets insert_link_info start a new array.
	 */
	public static void set_link_info(JSONArray value) {
		_link_info = value;
	}
	
	public static void set_facebookPermission(List<String> permission) {
		_facebookPermission = permission;
	}
	
	public static List<String> get_facebookPermission() {
		return _facebookPermission;
	}
	
	public static void setUseAdbrix(String value) {
		_useAdbrix = value;
	}
	
	public static String getUseAdbrix() {
		return _useAdbrix;
	}
	
	public static void setAdbrixCrossKey(String value) {
		_adbrixCrossKey = value;
	}
	
	public static String getAdbrixCrossKey() {
		return _adbrixCrossKey;
	}
	
	public static void setAdbrixPopupKey(String value) {
		_adbrixPopupKey = value;
	}
	
	public static String getAdbrixPopupKey() {
		return _adbrixPopupKey;
	}
	
	public static void setUseAppsFlyer(String value) {
		_useAppsFlyer = value;
	}
	
	public static String getUseAppsFlyer() {
		return _useAppsFlyer;
	}
	
	public static void setAppsFlyerAppID(String value) {
		_appsFlyerAppId = value;
	}
	
	public static String getAppsFlyerAppID() {
		return _appsFlyerAppId;
	}
	
	public static void setLinkingMessage(JSONObject value) {
		_linkingmsg = value;
	}
	
	/**
	 * Creates and stores an empty object when none is set, then uses optString, which yields ""
	 * for a missing key, so this does not return null. After setLinkingMessage(null), the next
	 * read here simply creates another empty object.
	 */
	public static String getLinkingMessage(String key) {
		String ret = "";
		
		if(_linkingmsg == null)
			_linkingmsg = new JSONObject();
		
		ret = _linkingmsg.optString(key);
		
		return ret;
	}
	
	public static void setSocialLandingUrl(JSONObject value) {
		_social_landing_url = value;
	}
	
	/**
	 * Same pattern as getLinkingMessage, for the landing-URL map. clear() nulls this map, and the
	 * next read recreates it empty.
	 */
	public static String getSocialLandingUrl(String key) {
		String ret = "";
		
		if(_social_landing_url == null)
			_social_landing_url = new JSONObject();
		
		ret = _social_landing_url.optString(key);
		
		return ret;
	}
	
	public static void setAdwords(JSONObject value) {
		_adwords = value;
	}
	
	/**
	 * Returns the stored object itself, creating an empty one when the field is null, so values a
	 * caller puts into it are seen by later callers. getReviews, getAwsS3, getWebviewConfig,
	 * getLinkingInfo, getMenusEvent, getMenusHelp, getFirebase and getBannedWordList follow this
	 * same pattern.
	 */
	public static JSONObject getAdwords() {
		if(_adwords == null)
			_adwords = new JSONObject();
		
		return _adwords;
	}
	
	public static void setReviews(JSONObject value) {
		_reviews = value;
	}
	
	/**
	 * clear() nulls _reviews, so the first call here after a reset hands back a new empty object.
	 */
	public static JSONObject getReviews() {
		if(_reviews == null)
			_reviews = new JSONObject();
		
		return _reviews;
	}
	
	public static void setAwsS3(JSONObject value) {
		_s3data = value;
	}
	
	public static JSONObject getAwsS3() {
		if(_s3data == null)
			_s3data = new JSONObject();
		
		return _s3data;
	}
	
	public static void setWebviewConfig(JSONObject value) {
		_webview_config = value;
	}
	
	public static JSONObject getWebviewConfig() {
		if(_webview_config == null)
			_webview_config = new JSONObject();
		
		return _webview_config;
	}
	
	public static void setLinkingInfo(JSONObject value) {
		_linking_info = value;
	}
	
	public static JSONObject getLinkingInfo() {
		if(_linking_info == null)
			_linking_info = new JSONObject();
		
		return _linking_info;
	}
	
	public static void setAdjustAppToken(String value) {
		_adjustAppToken = value;
	}
	
	public static String getAdjustAppToken() {
		return _adjustAppToken;
	}
	
	public static void setAdjustData(JSONObject value) {
		_adjustData = value;
	}
	
	/**
	 * No lazy creation: returns null until setAdjustData is called; clear() does not reset it.
	 */
	public static JSONObject getAdjustData() {
		return _adjustData;
	}
	
	public static boolean isUseAppguard() {
		return _isUseAppguard;
	}
	
	public static void setUseAppguard(boolean value) {
		_isUseAppguard = value;
	}
	
	public static JSONObject getMenusEvent() {
		if(_menusEvent == null)
			_menusEvent = new JSONObject();
		
		return _menusEvent;
	}
	
	public static void setMenusEvent(JSONObject value) {
		_menusEvent = value;
	}
	
	public static JSONObject getMenusHelp() {
		if(_menusHelp == null)
			_menusHelp = new JSONObject();
		
		return _menusHelp;
	}
	
	public static void setMenusHelp(JSONObject value) {
		_menusHelp = value;
	}
	
	public static String getCdn() {
		return _cdnAddr;
	}
	
	public static void setCdn(String value) {
		_cdnAddr = value;
	}
	
	public static JSONObject getFirebase() {
		if(_firebase == null)
			_firebase = new JSONObject();
		
		return _firebase;
	}
	
	public static void setFirebase(JSONObject value) {
		_firebase = value;
	}
	
	public static String getApiUrl() {
		return _apiUrl;
	}
	
	public static void setApiUrl(String value) {
		_apiUrl = value;
	}
	
	public static boolean isDebugMode() {
		return _debugmode;
	}
	
	public static void setDebugMode(boolean value) {
		_debugmode = value;
	}
	
	public static ILovePermissionBuilder get_permissionbuilder() {
		return _permissionbuilder;
	}
	
	public static void set_permissionbuilder(ILovePermissionBuilder value) {
		_permissionbuilder = value;
	}
	
	public static String get_fingerprint() {
		return _fingerprint;
	}
	
	public static void set_fingerprint(String value) {
		_fingerprint = value;
	}
	
	public static int getLastConnectedServerId() {
		return _lastConnectedServerId;
	}
	
	public static void setLastConnectedServerId(int value) {
		_lastConnectedServerId = value;
	}
	
	public static String get_psuedoID()
	{
		return _psuedoID;
	}
	
	public static void set_psuedoID(String value) 
	{
		_psuedoID = value;
	}
	
	public static String get_androidIDMD5()
	{
		return _androididmd5;
	}
	
	public static void set_androidIDMD5(String value) 
	{
		_androididmd5 = value;
	}
	
	public static void setBannedWordList(JSONObject value) {
		_bannedWordList = value;
	}
	
	/**
	 * Starts as an empty object on first read, and clear() does not reset it, so a word list that
	 * has been set stays until setBannedWordList replaces it.
	 */
	public static JSONObject getBannedWordList() {
		if(_bannedWordList == null)
			_bannedWordList = new JSONObject();
		
		return _bannedWordList;
	}
	
	/**
	 * Reads the value written through the package-private setter below; it starts as "" and
	 * clear() does not reset it.
	 */
	public static String getIPCountry() {
		return _ipCountry;
	}
	
	/**
	 * Package-private, so only classes in com.solmelin.api can change the IP country, while
	 * reading it is public.
	 */
	static void setIPCountry(String value) {
		_ipCountry = value;
	}
}
