/*
 * Tests the login screen, Elnolin2Activity, by typing into its fields and clicking its buttons.
 * Answers come from the backend that SdkTest starts, and the asserts check the user id, SharedPref
 * entries, toasts, field colours and listener events. Some tests destroy the screen before the
 * answer comes, to show the outcome is still reported.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The login screen as a player uses it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends SdkTest {

    @Test
    public void aGuestSignsInAndIsSignedInAgainAfterARestart() throws Exception {
        // A guest sign-in saves the uid under "gust_uid" and a password under "guest_psw". After
        // onDestroy and a new init, the same user id comes back from storage. requestLogin then
        // reports "login 0 GUEST" before it returns, with no screen.
        Elnolin2Activity screen = signInAsGuest();
        assertTrue(screen.isFinishing());
        String uid = sdk.getUserId();
        assertEquals(uid, SharedPref.read("gust_uid", activity));
        assertNotNull(SharedPref.read("guest_psw", activity));

        sdk.onDestroy(activity);
        sdk = ElnolinSdk2.getInstance();
        sdk.registerListener(recorder);
        events.clear();
        sdk.init(activity);
        assertEquals(uid, sdk.getUserId());
        sdk.requestLogin();
        assertEquals(Arrays.asList("login 0 GUEST"), events);
    }

    @Test
    public void aGuestAccountSignsInWithItsIdAndPassword() throws Exception {
        signInAsGuest();
        String uid = sdk.getUserId();
        // The uid and password are read before logout. The next requestLogin then opens the login
        // screen.
        String password = sdk.getAccessToken().getPassword();
        sdk.requestLogout();
        events.clear();
        sdk.requestLogin();
        ActivityController<Elnolin2Activity> controller =
                Robolectric.buildActivity(Elnolin2Activity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Elnolin2Activity screen = controller.get();
        click(screen, R.id.btn_guest_account);
        // With only the first 10 characters of the uid, the login button stays disabled.
        type(screen, R.id.edit_phone, uid.substring(0, 10));
        type(screen, R.id.edit_password, password);
        assertFalse(screen.findViewById(R.id.btn_login).isEnabled());
        type(screen, R.id.edit_phone, uid);
        // The player leaves before the answer comes.
        assertTrue(screen.findViewById(R.id.btn_login).performClick());
        // The screen is destroyed right after the click, before the answer arrives. The sign-in
        // must still finish and be reported to the listener.
        controller.pause().stop().destroy();
        awaitEvent("login 0 GUEST");
        assertEquals(uid, sdk.getUserId());
    }

    @Test
    public void anUnknownEmailFailsAndClosingTheScreenReportsIt() throws Exception {
        initSdk();
        // The value saved under "uid" goes with the login request as the x-abn-temp header.
        SharedPref.write("uid", "7001", activity);
        sdk.requestLogin();
        ActivityController<Elnolin2Activity> controller =
                Robolectric.buildActivity(Elnolin2Activity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Elnolin2Activity screen = controller.get();
        type(screen, R.id.edit_account, "nobody@mail.example");
        type(screen, R.id.edit_account_password, "secret1");
        click(screen, R.id.btn_account_login);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("7001", backend.lastHeaders.get("x-abn-temp"));
        // Runs the main-thread work that turns the account field red. No login event has been sent
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getResources().getColor(R.color.red), ((TextView) screen.findViewById(R.id.edit_account)).getCurrentTextColor());
        assertFalse(events.toString().contains("login "));
        // loginFailed is reported only once the screen is destroyed.
        controller.pause().stop().destroy();
        assertTrue(events.contains("loginFailed"));
    }

    @Test
    public void aPhoneNumberMustFitTheCountry() throws Exception {
        initSdk();
        sdk.requestLogin();
        Elnolin2Activity screen = openScreen();
        type(screen, R.id.edit_account, "1234");
        type(screen, R.id.edit_account_password, "secret1");
        click(screen, R.id.btn_account_login);
        // The account field turns this red right after the click, with no wait.
        assertEquals(Color.parseColor("#FFD32F2F"), ((TextView) screen.findViewById(R.id.edit_account)).getCurrentTextColor());
    }

    @Test
    public void facebookUsersAreRegisteredOnTheirFirstSignIn() throws Exception {
        initSdk();
        // A current Facebook token is set before the screen opens. A failed email login shows one
        // toast first, then the Facebook button registers and signs the user in. The toast count
        // stays at 1, so the Facebook path shows no toast.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token", "100000000000001",
                "fb-user-1", null, null, null, null, null, null));
        sdk.requestLogin();
        Elnolin2Activity screen = openScreen();
        type(screen, R.id.edit_account, "nobody@mail.example");
        type(screen, R.id.edit_account_password, "secret1");
        click(screen, R.id.btn_account_login);
        await(() -> ShadowToast.shownToastCount() == 1);
        click(screen, R.id.btn_facebook);
        awaitEvent("login 0 FACEBOOK");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("FACEBOOK", sdk.getLoginType());
        assertTrue(screen.isFinishing());
    }
}
