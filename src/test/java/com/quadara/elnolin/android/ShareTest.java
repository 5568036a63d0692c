/*
 * Tests that the SDK's share and invite calls open Facebook's screen from the SDK's
 * Elnolin2Activity, and that the outcome comes back as one event of the form "call code argument".
 * closeFacebookScreen plays the player's part: it runs the FacebookActivity that the SDK screen
 * started, cancels its dialog, and hands its result back to the SDK screen. Each test then checks
 * the error code in the reported event and, where asserted, that the SDK screen finished.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import android.support.v4.app.DialogFragment;

import com.facebook.FacebookActivity;
import com.quadara.elnolin.android.request.ElnolinEventCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Sharing through Facebook's dialogs, which the player closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends SdkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs Facebook's own screen for what the SDK started; the player closes its dialog, if it
     * shows one, and its result goes back to the SDK screen.
     */
    private void closeFacebookScreen(Elnolin2Activity screen) throws Exception {
        // Robolectric records activities that the SDK screen starts without running them, so this
        // test runs Facebook's screen by hand.
        final ShadowActivity shadow = shadowOf(screen);
        // Peeking does not consume the recorded start, so the intent read below is the same one
        // this condition matched.
        await(() -> shadow.peekNextStartedActivityForResult() != null && shadow.peekNextStartedActivityForResult()
                .intent.getComponent().getClassName().equals(FacebookActivity.class.getName()));
        Intent started = shadow.peekNextStartedActivityForResult().intent;
        // setup() takes the screen through create, start and resume, which is when its dialog
        // appears.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
        // Facebook's screen may already have finished during setup, in which case there is no
        // dialog to cancel.
        if (!facebook.isFinishing()) {
            ((DialogFragment) facebook.getCurrentFragment()).getDialog().cancel();
        }
        assertTrue(facebook.isFinishing());
        // Without this the SDK screen would never see Facebook's result, and the awaited event
        // would not arrive.
        shadow.receiveResult(started, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    @Test
    public void aSharedLinkThatThePlayerClosesIsReportedCanceled() throws Exception {
        initSdk();
        sdk.shareLink("https://game.example/p/1");
        Elnolin2Activity screen = openScreen();
        closeFacebookScreen(screen);
        // Closing the dialog counts as a cancel, and the event echoes the shared link after the
        // code.
        awaitEvent("shareLink " + ElnolinEventCode.ERROR_SHARE_CANCELED.getCode() + " https://game.example/p/1");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anImageNeedsTheFacebookApp() throws Exception {
        File image = tmp.newFile("shot.png");
        FileOutputStream out = new FileOutputStream(image);
        // An 8 by 8 PNG is written so the shared path names a real, readable image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Both storage permissions are granted so that reading the image file is allowed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        initSdk();
        sdk.shareImage(image.getPath());
        Elnolin2Activity screen = openScreen();
        closeFacebookScreen(screen);
        // This share is reported as failed rather than canceled.
        awaitEvent("shareImage " + ElnolinEventCode.ERROR_SHARE_FAILED.getCode() + " " + image.getPath());
    }

    @Test
    public void invitesFailAsFacebookNoLongerTakesThem() throws Exception {
        initSdk();
        sdk.inviteFriends("https://game.example/app", "https://game.example/i.png");
        Elnolin2Activity screen = openScreen();
        // closeFacebookScreen is not called here, because the invite fails without any Facebook
        // screen being handled.
        awaitEvent("invite " + ElnolinEventCode.ERROR_SHARE_FAILED.getCode() + " https://game.example/app");
        assertTrue(screen.isFinishing());
    }
}
