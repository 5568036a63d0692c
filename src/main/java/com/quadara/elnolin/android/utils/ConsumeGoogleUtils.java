/*
 * Consumes Google Play purchases through IabHelper, which works asynchronously.
 * ConsumeGooglePurchase either reuses a helper it is given or builds a new one from the SDK config
 * and runs setup before consuming. checkAllPurchase sets up a helper and queries the inventory for
 * the given SKUs. It then puts the owned purchases into the shared static list, and consumeAll
 * reports each one to the server with GooglePayResultRequest. A purchase is consumed only after
 * the server reports success for it.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.GooglePayResultRequest;
import com.quadara.elnolin.android.utils.inapp.IabHelper;
import com.quadara.elnolin.android.utils.inapp.IabResult;
import com.quadara.elnolin.android.utils.inapp.Inventory;
import com.quadara.elnolin.android.utils.inapp.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理Google内购消耗
 */

public class ConsumeGoogleUtils {
    /**
     * Shared by all calls. Each successful inventory query clears and refills it, and consumeAll
     * removes entries from it.
     */
    private static List<Purchase> purchaseList = new ArrayList<>();

    /**
     * The callback handles no message and returns false.
     */
    private static Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            return false;
        }
    });

    public static void ConsumeGooglePurchase(IabHelper ibaHelper, final Purchase purchased, final Context mApplicationContext) {

        // A null purchase or context does nothing.
        if (purchased != null && mApplicationContext != null) {
            if (ibaHelper == null) {
                if (ElnolinSdk2.getInstance().getConfig() != null) {
                    final IabHelper ibaHelper1 = new IabHelper(mApplicationContext, ElnolinSdk2.getInstance().getConfig().getGooglepayID());
                    ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
                    String mGooglePublicKey = config.getGooglepayID();
                    // The same Google pay ID is used both to build the helper and as this key, and
                    // setup is skipped unless the ID is non-empty and the service is available.
                    if (!TextUtils.isEmpty(mGooglePublicKey) && GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
                        ibaHelper1.enableDebugLogging(true);
                        ibaHelper1.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            @Override
                            public void onIabSetupFinished(IabResult result) {
                                UetLog.e("PayUtils", "onIabSetupFinished:" + result.toString());
                                if (result.isSuccess()) {
                                    // Consumption waits for setup to succeed, and a failed setup
                                    // is only logged.
                                    consume(ibaHelper1, purchased);
                                }
                            }
                        });
                    }
                }
            } else {
                consume(ibaHelper, purchased);
            }
        }

    }

    /**
     * The outcome is only logged. An IabAsyncInProgressException is printed and leaves the
     * purchase unconsumed.
     */
    private static void consume(IabHelper ibaHelper, final Purchase purchased) {
        try {

            ibaHelper.consumeAsync(
                    purchased, new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase,
                                                      IabResult result) {
                            if (result.isFailure()) {
                                Log.e("sdk", "onConsumeFinished: failed");
                            } else {
                                Log.e("sdk", "onConsumeFinished: success");
                            }

                        }
                    }
            );
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public static void checkAllPurchase(final Context mApplicationContext, final String uid, final List<String> finalSkuList) {

        if (ElnolinSdk2.getInstance().getConfig() != null) {
            final IabHelper ibaHelper = new IabHelper(mApplicationContext, ElnolinSdk2.getInstance().getConfig().getGooglepayID());
            ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
            String mGooglePublicKey = config.getGooglepayID();
            if (!TextUtils.isEmpty(mGooglePublicKey) && GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
                ibaHelper.enableDebugLogging(true);
                ibaHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        UetLog.e("PayUtils", "onIabSetupFinished:" + result.toString());
                        if (result.isSuccess()) {
                            try {

                                ibaHelper.queryInventoryAsync(true, finalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                        UetLog.e("PayUtils", "onQueryInventoryFinished:" + result.toString());

                                        if (!result.isFailure()) {
                                            if (purchaseList == null) {
                                                purchaseList = new ArrayList<>();
                                            }
                                            purchaseList.clear();
                                            // Only SKUs for which the inventory holds a purchase
                                            // are added, and a null finalSkuList throws here.
                                            for (String sku: finalSkuList) {
                                                Purchase purchase  = inv.getPurchase(sku);
                                                if (purchase != null) {
                                                    purchaseList.add(purchase);
                                                }
                                            }

                                            if (purchaseList != null && purchaseList.size()>0) {
                                                consumeAll(ibaHelper, purchaseList, uid, 0);
                                            }



                                        }
                                    }
                                });
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * On success the item is removed, so the same index now points at the next item. On failure
     * the index moves on, so the failed item stays in the list. For example, with [A,B,C], A
     * succeeds and the list becomes [B,C] at index 0. B fails, which moves to index 1. C succeeds,
     * leaving [B] with index 1, and the walk stops.
     */
    private static void consumeAll(final IabHelper iabHelper, final List<Purchase> list, final String uid, final int index) {
        if (list == null || list.size() <= index) {
            return;
        }

        final Purchase purchase = list.get(index);

        GooglePayResultRequest request = new GooglePayResultRequest();
        GooglePayResultRequest.Request data = new GooglePayResultRequest.Request();
        // The order id sent to the server is the purchase's developer payload.
        data.orderId  = purchase.getDeveloperPayload();
        data.purchaseInfo = purchase.getOriginalJson();
        data.signature = purchase.getSignature();
        request.setRequest(data, uid);
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // consume is asynchronous and only logs its result, so the item is removed
                // whatever the consume outcome is.
                consume(iabHelper, purchase);
                list.remove(index);
                consumeAll(iabHelper, list, uid, index);
            }

            @Override
            public void onFail(int code) {
                consumeAll(iabHelper, list, uid, index + 1);
            }
        });
        // The callbacks from this request drive the next step of the walk.
        request.run();
    }


    /**
     * Returns the Google product IDs of products whose type is 1. It returns null when the SDK has
     * no product list.
     */
    private static List<String> getGoogleProductList() {
        List<ProductInfo> list = ElnolinSdk2.getInstance().getProductList();
        List<String> list1 = null;
        if (list != null) {
            list1 = new ArrayList<>();

            for (ProductInfo info : list) {
                if (info.getType() == 1) {
                    list1.add(info.getGoogleProductID());
                }
            }
        }
        return list1;
    }
}
