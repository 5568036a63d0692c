/*
 * Declares the callbacks an app implements to receive SDK outcomes: login, logout and token
 * changes, order creation and payment results, product lists, Google Pay setup, sharing and friend
 * invites.
 */
package com.quadara.elnolin.android;

import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * Callbacks registered through IElnolinService.registerListener. The ret and iRet arguments carry
 * result codes whose values the caller defines.
 */
public interface IElnolinListener {
    void onLogin(int ret, AccessToken acc);

    void onLogout(int ret);

    void onTokenChange(AccessToken acc);

    void onLoginFailed();

    void onCreateOrderId(int ret, String orderid);

    void onOrderResult(int ret);

    void onGetProductList(int ret, List<ProductInfo> plist);

    void onGetProductList2(int ret, List<ProductInfo> plist);

    void onShareLinkResule(int ret, String link);

    void onShareImage(int ret, String image);

    void onGooglePayInit(int ret, String token);

    void onPayOrderState(int iRet, String productId, String orderId, int reason);

    /**
     * Unlike the other callbacks, this one has no "on" prefix, so implementations must override it
     * under exactly this name.
     */
    void inviteFriends(int iRet, String token);
}
