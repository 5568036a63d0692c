/*
 * startSetup binds to the Play billing service and keeps its raw binder in mService; every call
 * then builds a parcel with request, sends it with transact and reads the reply directly or
 * through readBundle. A purchase runs in two steps: launchPurchaseFlow starts Play's screen, and
 * the host activity must pass its result on to handleActivityResult. Inventory queries and
 * consumes run on new threads and post their results through mMainHandler. startAsync and endAsync
 * form a lock, so a second operation that starts before the first ends throws
 * IabAsyncInProgressException; dispose unbinds.
 */
package com.quadara.elnolin.android.utils.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.quadara.elnolin.android.utils.GoogleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3) through its binder. setup reports
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE when the device has no such service. Listeners hear
 * back on the main thread. One asynchronous operation runs at a time.
 */
public class IabHelper {
    public static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_SERVICE_PACKAGE = "com.android.vending";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Written first in every request parcel, so that the service accepts the call as one on its
     * billing interface.
     */
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /**
     * AIDL numbers a service's methods in order from FIRST_CALL_TRANSACTION, so each offset
     * selects one method of the billing service; a wrong offset would call a different method.
     */
    private static final int CALL_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
    private static final int CALL_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
    private static final int CALL_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;
    private static final int CALL_CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 4;
    /**
     * Every request here uses this item type, so only one-time products are bought, listed and
     * consumed.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by startAsync when another billing operation has not yet called endAsync.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context, so the same context binds in startSetup and unbinds in dispose,
     * whatever the caller passed in.
     */
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    /**
     * Null until the service connects and again after a disconnect or dispose; while it is null,
     * transact throws, and each caller turns that into BILLING_RESPONSE_RESULT_ERROR.
     */
    private IBinder mService;
    private ServiceConnection mConnection;
    /**
     * The name of the running operation, or null when none is running; it is only read and written
     * in the synchronized startAsync and endAsync, because worker threads clear it.
     */
    private String mAsyncOperation;
    private int mRequestCode;
    /**
     * Non-null only while a purchase flow waits for handleActivityResult; together with
     * mRequestCode it identifies that flow.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The purchase signatures are checked by the backend (GooglePayResultRequest), not here. */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    private void log(String msg) {
        if (mDebug) {
            Log.d("IabHelper", msg);
        }
    }

    /**
     * The result comes at once when GoogleUtil reports no service or bindService fails, and
     * otherwise only after the service connects.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent(BILLING_SERVICE_ACTION).setPackage(BILLING_SERVICE_PACKAGE);
        if (!GoogleUtil.getInstance().isServiceAvailable(mContext)) {
            log("no billing service on this device");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Stored before the support check, because transact reads mService.
                mService = service;
                int response;
                try {
                    Parcel data = request();
                    // Billing API version 3, then the package and item type, written in the order
                    // that the service's method reads its arguments.
                    data.writeInt(3);
                    data.writeString(mContext.getPackageName());
                    data.writeString(ITEM_TYPE_INAPP);
                    // The reply holds a single int, the response code; any code other than OK,
                    // including an ERROR from a failed call, is reported as no v3 support with
                    // that code.
                    response = transact(CALL_IS_BILLING_SUPPORTED, data).readInt();
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing v3 is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // A false return means that nothing was bound, so mConnection is cleared and dispose will
        // not unbind it.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * A second call skips the unbind, because mConnection is already null. A running inventory or
     * consume thread still posts its result.
     */
    public void dispose() {
        if (mConnection != null) {
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * A new parcel that holds only the interface token; transact recycles it after the call.
     */
    private Parcel request() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /** The reply, positioned after the exception header. */
    private Parcel transact(int code, Parcel data) throws RemoteException {
        if (mService == null) {
            throw new RemoteException("billing service not connected");
        }
        Parcel reply = Parcel.obtain();
        mService.transact(code, data, reply, 0);
        data.recycle();
        // Rethrows an exception that the service wrote into the reply, so callers read their
        // payload right after the header; the caller must recycle the reply, which readBundle and
        // consumeAsync do.
        reply.readException();
        return reply;
    }

    private static Bundle readBundle(Parcel reply) {
        // A leading int that is not zero means a Bundle follows. A zero gives an empty Bundle,
        // whose getInt lookups then return 0.
        Bundle bundle = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : new Bundle();
        reply.recycle();
        return bundle;
    }

    /**
     * Example: consumeAsync during a query throws "Can't start consume while queryInventory is in
     * progress."
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * Every operation calls this on each of its ending paths, before its listener runs, so the
     * listener may start the next operation.
     */
    private synchronized void endAsync() {
        mAsyncOperation = null;
    }

    /** Starts Google Play's purchase screen; the answer comes through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        // The lock stays held until handleActivityResult, or until one of the error paths below
        // releases it.
        startAsync("launchPurchaseFlow");
        try {
            Parcel data = request();
            data.writeInt(3);
            data.writeString(mContext.getPackageName());
            data.writeString(sku);
            data.writeString(ITEM_TYPE_INAPP);
            // The payload comes back later as the purchase's developerPayload.
            data.writeString(payload);
            Bundle buy = readBundle(transact(CALL_GET_BUY_INTENT, data));
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Both are stored before the purchase screen starts, so that its result can be
            // matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            endAsync();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to start purchase: " + e), null);
        }
    }

    /** True when the result belongs to the purchase flow started here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other request codes, or a repeat result after the listener was cleared,
        // return false and are left to the activity.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared and unlocked before the listener runs, so the listener can start another
        // purchase.
        mPurchaseListener = null;
        endAsync();
        // With no data at all the result is ERROR; data without a RESPONSE_CODE extra counts as
        // OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Any exception from parsing the purchase data becomes "Bad purchase data" with a
                // null purchase.
                Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data"), null);
            }
        } else {
            // A canceled result is reported as USER_CANCELED whatever the service's code; any
            // other result passes the service's code on, so RESULT_OK with code 1 is reported as
            // 1.
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed"), null);
        }
        return true;
    }

    /** Reads the owned purchases among moreItemSkus on a background thread. */
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory = new Inventory();
                try {
                    Parcel data = request();
                    data.writeInt(3);
                    data.writeString(mContext.getPackageName());
                    data.writeString(ITEM_TYPE_INAPP);
                    // A null continuation token asks for the first page of owned items.
                    data.writeString(null);
                    Bundle owned = readBundle(transact(CALL_GET_PURCHASES, data));
                    ArrayList<String> json = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // A missing data list skips the loop and leaves the inventory empty; the data
                    // and signature lists are paired by index.
                    for (int i = 0; json != null && i < json.size(); i++) {
                        Purchase purchase = new Purchase(json.get(i), signatures.get(i));
                        // A null list keeps every owned purchase; owning "a" and "b" with
                        // moreItemSkus ["b"] keeps only "b".
                        if (moreItemSkus == null || moreItemSkus.contains(purchase.getSku())) {
                            inventory.addPurchase(purchase);
                        }
                    }
                    result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh");
                } catch (Exception e) {
                    // Purchases added before the failure stay in the inventory that is passed to
                    // the listener.
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                // The lock is released on the worker thread before the post, so the listener can
                // chain consumeAsync.
                endAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes a purchase on a background thread, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    Parcel data = request();
                    data.writeInt(3);
                    data.writeString(mContext.getPackageName());
                    data.writeString(purchase.getToken());
                    Parcel reply = transact(CALL_CONSUME_PURCHASE, data);
                    // The reply holds only the response code; OK means the item can be bought
                    // again.
                    response = reply.readInt();
                    reply.recycle();
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                endAsync();
                final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }
}
