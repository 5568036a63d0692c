/*
 * Declares the SDK's entry points by signature: listener registration, init, product listing,
 * several order variants, login and logout, sharing, inviting friends, and forwarding of activity
 * lifecycle calls. Because no implementation is given, how any call behaves depends entirely on
 * the implementing class.
 */
package com.quadara.elnolin.android;

import android.app.Activity;

import com.quadara.elnolin.android.entity.ProductInfo;

public interface IElnolinService {

    void registerListener(IElnolinListener cb);

    void unregisterListener(IElnolinListener cb);

    void init(Activity context);

    void getProductInfos();

    /**
     * These overloads differ only by parameter type: one takes an int coin type and the other a
     * ProductInfo, whose parameter is named productId.
     */
    void createOrder(String orgineId, int coinType);

    void createOrder(String orgineId, ProductInfo productId);

    void createOrder2(String orgineId, ProductInfo productId);

    void createOrder3(String orgineId, String googleId);

    void requestLogin();

    void requestLogout();

    void shareLink(String link);

    void shareImage(String image);

    void inviteFriends(String appLink, String customImageUrl);

    AccessToken getAccessToken();

    INotifyChangeListener getChangeNotify();

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

}
