/*
 * Runs one flow per host activity (sharing a picture or link, inviting friends, or buying a
 * product) and reports its result through ElnolinSdk2's change notifier. onCreate must come first:
 * it binds the activity and stores this instance in sCurrent, so destory() can end the flow from
 * outside. A purchase runs createOrder, which asks the backend for an order, then payByGoogle or
 * payByLanreVan; a Google Play purchase then goes through reportGooglePurchase and is consumed
 * only after the backend accepts it. The host must forward activity results to
 * handleActivityResult and call onDestory, which disposes the billing helper.
 */
package com.quadara.elnolin.android;

import android.app.Activity;
import android.content.Intent;

import com.lanrevan.data.Billing;
import com.lanrevan.data.Constants;
import com.lanrevan.interfaceClass.PaymentListener;
import com.lanrevan.pay.Client;
import com.quadara.elnolin.android.entity.ApplicationConfig;
import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.request.BaseRequest;
import com.quadara.elnolin.android.request.CreateOrderRequest;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.request.GooglePayResultRequest;
import com.quadara.elnolin.android.utils.ConsumeGoogleUtils;
import com.quadara.elnolin.android.utils.ShareTools;
import com.quadara.elnolin.android.utils.UetLog;
import com.quadara.elnolin.android.utils.inapp.IabHelper;
import com.quadara.elnolin.android.utils.inapp.IabResult;
import com.quadara.elnolin.android.utils.inapp.Purchase;

/**
 * The flows that Elnolin2Activity runs: sharing, inviting and buying. Each reports its outcome
 * through the SDK's change notifier and then closes the activity (an ATM payment when the user
 * closes its code).
 */
public class Elnolin2ActivityCycle {
    private static final String TAG = "Elnolin2ActivityCycle";
    /**
     * Request code handed to launchPurchaseFlow, so the purchase result that comes back through
     * handleActivityResult can be matched to this flow.
     */
    private static final int REQUEST_GOOGLE_PAY = 10001;
    /**
     * Cycle of the most recent onCreate; onDestory clears it only while it still points at that
     * cycle, so destroying an older cycle does not drop a newer one.
     */
    private static Elnolin2ActivityCycle sCurrent;
    private Elnolin2Activity mActivity;
    private IabHelper mIabHelper;

    public void onCreate(Elnolin2Activity activity) {
        mActivity = activity;
        sCurrent = this;
    }

    private INotifyChangeListener notifier() {
        return ElnolinSdk2.getInstance().getChangeNotify();
    }

    /**
     * Null-checked because onDestory clears mActivity, and a share, payment or backend callback
     * can still arrive after that; it then closes nothing.
     */
    private void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void shareImage(final String image) {
        ShareTools.shareImage(mActivity, mActivity.getCallbackManager(), image, new ShareTools.OnShareResult() {
            @Override
            public void onShareResult(int code) {
                // The share code is forwarded as it is, and the activity closes whatever the
                // result was.
                notifier().notifyShareImage(code, image);
                finish();
            }
        });
    }

    public void shareLink(final String link) {
        ShareTools.shareLink(mActivity, mActivity.getCallbackManager(), link, new ShareTools.OnShareResult() {
            @Override
            public void onShareResult(int code) {
                notifier().notifyShareLink(code, link);
                finish();
            }
        });
    }

    public void inviteFriends(final String appLink, String imageUrl) {
        ShareTools.inviteFriends(mActivity, mActivity.getCallbackManager(), appLink, imageUrl, new ShareTools.OnShareResult() {
            @Override
            public void onShareResult(int code) {
                notifier().notifyInviteFriends(code, appLink);
                finish();
            }
        });
    }

    /**
     * Creates the order on the backend, then pays it the product's way: Google Play (1), or
     * LanreVan by SMS (2), MogCar card (3, with the card from its screen), ATM code (4), OTC (6),
     * bank (7) or Codapay (8). card is null but for MogCar.
     */
    public void createOrder(final ProductInfo info, String orgineId, final String card) {
        final CreateOrderRequest request = new CreateOrderRequest();
        CreateOrderRequest.Request body = new CreateOrderRequest.Request();
        body.productId = info.getId();
        body.orgineId = orgineId;
        body.uid = ElnolinSdk2.getInstance().getUserId();
        request.setRequest(body);
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // Order creation is reported as a success before payment starts, so a listener
                // receives the create-order event first and the pay event later.
                String orderId = request.getResponse().getData().orderId;
                notifier().notifyCreateOrder(ElnolinEventCode.EVENT_SUCCESS.getCode(), orderId);
                // Only type 1 goes to Google Play; every other type, including one not listed,
                // goes to LanreVan.
                if (info.getType() == 1) {
                    payByGoogle(info, orderId);
                } else {
                    payByLanreVan(info, orderId, card);
                }
            }

            @Override
            public void onFail(int code) {
                // A failed order is reported twice with the same code: as a failed creation with
                // no order id, and as a failed payment with a null order id and reason 0.
                notifier().notifyCreateOrder(code, null);
                notifier().notifyPay(code, info.getGoogleProductID(), null, 0);
                finish();
            }
        });
        request.run();
    }

    private void payByLanreVan(final ProductInfo info, final String orderId, String card) {
        int channel;
        // The default branch covers type 8 and any other unlisted type, such as 5, so they all go
        // to the Codapay channel.
        switch (info.getType()) {
            case 2: channel = Constants.CHANNEL_SMS; break;
            case 3: channel = Constants.CHANNEL_CARD; break;
            case 4: channel = Constants.CHANNEL_ATM; break;
            case 6: channel = Constants.CHANNEL_OTC; break;
            case 7: channel = Constants.CHANNEL_BANK; break;
            default: channel = Constants.CHANNEL_CODAPAY; break;
        }
        // Only the ATM channel gets a fragment; the loading view is stopped first so the fragment
        // can be seen while Client.pay runs.
        final PayATMUIFragment atm = channel == Constants.CHANNEL_ATM ? new PayATMUIFragment() : null;
        if (atm != null) {
            mActivity.stopLoading();
            atm.show(mActivity.getFragmentManager());
        }
        Client.pay(mActivity, orderId, info.getPrice(), channel, card, new PaymentListener() {
            @Override
            public void onResult(int channel, int status, int reason, Billing billing) {
                // Any status other than STATUS_PAID is reported as ERROR_PAY_FAILED, and the raw
                // status is passed as the last argument in both cases.
                boolean paid = status == Constants.STATUS_PAID;
                notifier().notifyPay(paid ? ElnolinEventCode.EVENT_SUCCESS.getCode() : ElnolinEventCode.ERROR_PAY_FAILED.getCode(),
                        info.getGoogleProductID(), orderId, status);
                // For ATM, the activity stays open when the billing carries a pay code and the
                // fragment is still attached; the code and price are shown there. In every other
                // case the activity closes right after the pay event.
                if (atm != null && billing.getPayCode() != null && atm.isAdded()) {
                    atm.show(billing.getPayCode(), info.getPrice());
                } else {
                    finish();
                }
            }
        });
    }

    private void payByGoogle(final ProductInfo info, final String orderId) {
        ApplicationConfig config = ElnolinSdk2.getInstance().getConfig();
        // A missing config passes a null key to IabHelper.
        mIabHelper = new IabHelper(mActivity, config != null ? config.getGooglepayID() : null);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup ends the flow with the setup's response code as the reason.
                if (result.isFailure()) {
                    UetLog.e(TAG, "google pay setup: " + result);
                    googlePayFailed(info, orderId, result.getResponse());
                    return;
                }
                try {
                    // The order id is the last argument of the purchase launch, so the purchase
                    // carries it.
                    mIabHelper.launchPurchaseFlow(mActivity, info.getGoogleProductID(), REQUEST_GOOGLE_PAY,
                            new IabHelper.OnIabPurchaseFinishedListener() {
                                @Override
                                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                    // A null purchase counts as a failure even when the result
                                    // itself is not a failure.
                                    if (result.isFailure() || purchase == null) {
                                        googlePayFailed(info, orderId, result.getResponse());
                                    } else {
                                        reportGooglePurchase(info, orderId, purchase);
                                    }
                                }
                            }, orderId);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // The exception is reported with BILLING_RESPONSE_RESULT_ERROR as the reason.
                    googlePayFailed(info, orderId, IabHelper.BILLING_RESPONSE_RESULT_ERROR);
                }
            }
        });
    }

    /**
     * Every Google Play failure ends here, whether it comes from setup, launch, purchase or
     * backend: ERROR_PAY_FAILED is reported with the given reason, and then the activity closes.
     */
    private void googlePayFailed(ProductInfo info, String orderId, int reason) {
        notifier().notifyPay(ElnolinEventCode.ERROR_PAY_FAILED.getCode(), info.getGoogleProductID(), orderId, reason);
        finish();
    }

    /** The backend credits the purchase first; only then is it consumed. */
    private void reportGooglePurchase(final ProductInfo info, final String orderId, final Purchase purchase) {
        GooglePayResultRequest request = new GooglePayResultRequest();
        GooglePayResultRequest.Request data = new GooglePayResultRequest.Request();
        data.orderId = orderId;
        // The purchase's original JSON and its signature are sent unchanged, together with the
        // order id and the user id.
        data.purchaseInfo = purchase.getOriginalJson();
        data.signature = purchase.getSignature();
        request.setRequest(data, ElnolinSdk2.getInstance().getUserId());
        request.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                // The purchase is consumed only after the backend's success; if the backend fails,
                // the purchase stays unconsumed and the failure is reported with the backend's
                // code.
                ConsumeGoogleUtils.ConsumeGooglePurchase(mIabHelper, purchase, mActivity.getApplicationContext());
                notifier().notifyPay(ElnolinEventCode.EVENT_SUCCESS.getCode(), info.getGoogleProductID(), orderId, 0);
                finish();
            }

            @Override
            public void onFail(int code) {
                googlePayFailed(info, orderId, code);
            }
        });
        request.run();
    }

    /** True when the result was Google Play's answer to a purchase started here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This is false when no Google purchase was started, and also after onDestory has cleared
        // the helper.
        return mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * After this runs, handleActivityResult returns false and finish() does nothing, so late
     * callbacks have no effect on the activity.
     */
    public void onDestory(Activity activity) {
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
        mActivity = null;
    }

    /** The SDK is shutting down: the open flow, if any, ends. */
    public static void destory() {
        // This delegates to onDestory with the stored activity, so the SDK-wide shutdown follows
        // the same teardown as the activity's own.
        if (sCurrent != null) {
            sCurrent.onDestory(sCurrent.mActivity);
        }
    }
}
