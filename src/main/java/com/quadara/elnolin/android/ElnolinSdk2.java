/*
 * Keeps one process-wide SDK object that loads the stored token, config and product list, fetches
 * fresh config and products from the server, and routes login, order, share and invite requests to
 * Elnolin2Activity. Most public entry points go through init(Runnable) or login(Runnable), which
 * run the given step on the main thread. Callers must therefore call init(Activity) first, so that
 * mActivity and the application context are set. Results reach callers through registered
 * IElnolinListener objects, which the INotifyChangeListener from getChangeNotify fans out to.
 * Order methods that need the product list register a one-shot listener that removes itself after
 * the first onGetProductList. A floating button with two hidden companion buttons is shown while
 * popEnable is true.
 */
package com.quadara.elnolin.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.GetProductListRequest;
import com.quadara.elnolin.android.request.GetSdkConfigRequest;
import com.quadara.elnolin.android.request.LoginRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.android.utils.ConsumeGoogleUtils;
import com.quadara.elnolin.android.utils.Logger;
import com.quadara.elnolin.android.utils.UetLog;
import com.quadara.elnolin.android.utils.Utils;
import com.quadara.elnolin.android.widget.FloatView;
import com.lanrevan.data.PriceNode;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.Client;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;
import com.zeus.ads.ZeusSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElnolinSdk2 implements IElnolinService {

	private static final String TAG = ElnolinSdk2.class.getSimpleName();

	/**
	 * Built by initFloatView: mElnolinBtn is the main button, and the other two stay hidden until
	 * a tap on it.
	 */
	private FloatView mProfileBtn;
	private FloatView mElnolinBtn;
	private FloatView mMoreBtn;

	/**
	 * Created eagerly. onDestroy sets it to null, so the next getInstance builds a fresh object
	 * with every instance field back at its initial value.
	 */
	private static ElnolinSdk2 mInstance = new ElnolinSdk2();

	/**
	 * Bound to the main looper, so postMainRunnable can hand work from other threads to the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private AccessToken mAccessToken;
	private String mAppToken;
	/**
	 * Set at the end of the first init(Runnable) that finds no config; later calls without config
	 * then only run the given step.
	 */
	private boolean isInit = false;
	/**
	 * Guards initLocalConfig so the third-party SDKs are set up at most once per instance.
	 */
	private boolean setlocalConfig = false;
	private boolean mHaveInitAppFlyer = false;
	private boolean isRequestProduct;
	private ApplicationConfig mConfigs;

	/**
	 * Static, so it outlives a cleared singleton until onDestroy sets it to null.
	 */
	protected static Activity mActivity;
	private Application mApplication;

	/**
	 * Loaded from stored JSON in init and replaced by notifyProducts; checkProductCountry removes
	 * entries from it in place.
	 */
	private List<ProductInfo> mProductList;
	private List<ProductInfo> mCurrentPriceList;

	private List<String> mProductListPrice;
	private List<IElnolinListener> mListeners;
	private Context mApplicationContext;

	/**
	 * 0 means no stored country. It is read from shared preferences and overwritten when the
	 * LanreVan client reports a different code.
	 */
	private int mCountryCode = 0;
	private boolean popEnable = true;
	private boolean mThirdPayEnable = false;
	private boolean mDebug = false;
	/**
	 * Used instead of mCountryCode, both for the product request and for the country filter, while
	 * mDebug is true.
	 */
	private int mDebugCounty = 62;
	private boolean mHideGuestLogin = false;

	/**
	 * Acts only on a change. Enabling builds the buttons if none exist and an activity is known,
	 * and otherwise shows only the main one; disabling hides all three. showProfile is reset so
	 * the next tap opens the companions again.
	 */
	public void setPopEnable(boolean enable) {
		if (popEnable != enable) {
			if (enable) {
				if (mElnolinBtn == null && mActivity != null) {
					initFloatView(mActivity);
				}else if (mElnolinBtn != null){
					mElnolinBtn.setVisibility(View.VISIBLE);
					mProfileBtn.setVisibility(View.GONE);
					mMoreBtn.setVisibility(View.GONE);
				}
			}else {
				if (mElnolinBtn != null){
					mElnolinBtn.setVisibility(View.GONE);
					mProfileBtn.setVisibility(View.GONE);
					mMoreBtn.setVisibility(View.GONE);
				}
			}
			popEnable = enable;
			showProfile = false;
		}
	}

	public boolean isPopEnable() {
		return popEnable;
	}

	/**
	 * bind user
	 * @param uid user bind uid
	 *
	 */
	public void bindUser(String uid) {
		// Keeps the other fields of the current token and replaces only the uid; with no token, a
		// fresh AccessToken is used. setToken then stores it and notifies listeners.
		AccessToken token = mAccessToken;
		if (mAccessToken == null) {
			token = new AccessToken();
		}
		token.setUid(uid);
		setToken(token);
	}

	public void unbindUser() {
		setToken(null);
	}

	/**
	 * A new object is made only after onDestroy has cleared mInstance; the class lock keeps two
	 * threads from making two of them.
	 */
	public static ElnolinSdk2 getInstance(){
		if (mInstance == null) {
			synchronized (ElnolinSdk2.class) {
				if (mInstance == null) {
					mInstance = new ElnolinSdk2();
				}
			}
		}
		return mInstance;
	}

	/**
	 * first call this method to init sdk
	 *
	 * @param context
	 */
	@Override
	public void init(Activity context){
		// The stored country is read first, so the product request started inside init(Runnable)
		// already carries it.
		readLocalCountry(context);
		ZeusSDK.initializeSdk(context, "YOUR_ZEUS_APP_ID");
		initHeadParam(context);
		// The activity and contexts are stored, and the full init is run, only while no config is
		// loaded. A later call from another activity after config arrives keeps the first
		// activity.
		if (mConfigs == null) {
			mActivity = context;
			mApplication = context.getApplication();
			mApplicationContext = context.getApplicationContext();
			init((Runnable) null);
		}

		UetLog.initLogClasses(context);
	}

	private void initHeadParam(Activity context) {
		String androidId = SharedPref.read("X-abn-android_id", context);
		String macId = SharedPref.read("X-abn-mac", context);
		String gps_addId = SharedPref.read("X-abn-gps_adid", context);
		// The three ServerManager lookups run only when all three stored values are empty; if any
		// one of them is stored, none is fetched.
		if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(macId) && TextUtils.isEmpty(gps_addId)) {
			if (TextUtils.isEmpty(androidId)) ServerManager.getAndroidId(context);
			if (TextUtils.isEmpty(macId)) ServerManager.getLocalMacAddress(context);
			if (TextUtils.isEmpty(gps_addId)) ServerManager.getGoogleAdId(context);
		}
	}

	/**
	 * A stored value that is not an integer leaves mCountryCode unchanged, because the parse
	 * exception is caught.
	 */
	private void readLocalCountry(Activity context) {
		try {
			String  code = SharedPref.read("user_country_code", context);
			if (!TextUtils.isEmpty(code)) {
				mCountryCode = Integer.parseInt(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestLogin() {
		// When a token is already held, every listener is told of success at once with that token
		// and no screen opens; otherwise the login activity starts from mActivity.
		if (getAccessToken() != null) {
			if (mListeners != null) {
				for (IElnolinListener mListener : mListeners) {
					mListener.onLogin(ElnolinEventCode.EVENT_SUCCESS.getCode(), getAccessToken());
				}
			}
		}else {
			Elnolin2Activity.requestLogin(mActivity);
		}
	}

	@Override
	public void requestLogout() {
		// Clears the in-memory and stored token but, unlike setToken(null), sends no
		// onTokenChange.
		mAccessToken = null;
		MobclickAgent.onProfileSignOff();
		SharedPref.remove("accesstoken_v2", mApplicationContext);
		if (mListeners != null) {
			for (IElnolinListener mListener : mListeners) {
				mListener.onLogout(ElnolinEventCode.EVENT_SUCCESS.getCode());
			}
		}
	}

	@Override
	public AccessToken getAccessToken() {

		return mAccessToken;
	}

	@Override
	public void getProductInfos() {
		// With no list yet, the request runs after init. When a list is cached, listeners get it
		// at once and no new request is made.
		if (mProductList == null) {
			init(new Runnable() {
				@Override
				public void run() {
					doRequetProductsList();
				}
			});
		}else {
			if (mListeners != null) {
				// A copy, as the one-shot listeners of createOrder3 remove themselves here.
				for (IElnolinListener mListener : new ArrayList<>(mListeners)) {
					mListener.onGetProductList(ElnolinEventCode.EVENT_SUCCESS.getCode(), mProductList);
					mListener.onGetProductList2(ElnolinEventCode.EVENT_SUCCESS.getCode(), getFillterCoinTypeList(mProductList));
				}
			}
		}
	}

	@Override
	public void createOrder(String orginId, ProductInfo product) {
		// A null product is logged and the call ends without opening anything.
		if (product == null) {
			UetLog.e(TAG, "createOrder product is null!");
			return;
		}
		// The order step runs only when a token exists. Without one, login opens instead and this
		// step is dropped, so the caller must order again after login.
		login(new Runnable() {
			@Override
			public void run() {
				Elnolin2Activity.createOrder(mActivity, orginId, product);
			}
		});
	}

	@Override
	public void createOrder2(String orginId, ProductInfo product) {
		if (product == null) {
			UetLog.e(TAG, "createOrder product is null!");
			return;
		}
		login(new Runnable() {
			@Override
			public void run() {
				// Without third-party pay, the product is ordered directly. With it, a product
				// whose Google id appears once in mProductList is also ordered directly, and one
				// that appears several times goes to Elnolin2Activity.createOrder2 by its Google
				// id.
				if (!mThirdPayEnable) {
					Elnolin2Activity.createOrder(mActivity, orginId, product);
				}else{
					if (isOnlyOnePay(product)) {
						Elnolin2Activity.createOrder(mActivity, orginId, product);
					}else{
						Elnolin2Activity.createOrder2(mActivity, orginId, product.getGoogleProductID());
					}
				}

			}
		});
	}

	@Override
	public void createOrder3(final String orginId, final String productId) {
		login(new Runnable() {
			@Override
			public void run() {
				// One-shot listener: it picks the product from the first list delivered, then
				// unregisters itself whatever the outcome.
				IElnolinListener listener = new IElnolinListener() {
					@Override
					public void onGetProductList(int resuleCode, List<ProductInfo> lists) {
						if (resuleCode == 0 && lists != null) {
							int size = 0;
							ProductInfo googleProduct = null;
							ProductInfo other = null;
							// Counts entries whose Google id equals productId. googleProduct keeps
							// the last match of type 1, and other keeps the last match of any
							// type. E.g. two matches, of types 2 then 1, give size 2 with both
							// variables set to the second entry.
							for (ProductInfo productInfo : lists) {
								if (productInfo.getGoogleProductID().equals(productId)) {
									if (productInfo.getType() == 1) {
										googleProduct = productInfo;
									}
									size ++;
									other = productInfo;
								}
							}
							if (!mThirdPayEnable) {
								if (googleProduct != null) {
									Elnolin2Activity.createOrder(mActivity, orginId, googleProduct);
								} else {
                                    Logger.i(TAG, "createOrder3: googleProduct == null");
                                }
							} else if (size > 0){
								if (size <= 1) {
									Elnolin2Activity.createOrder(mActivity, orginId, other);
								} else {
									Elnolin2Activity.createOrder2(mActivity, orginId, productId);
								}
							} else {
                                Logger.i(TAG, "createOrder3: size <= 0");
                            }
						}
						// This also runs for a failed or null list, so a lookup that found nothing
						// needs a new createOrder3 call.
						ElnolinSdk2.getInstance().unregisterListener(this);
					}

					@Override
					public void onShareImage(int resuleCode, String url) {

					}

					@Override
					public void onShareLinkResule(int resuleCode, final String nickName) {

					}

					@Override
					public void inviteFriends(int state, String message) {

					}

					@Override
					public void onTokenChange(AccessToken accessToken) {

					}

					@Override
					public void onLogin(int resuleCode, AccessToken token) {

					}

					@Override
					public void onLoginFailed() {

					}

					@Override
					public void onLogout(int resuleCode) {

					}

					@Override
					public void onPayOrderState(int resuleCode, String productID, String orderId, int type) {

					}

					@Override
					public void onOrderResult(int resuleCode) {

					}

					@Override
					public void onGetProductList2(int resuleCode, List<ProductInfo> mProductList) {

					}

					@Override
					public void onGooglePayInit(int code, String message) {

					}

					@Override
					public void onCreateOrderId(int resuleCode, String orderId) {

					}
				};
				// Registering must come first, because with a cached list getProductInfos calls
				// the listener synchronously, before it returns.
				registerListener(listener);
				getProductInfos();
			}
		});
	}

	/**
	 * Same selection as createOrder3 but matched on coin type. With third pay on and several
	 * matches, the coin type itself goes to the activity. With third pay off and no type-1 match,
	 * nothing is ordered and nothing is logged.
	 */
	@Override
	public void createOrder(final String orginId, final int coinType) {
		login(new Runnable() {
			@Override
			public void run() {
				IElnolinListener listener = new IElnolinListener() {
					@Override
					public void onGetProductList(int resuleCode, List<ProductInfo> lists) {
						if (resuleCode == 0 && lists != null) {
							int size = 0;
							ProductInfo googleProduct = null;
							ProductInfo other = null;
							for (ProductInfo productInfo : lists) {
								if (productInfo.getCoinType() == coinType) {
									if (productInfo.getType() == 1) {
										googleProduct = productInfo;
									}
									size ++;
									other = productInfo;
								}
							}
							if (!mThirdPayEnable) {
								if (googleProduct != null) {
									Elnolin2Activity.createOrder(mActivity, orginId, googleProduct);
								}
							} else if (size > 0){
								if (size <= 1) {
									Elnolin2Activity.createOrder(mActivity, orginId, other);
								} else {
									Elnolin2Activity.createOrder(mActivity, orginId, coinType);
								}
							}
						}
						ElnolinSdk2.getInstance().unregisterListener(this);
					}

					@Override
					public void onShareImage(int resuleCode, String url) {

					}

					@Override
					public void onShareLinkResule(int resuleCode, final String nickName) {

					}

					@Override
					public void inviteFriends(int state, String message) {

					}

					@Override
					public void onTokenChange(AccessToken accessToken) {

					}

					@Override
					public void onLogin(int resuleCode, AccessToken token) {

					}

					@Override
					public void onLoginFailed() {

					}

					@Override
					public void onLogout(int resuleCode) {

					}

					@Override
					public void onPayOrderState(int resuleCode, String productID, String orderId, int type) {

					}

					@Override
					public void onOrderResult(int resuleCode) {

					}

					@Override
					public void onGetProductList2(int resuleCode, List<ProductInfo> mProductList) {

					}

					@Override
					public void onGooglePayInit(int code, String message) {

					}

					@Override
					public void onCreateOrderId(int resuleCode, String orderId) {

					}
				};
				registerListener(listener);
				getProductInfos();
			}
		});

	}

	@Override
	public void shareImage(final String image) {
		// init runs this step even when config loading failed, so the mConfigs check turns that
		// case into ERROR_GET_CONFIG_ERROR for every listener.
		init(new Runnable() {
			@Override
			public void run() {
				if (mConfigs == null) {
					if (mListeners != null) {
						for (IElnolinListener listener : mListeners) {
							listener.onShareImage(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
						}
					}
				}else {
					Elnolin2Activity.shareImage(mActivity, image);
				}
			}
		});
	}

	@Override
	public void shareLink(final String link) {
		// Same config guard as shareImage, reported through onShareLinkResule.
		init(new Runnable() {
			@Override
			public void run() {
				if (mConfigs == null) {
					if (mListeners != null) {
						for (IElnolinListener listener : mListeners) {
							listener.onShareLinkResule(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
						}
					}
				}else {
					Elnolin2Activity.shareLink(mActivity, link);
				}
			}
		});
	}

	@Override
	public void inviteFriends(final String deepLink, final String imageUrl) {
		// Same config guard as shareImage, reported through the listeners' inviteFriends.
		init(new Runnable() {
			@Override
			public void run() {
				if (mConfigs == null) {
					if (mListeners != null) {
						for (IElnolinListener listener : mListeners) {
							listener.inviteFriends(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
						}
					}
				}else {
					Elnolin2Activity.inviteFriends(mActivity, deepLink, imageUrl);
				}
			}
		});
	}

	@Override
	public void registerListener(IElnolinListener listener) {
		// The list is created on first use. A listener added twice is called twice and needs two
		// unregister calls, since remove drops only the first occurrence.
		if (mListeners == null) {
			mListeners = new ArrayList<>();
		}
		mListeners.add(listener);
	}

	@Override
	public void unregisterListener(IElnolinListener listener) {
		if (mListeners != null) {
			mListeners.remove(listener);
		}
	}

	@Override
	public void onPause(Activity context) {
		// The floating buttons are torn down only when the activity is finishing, not on a plain
		// pause.
		if(context.isFinishing())unInitFloatView();
		MobclickAgent.onPause(context);
		Adjust.onPause();
	}

	@Override
	public void onResume(Activity context) {
		MobclickAgent.onResume(context);
		Adjust.onResume();
	}

	@Override
	public void onCreate(Activity context) {

	}

	@Override
	public void onDestroy(Activity context) {
		// Drops the singleton and the static activity. The next getInstance starts with no config,
		// token or listeners, so init(Activity) is needed again.
		Client.exit();
		mActivity = null;
		mInstance = null;
		Elnolin2ActivityCycle.destory();
	}

	/**
	 * Needs mConfigs to be non-null, because it reads the Facebook id, Umeng key, app name and
	 * Adjust token from it. The 'accesstoken' entry is removed, while tokens are kept under
	 * 'accesstoken_v2'.
	 */
	private void initLocalConfig(){
		if (!setlocalConfig) {
			UetLog.i(TAG, "initLocalConfig ");
			FacebookSdk.setApplicationId(mConfigs.getFacebookID());
			FacebookSdk.sdkInitialize(mApplicationContext);
			AppEventsLogger.activateApp(mApplicationContext);
			initAdjust(mApplication);
			MobclickAgent.UMAnalyticsConfig analyticsConfig = new MobclickAgent.UMAnalyticsConfig(mApplicationContext, mConfigs.getUmengKey(), mConfigs.getAppName());
			MobclickAgent.startWithConfigure(analyticsConfig);
			MobclickAgent.setDebugMode(true);
			mHaveInitAppFlyer = true;
			SharedPref.remove("accesstoken", mApplicationContext);
			setlocalConfig = true;
			// Adjust is created only above, so a present activity is marked resumed here instead
			// of waiting for its next onResume.
			if (mActivity != null) Adjust.onResume();
		}
	}

	/**
	 * Debuggable builds use the sandbox environment with DEBUG logging; other builds use
	 * production with VERBOSE logging. The app token comes from getAppsflyerChannel in the config.
	 */
	private void initAdjust(Application application) {
		String appToken = mConfigs.getAppsflyerChannel();
		String mEnvironment = AdjustConfig.ENVIRONMENT_SANDBOX;
		LogLevel mLogLevel = LogLevel.DEBUG;
		if (!isDebug(application)) {
			Log.e(TAG, "initAdjust: ENVIRONMENT_PRODUCTION");
			mEnvironment = AdjustConfig.ENVIRONMENT_PRODUCTION;
			mLogLevel = LogLevel.VERBOSE;
		}
		AdjustConfig config = new AdjustConfig(application, appToken, mEnvironment);

		config.setLogLevel(mLogLevel);

		Adjust.onCreate(config);
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo. Any exception yields false, which
	 * selects production in initAdjust.
	 */
	private boolean isDebug(Application mApplication) {
		boolean debug = false;
		try {
			debug = (0 != (mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return debug;
	}

	/**
	 * Maps the country code to a currency string, which is IDR for 0 or any unmatched code. It
	 * then removes in place every entry of another country unless its type is 1. E.g. code 84
	 * gives VND: an IDR entry of type 2 is removed, while an IDR entry of type 1 stays.
	 */
	private void checkProductCountry(){
		int countyCode = mCountryCode;
		if (mDebug) {
			countyCode = mDebugCounty;
		}
		if (countyCode == 0) {
			UetLog.e(TAG, "readLocalCountry code is null");
		}
		String cnum = "IDR";

		switch (countyCode) {

			case 84:
				cnum = "VND";
				break;
			case 66:
				cnum = "THB";
				break;
			case 62:
				cnum = "IDR";
				break;
		}

		if (mProductList != null) {
			Iterator<ProductInfo> ilist = mProductList.iterator();
			while (ilist.hasNext()){
				ProductInfo info = ilist.next();
				if (!info.getCountry().equals(cnum)) {
					if (info.getType() != 1) {
						ilist.remove();
					}
				}
			}

		}

	}

	/**
	 * Returns a new list with duplicates by Google id removed, keeping the first entry for each
	 * id. Without third pay only type-1 entries are considered; with it, all are. E.g. A(type 2),
	 * A(type 1), B(type 1) gives [A type 1, B] without third pay and [A type 2, B] with it. A null
	 * or empty input gives an empty list, never null.
	 */
	private List<ProductInfo> getFillterCoinTypeList(List<ProductInfo> mProductList){
		// Locks the class object, the same lock getInstance uses.
		synchronized (ElnolinSdk2.class) {

			List<String > googleProductIds = new ArrayList<>();
			List<ProductInfo> productList = new ArrayList<>();
			if (mProductList != null && mProductList.size() > 0) {
				for (ProductInfo productInfo : mProductList) {
					if (!mThirdPayEnable) {
						if (productInfo.getType() == 1) {
							if (!googleProductIds.contains(productInfo.getGoogleProductID())) {
								googleProductIds.add(productInfo.getGoogleProductID());
								productList.add(productInfo);
							}
						}
					}else{
						if (!googleProductIds.contains(productInfo.getGoogleProductID())) {
							googleProductIds.add(productInfo.getGoogleProductID());
							productList.add(productInfo);
						}
					}
				}
			}
			return productList;
		}
	}

	/**
	 * True when at most one entry in mProductList shares the product's Google id, or when no list
	 * is loaded. The loop returns false at the second match.
	 */
	private boolean isOnlyOnePay(ProductInfo product){
		if (mProductList != null) {
			int count = 0;
			for (ProductInfo productInfo : mProductList) {
				if (product.getGoogleProductID().equals(productInfo.getGoogleProductID())) {
					count ++;
					if (count > 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public int getCountyCode(){
		return mCountryCode;
	}

	public void initLanreVan() {
		// Does nothing until both config and activity are set, so it must follow a successful
		// init. The permission request is started, but setRefInfo and Client.init go ahead without
		// waiting for the user's answer.
		if (mConfigs != null && mActivity != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(mApplicationContext, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
					Elnolin2Activity.requesCountryCodePermission(mActivity);
				}
			}
			String bluepaykey = mConfigs.getLanrevanKey();
			Client.setRefInfo("en",
					bluepaykey,
					Integer.valueOf(mConfigs.getLanrevanID()),
					"1000",
					new ArrayList<PriceNode>());
			Client.init(mActivity, new BlueInitCallback() {
				@Override
				public void initComplete(String s, String s1) {
					// A country from LanreVan that differs from the stored one is saved and the
					// product list is requested again for it. The filter then runs on whatever
					// list is loaded at that moment.
					if (mCountryCode != Client.CONTRY_CODE) {
						SharedPref.write("user_country_code", String.valueOf(Client.CONTRY_CODE), mApplication);
						mCountryCode = Client.CONTRY_CODE;
						doRequetProductsList();
					}
					checkProductCountry();

				}
			});
		}
	}

	/**
	 * Three paths. With config loaded, it sets up the third-party SDKs and runs the step. On the
	 * first call without config, it loads stored state and starts the config and product requests.
	 * On later calls before config arrives, it runs the step at once. With a stored config, the
	 * first call runs the step immediately and again when the config request ends.
	 */
	private void init(final Runnable runnable){
		if (mConfigs != null) {
			initLocalConfig();
			postMainRunnable(runnable);
			return;
		}
		if (!isInit) {
			getUniqueId();
			try {
                ApplicationInfo appInfo = mApplicationContext
                        .getPackageManager().getApplicationInfo(
                                mApplicationContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                // An empty or missing value is not written to preferences.
                mAppToken = appInfo.metaData.getString("elnolin_app_token");
                if (!TextUtils.isEmpty(mAppToken)) {
					SharedPref.write("elnolin_app_token", mAppToken, mApplicationContext);
                }
                UetLog.i("ElnolinSDK", "appToken:" + mAppToken);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

			BaseRequest.init(mApplicationContext);
			// A stored token that is not valid JSON is ignored, leaving the user logged out.
			String tokenStr = SharedPref.read("accesstoken_v2", mApplicationContext);
			if (!TextUtils.isEmpty(tokenStr)) {
				try {
					mAccessToken = new Gson().fromJson(tokenStr, AccessToken.class);
				} catch (JsonSyntaxException ignored) {}
			}

			String cofigStr = SharedPref.read("applicationConfig", mApplicationContext);
			if (!TextUtils.isEmpty(cofigStr)) {
				mConfigs = JSONUtils.fromJson(cofigStr, ApplicationConfig.class);
				initLocalConfig();
				postMainRunnable(runnable);
				UetLog.e(TAG, cofigStr);
			}

			// isInit is still false here, so doRequetProductsList skips its missing-config error
			// branch and always sends the request.
			doRequetProductsList();
			String productStr = SharedPref.read("applicationProducts", mApplicationContext);
			if (!TextUtils.isEmpty(productStr)) {
				mProductList = JSONUtils.fromJsonList(productStr, ProductInfo.class);
				List<String> consumePoduct = getGoogleProductList();
				// Pending Google purchases are checked only when the stored products include
				// type-1 entries and a user id is known from the loaded token.
				if (consumePoduct != null && consumePoduct.size() > 0 && !TextUtils.isEmpty(getUserId())) {
					ConsumeGoogleUtils.checkAllPurchase(mApplicationContext, getUserId(), consumePoduct);
				}
			}

			GetSdkConfigRequest getConfig = new GetSdkConfigRequest();
			// Both outcomes run the step, so steps must check mConfigs themselves, as shareImage
			// does.
			getConfig.register(new BaseRequest.Callback() {
				@Override
				public void onSuccess() {
					if (mConfigs != null) {
						initLocalConfig();
					}
					postMainRunnable(runnable);
				}

				@Override
				public void onFail(int errcode) {
					postMainRunnable(runnable);
				}
			});
			getConfig.run();

			// Relies on init(Activity) having set mActivity, since initFloatView reads its
			// resources.
			if (popEnable) {
				initFloatView(mActivity);
			}
			isInit = true;
		} else {
			postMainRunnable(runnable);
		}
	}

	private void doRequetProductsList() {
		// Once init has run without a config, listeners get ERROR_GET_CONFIG_ERROR and no request
		// is sent. With no listeners registered, the request is still sent.
		if (mConfigs == null && isInit){
			if (mListeners != null) {
				for (IElnolinListener listener : new ArrayList<>(mListeners)) {
					listener.onGetProductList(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
					listener.onGetProductList2(ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode(), null);
				}
				return;
			}
		}
		GetProductListRequest getList = new GetProductListRequest();
		GetProductListRequest.Request requstData = new GetProductListRequest.Request();
		if (mDebug) {
			requstData.country = String.valueOf(mDebugCounty);
		}else {
			requstData.country = String.valueOf(mCountryCode);
		}

		getList.setRequest(requstData);
		getList.register(new BaseRequest.Callback() {
			@Override
			public void onSuccess() {
				// Listeners get mProductList as it stands when the callback runs; the response is
				// not read in this method.
				if (mListeners != null) {
					for (IElnolinListener listener : new ArrayList<>(mListeners)) {
						listener.onGetProductList(ElnolinEventCode.EVENT_SUCCESS.getCode(), mProductList);
						listener.onGetProductList2(ElnolinEventCode.EVENT_SUCCESS.getCode(), getFillterCoinTypeList(mProductList));
					}
				}
			}

			@Override
			public void onFail(int errcode) {
				// On failure, a list loaded earlier is still delivered, with the error code as the
				// result.
				if (mListeners != null) {
					for (IElnolinListener listener : new ArrayList<>(mListeners)) {
						if (mProductList != null) {
							listener.onGetProductList(errcode, mProductList);
							listener.onGetProductList2(errcode, getFillterCoinTypeList(mProductList));
						} else {
							listener.onGetProductList(errcode, null);
							listener.onGetProductList2(errcode, null);
						}
					}
				}
			}
		});
		getList.run();
	}

	private void unInitFloatView() {
		// onDestroy is called only when all three buttons exist, but the fields are cleared in
		// every case, so setPopEnable or init can build them again.
		if (mProfileBtn != null && mElnolinBtn != null && mMoreBtn != null) {
			mElnolinBtn.onDestroy();
			mProfileBtn.onDestroy();
			mMoreBtn.onDestroy();
		}
		mElnolinBtn = null;
		mProfileBtn = null;
		mMoreBtn = null;
	}

	/**
	 * Button sizes come from the bitmap sizes of the images. offsetY is half the main button's
	 * height divided by density, so a 96 px tall image at density 2 gives 24.
	 */
	private void initFloatView(Context context) {
		int elnolinBtnWidth = ((BitmapDrawable) context.getResources()
				.getDrawable(R.mipmap.elnolin_loin)).getBitmap().getWidth();
		int elnolinBtnHeight = ((BitmapDrawable) context.getResources()
				.getDrawable(R.mipmap.elnolin_loin)).getBitmap().getHeight();
		int profileBtnWidth = ((BitmapDrawable) context.getResources()
				.getDrawable(R.mipmap.profile)).getBitmap().getWidth();
		final float offsetY = elnolinBtnHeight / (2 * Utils.density(context));
		float offsetX = Utils.dp2px(context, 6f);
		int titleHeight = 180;

		mElnolinBtn = new FloatView(context,
				R.mipmap.elnolin_loin, elnolinBtnWidth, profileBtnWidth, true, null);
		// Returns false, so FloatView's own touch handling still receives every event.
		mElnolinBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startTime = System.currentTimeMillis();
					startX = event.getRawX();
					startY = event.getRawY();
					// A new press hides open companions at once, and the release then decides
					// whether to show them.
					if (mProfileBtn.getVisibility() == View.VISIBLE){
						mProfileBtn.setVisibility(View.GONE);
						mMoreBtn.setVisibility(View.GONE);
					}
				}else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP
						){
					// a short touch without movement counts as a tap
					if (System.currentTimeMillis() - startTime < 800
							&& Math.abs(event.getRawX()-startX) < 10
							&& Math.abs(event.getRawY()-startY) < 10) {
						// The companions are placed to the right of the main button. E.g. with the
						// main button at x 100, width 120, profile width 80 and offsetX 12 px,
						// profile goes to x 220 and more to x 312, both at main y plus offsetY.
						if (!showProfile) {
							showProfile = true;
							int x = mElnolinBtn.mParam.x;
							int y = (int) (mElnolinBtn.mParam.y + offsetY);
							mProfileBtn.updatePosition(x + elnolinBtnWidth, y);
							mProfileBtn.setVisibility(showProfile ? View.VISIBLE : View.GONE);
							mMoreBtn.updatePosition((int) (x + elnolinBtnWidth + profileBtnWidth + offsetX), y);
							mMoreBtn.setVisibility(showProfile ? View.VISIBLE : View.GONE);

						}else {
							showProfile = false;
							if (mProfileBtn.getVisibility() == View.VISIBLE){
								mProfileBtn.setVisibility(View.GONE);
								mMoreBtn.setVisibility(View.GONE);
							}
						}
					}else {
						showProfile = false;
						if (mProfileBtn.getVisibility() == View.VISIBLE){
							mProfileBtn.setVisibility(View.GONE);
							mMoreBtn.setVisibility(View.GONE);
						}
					}
				}
				return false;
			}
		});

        // The profile and more buttons start hidden and are shown only by a tap on the main
        // button.
        mProfileBtn = new FloatView(context, R.mipmap.profile, 0, titleHeight, false
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Elnolin2Activity.requestLogin(mActivity);
            }
        });
        mProfileBtn.setVisibility(View.GONE);

        mMoreBtn = new FloatView(context, R.mipmap.balance, 0, titleHeight, false
                , new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Elnolin2Activity.requestMore(mActivity);
            }
        });
        mMoreBtn.setVisibility(View.GONE);
	}

	/**
	 * Whether the companion buttons are meant to be open; setPopEnable resets it.
	 */
	boolean showProfile = false;
	private static final int REQUEST_PERMISSION = 10010;
	/**
	 * Press time and raw position from ACTION_DOWN, compared on release to tell a tap from a drag.
	 */
	long startTime;
	float startX, startY;

	/**
	 * Bridge for other SDK parts. Config and products update this object's fields, and every other
	 * callback is forwarded to each registered listener.
	 */
	private INotifyChangeListener mNotifycationListener = new INotifyChangeListener() {
		@Override
		public void notifyConfig(ApplicationConfig result) {
			// Setting mConfigs here is what makes later init calls take the loaded-config path.
			mConfigs = result;
		}

		@Override
		public void notifyProducts(List<ProductInfo> result) {
			mProductList = result;
		}

		@Override
		public void notifyShareImage(int resuleCode, String url) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onShareImage(resuleCode, url);
				}
			}
		}

		@Override
		public void notifyShareLink(int resuleCode, String url) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onShareLinkResule(resuleCode, url);
				}
			}
		}

		@Override
		public void notifyInviteFriends(int resuleCode, String url) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.inviteFriends(resuleCode, url);
				}
			}
		}

		@Override
		public void notifyPay(int state, String productID, String orderId, int reason) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onPayOrderState(state, productID, orderId, reason);
				}
			}
		}

		@Override
		public void notifyAccessTokenChange(AccessToken accessToken) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onTokenChange(accessToken);
				}
			}
		}

		@Override
		public void notifyLogin(int state, AccessToken token) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onLogin(state, token);
				}
			}
		}

		@Override
		public void notifyGooglePayInit(int code, String productId, String message) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onGooglePayInit(code, message);
				}
			}
		}

		@Override
		public void notifyCreateOrder(int code, String orderId) {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onCreateOrderId(code, orderId);
				}
			}
		}

		@Override
		public void notifyLoginFailed() {
			if (mListeners != null) {
				for (IElnolinListener listener : mListeners) {
					listener.onLoginFailed();
				}
			}
		}
	};
	/**
	 * Stores an empty string rather than removing the entry when the token is null. init treats an
	 * empty stored value as no token.
	 */
	public void setToken(AccessToken token) {
		UetLog.i(TAG, "set Token");
		mAccessToken = token;
		SharedPref.write("accesstoken_v2", token != null ? new Gson().toJson(token) : "", mApplicationContext);
		mNotifycationListener.notifyAccessTokenChange(token);
	}

	/**
	 * Without a token, init runs and then requestLogin; the given runnable is not kept.
	 */
	private void login(final Runnable runnable){
		AccessToken  token = getAccessToken();
		if (token == null) {
			init(new Runnable() {
				@Override
				public void run() {
					requestLogin();
				}
			});
		}else {
			postMainRunnable(runnable);
		}
	}

	/**
	 * Runs the step inline on the main thread, so callers there see its effect before returning;
	 * from other threads it is queued on the main looper. A null runnable is ignored, which
	 * init(Activity) relies on.
	 */
	private void postMainRunnable(final Runnable runnable) {
		if (runnable != null) {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				runnable.run();
			}else{
				mHandler.post(runnable);
			}
		}
	}

	/**
	 * Removes only queued copies of this runnable; one that has already run, or ran inline, is
	 * unaffected.
	 */
	private void realesAllRunnable(final Runnable runnable){
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
	}

	@Override
	public INotifyChangeListener getChangeNotify() {
		return mNotifycationListener;
	}

	public ApplicationConfig getConfig(){
		return mConfigs;
	}

	/**
	 * Unlike initLocalConfig, passes the caller's callback to sdkInitialize and turns on Facebook
	 * debug output.
	 */
	public void facebookInit(final FacebookSdk.InitializeCallback callback) {
		init(new Runnable() {
			@Override
			public void run() {
				FacebookSdk.setApplicationId(mConfigs.getFacebookID());
				FacebookSdk.setIsDebugEnabled(true);
				FacebookSdk.sdkInitialize(mApplicationContext,callback);
				AppEventsLogger.activateApp(mApplicationContext);
			}
		});
	}

	/**
	 * Linear search by numeric id; returns null when no list is loaded or nothing matches.
	 */
	public ProductInfo getProductInfo(int id){
		if (mProductList != null) {
			for (ProductInfo info : mProductList) {
                Log.e(TAG, "getProductInfo: " + info.getGoogleProductID());
				if (info.getId() == id) {
					return info;
				}
			}
		}
		return null;
	}

	public List<ProductInfo> getProductList(){
		return mProductList;
	}

	/**
	 * Null when no list is loaded; otherwise the Google ids of type-1 entries, with duplicates
	 * kept. It locks the instance, while getFillterCoinTypeList locks the class.
	 */
	private synchronized List<String> getGoogleProductList(){
		List<String> googleProductIds = null;
		if (mProductList != null) {
			googleProductIds = new ArrayList<>();
			for (ProductInfo productInfo : mProductList) {
				if (productInfo.getType() == 1) {
					googleProductIds.add(productInfo.getGoogleProductID());
				}
			}
		}
		return googleProductIds;
	}

	/**
	 * Tokens of type GUEST report the fixed name GUEST instead of the token's name; the result is
	 * null when logged out.
	 */
	public String getUserName() {
		AccessToken token = getAccessToken();
		String username = null;
		if (token != null) {
			if (token.getType().equals("GUEST")) {
				username = "GUEST";
			}else{
				username = token.getName();
			}
		}else{
			UetLog.i("elnolin", "getUserName: Elnolin don't login");
		}
		return username;
	}

	public String getUserId() {
		AccessToken token = getAccessToken();
		String userId = null;
		if (token != null) {
			userId = token.getUid();
		}else{
			UetLog.i("elnolin", "getUserId: Elnolin don't login");
		}
		return userId;
	}

	public String getLoginType(){
		AccessToken token = getAccessToken();
		String loginType = null;
		if (token != null) {
			loginType = token.getType();
		}else {
			UetLog.i("elnolin", "getLoginType: Elnolin don't login");
		}
		return loginType;
	}

	private  void getUniqueId() {
	}

	/**
	 * Each login type keeps its uid and token under its own keys, and only guests also store a
	 * password. Any other type writes nothing.
	 */
	public void saveUserToken(LoginRequest.SdkLoginType type, String uid, String token, String password){
		switch (type) {
			case ELNOLIN:
				SharedPref.write("elnolin_uid", uid, mApplicationContext);
				SharedPref.write("elnolin_token", token, mApplicationContext);
				break;
			case FACEBOOK:
				SharedPref.write("faceboo_uid", uid, mApplicationContext);
				SharedPref.write("facebook_token", token, mApplicationContext);
				break;
			case GUEST:
				SharedPref.write("gust_uid", uid, mApplicationContext);
				SharedPref.write("gust_token", token, mApplicationContext);
				SharedPref.write("guest_psw", password, mApplicationContext);
				break;
			default:
				break;
		}
	}

	public Context getApplicationContext(){
		return mApplicationContext;
	}



	/**
	 * call this method to use third pay
	 * @param enable
	 */
	public void setThirdPayEnable(boolean enable) {
		// The filtered list depends on this flag, so on a change listeners get onGetProductList2
		// again. With no list loaded, they receive an empty list.
		if (mThirdPayEnable != enable) {
			mThirdPayEnable = enable;
			if (mListeners != null) {
				for (IElnolinListener mListener : mListeners) {
					mListener.onGetProductList2(ElnolinEventCode.EVENT_SUCCESS.getCode(), getFillterCoinTypeList(mProductList));
				}
			}
		}
	}

	public void setDebug(boolean debug) {
		// Uses 62, the same value mDebugCounty starts with.
		setDebug(debug, 62);
	}

	/**
	 * set debug env of country
	 * @param debug
	 * @param country
	 */
	public void setDebug(boolean debug, int country) {
		// Turning debug off keeps the last debug country; it only matters again once debug is on.
		mDebug = debug;
		if (debug) {
			mDebugCounty = country;
		}
	}

	public void hideGuestLogin(boolean hide) {
		mHideGuestLogin = hide;
	}

	public boolean getGuestLoginHideState() {
		return mHideGuestLogin;
	}
}
