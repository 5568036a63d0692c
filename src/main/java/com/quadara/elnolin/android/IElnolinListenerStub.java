/*
 * Implements every IElnolinListener callback as an empty method, so a listener can extend it and
 * override only the events it needs, as UserInfoFragment does for onTokenChange. Any event that a
 * subclass does not override is dropped without effect, and a plain instance of this class
 * receives events but does nothing with them.
 */
package com.quadara.elnolin.android;

import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * An IElnolinListener that ignores every callback; subclasses override the ones they need.
 */
public class IElnolinListenerStub implements IElnolinListener {
    @Override
    public void onLogin(int ret, AccessToken acc) {
    }

    @Override
    public void onLogout(int ret) {
    }

    @Override
    public void onTokenChange(AccessToken acc) {
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onCreateOrderId(int ret, String orderid) {
    }

    @Override
    public void onOrderResult(int ret) {
    }

    @Override
    public void onGetProductList(int ret, List<ProductInfo> plist) {
    }

    @Override
    public void onGetProductList2(int ret, List<ProductInfo> plist) {
    }

    @Override
    public void onShareLinkResule(int ret, String link) {
    }

    @Override
    public void onShareImage(int ret, String image) {
    }

    @Override
    public void onGooglePayInit(int ret, String token) {
    }

    @Override
    public void onPayOrderState(int iRet, String errmsg, String orderId, int iBalance) {
    }

    @Override
    public void inviteFriends(int iRet, String token) {
    }
}
