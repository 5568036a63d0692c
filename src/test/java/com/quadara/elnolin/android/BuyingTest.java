/*
 * Follows each way of buying from the order call to the pay callback, signed in as a guest with
 * the product list loaded and events cleared. Each test calls createOrder, createOrder2 or
 * createOrder3 and then drives whatever screen or dialog opens. Pay events read "pay ret productId
 * orderId channel"; the last field is 3 on the Google Play paths and 201 on the others.
 * PlayBilling answers Google's billing calls so that pending purchases can be found and consumed
 * at init.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.inapp.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Buying, signed in as a guest. The order is made on the backend stand-in; Google Play has
 * no billing service here and the LanreVan stand-in answers unpaid (status 201), so every payment
 * ends unpaid (-4).
 */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest extends SdkTest {

    private void signedIn() throws Exception {
        signInAsGuest();
        await(() -> sdk.getProductList() != null);
        events.clear();
    }

    /** The id of the order that the backend made. */
    private String order() throws Exception {
        // "order 0 " is eight characters, so substring(8) is the order id.
        await(() -> events.toString().contains("order 0 EL"));
        // Iterates under the list's lock so an append cannot interleave with the loop.
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith("order 0 ")) {
                    return e.substring(8);
                }
            }
        }
        return null;
    }

    @Test
    public void googlePlayIsUnavailableSoTheOrderStaysUnpaid() throws Exception {
        signedIn();
        // Product 1 is the coins_100 Google entry; without a billing service the payment ends with
        // -4 and the screen finishes.
        sdk.createOrder("game-1", sdk.getProductInfo(1));
        Elnolin2Activity screen = openScreen();
        String order = order();
        awaitEvent("pay -4 coins_100 " + order + " 3");
        assertTrue(screen.isFinishing());
    }

    /** Google Play's billing service, as far as finding and consuming pending purchases goes. */
    private static class PlayBilling extends Binder {
        /**
         * Purchase tokens passed to consume, in call order.
         */
        final List<String> consumed = new ArrayList<String>();
        /**
         * Purchase JSON strings reported as owned.
         */
        final ArrayList<String> purchases = new ArrayList<String>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.android.vending.billing.IInAppBillingService");
            // Every billing call starts with the interface token, the API version and the package
            // name; the rest of a call stays unread.
            data.readInt();
            data.readString();
            reply.writeNoException();
            // FIRST_CALL_TRANSACTION + 3 is answered as the owned-purchases query: response 0, the
            // purchase list and one "sig" per purchase so the two lists line up.
            if (code == FIRST_CALL_TRANSACTION + 3) {
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(purchases.size(), "sig")));
                // 1 marks the Bundle that follows as present.
                reply.writeInt(1);
                owned.writeToParcel(reply, 0);
            } else {
                if (code == FIRST_CALL_TRANSACTION + 4) {
                    // FIRST_CALL_TRANSACTION + 4 is consume; its next string is the purchase
                    // token.
                    consumed.add(data.readString());
                }
                // Every call other than the owned-purchases query gets the int result 0.
                reply.writeInt(0);
            }
            return true;
        }
    }

    @Test
    public void pendingGooglePurchasesOfKnownOrdersAreConsumedAtInit() throws Exception {
        signedIn();
        sdk.createOrder("game-9", sdk.getProductInfo(1));
        openScreen();
        String order = order();
        // First makes an order the backend knows and leaves it unpaid.
        awaitEvent("pay -4 coins_100 " + order + " 3");

        PlayBilling billing = new PlayBilling();
        billing.purchases.add("{\"productId\":\"coins_100\",\"purchaseToken\":\"tok-1\",\"developerPayload\":\"" + order + "\"}");
        // tok-1 carries that order; tok-2 carries an order id the backend never made.
        billing.purchases.add("{\"productId\":\"coins_500\",\"purchaseToken\":\"tok-2\",\"developerPayload\":\"EL999999\"}");
        Intent bind = new Intent(IabHelper.BILLING_SERVICE_ACTION).setPackage(IabHelper.BILLING_SERVICE_PACKAGE);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = IabHelper.BILLING_SERVICE_PACKAGE;
        service.serviceInfo.name = "BillingService";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, service);
        // The billing intent now resolves to a service, and binding to it hands back PlayBilling.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(IabHelper.BILLING_SERVICE_PACKAGE, "BillingService"), billing);

        // A fresh SDK instance runs init again, this time with the billing service present.
        sdk.onDestroy(activity);
        sdk = ElnolinSdk2.getInstance();
        sdk.init(activity);
        await(() -> !billing.consumed.isEmpty());
        // Sleeping and idling leave room for a second consume; only tok-1 may be consumed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("tok-1"), billing.consumed);
    }

    @Test
    public void smsIsConfirmedFirstAndItsResultComesThroughThePaymentReceiver() throws Exception {
        signedIn();
        sdk.createOrder("game-2", sdk.getProductInfo(2));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // SMS product 2 asks for confirmation first, with the price and coins in the message.
        assertEquals("Pay 15000 for 10 coins by SMS?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openScreen();
        String order = order();
        awaitEvent("pay -4 coins_100 " + order + " 201");
    }

    @Test
    public void atmShowsTheCodeToPayWith() throws Exception {
        signedIn();
        sdk.createOrder("game-3", sdk.getProductInfo(4));
        Elnolin2Activity screen = openScreen();
        String order = order();
        awaitEvent("pay -4 coins_100 " + order + " 201");
        // The ATM screen is the fragment tagged "111".
        PayATMUIFragment atm = (PayATMUIFragment) screen.getFragmentManager().findFragmentByTag("111");
        View view = atm.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.pay_atm_container).getVisibility());
        assertTrue(((TextView) view.findViewById(R.id.paycode)).length() > 0);
        // The shown price is the product's 15000.
        assertEquals("15000", ((TextView) view.findViewById(R.id.price)).getText().toString());
        assertTrue(view.findViewById(R.id.close).performClick());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mogCarTakesTheCardFromItsScreen() throws Exception {
        signedIn();
        sdk.createOrder("game-4", sdk.getProductInfo(3));
        Elnolin2Activity screen = openScreen();
        click(screen, R.id.btn_pay);
        // Paying with no card number sends nothing.
        assertTrue(events.isEmpty());
        type(screen, R.id.edit_card, "1234567890");
        click(screen, R.id.btn_pay);
        String order = order();
        awaitEvent("pay -4 coins_100 " + order + " 201");
    }

    @Test
    public void withThirdPayTheChosenWayIsOrdered() throws Exception {
        signedIn();
        sdk.setThirdPayEnable(true);
        sdk.createOrder2("game-5", sdk.getProductInfo(7));
        Elnolin2Activity screen = openScreen();
        // With third pay on, product 7 opens the chooser showing 500 coins, with OTC offered and
        // SMS hidden.
        assertEquals("500 coins", ((TextView) screen.findViewById(R.id.txt_coins)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_choose_otc).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_choose_sms).getVisibility());
        click(screen, R.id.btn_choose_codapay);
        // Choosing a way finishes the chooser; the order is made on the screen that opens next.
        assertTrue(screen.isFinishing());
        openScreen();
        String order = order();
        awaitEvent("pay -4 coins_500 " + order + " 201");
    }

    @Test
    public void byGoogleIdOrCoinTypeTheGoogleEntryIsOrderedWithoutThirdPay() throws Exception {
        signedIn();
        // Ordering by Google id coins_500 skips the chooser and goes to Google Play.
        sdk.createOrder3("game-6", "coins_500");
        openScreen();
        String order = order();
        awaitEvent("pay -4 coins_500 " + order + " 3");
        events.clear();
        // Ordering by 100 picks the coins_100 Google entry.
        sdk.createOrder("game-7", 100);
        openScreen();
        String second = order();
        awaitEvent("pay -4 coins_100 " + second + " 3");
    }

    @Test
    public void withThirdPayTheOnlyEntryOfAGoogleIdIsOrderedWhateverItsType() throws Exception {
        signedIn();
        sdk.setThirdPayEnable(true);
        sdk.createOrder3("game-10", "coins_300");
        // coins_300's only entry is SMS, so the SMS confirmation opens even when ordered by Google
        // id: 60000 for 30 coins.
        assertEquals("Pay 60000 for 30 coins by SMS?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        events.clear();
        sdk.getProductInfos();
        // Both lists arrive before getProductInfos returns: all eleven ids, then the four of the
        // second list.
        assertEquals(Arrays.asList("products 0 [1,2,3,4,5,6,7,8,9,10,11]", "products2 0 [1,7,10,11]"), events);
    }

    @Test
    public void withoutASignInTheLoginScreenOpensInstead() throws Exception {
        initSdk();
        await(() -> sdk.getProductList() != null);
        sdk.createOrder("game-8", sdk.getProductInfo(4));
        Elnolin2Activity screen = openScreen();
        // With no sign-in, ordering opens the login screen, recognised by its guest button.
        assertTrue(screen.findViewById(R.id.btn_guest).isShown());
    }
}
