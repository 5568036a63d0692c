/*
 * Drives the Elnolin extension as AIR would, through the Air helper, with AIR's AppEntry as the
 * game activity. Each test gets a new extension and context, calls functions by name and reads
 * back the levels of the status events that the context recorded under one event code. The
 * inherited activity, game controller, sdk and the await, openScreen and click helpers come from
 * SdkTest. Teardown destroys the activity unless the test already did, then unloads the context
 * and extension.
 */
package com.elnolin.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.adobe.air.Air;
import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.quadara.elnolin.android.Elnolin2Activity;
import com.quadara.elnolin.android.ElnolinSdk2;
import com.quadara.elnolin.android.SdkTest;
import com.quadara.elnolin.android.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** AIR calls the Elnolin extension, and the SDK's callbacks come back as status events. */
@RunWith(RobolectricTestRunner.class)
public class ElnolinExtensionTest extends SdkTest {
    private ElnolinExtension extension;
    private FREContext context;

    /**
     * Hands SdkTest AIR's activity as the game activity, so the SDK runs under AppEntry.
     */
    @Override
    protected ActivityController<? extends Activity> startGameActivity() {
        return Air.startActivity();
    }

    /**
     * Runs before each test, so a test never sees another test's events or function map.
     */
    @Before
    public void loadExtension() {
        extension = new ElnolinExtension();
        context = Air.load(extension);
    }

    /** AIR's activity ends, and with it the SDK, before the next test starts them again. */
    @After
    public void unloadExtension() {
        // theAirActivitysLifecycleReachesTheSdk destroys the activity itself, so the lifecycle is
        // only walked when it is still alive.
        if (!activity.isDestroyed()) {
            game.pause().stop().destroy();
        }
        // Disposes the context and the extension and drops the function map kept for this context.
        Air.unload(extension, context);
    }

    /**
     * Levels for one code, oldest first, copied out under the events lock.
     */
    private List<String> levels(String code) {
        return Air.levels(context, code);
    }

    /**
     * Matches against the printed list, so part may sit in any of the code's levels; waits with
     * the inherited await until it appears.
     */
    private void awaitLevel(final String code, final String part) throws Exception {
        await(() -> levels(code).toString().contains(part));
    }

    @Test
    public void initLoginPayAndLogoutComeBackAsEvents() throws Exception {
        Air.call(context, "ELNOLIN_FUNCTION_INIT");
        // The product list must have arrived before login and payment, or PAY would find no
        // product.
        awaitLevel("onGetProductList", "\"googleProductID\":\"coins_500\"");

        Air.call(context, "ELNOLIN_FUNCTION_LOGIN");
        Elnolin2Activity screen = openScreen();
        click(screen, R.id.btn_guest);
        // The guest button only opens a dialog fragment; the login starts from that dialog's
        // confirm button, which is found among the screen's fragments.
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment) {
                ((android.support.v4.app.DialogFragment) f).getDialog().findViewById(R.id.btn_guest_login).performClick();
            }
        }
        awaitLevel("onLogin", "\"type\":\"GUEST\"");
        // The uid in the login event must be the one the SDK now holds.
        assertTrue(levels("onLogin").get(0).contains("\"uid\":\"" + sdk.getUserId() + "\""));

        // Air.call turns the order id into a string FREObject and product 4 into an int FREObject.
        Air.call(context, "ELNOLIN_FUNCTION_PAY", "game-order-1", 4);
        openScreen();
        // A payment here ends unpaid, so the state event carries ret -4.
        awaitLevel("onPayOrderState", "\"ret\":-4");
        // The order-id event comes with ret 0 and an id starting EL.
        assertTrue(levels("onCreateOrderId").get(0).startsWith("{\"ret\":0,\"orderId\":\"EL"));

        Air.call(context, "ELNOLIN_FUNCTION_LOGOUT");
        // No wait is needed: the logout event is recorded by the time the call returns.
        assertEquals(Arrays.asList("{\"ret\":0}"), levels("onLogout"));
    }

    @Test
    public void initStartsLanreVanOnceTheConfigHasCome() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the phone-state permission granted and a SIM country of vn, INIT can read the
        // player's country.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
        Air.call(context, "ELNOLIN_FUNCTION_INIT");
        await(() -> sdk.getConfig() != null);
        // Gives work posted after the config arrived 500 ms of main-looper time to run; 84 is then
        // the country code the SDK holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(84, sdk.getCountyCode());
    }

    @Test
    public void missingArgumentsAndUnknownProductsAreReported() throws Exception {
        Air.call(context, "ELNOLIN_FUNCTION_INIT");
        // Product 99 must be looked up against a loaded list, not an empty one.
        await(() -> sdk.getProductList() != null);
        Air.call(context, "ELNOLIN_FUNCTION_PAY", "game-order-2");
        // The first call lacks the product id, the second names a product not in the list, and the
        // SET_THIRD_PAY call below lacks its boolean.
        Air.call(context, "ELNOLIN_FUNCTION_PAY", "game-order-3", 99);
        Air.call(context, "ELNOLIN_FUNCTION_SET_THIRD_PAY");
        List<String> errors = levels("ELNOLIN_ERROR");
        // Each bad call adds exactly one ELNOLIN_ERROR event, in call order.
        assertEquals(3, errors.size());
        assertTrue(errors.get(0).startsWith("pay: expects an order id and a product id"));
        assertEquals("pay: no product 99 in the product list", errors.get(1));
        assertTrue(errors.get(2).startsWith("setThirdPayEnable: expects a boolean"));

        Air.call(context, "ELNOLIN_FUNCTION_SET_THIRD_PAY", true);
        // With true, the second product list is sent again; its latest level includes coins_300.
        assertTrue(levels("onGetProductList2").get(levels("onGetProductList2").size() - 1).contains("coins_300"));
    }

    @Test
    public void theAirActivitysLifecycleReachesTheSdk() throws Exception {
        Air.call(context, "ELNOLIN_FUNCTION_INIT");
        await(() -> sdk.getConfig() != null);
        ElnolinSdk2 running = ElnolinSdk2.getInstance();
        // Destroying AIR's activity tears the SDK down, so getInstance afterwards hands out a new
        // object.
        game.pause().stop().destroy();
        assertNotSame(running, ElnolinSdk2.getInstance());
    }
}
