/*
 * Covers what a signed-in guest can do from the account screen: upgrade to a phone-number account,
 * bind Facebook, send feedback mail and log out. SdkTest supplies the activity, the sdk, the
 * events list of SDK callbacks and the helpers signInAsGuest, openScreen, click, type, await and
 * awaitEvent.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadara.elnolin.android.fragment.FragmentSwitcher;
import com.quadara.elnolin.android.fragment.HomeFragment;
import com.quadara.elnolin.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screen of a signed-in player. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends SdkTest {

    /** Opened as the float profile button opens it. */
    private Elnolin2Activity accountScreen() throws Exception {
        signInAsGuest();
        // Asking for login while signed in opens the account screen rather than the login form.
        Elnolin2Activity.requestLogin(activity);
        return openScreen();
    }

    @Test
    public void upgradingAGuestBindsItsMobileNumberForLaterSignIns() throws Exception {
        Elnolin2Activity screen = accountScreen();
        String uid = sdk.getUserId();
        // The header shows the guest token's user id and password.
        assertEquals("ID: " + uid, ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Psw: " + sdk.getAccessToken().getPassword(), ((TextView) screen.findViewById(R.id.txt_password)).getText().toString());
        // A guest's name row offers the upgrade.
        assertEquals(screen.getString(R.string.upgrade), ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());

        click(screen, R.id.txt_name);
        View binding = FragmentSwitcher.getFragment(screen, HomeFragment.class).getView();
        // Upgrading shows the login form inside HomeFragment, with the guest button hidden because
        // the player already is one.
        assertEquals(View.GONE, binding.findViewById(R.id.btn_guest).getVisibility());
        ((EditText) binding.findViewById(R.id.edit_account)).setText("81234567890");
        ((EditText) binding.findViewById(R.id.edit_account_password)).setText("secret1");
        // Cleared so awaitEvent matches only the login that the upgrade makes.
        events.clear();
        assertTrue(binding.findViewById(R.id.btn_account_login).performClick());
        awaitEvent("login 0 ELNOLIN");
        // The upgrade keeps the uid, marks the token bound (1) and reports a token for that uid.
        assertEquals(uid, sdk.getUserId());
        assertEquals(1, sdk.getAccessToken().getBind());
        assertTrue(events.contains("token " + uid));
        click(screen, R.id.btn_choose_phone);
        Intent chooser = shadowOf(screen.getApplication()).getNextStartedActivity();
        // The feedback mail now names the account type ELNOLIN.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Type : ELNOLIN\n"));

        // Signing out and in again with the same number and password gives back the same uid,
        // showing the number is bound to it.
        sdk.requestLogout();
        sdk.requestLogin();
        Elnolin2Activity login = openScreen();
        type(login, R.id.edit_account, "81234567890");
        type(login, R.id.edit_account_password, "secret1");
        click(login, R.id.btn_account_login);
        await(() -> sdk.getAccessToken() != null);
        assertEquals(uid, sdk.getUserId());
        assertEquals("ELNOLIN", sdk.getLoginType());
    }

    @Test
    public void aGuestCanBeBoundToFacebook() throws Exception {
        Elnolin2Activity screen = accountScreen();
        String uid = sdk.getUserId();
        click(screen, R.id.txt_name);
        // A current Facebook token is set before the tap, so the Facebook button has one to use.
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("fb-token-2", "100000000000001",
                "fb-user-2", null, null, null, null, null, null));
        events.clear();
        assertTrue(FragmentSwitcher.getFragment(screen, HomeFragment.class).getView().findViewById(R.id.btn_facebook).performClick());
        awaitEvent("login 0 FACEBOOK");
        assertEquals(uid, sdk.getUserId());
        // Binding Facebook also keeps the uid and marks the token bound.
        assertEquals(1, sdk.getAccessToken().getBind());
    }

    @Test
    public void feedbackMailCarriesTheAccountAndLogoutSignsOut() throws Exception {
        Elnolin2Activity screen = accountScreen();
        String uid = sdk.getUserId();
        click(screen, R.id.btn_choose_phone);
        Intent chooser = shadowOf(screen.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail body carries the player's uid on its own line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UID : " + uid + "\n"));

        events.clear();
        click(screen, R.id.logout);
        // Logout clears the token at once, reports ret 0 and then finishes the screen.
        assertNull(sdk.getAccessToken());
        assertTrue(events.contains("logout 0"));
        await(screen::isFinishing);
    }
}
