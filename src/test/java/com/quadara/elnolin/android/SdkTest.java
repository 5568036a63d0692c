/*
 * Base class for the SDK tests. @Before reads the server address from the manifest, starts the
 * backend once, and resets two SDK singletons. It then builds a plain game activity and registers
 * recorder on ElnolinSdk2, which turns each callback into a line of text in events. The helpers
 * open SDK screens, type, click and wait by idling the main looper, so asynchronous answers can
 * arrive. @After lets the remaining answers land before onDestroy.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.quadara.elnolin.android.entity.ProductInfo;
import com.quadara.elnolin.android.fragment.GuestDialogFragment;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.server.ServerManager;
import com.quadara.elnolin.android.utils.CacheDirectoryManager;

import elnolin.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the SDK as a game does, in its own activity, against the backend stand-in at the address
 * of the manifest's elnolin_server setting. Callbacks are recorded as text in {@link #events}.
 */
public abstract class SdkTest {
    /**
     * Static, so one server serves every test in the JVM. It is started by the first startGame.
     */
    protected static BackendServer backend;
    protected ActivityController<? extends Activity> game;
    protected Activity activity;
    protected ElnolinSdk2 sdk;
    /**
     * Synchronized, because callbacks can add events from other threads while await reads the
     * list.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Each callback is recorded as its short name, then the result code and a detail such as the
     * uid, the product ids or the order id.
     */
    protected final IElnolinListener recorder = new IElnolinListener() {
        public void onLogin(int ret, AccessToken acc) { events.add("login " + ret + " " + acc.getType()); }
        public void onLogout(int ret) { events.add("logout " + ret); }
        public void onTokenChange(AccessToken acc) { events.add("token " + (acc == null ? null : acc.getUid())); }
        public void onLoginFailed() { events.add("loginFailed"); }
        public void onCreateOrderId(int ret, String orderid) { events.add("order " + ret + " " + orderid); }
        public void onOrderResult(int ret) { events.add("orderResult " + ret); }
        public void onGetProductList(int ret, List<ProductInfo> plist) { events.add("products " + ret + " " + ids(plist)); }
        public void onGetProductList2(int ret, List<ProductInfo> plist) { events.add("products2 " + ret + " " + ids(plist)); }
        public void onShareLinkResule(int ret, String link) { events.add("shareLink " + ret + " " + link); }
        public void onShareImage(int ret, String image) { events.add("shareImage " + ret + " " + image); }
        public void onGooglePayInit(int ret, String token) { events.add("googlePayInit " + ret); }
        public void onPayOrderState(int iRet, String errmsg, String orderId, int iBalance) { events.add("pay " + iRet + " " + errmsg + " " + orderId + " " + iBalance); }
        public void inviteFriends(int iRet, String token) { events.add("invite " + iRet + " " + token); }
    };

    /**
     * Gives "null" for a null list, "[]" for an empty one, and otherwise comma-joined ids, for
     * example "[1,7]".
     */
    protected static String ids(List<ProductInfo> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (ProductInfo p : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(p.getId());
        }
        return "[" + sb + "]";
    }

    /**
     * Sets a static field to null through reflection. It works only for static fields, since the
     * target is null.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void startGame() throws Exception {
        // The port of the elnolin_server meta-data URL decides where the backend listens.
        String server = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("elnolin_server");
        if (backend == null) {
            backend = BackendServer.start(Uri.parse(server).getPort(), "stubs/elnolin/backend/backend-data.json");
        }
        // Robolectric makes a new application for every test; the SDK keeps the first one in
        // these singletons, as a process keeps its only application.
        clear(ServerManager.class, "mElnolinService");
        clear(CacheDirectoryManager.class, "mContext");
        // Granted before the game activity is built, so the SDK can reach the network from init
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        game = startGameActivity();
        activity = game.get();
        sdk = ElnolinSdk2.getInstance();
        sdk.registerListener(recorder);
    }

    /** Lets answers still on their way arrive in this test, not in the next one. */
    @After
    public void stopGame() throws Exception {
        // Ten rounds of idling and 30 ms sleeps, about 300 ms, before the SDK is destroyed.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        sdk.onDestroy(activity);
    }

    /** The game's activity, which the SDK is started for. */
    protected ActivityController<? extends Activity> startGameActivity() {
        // Subclasses can return another activity to host the SDK.
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /** Points the SDK at a port where no backend listens. */
    protected void backendDown() {
        // Changes the meta-data the SDK reads, so it must run before init. Port 9 on the loopback
        // address refuses the connection.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("elnolin_server", "http://127.0.0.1:9");
    }

    /** Signs in as a new guest through the login screen and its guest dialog. */
    protected Elnolin2Activity signInAsGuest() throws Exception {
        initSdk();
        sdk.requestLogin();
        Elnolin2Activity screen = openScreen();
        click(screen, R.id.btn_guest);
        // Looks through the screen's fragments for the guest dialog. If there are several, the
        // last one found is used.
        DialogFragment dialog = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuestDialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().findViewById(R.id.btn_guest_login).performClick());
        awaitEvent("login 0 GUEST");
        return screen;
    }

    /** Opens the SDK screen that the game's activity was asked to start. */
    protected Elnolin2Activity openScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails if the game activity was not asked to start Elnolin2Activity.
        assertTrue(intent != null && intent.getComponent().getClassName().equals(Elnolin2Activity.class.getName()));
        return Robolectric.buildActivity(Elnolin2Activity.class, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // performClick returns true only if a click listener handled it. Idling then runs what the
        // click posted.
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, for 10 s at most. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling and 20 ms sleeps. If the condition still does not hold, the
        // last assert fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    protected void awaitEvent(final String event) throws Exception {
        await(() -> events.contains(event));
    }

    /** init, then wait for the fetched config. */
    protected void initSdk() throws Exception {
        sdk.init(activity);
        // init returns before the config arrives, so the helper waits for it.
        await(() -> sdk.getConfig() != null);
    }
}
