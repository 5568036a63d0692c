/*
 * Drives the login and account-binding screens for email, mobile and Facebook sign-in, leaving the
 * loading indicator and failure handling to subclasses. Each entry point fills a request object,
 * swaps which callback is registered on a reused request, and runs it. On success the callbacks
 * meet in onLoginSuccess, and on failure they hide loading and post MSG_LOGIN_FAIL to mFBHandler.
 * Facebook profile data is kept in fields so a later registration fallback can use it. mActivity
 * is set in onAttach and cleared in onDetach, and the callbacks check it before showing toasts.
 */
package com.quadara.elnolin.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.BindingAccountRequest;
import com.quadara.elnolin.android.request.CheckSocialIdRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.RegisterUserRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.ShareTools;
import com.quadara.elnolin.android.utils.Tools;
import com.quadara.elnolin.commons.constant.ExceptionStatus;
import com.quadara.elnolin.commons.constant.Gender;
import com.quadara.elnolin.commons.constant.UserType;
import com.quadara.elnolin.commons.http.entity.DataResponse;
import com.facebook.CallbackManager;

public abstract class BaseLoginFragment extends Fragment {
	/**
	 * Request objects are created once and reused, so each run must first swap callbacks that an
	 * earlier flow left registered.
	 */
	private LoginRequest mLoginRequest;
	private RegisterUserRequest mRegisterUserRequest;
	protected BindingAccountRequest mBindingAccountRequest;

	private CheckSocialIdRequest mCheckSocialIdRequest;
	/**
	 * Profile values from the most recent successful Facebook lookup; socialIdRequestCallback
	 * reads them later to register a new Facebook user.
	 */
	private String mFBEmail = null, mFBBirthday = null, mFBGender = null, mFBToken =
			null, mFBName = null,
			mFBId = null;
	/**
	 * Set lazily by getManager; onActivityResult forwards results only once it is non-null.
	 */
	protected CallbackManager manager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCheckSocialIdRequest = new CheckSocialIdRequest();
		mRegisterUserRequest = new RegisterUserRequest();
	}

	/**
	 * Decides what happens after a successful login or binding, based on the optional "action"
	 * argument.
	 */
	protected void onLoginSuccess() {
		if (getActivity() == null) {
			return;
		}
		// "pay" and "recharge" keep the activity open, and "user_info" swaps in UserInfoFragment
		// instead of finishing.
		if (getArguments() != null) {
			String action = getArguments().getString("action");
			if ("pay".equals(action)) {
				return;
			} else if ("user_info".equals(action)) {
				FragmentSwitcher.replaceFragment(getActivity(),
						UserInfoFragment.class, null);
				if (!TextUtils.isEmpty(ElnolinSdk2.getInstance().getAccessToken()
						.getUid()))
					return;
				return;
			} else if ("recharge".equals(action)) {
				return;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("token", ElnolinSdk2.getInstance().getAccessToken());
		if (!TextUtils.isEmpty(ElnolinSdk2.getInstance().getUserId())) {
		}
		// Reached with no arguments, no action or an unrecognised action; the host activity is
		// closed.
		if (getActivity() != null) getActivity()
				.finish();
	}

	protected abstract void showLoading();

	protected abstract void hideLoading();

	public abstract void FragmentFinish();

	/**
	 * Binds an email or mobile account to the guest id stored under "gust_uid". isEmail picks
	 * which fields are sent. The result goes to loginElnolinCallback.
	 */
	protected void bindingElnolin(boolean isEmail, String acc, String pwd,
			String
					countryPhone, String countryCode) {
		showLoading();
		BindingAccountRequest.Request request = new BindingAccountRequest
				.Request();
		ElnolinSdk2.getInstance().getAccessToken();

		request.type = LoginRequest.SdkLoginType.ELNOLIN;

		// With isEmail false, acc is ignored and the account is identified by countryPhone plus
		// countryCode.
		if (!isEmail) {
			request.mobileNumber = countryPhone;
			request.countryCode = countryCode;
			request.userType = UserType.MOBILE;
		} else {
			request.email = acc;
			request.userType = UserType.EMAIL;
		}
		// The binding targets the id and token saved under the "gust_uid" and "gust_token" keys.
		String id = SharedPref.read("gust_uid", getContext()
				.getApplicationContext());
		String token = SharedPref.read("gust_token", getContext()
				.getApplicationContext());

		request.password = pwd;
		request.token = token;
		request.id = id;
		// Drops bindFacebookCallBack, which bindingFaceBook may have attached to this shared
		// request, then attaches the Elnolin callback for this run.
		if (mBindingAccountRequest == null) {
			mBindingAccountRequest = new BindingAccountRequest();
		}
		mBindingAccountRequest.setRequest(request);
		mBindingAccountRequest.unregister(bindFacebookCallBack);
		mBindingAccountRequest.register(loginElnolinCallback);
		mBindingAccountRequest.run();
	}

	/**
	 * Handles the Facebook registration fallback; failure only hides loading, with no toast and no
	 * MSG_LOGIN_FAIL.
	 */
	private BaseRequest.Callback loginFBCallback = new BaseRequest.Callback() {

		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			hideLoading();
		}
	};
	/**
	 * Shared by startLogin and bindingElnolin. On failure, the generic login_failed toast appears
	 * only when generalErrorCodeAndToast reports it did not handle the code itself.
	 */
	private BaseRequest.Callback loginElnolinCallback = new BaseRequest.Callback() {

		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			if (mActivity != null && !ElnolinEventCode
					.generalErrorCodeAndToast
					(mActivity,
					code)) {
				Tools.showToast(mActivity, R.string.login_failed);
			}
			hideLoading();
			// The message lets the subclass's loginFail hook run through the handler after loading
			// is hidden.
			mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};
	/**
	 * Same failure path as loginElnolinCallback, but the toast uses getActivity() rather than
	 * mActivity.
	 */
	protected BaseRequest.Callback bindFacebookCallBack = new BaseRequest
			.Callback() {

		@Override
		public void onSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			if (!ElnolinEventCode.generalErrorCodeAndToast(getActivity(),
					code)) {
				Tools.showToast(getActivity(), R.string
						.login_failed);
			}
			hideLoading();
			mFBHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
		}
	};

	/**
	 * Starts a Facebook login and, once the profile arrives, binds that Facebook account to the
	 * stored "gust_uid" id.
	 */
	public void bindingFaceBook() {
		if (mBindingAccountRequest == null) {
			mBindingAccountRequest = new BindingAccountRequest();
			mBindingAccountRequest.register(bindFacebookCallBack);
		}
		ShareTools.loginFacebook(getActivity(),
				getManager(), new ShareTools.OnGetFbInfo() {
					@Override
					public void onGetInfo(String fbId, String birthday, String
							fbEmail, String fbGender, String fbName, String
							token) {
						showLoading();
						Log.i("ShareTools", "get info");
						// An empty fbId means no Facebook user was obtained, so the spinner is
						// hidden and nothing is sent.
						if (!TextUtils.isEmpty(fbId)) {
							mFBId = fbId;
							mFBEmail = fbEmail;
							mFBGender = fbGender;
							mFBToken = token;
							mFBName = fbName;
							mFBBirthday = birthday;
							// When the fragment is detached, the profile is still kept in the
							// fields, but no binding request is sent.
							if (mActivity != null) {
								SharedPref.write("fbUserName", fbName, mActivity);
								Log.i("dai", "bind name : " + mFBName);
							} else {
								return;
							}
							String id = SharedPref.read("gust_uid",
									mActivity.getApplicationContext());
							// Drops the Elnolin callback that bindingElnolin may have registered,
							// so the Facebook binding result goes to bindFacebookCallBack.
							mBindingAccountRequest.unregister(loginElnolinCallback);
							mBindingAccountRequest.register(bindFacebookCallBack);
							BindingAccountRequest.Request req = new BindingAccountRequest
									.Request();
							req.socialToken = token;
							req.socialUid = fbId;
							req.id = id;
							req.type = LoginRequest.SdkLoginType.FACEBOOK;
							mBindingAccountRequest.setRequest(req);
							mBindingAccountRequest.run();
						} else {
							hideLoading();
						}
					}

					@Override
					public void onLogin() {
						showLoading();
					}
				});
	}

	/**
	 * Logs in with email or mobile credentials, together with the id and token stored under
	 * "elnolin_uid" and "elnolin_token".
	 */
	protected void startLogin(boolean isEmail, String acc, String pwd, String
			countryPhone, String countryCode) {
		showLoading();
		LoginRequest.Request request = new LoginRequest
				.Request();
		request.type = LoginRequest.SdkLoginType.ELNOLIN;
		String oldId;
		if (!isEmail) {
			request.mobileNumber = countryPhone;
			request.countryCode = countryCode;
			request.userType = UserType.MOBILE;
		} else {
			request.email = acc;
			request.userType = UserType.EMAIL;

		}

		request.password = pwd;
		String elnolinUid = SharedPref.read("elnolin_uid", getContext()
				.getApplicationContext());
		String gametoken = SharedPref.read("elnolin_token", getContext()
				.getApplicationContext());
		// The id stored under "uid" goes to setRequest separately from request.id.
		oldId = SharedPref.read("uid", getContext()
				.getApplicationContext());
		request.id = elnolinUid;
		request.token = gametoken;

		// The handler is attached only when the request is first created, so LoginRequest can post
		// MSG_* codes that mFBHandler maps to the hook methods.
		if (mLoginRequest == null) {
			mLoginRequest = new LoginRequest();
			mLoginRequest.setHandler(mFBHandler);
		}
		mLoginRequest.setRequest(request, oldId);
		// clickFacebook may have registered socialIdRequestCallback on this same request, so it is
		// removed before the Elnolin callback is added.
		mLoginRequest.unregister(socialIdRequestCallback);
		mLoginRequest.register(loginElnolinCallback);
		mLoginRequest.run();
	}

	/**
	 * Empty hooks reached only through mFBHandler; subclasses override them to react to the
	 * matching messages.
	 */
	protected void acceptWrong() {
	}

	protected void passwordWrong() {
	}

	protected void loginFail() {
	}

	/**
	 * Message codes understood by mFBHandler; any other what value is ignored.
	 */
	public static final int MSG_SHOW_LOADING = 1007;
	public static final int MSG_HIDE_LOADING = 1008;
	public static final int MSG_ACCEPT_WRONG = 1011;
	public static final int MSG_PASSWORD_WRONG = 1012;
	public static final int MSG_LOGIN_FAIL = 1013;

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler mFBHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_LOADING:
					showLoading();
					break;
				case MSG_HIDE_LOADING:
					hideLoading();
					break;
				case MSG_ACCEPT_WRONG:
					acceptWrong();
					break;
				case MSG_PASSWORD_WRONG:
					passwordWrong();
					break;
				case MSG_LOGIN_FAIL:
					loginFail();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Facebook sign-in: after the profile arrives, a FACEBOOK LoginRequest is sent with the id and
	 * token stored under "faceboo_uid" and "facebook_token".
	 */
	public void clickFacebook() {
		ShareTools.loginFacebook(getActivity(),
				getManager(), new ShareTools.OnGetFbInfo() {
					@Override
					public void onGetInfo(String fbId, String birthday, String
							fbEmail, String fbGender, String fbName, String
							token) {
						showLoading();
						Log.i("ShareTools", "get info");
						if (!TextUtils.isEmpty(fbId)) {
							mFBId = fbId;
							mFBEmail = fbEmail;
							mFBGender = fbGender;
							mFBToken = token;
							mFBName = fbName;
							mFBBirthday = birthday;
							if (mActivity != null) {
								SharedPref.write("fbUserName", fbName, mActivity);
							}
							// Without a context the stored ids cannot be read, so no request is
							// sent.
							if (getContext() != null) {
								String facebookId = SharedPref.read("faceboo_uid",
										getContext().getApplicationContext());
								String gametoken = SharedPref.read("facebook_token",
										getContext().getApplicationContext());
								String oldId = SharedPref.read("uid",
										getContext().getApplicationContext());
								Log.i("dai", "name : " + mFBName);
								if (mLoginRequest == null) {
									mLoginRequest = new LoginRequest();
								}
								// Swaps in socialIdRequestCallback so a failed Facebook login can
								// fall back to registering the user.
								mLoginRequest.unregister(loginElnolinCallback);
								mLoginRequest.register(socialIdRequestCallback);
								LoginRequest.Request req = new LoginRequest.Request();
								req.socialToken = token;
								req.socialUid = fbId;
								req.id = facebookId;
								req.token = gametoken;
								req.type = LoginRequest.SdkLoginType.FACEBOOK;
								req.socialType = 0;
								mLoginRequest.setRequest(req, oldId);
								mLoginRequest.run();
							}
						} else {
							hideLoading();
						}
					}

					@Override
					public void onLogin() {
						showLoading();
					}
				});
	}

	/**
	 * Assumes the host activity is a Elnolin2Activity; any other host throws ClassCastException. The
	 * manager is cached after the first call.
	 */
	protected CallbackManager getManager() {
		if (manager == null) {
			manager = ((Elnolin2Activity) getActivity()).getCallbackManager();
		}
		return manager;
	}

	/**
	 * Passes activity results to the Facebook CallbackManager so the login started by
	 * ShareTools.loginFacebook can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (manager != null) {
			manager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * On failure, checks the LoginRequest response code and, if it equals ACCOUNT_ALREADY_EXIST,
	 * registers a Facebook user from the stored mFB* fields.
	 */
	BaseRequest.Callback socialIdRequestCallback = new BaseRequest.Callback() {

		@Override
		public void onSuccess() {
			Log.i("dai", "socialIdRequestCallback onSuccess");
			onLoginSuccess();
		}

		@Override
		public void onFail(int code) {
			// With no request or no response there is no code to inspect, so the spinner is just
			// hidden.
			if (mLoginRequest == null || mLoginRequest.getResponse() == null) {
				hideLoading();
				return;
			}
			DataResponse<LoginRequest.Response> response = mLoginRequest
					.getResponse();
			Log.i("dai", "user found = " + ExceptionStatus.USER_NOT_FOUND
					.getCode());
			if (response != null && response.getCode() == ElnolinEventCode
					.ACCOUNT_ALREADY_EXIST.getCode()) {

				RegisterUserRequest.Request request = new RegisterUserRequest
						.Request();
				request.setUserType(UserType.FACEBOOK);
				request.setSocialUid(mFBId);
				request.setSocialToken(mFBToken);
				request.setName(mFBName);
				// Gender.toGender converts the Facebook gender string, and the picture address is
				// built from mFBId.
				request.setGender(Gender.toGender(mFBGender));
				request.setEmail(mFBEmail);
				request.setBirthDate(mFBBirthday);
				request.setUrlImage("https://graph.facebook" +
						".com/" + mFBId + "/picture?type=large");
				// A reused request has loginFBCallback removed before it is registered again
				// below.
				if (mRegisterUserRequest != null) {
					mRegisterUserRequest.unregister(loginFBCallback);
				} else {
					mRegisterUserRequest = new RegisterUserRequest();
				}
				mRegisterUserRequest.setRequest(request);
				mRegisterUserRequest.register(loginFBCallback);
				mRegisterUserRequest.run();
			} else {
				hideLoading();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the callbacks can show toasts and write SharedPref after the request finishes.
		mActivity = activity;
	}

	/**
	 * Drops the Elnolin and Facebook callbacks from the binding request so a late response does not
	 * reach this fragment after detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (mBindingAccountRequest != null){
			mBindingAccountRequest.unregister(loginElnolinCallback);
			mBindingAccountRequest.unregister(bindFacebookCallBack);
		}
		mActivity = null;
	}

	/**
	 * Non-null only between onAttach and onDetach; the callbacks check it before using it.
	 */
	private Activity mActivity;
}
