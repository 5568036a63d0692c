package com.elnolin.ane.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.elnolin.ane.ElnolinExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadara.elnolin.android.AccessToken;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.IElnolinListener;
import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * Joins the extension to ElnolinSdk2. Each SDK callback goes to ActionScript as a status event
 * whose code is the callback's name and whose level is a JSON object of its arguments, e.g.
 * onLogin {"ret":0,"uid":"...","token":"...","type":"GUEST","name":"..."}. PAY and SET_THIRD_PAY
 * send ELNOLIN_ERROR with the reason when their arguments cannot be used.
 */
public class ElnolinManager implements IElnolinListener {
    public static final String EVENT_ERROR = "ELNOLIN_ERROR";
    private static final String TAG = "ElnolinManager";
    private static ElnolinManager sInstance;
    private final Gson mGson = new Gson();
    private boolean mRegistered;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized ElnolinManager getInstance() {
        if (sInstance == null) {
            sInstance = new ElnolinManager();
        }
        return sInstance;
    }

    private void dispatch(String code, Object level) {
        FREContext context = ElnolinExtension.context;
        if (context != null) {
            context.dispatchStatusEventAsync(code, level instanceof String ? (String) level : mGson.toJson(level));
        }
    }

    void error(String function, String reason) {
        dispatch(EVENT_ERROR, function + ": " + reason);
    }

    /**
     * Starts the SDK for the AIR activity; callbacks go to ActionScript from now on. LanreVan
     * billing is started once, as soon as the SDK has its config.
     */
    void init(Activity activity) {
        boolean first = !mRegistered;
        if (first) {
            ElnolinSdk2.getInstance().registerListener(this);
            mRegistered = true;
        }
        ElnolinSdk2.getInstance().init(activity);
        if (first) {
            mStartLanreVan.run();
        }
    }

    /** Checks for the SDK's config every half second until it has come, then starts LanreVan. */
    private final Runnable mStartLanreVan = new Runnable() {
        @Override
        public void run() {
            if (ElnolinSdk2.getInstance().getConfig() == null) {
                mHandler.postDelayed(this, 500);
            } else {
                ElnolinSdk2.getInstance().initLanreVan();
            }
        }
    };

    void login() {
        ElnolinSdk2.getInstance().requestLogin();
    }

    void logout() {
        ElnolinSdk2.getInstance().requestLogout();
    }

    /** Buys the product with this id from the product list, or says that there is none. */
    void pay(String orgineId, int productId) {
        ProductInfo product = ElnolinSdk2.getInstance().getProductInfo(productId);
        if (product == null) {
            error("pay", "no product " + productId + " in the product list");
            return;
        }
        ElnolinSdk2.getInstance().createOrder2(orgineId, product);
    }

    void setThirdPayEnable(boolean enable) {
        ElnolinSdk2.getInstance().setThirdPayEnable(enable);
    }

    public void onResume(Activity activity) {
        ElnolinSdk2.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        ElnolinSdk2.getInstance().onPause(activity);
    }

    /** The SDK ends with the AIR activity; a new init starts it again. */
    public void onDestroyed(Activity activity) {
        ElnolinSdk2.getInstance().unregisterListener(this);
        mHandler.removeCallbacks(mStartLanreVan);
        mRegistered = false;
        ElnolinSdk2.getInstance().onDestroy(activity);
    }

    /** The SDK's screens get their results in their own activity; the AIR activity's are only logged. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent, FREContext context) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private JsonObject ret(int ret) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        return o;
    }

    private JsonObject token(JsonObject o, AccessToken token) {
        if (token != null) {
            o.addProperty("uid", token.getUid());
            o.addProperty("token", token.getToken());
            o.addProperty("type", token.getType());
            o.addProperty("name", token.getName());
        }
        return o;
    }

    private JsonObject products(int ret, List<ProductInfo> list) {
        JsonObject o = ret(ret);
        o.add("products", mGson.toJsonTree(list));
        return o;
    }

    @Override
    public void onLogin(int ret, AccessToken acc) {
        dispatch("onLogin", token(ret(ret), acc));
    }

    @Override
    public void onLogout(int ret) {
        dispatch("onLogout", ret(ret));
    }

    @Override
    public void onTokenChange(AccessToken acc) {
        dispatch("onTokenChange", token(new JsonObject(), acc));
    }

    @Override
    public void onLoginFailed() {
        dispatch("onLoginFailed", "{}");
    }

    @Override
    public void onCreateOrderId(int ret, String orderid) {
        JsonObject o = ret(ret);
        o.addProperty("orderId", orderid);
        dispatch("onCreateOrderId", o);
    }

    @Override
    public void onOrderResult(int ret) {
        dispatch("onOrderResult", ret(ret));
    }

    @Override
    public void onGetProductList(int ret, List<ProductInfo> plist) {
        dispatch("onGetProductList", products(ret, plist));
    }

    @Override
    public void onGetProductList2(int ret, List<ProductInfo> plist) {
        dispatch("onGetProductList2", products(ret, plist));
    }

    @Override
    public void onShareLinkResule(int ret, String link) {
        JsonObject o = ret(ret);
        o.addProperty("link", link);
        dispatch("onShareLinkResule", o);
    }

    @Override
    public void onShareImage(int ret, String image) {
        JsonObject o = ret(ret);
        o.addProperty("image", image);
        dispatch("onShareImage", o);
    }

    @Override
    public void onGooglePayInit(int ret, String token) {
        JsonObject o = ret(ret);
        o.addProperty("token", token);
        dispatch("onGooglePayInit", o);
    }

    @Override
    public void onPayOrderState(int iRet, String errmsg, String orderId, int iBalance) {
        JsonObject o = ret(iRet);
        o.addProperty("productId", errmsg);
        o.addProperty("orderId", orderId);
        o.addProperty("reason", iBalance);
        dispatch("onPayOrderState", o);
    }

    @Override
    public void inviteFriends(int iRet, String token) {
        JsonObject o = ret(iRet);
        o.addProperty("link", token);
        dispatch("inviteFriends", o);
    }
}
