/*
 * Links the game account to a Facebook or Google sign-in, or lets a guest leave, and closes with a
 * result code through finishWithData. onCreate reads the "scheme" extra. "google" runs a Google
 * flow with no buttons, starting from initManager; any other value builds a button panel whose
 * clicks start doFBLogin or doGPLogin. Both fetch the provider's local user and call doLinking,
 * which sends the ids to iloveapi.linkingProc. The server reply ends in finishWithToast,
 * finishWithPopup, or a confirm dialog that calls doLinking again. State shared across these
 * steps: "1"/"0" linked flags and cached profiles in ILoveShared under "ilovelinking", the link
 * key under "ilovesimplelogin", and the pending credential fields.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.ilovegamesdk.R;
import com.solmelin.social.SocialFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

import org.json.JSONObject;

public class ILoveLinkingActivity extends ILoveBaseActivity implements View.OnClickListener {
	/**
	 * Result codes given to finishWithData. For the three success codes and MOVE, the finish
	 * helpers store the provider's linked flag as "1". For the two negative codes they force a
	 * logout of that provider.
	 */
	public static final int ILOVELINKING_SUCCESSWITHFINISH = 1;
	public static final int ILOVELINKING_SUCCESS = 2;
	public static final int ILOVELINKING_MOVE = 3;
	public static final int ILOVELINKING_RETRY = 4;
	public static final int ILOVELINKING_FAIL = -1;
	public static final int ILOVELINKING_FAILWITHFINISH = -2;
	
	/**
	 * Linking types passed to doLinking and the finish helpers. The guest value matches neither
	 * provider branch there, so finishing with it changes no stored flag and logs out of nothing.
	 */
	static final int LINKINGTYPE_FACEBOOK = ILoveLinkingManager.LINKINGTYPE_FACEBOOK;
	static final int LINKINGTYPE_GOOGLEPLUS = ILoveLinkingManager.LINKINGTYPE_GOOGLEPLUS;
	static final int LINKINGTYPE_GUEST = 2;
	
	/**
	 * Keys resolved to display text through Settings.getLinkingMessage.
	 */
	static final String MESSAGE_KEY_CANCEL = "linking_message_cancel";
	static final String MESSAGE_KEY_GUIDE_LINK = "linking_message_guide_link";
	static final String MESSAGE_KEY_NOT_LINK = "linking_message_not_link";
	static final String MESSAGE_KEY_OK = "linking_message_ok";
	static final String MESSAGE_KEY_OPEN = "linking_message_open";
	static final String MESSAGE_KEY_OPEN_ACCOUNT = "linking_message_open_account";
	static final String MESSAGE_KEY_OVERWRITE = "linking_message_overwrite";
	static final String MESSAGE_KEY_OVERWRITE_ACCOUNT = "linking_message_overwrite_account";
	static final String MESSAGE_KEY_CONNECTED = "linking_message_connected";
	static final String MESSAGE_KEY_ACCOUNT_CANCEL = "linking_message_account_cancel";

	/**
	 * View tags of the panel buttons. updateButtons also looks up tag+1 (101, 201) as the button's
	 * status TextView, so these values must stay at least two apart.
	 */
	private final int TAG_FB = 100;
	private final int TAG_GP = 200;
	private final int TAG_GU = 300;
	
	/**
	 * Stays null in "google" mode, and updateButtons returns at once when it is null.
	 */
	SocialFactory container;
	private AlertDialog dialog;
	private AlertDialog confirmDialog;
	
	/**
	 * Name and level come from a -1001 failure and only fill the confirm text. mUserid, mEmail and
	 * mAccesstoken keep the last credentials sent, so a confirm button can resend them with
	 * overwrite "N" or "Y". They are reset to "" after a final overwrite result or a default
	 * failure.
	 */
	private String mCharName;
	private String mCharLevel;
	private String mUserid;
	private String mEmail;
	private String mAccesstoken;
	/**
	 * Cleared to "" by finishWithPopup, so every later scheme check in this activity acts as if no
	 * scheme was given.
	 */
	private String scheme;
	/**
	 * Profiles built before linking. They are written to shared storage only when the server
	 * accepts the link (success or -1002), then set to null.
	 */
	private JSONObject mFBLocaluser;
	private JSONObject mGPGLocaluser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Ilovegame.logDebug("onCreate");
		
		// scheme stays null when the extra is absent or empty, and every later check treats null
		// and "" the same.
		if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("scheme"))) {
			scheme = getIntent().getStringExtra("scheme");
		}
		
		// "google" mode adds no button panel, so container stays null and initManager alone drives
		// the flow.
		if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
			super.onCreate(true, true, savedInstanceState);
			// Without an api instance nothing below can run, so the activity closes at once with
			// -99.
			if(iloveapi == null) {
				finishWithData(this, -99, null);
				return;
			}

			// The cover view is shown here only when Play Games services are off. The login and
			// local-user steps show it under the same condition.
			if(!Settings.get_isUseGooglePlayService()) {
				iloveapi.getCoverView().show();
			}
		} else {
			super.onCreate(true, false, savedInstanceState);
			if(iloveapi == null) {
				finishWithData(this, -99, null);
				return;
			}

			container = new SocialFactory(getApplicationContext());
			
			// The Facebook button is added only when com.facebook.Settings can be loaded. If the
			// class is missing, the exception is logged and the panel has Google (and possibly
			// guest) only.
			try {
				Class.forName("com.facebook.Settings");
				addButton(container, "Solmelin/btn_facebook.png", TAG_FB);
			} catch (Exception e) {
				Ilovegame.logDebug("not found facebook sdk");
			}
			addButton(container, "Solmelin/btn_googleplus.png", TAG_GP);
			// Guest mode adds a guest button and hides close. doClose and onBackPressed also
			// refuse to finish in this mode, so a button press is the only exit.
			if (!TextUtils.isEmpty(scheme) && scheme.equals("guest")) {
				addButton(container, "Solmelin/btn_guest.png", TAG_GU);
				setVisibleClose(false);
			}
			container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_NOT_LINK));
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentLayout.addView(container.show(), containerParams);
		}
		// activity must be set before initManager, because the login flows and shared-storage
		// calls use it.
		activity = this;
		initManager();
	}
	
	/**
	 * Builds a tagged, clickable image button that routes clicks to onClick. If the drawable fails
	 * to load, the IOException is printed and the button is never added.
	 */
	private void addButton(final SocialFactory container, final String filePath, final int tag) {
		final ImageView button = new ImageView(getApplicationContext());
		
		try {
			button.setTag(tag);
			button.setClickable(true);
			button.setOnClickListener(this);
			setCustomBackground(button, getDrawableByPath(filePath));
			container.addSocialButton(button);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		Ilovegame.logDebug("onResume");
		super.onResume();
		// Refreshes the connected state after returning from a provider's sign-in screen.
		updateButtons();
	}
	
	@Override
	protected void onStart() {
		Ilovegame.logDebug("onStart");
		super.onStart();
		Ilovegame.setHideyBar(this);
		if (ILoveLinkingManager.getGoogleManager() != null) {
			// The Google manager is told about start and stop so it can follow the activity's
			// lifecycle.
			ILoveLinkingManager.getGoogleManager().onStart();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Ilovegame.onWindowFocusChanged(this, hasFocus);
	}
	
	@Override
	protected void onStop() {
		Ilovegame.logDebug("onStop");
		super.onStop();
		if (ILoveLinkingManager.getGoogleManager() != null) {
			ILoveLinkingManager.getGoogleManager().onStop();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Ilovegame.logDebug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);

		// Each result goes to both provider managers, and each one decides from requestCode
		// whether it is its own.
		if (ILoveLinkingManager.getFacebookManager() != null) {
			ILoveLinkingManager.getFacebookManager().onActivityResult(requestCode, resultCode, data);
		}
		if (ILoveLinkingManager.getGoogleManager() != null) {
			ILoveLinkingManager.getGoogleManager().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void doClose() {
		Ilovegame.logDebug("doClose");
		
		// Outside guest mode, closing counts as SUCCESSWITHFINISH. In guest mode close does
		// nothing.
		if (TextUtils.isEmpty(scheme) || !scheme.equals("guest")) {
			finishWithData(activity, ILOVELINKING_SUCCESSWITHFINISH, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected boolean doCheckApi() {
		return true;
	}
	
	@Override
	public void onClick(final View v) {
		// The tag is read before posting, so the Runnable switches on a fixed value of 100, 200 or
		// 300.
		final int tag = (Integer)v.getTag();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no network, a toast is shown and no login starts.
				if (!Ilovegame.IsConnect()) {
					Toast.makeText(activity,
							ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_check_network_status),
							Toast.LENGTH_LONG).show();
					return;
				}
				switch(tag) {
				case TAG_FB: {
						doFBLogin();
					}
					break;
					
				case TAG_GP: {
						doGPLogin();
					}
					break;
					
				case TAG_GU: {
						// Guest exit: a popup with the account-cancel text whose OK finishes with
						// SUCCESSWITHFINISH. The guest type touches no provider flag.
						finishWithPopup(ILOVELINKING_SUCCESSWITHFINISH, LINKINGTYPE_GUEST, Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL));
					}
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Ilovegame.logDebug("onBackPressed");
		
		// Back is ignored while the cover view is showing. Otherwise iloveapi.onBackPressed
		// handles it first, and a false return means it did not consume the press.
		if(!iloveapi.getCoverView().isShow()) {
			if(!iloveapi.onBackPressed(this, false)) {
				if (TextUtils.isEmpty(scheme) || !scheme.equals("guest")) {
					finishWithData(activity, ILOVELINKING_SUCCESSWITHFINISH, null);
				}
			}
		}
	}
	
	/**
	 * Acts only in "google" mode; other modes just refresh the buttons. The four cases are: signed
	 * in with a stored link key finishes as success; signed in with no key fetches the local user
	 * and links; not signed in with a key finishes with FAILWITHFINISH; neither starts a Google
	 * login.
	 */
	private void initManager() {
		Ilovegame.logDebug("initManager");
		
		if (ILoveLinkingManager.getGoogleManager().isOpened()) {
			Ilovegame.logDebug("is Opened");
			updateButtons();
			
			if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
				if (!TextUtils.isEmpty(ILoveShared.getString(activity, "ilovesimplelogin", "ilovelinkingkey"))) {
					iloveapi.getCoverView().remove();
					finishWithData(activity, ILOVELINKING_SUCCESSWITHFINISH, null);
				} else {
					doGPLocaluser();
				}
			}
		} else {
			Ilovegame.logDebug("is not Opened");
			updateButtons();
			
			if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
				if (!TextUtils.isEmpty(ILoveShared.getString(activity, "ilovesimplelogin", "ilovelinkingkey"))) {
					iloveapi.getCoverView().remove();
					finishWithData(activity, ILOVELINKING_FAILWITHFINISH, null);
				} else {
					doGPLogin();
				}
			}
		}
	}
	
	private void doFBLogin() {
		Ilovegame.logDebug("doFBLogin");
		iloveapi.getCoverView().show();
		
		if (ILoveLinkingManager.getFacebookManager() != null) {
			// When Facebook is open and already marked linked, the button unlinks through
			// doFBLogout instead of logging in. The cover shown above is then removed only in the
			// logout callbacks.
			if (ILoveLinkingManager.getFacebookManager().isOpened() && ILoveShared.getString(activity, "ilovelinking", "ilovelinkingfb").equals("1")) {
				doFBLogout(false);
			} else {
				ILoveLinkingManager.getFacebookManager().login(activity, new FacebookManager.FacebookResultListener() {
					
					@Override
					public void onSuccess(FacebookResultMessage resultMessage) {
						Ilovegame.logDebug("login success");
						
						ILoveLinkingManager.getFacebookManager().localUser(new FacebookManager.FacebookLocalUserListener() {
							
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								try {
									mFBLocaluser = new JSONObject();
									// The picture URL is read from picture.data.url. Any parse
									// error is printed and linking still goes ahead with id, email
									// and the access token.
									JSONObject pic = new JSONObject(response.optString("picture").toString());
									mFBLocaluser.put("id", response.optString("id"));
									mFBLocaluser.put("name", response.optString("name"));
									mFBLocaluser.put("picture", ((JSONObject)pic.opt("data")).optString("url"));
									mFBLocaluser.put("link", response.optString("link"));
									mFBLocaluser.put("email", response.optString("email"));
									mFBLocaluser.put("installed", response.optString("installed"));
									Ilovegame.logDebug("mFBLocaluser = " + mFBLocaluser.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								doLinking(LINKINGTYPE_FACEBOOK, "", response.optString("id"), response.optString("email"), ILoveLinkingManager.getFacebookManager().getFacebookAccessToken().getToken());
							}
							
							@Override
							public void onError(FacebookResultMessage resultMessage) {
								iloveapi.getCoverView().remove();
								// A local-user error finishes with FAIL, which forces a Facebook
								// logout through finishWithPopup. A login error only shows a toast
								// and stays on the panel.
								finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE_FACEBOOK, resultMessage.getMessage());
							}
						});
					}
					
					@Override
					public void onError(FacebookResultMessage resultMessage) {
						iloveapi.getCoverView().remove();
						Toast.makeText(activity, resultMessage.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			Ilovegame.logDebug("mFacebookManager is null");
		}
	}
	
	/**
	 * force=true logs out whatever the stored flag says, as the failure paths need. force=false
	 * logs out only when the flag is "1". A successful logout sets the flag to "0" and refreshes
	 * the buttons.
	 */
	private void doFBLogout(final boolean force) {
		Ilovegame.logDebug("mFacebookManager is opened");
		if (ILoveLinkingManager.getFacebookManager() != null && ILoveLinkingManager.getFacebookManager().isOpened()) {
			if (force || ILoveShared.getString(activity, "ilovelinking", "ilovelinkingfb").equals("1")) {
				ILoveLinkingManager.getFacebookManager().logout(activity, new FacebookManager.FacebookResultListener() {
					
					@Override
					public void onSuccess(FacebookResultMessage resultMessage) {
						iloveapi.getCoverView().remove();
						Ilovegame.logDebug("logout success");
						ILoveShared.putObject(activity, "ilovelinking", "ilovelinkingfb", "0");
						
						updateButtons();
					}
					
					@Override
					public void onError(FacebookResultMessage resultMessage) {
						iloveapi.getCoverView().remove();
						Toast.makeText(activity, resultMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	private void doGPLogin() {
		Ilovegame.logDebug("doGPLogin");
		Ilovegame.logDebug("mGoogleManager.isOpened() = " + ILoveLinkingManager.getGoogleManager().isOpened());
		Ilovegame.logDebug("ILOVELINKING, KEY_GP = " + ILoveShared.getString(activity, "ilovelinking", "ilovelinkinggp"));
		if(!Settings.get_isUseGooglePlayService()) {
			iloveapi.getCoverView().show();
		}
		// Same toggle as Facebook: an open Google session already marked "1" is unlinked rather
		// than signed in again.
		if (ILoveLinkingManager.getGoogleManager().isOpened() && ILoveShared.getString(activity, "ilovelinking", "ilovelinkinggp").equals("1")) {
			doGPLogout(false);
		} else {
			
			ILoveLinkingManager.getGoogleManager().login(activity, new GoogleManager.GoogleLoginResultListener() {
				@Override
				public void onSuccess(GoogleLoginResultMessage message) {
					Ilovegame.logDebug("login success");
					
					doGPLocaluser();
				}

				@Override
				public void onError(GoogleLoginResultMessage message) {
					iloveapi.getCoverView().remove();
					
					if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
						String error = message.getMessage();
						// In "google" mode, error code -5 gets the account-cancel text in place of
						// the manager's message, and the activity finishes. Other modes only show
						// a toast.
						if (message.getCode() == -5) {
							error = Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL);
						}
						finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE_GOOGLEPLUS, error);
					} else {
						Toast.makeText(activity, message.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Gets a Google id by one of two routes. With Play Games services on, it asks for the Player
	 * and caches a profile. Otherwise it uses the last signed-in account's id and caches no
	 * profile. Email and token are sent empty either way.
	 */
	private void doGPLocaluser() {
		Ilovegame.logDebug("onGPLocalUser");
		if(!Settings.get_isUseGooglePlayService()) {
			iloveapi.getCoverView().show();
		}

		if(Settings.get_isUseGooglePlayService()) {
			ILoveLinkingManager.getGoogleManager().localUser(new OnCompleteListener<Player>() {
				@Override
				public void onComplete(@NonNull Task<Player> task) {
					if (task.isSuccessful()) {
						try {
							mGPGLocaluser = new JSONObject();
							mGPGLocaluser.put("id", task.getResult().getPlayerId());
							mGPGLocaluser.put("name", task.getResult().getName());
							mGPGLocaluser.put("picture", task.getResult().getIconImageUrl());
							mGPGLocaluser.put("displayname", task.getResult().getDisplayName());
							mGPGLocaluser.put("title", task.getResult().getTitle());
							Ilovegame.logDebug("mGPGLocaluser = " + mGPGLocaluser.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						doLinking(LINKINGTYPE_GOOGLEPLUS, "", task.getResult().getPlayerId(), "", "");
					} else {
						iloveapi.getCoverView().remove();
						if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
							finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
						} else {
							finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
						}
					}
				}
			});
		} else {
			GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
			if(googleSignInAccount != null) {
				Ilovegame.logDebug("GoogleSignInAccount localUser = " + googleSignInAccount);
				doLinking(LINKINGTYPE_GOOGLEPLUS, "", googleSignInAccount.getId(), "", "");
			} else {
				iloveapi.getCoverView().remove();
				if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
					finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
				} else {
					finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE_GOOGLEPLUS, ILoveCommonUtil.getStringByRes(activity, R.string.ilove_msg_google_info_error));
				}
			}
		}
	}
	
	private void doGPLogout(final boolean force) {
		Ilovegame.logDebug("mGoogleManager is opened");
		if (ILoveLinkingManager.getGoogleManager() != null && ILoveLinkingManager.getGoogleManager().isOpened()) {
			if (force || ILoveShared.getString(activity, "ilovelinking", "ilovelinkinggp").equals("1")) {
				ILoveLinkingManager.getGoogleManager().logout(activity, new GoogleManager.GoogleLoginResultListener() {
					@Override
					public void onSuccess(GoogleLoginResultMessage message) {
						iloveapi.getCoverView().remove();
						Ilovegame.logDebug("logout success");
						ILoveShared.putObject(activity, "ilovelinking", "ilovelinkinggp", "0");
						
						updateButtons();
					}

					@Override
					public void onError(GoogleLoginResultMessage message) {
						iloveapi.getCoverView().remove();
						Toast.makeText(activity, message.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/**
	 * Logs out of both providers with no callbacks. Facebook gets a null activity; Google gets the
	 * caller's.
	 */
	public static void doLogout(Activity activity) {
		Ilovegame.logDebug("doLogout");
		
		if (ILoveLinkingManager.getFacebookManager() != null) {
			ILoveLinkingManager.getFacebookManager().logout(null, null);
		}
		
		if (ILoveLinkingManager.getGoogleManager() != null) {
			ILoveLinkingManager.getGoogleManager().logout(activity, null);
		}
	}
	
	/**
	 * overwrite is "" on the first call, and "N" or "Y" when a confirm button resends the
	 * credentials. The server reply picks the ending: success, -1002, -1001 (confirm) or any other
	 * failure.
	 */
	private void doLinking(final int type, final String overwrite, String userid, String email, String accesstoken) {
		// the access token itself is kept out of the log
		Ilovegame.logDebug("doLinking overwrite = " + overwrite + ", userid = " + userid + ", email = " + email + ", accesstoken = " + (TextUtils.isEmpty(accesstoken) ? "" : "***"));
		
		mUserid = userid;
		mEmail = email;
		mAccesstoken = accesstoken;
		
		iloveapi.linkingProc(type, overwrite, userid, email, accesstoken, new ILoveResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				String linkkey = iloveapi.getMessage(response, "mb_link_key");
				Ilovegame.logDebug("overwrite = "+overwrite);
				if (type == LINKINGTYPE_FACEBOOK && mFBLocaluser != null) {
					ILoveShared.putObject(activity, "ilovelinking", "ilovelinkingfb_localuser", mFBLocaluser.toString());
					mFBLocaluser = null;
				} else if (type == LINKINGTYPE_GOOGLEPLUS && mGPGLocaluser != null) {
					ILoveShared.putObject(activity, "ilovelinking", "ilovelinkinggp_localuser", mGPGLocaluser.toString());
					mGPGLocaluser = null;
				}
				
				// Example: overwrite "" fails both tests and takes the else branch. "N" stores the
				// key and ends with a MOVE popup. "Y" ends like a plain success.
				if ((!TextUtils.isEmpty(overwrite) && overwrite.equals("Y")) || overwrite.equals("N")) {
					ILoveShared.putObject(activity, "ilovesimplelogin", "ilovelinkingkey", linkkey);
					Ilovegame.logDebug("linking success! key = " + linkkey);
					
					mUserid = "";
					mEmail = "";
					mAccesstoken = "";
					
					if (overwrite.equals("Y")) {
						// A non-empty scheme means the activity was opened with a mode, so it
						// finishes at once with a toast. Otherwise a SUCCESS popup keeps the panel
						// open.
						if (!TextUtils.isEmpty(scheme)) {
							finishWithToast(ILOVELINKING_SUCCESSWITHFINISH, type, iloveapi.getMessage(response, "error"));
						} else {
							finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(response, "error"));
						}
					} else if (overwrite.equals("N")) {
						finishWithPopup(ILOVELINKING_MOVE, type, iloveapi.getMessage(response, "error"));
					}
				} else {
					ILoveShared.putObject(activity, "ilovesimplelogin", "ilovelinkingkey", linkkey);
					if (!TextUtils.isEmpty(scheme)) {
						finishWithToast(ILOVELINKING_SUCCESSWITHFINISH, type, iloveapi.getMessage(response, "error"));
					} else {
						finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(response, "error"));
					}
					Ilovegame.logDebug("linking success! key = " + linkkey);
				}
			}

			@Override
			public void onFailure(int statusCode, JSONObject response) {
				iloveapi.getCoverView().remove();
				
				switch (statusCode) {
				// -1002 is handled like a link success: the cached profile is stored and a SUCCESS
				// popup marks the provider as linked.
				case -1002:
					if (type == LINKINGTYPE_FACEBOOK && mFBLocaluser != null) {
						ILoveShared.putObject(activity, "ilovelinking", "ilovelinkingfb_localuser", mFBLocaluser.toString());
						mFBLocaluser = null;
					} else if (type == LINKINGTYPE_GOOGLEPLUS && mGPGLocaluser != null) {
						ILoveShared.putObject(activity, "ilovelinking", "ilovelinkinggp_localuser", mGPGLocaluser.toString());
						mGPGLocaluser = null;
					}
					finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(response, "error"));
					break;

				// The server's "error" text is used as a format string, filled with the name and
				// level from the same reply. The confirm dialog is shown at step 1, so its
				// positive button resends with overwrite "N".
				case -1001:
					mCharName = iloveapi.getMessage(response, "name");
					mCharLevel = iloveapi.getMessage(response, "level");
					String confirmMessage = String.format(iloveapi.getMessage(response, "error"), mCharName, mCharLevel);
					
					try {
						showConfirmPopup(type, 1, iloveapi.getMessage(response, "mb_link_key"), Settings.getLinkingMessage(MESSAGE_KEY_OPEN), Settings.getLinkingMessage(MESSAGE_KEY_CANCEL), "", confirmMessage, "", Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL), Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL));
					} catch (Exception e) {
						e.printStackTrace();
						// If the confirm dialog cannot be shown, linking ends in FAIL with an
						// empty message.
						finishWithPopup(ILOVELINKING_FAIL, type, "");
					}
					break;
					
				default:
					// Any other status drops the pending credentials and ends in FAIL, which logs
					// out of the provider just used.
					mUserid = "";
					mEmail = "";
					mAccesstoken = "";
					finishWithPopup(ILOVELINKING_FAIL, type, iloveapi.getMessage(response, "error"));
					break;
				}
			}
		});
	}
	
	/**
	 * Does the same flag and logout bookkeeping as finishWithPopup, then shows a toast and
	 * finishes at once with resultCode, without waiting for the user.
	 */
	private void finishWithToast(final int resultCode, final int linkingType, final String message) {
		Ilovegame.logDebug("finishWithToast result = " + resultCode + ", message = " + message);
		if (resultCode == ILOVELINKING_FAIL || resultCode == ILOVELINKING_FAILWITHFINISH) {
			if (linkingType == LINKINGTYPE_FACEBOOK) {
				doFBLogout(true);
			} else if (linkingType == LINKINGTYPE_GOOGLEPLUS) {
				doGPLogout(true);
			}
		} else if (resultCode == ILOVELINKING_SUCCESSWITHFINISH || resultCode == ILOVELINKING_SUCCESS || resultCode == ILOVELINKING_MOVE) {
			if (linkingType == LINKINGTYPE_FACEBOOK) {
				ILoveShared.putObject(activity, "ilovelinking", "ilovelinkingfb", "1");
			} else if (linkingType == LINKINGTYPE_GOOGLEPLUS) {
				ILoveShared.putObject(activity, "ilovelinking", "ilovelinkinggp", "1");
			}
		}
		
		// MOVE on one provider drops the other provider's cached profile and logs out of it, when
		// its flag is "1".
		if (resultCode == ILOVELINKING_MOVE) {
			if (linkingType == LINKINGTYPE_FACEBOOK) {
				mGPGLocaluser = null;
				ILoveShared.removeWithKey(activity, "ilovelinking", "ilovelinkinggp_localuser");
				doGPLogout(false);
			} else if (linkingType == LINKINGTYPE_GOOGLEPLUS) {
				mFBLocaluser = null;
				ILoveShared.removeWithKey(activity, "ilovelinking", "ilovelinkingfb_localuser");
				doFBLogout(false);
			}
		}
		
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		finishWithData(activity, resultCode, null);
	}
	
	/**
	 * Records the result, then shows a non-cancelable message. The OK button decides whether the
	 * activity closes. SUCCESS and FAIL leave the panel open after OK. The two WITHFINISH codes
	 * finish. MOVE first logs out of the game account.
	 */
	private void finishWithPopup(final int resultCode, final int linkingType, final String message) {
		Ilovegame.logDebug("finishWithPopup result = " + resultCode + ", message = " + message);
		if (resultCode == ILOVELINKING_FAIL || resultCode == ILOVELINKING_FAILWITHFINISH) {
			if (linkingType == LINKINGTYPE_FACEBOOK) {
				doFBLogout(true);
			} else if (linkingType == LINKINGTYPE_GOOGLEPLUS) {
				doGPLogout(true);
			}
		} else if (resultCode == ILOVELINKING_SUCCESSWITHFINISH || resultCode == ILOVELINKING_SUCCESS || resultCode == ILOVELINKING_MOVE) {
			if (linkingType == LINKINGTYPE_FACEBOOK) {
				ILoveShared.putObject(activity, "ilovelinking", "ilovelinkingfb", "1");
			} else if (linkingType == LINKINGTYPE_GOOGLEPLUS) {
				ILoveShared.putObject(activity, "ilovelinking", "ilovelinkinggp", "1");
			}
		}
		
		if (resultCode == ILOVELINKING_MOVE) {
			if (linkingType == LINKINGTYPE_FACEBOOK) {
				mGPGLocaluser = null;
				ILoveShared.removeWithKey(activity, "ilovelinking", "ilovelinkinggp_localuser");
				doGPLogout(false);
			} else if (linkingType == LINKINGTYPE_GOOGLEPLUS) {
				mFBLocaluser = null;
				ILoveShared.removeWithKey(activity, "ilovelinking", "ilovelinkingfb_localuser");
				doFBLogout(false);
			}
		}
		
    	scheme = "";
    	
		dialog = new AlertDialog.Builder(activity)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new
		    DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	dialogDismiss();
		        	updateButtons();
		        	
		        	if (resultCode == ILOVELINKING_MOVE) {
		        		// Finishing with MOVE waits for the logout. If it fails, the link key is
		        		// cleared and a FAIL popup follows, which forces a provider logout and
		        		// leaves the activity open.
		        		iloveapi.Logout(new ILoveResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								finishWithData(activity, resultCode, null);
							}
							
							@Override
							public void onFailure(int statusCode, JSONObject response) {
								iloveapi.setLinkKey("");
								finishWithPopup(ILOVELINKING_FAIL, linkingType, iloveapi.getMessage(response, "error"));
							}
						});
		        	} else if (resultCode == ILOVELINKING_SUCCESSWITHFINISH || resultCode == ILOVELINKING_FAILWITHFINISH) {
		        		finishWithData(activity, resultCode, null);
		        	}
		        }
		     })
		    .create();
		// If the dialog cannot be shown, the result is still delivered by finishing directly.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			finishWithData(activity, resultCode, null);
		}
	}
	
	/**
	 * deep is the confirm step run by the positive button. At 0 it shows a second confirm at step
	 * 1. At 1 it resends with overwrite "N", and at 2 with "Y". Negative and neutral buttons end
	 * in FAILWITHFINISH in "google" mode and FAIL otherwise.
	 */
	private void showConfirmPopup(final int type, final int deep, final String linkkey, String positiveBtn, String negativeBtn, String neutralBtn, String totalMessage, String yesMessage, String noMessage, String cancelMessage) {
		Ilovegame.logDebug("showConfirmPopup linkkey = " + linkkey + ", positiveBtn = " + positiveBtn + ", negativeBtn = " + negativeBtn + ", neutralBtn = " + neutralBtn + ", title = " + totalMessage + ", positiveMsg = " + yesMessage + ", negativeMsg =" + noMessage + ", neutralMsg = " + cancelMessage);
		
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity)
		.setMessage(totalMessage)
		.setCancelable(false)
		.setPositiveButton(positiveBtn, new
		    DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	dialogDismiss();
		        	switch (deep) {
					case 0:
						showConfirmPopup(type, 1, linkkey, Settings.getLinkingMessage(MESSAGE_KEY_OK), Settings.getLinkingMessage(MESSAGE_KEY_CANCEL), "", Settings.getLinkingMessage(MESSAGE_KEY_OPEN_ACCOUNT), "", Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL), "");
						break;
						
					case 1:
						iloveapi.getCoverView().show();
						doLinking(type, "N", mUserid, mEmail, mAccesstoken);
						break;
						
					case 2:
						iloveapi.getCoverView().show();
						doLinking(type, "Y", mUserid, mEmail, mAccesstoken);
						break;
						
					default:
						break;
					}
		        }
		     })
		    .setNegativeButton(negativeBtn, new
		    DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	dialogDismiss();
		        	if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
		        		finishWithPopup(ILOVELINKING_FAILWITHFINISH, type, noMessage);
		        	} else {
		        		finishWithPopup(ILOVELINKING_FAIL, type, noMessage);
		        	}
		        }
		     });
		// An empty neutral label leaves the dialog with two buttons only, as the -1001 path does.
		if (!TextUtils.isEmpty(neutralBtn)) {
			confirmBuilder.setNeutralButton(neutralBtn, new
					DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialogDismiss();
					if (!TextUtils.isEmpty(scheme) && scheme.equals("google")) {
						finishWithPopup(ILOVELINKING_FAILWITHFINISH, type, cancelMessage);
					} else {
						finishWithPopup(ILOVELINKING_FAIL, type, cancelMessage);
					}
				}
			});
		}
		confirmDialog = confirmBuilder.create();
		confirmDialog.show();
	}
	
	/**
	 * Dismisses whichever dialog is still showing and drops its reference. Every button handler
	 * calls this before starting the next step.
	 */
	private void dialogDismiss() {
		Ilovegame.logDebug("dialogDismiss");
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}
	
	@SuppressLint("NewApi")
	private void updateButtons() {
		Ilovegame.logDebug("updateButtons");
		if (container == null) {
			return;
		}
		
		if (ILoveLinkingManager.getFacebookManager() != null) {
			if (ILoveLinkingManager.getFacebookManager().isOpened() && ILoveShared.getString(activity, "ilovelinking", "ilovelinkingfb").equals("1")) {
				setAlpha(container.findViewWithTag(TAG_FB), 0.5f);
				((TextView)container.findViewWithTag(TAG_FB+1)).setVisibility(View.VISIBLE);
				((TextView)container.findViewWithTag(TAG_FB+1)).setText(Settings.getLinkingMessage(MESSAGE_KEY_CONNECTED));
			} else {
				setAlpha(container.findViewWithTag(TAG_FB), 1f);
				((TextView)container.findViewWithTag(TAG_FB+1)).setVisibility(View.INVISIBLE);
			}
		}
		
		if (ILoveLinkingManager.getGoogleManager() != null) {
			if (ILoveLinkingManager.getGoogleManager().isOpened() && ILoveShared.getString(activity, "ilovelinking", "ilovelinkinggp").equals("1")) {
				setAlpha(container.findViewWithTag(TAG_GP), 0.5f);
				((TextView)container.findViewWithTag(TAG_GP+1)).setVisibility(View.VISIBLE);
				((TextView)container.findViewWithTag(TAG_GP+1)).setText(Settings.getLinkingMessage(MESSAGE_KEY_CONNECTED));
			} else {
				setAlpha(container.findViewWithTag(TAG_GP), 1f);
				((TextView)container.findViewWithTag(TAG_GP+1)).setVisibility(View.INVISIBLE);
			}
		}
		
		if ((ILoveLinkingManager.getFacebookManager() != null && ILoveLinkingManager.getFacebookManager().isOpened() && ILoveShared.getString(activity, "ilovelinking", "ilovelinkingfb").equals("1"))) {
			container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_GUIDE_LINK));
		} else if ((ILoveLinkingManager.getGoogleManager() != null && ILoveLinkingManager.getGoogleManager().isOpened() && ILoveShared.getString(activity, "ilovelinking", "ilovelinkinggp").equals("1"))) {
			container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_GUIDE_LINK));
		} else {
			container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_NOT_LINK));
		}
	}
	
	/**
	 * Package-level shortcut to the shared Google manager kept by ILoveLinkingManager.
	 */
	static GoogleManager getGoogleManager() {
		return ILoveLinkingManager.getGoogleManager();
	}
}
