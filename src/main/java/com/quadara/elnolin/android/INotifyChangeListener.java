package com.quadara.elnolin.android;

import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;

import java.util.List;

/**
 * Receives results from the SDK core. Elnolin2Activity calls notifyLoginFailed when a login it
 * started ends with no access token.
 */
public interface INotifyChangeListener {
    void notifyAccessTokenChange(AccessToken token);

    void notifyLoginFailed();

    void notifyLogin(int iRet, AccessToken acc);

    void notifyProducts(List<ProductInfo> products);

    void notifyCreateOrder(int iRet, String order);

    void notifyPay(int iRet, String productId, String orderId, int reason);

    void notifyShareLink(int iRet, String link);

    void notifyShareImage(int iRet, String image);

    void notifyGooglePayInit(int iret, String sku, String token);

    void notifyInviteFriends(int ret, String token);

    void notifyConfig(ApplicationConfig config);


}
