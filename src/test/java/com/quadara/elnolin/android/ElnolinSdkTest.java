/*
 * Tests that drive ElnolinSdk2 through the game activity and recorder from SdkTest. Each test
 * calls init, either directly or through initSdk, which waits for the config. It then checks what
 * the SDK exposes (config, product lists, user id), what it saved in SharedPref, the FloatViews it
 * added to the window, and the callback texts in events. Calls to events.clear() come right before
 * the step under test, so the asserts after it see only that step's callbacks.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.request.ElnolinEventCode;
import com.quadara.elnolin.android.widget.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.HashSet;

/** Init, the product lists, bind and logout, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ElnolinSdkTest extends SdkTest {
    /**
     * The error code the SDK reports when it has no config; the expected texts in the last tests
     * are built from it, such as "products <code> null".
     */
    private static final int ERROR_CONFIG = ElnolinEventCode.ERROR_GET_CONFIG_ERROR.getCode();

    /**
     * Counts the FloatViews among all views the SDK added to the activity's window manager, as
     * listed by Robolectric's shadow. It is 0 when pop is disabled before init.
     */
    private int floatViews() {
        int n = 0;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (Object v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            n += v instanceof FloatView ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initFetchesAndCachesTheConfigSetsUpTheSdksAndShowsTheFloatButton() throws Exception {
        initSdk();
        // The Facebook SDK now holds the application id from the fetched config, and the config
        // JSON was cached under applicationConfig.
        assertEquals("100000000000001", FacebookSdk.getApplicationId());
        assertTrue(SharedPref.read("applicationConfig", activity).contains("demo-lanrevan-key"));
        // The product list comes after the config, so the test waits for it before reading its
        // cache entry.
        await(() -> sdk.getProductList() != null);
        assertTrue(SharedPref.read("applicationProducts", activity).contains("coins_500"));
        // Three views, which FloatButtonTest treats as the main, profile and more buttons.
        assertEquals(3, floatViews());
    }

    @Test
    public void initUsesTheCachedConfigProductsAndTokenAtOnce() {
        // All three caches are filled before init. The asserts after init have no wait, so they
        // pass only if init takes these values from the cache.
        SharedPref.write("applicationConfig", "{\"facebookID\":\"42\",\"umengKey\":\"k\",\"appName\":\"a\"}", activity);
        SharedPref.write("applicationProducts", "[{\"id\":9,\"type\":1,\"googleProductID\":\"g\"}]", activity);
        SharedPref.write("accesstoken_v2", "{\"uid\":\"7\",\"type\":\"GUEST\"}", activity);
        // Pop is disabled before init, so no FloatView is added and the count below is 0.
        sdk.setPopEnable(false);
        sdk.init(activity);
        assertEquals("42", sdk.getConfig().getFacebookID());
        assertEquals("[9]", ids(sdk.getProductList()));
        assertEquals("7", sdk.getUserId());
        assertEquals(0, floatViews());
    }

    @Test
    public void productListsFollowThirdPay() throws Exception {
        initSdk();
        events.clear();
        sdk.getProductInfos();
        // getProductInfos gives two callbacks: products2 with ids 1 and 7, and products with all
        // eleven. The wait is on products2, and products is expected to be there by then.
        awaitEvent("products2 0 [1,7]");
        assertTrue(events.contains("products 0 [1,2,3,4,5,6,7,8,9,10,11]"));

        events.clear();
        // Turning third pay on sends products2 again, now with 10 and 11 added, before the call
        // returns, because nothing is awaited. A second call with the same value adds no event.
        sdk.setThirdPayEnable(true);
        assertEquals(Arrays.asList("products2 0 [1,7,10,11]"), events);
        sdk.setThirdPayEnable(true);
        assertEquals(1, events.size());
    }

    @Test
    public void theSimCountryFiltersTheProducts() throws Exception {
        initSdk();
        await(() -> sdk.getProductList() != null);
        // With READ_PHONE_STATE granted and SIM country "vn", initLanreVan sets the country code
        // to 84. It filters the list to [1,6,7,10] and stores "84" under user_country_code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("vn");
        sdk.initLanreVan();
        assertEquals(84, sdk.getCountyCode());
        assertEquals("[1,6,7,10]", ids(sdk.getProductList()));
        assertEquals("84", SharedPref.read("user_country_code", activity));
    }

    @Test
    public void thePermissionScreenClosesWhenThePermissionIsGrantedBeforeItOpens() throws Exception {
        initSdk();
        // Without READ_PHONE_STATE, initLanreVan asks the game activity to start the permission
        // screen. The permission is granted before that screen is built, so it finishes at once.
        sdk.initLanreVan();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(openScreen().isFinishing());
    }

    @Test
    public void theDebugCountryOverridesTheSimCountry() throws Exception {
        initSdk();
        await(() -> sdk.getProductList() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The debug country 66 replaces the SIM country, which gives the list [1,7,11].
        sdk.setDebug(true, 66);
        sdk.initLanreVan();
        assertEquals("[1,7,11]", ids(sdk.getProductList()));
    }

    @Test
    public void withoutAConfigProductsAndSharesReportTheConfigError() throws Exception {
        // The backend address points to a closed port before init, so fetching the config fails.
        // The first products callback may carry either the config error code or -1.
        backendDown();
        sdk.init(activity);
        await(() -> events.contains("products " + ERROR_CONFIG + " null") || events.contains("products -1 null"));
        events.clear();
        sdk.getProductInfos();
        sdk.shareLink("https://game.example/a");
        sdk.inviteFriends("https://game.example/app", null);
        // The four callbacks arrive asynchronously and in no fixed order, so the test waits for
        // four events and compares them as sets.
        await(() -> events.size() >= 4);
        assertEquals(new HashSet<String>(Arrays.asList("products " + ERROR_CONFIG + " null", "products2 " + ERROR_CONFIG + " null",
                "shareLink " + ERROR_CONFIG + " null", "invite " + ERROR_CONFIG + " null")), new HashSet<String>(events));
    }

    @Test
    public void bindUnbindAndLogout() {
        sdk.setPopEnable(false);
        sdk.init(activity);
        // bindUser saves a token with the uid under accesstoken_v2. unbindUser clears the token in
        // memory. requestLogout clears both the token and its saved copy, and it sends only
        // "logout 0" with no token event, as the exact event list shows.
        sdk.bindUser("u9");
        assertEquals("u9", sdk.getUserId());
        assertTrue(SharedPref.read("accesstoken_v2", activity).contains("u9"));
        sdk.unbindUser();
        assertNull(sdk.getAccessToken());
        sdk.bindUser("u10");
        sdk.requestLogout();
        assertNull(sdk.getAccessToken());
        assertNull(SharedPref.read("accesstoken_v2", activity));
        assertEquals(Arrays.asList("token u9", "token null", "token u10", "logout 0"), events);
    }
}
