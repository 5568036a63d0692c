/*
 * Tests the three FloatViews the SDK adds over the game after init. Tapping the main button shows
 * the profile and more buttons. Clicking more starts the More screen, and the main button is
 * hidden while that screen is alive. The last test checks that setPopEnable hides or shows the
 * buttons.
 */
package com.quadara.elnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.widget.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The float buttons over the game and the More screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonTest extends SdkTest {

    /** The main, profile and more buttons, in that order. */
    private List<FloatView> buttons() {
        // Views are collected in the order the window manager's shadow lists them, which the test
        // reads as main, profile, more.
        List<FloatView> out = new ArrayList<FloatView>();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatView) {
                out.add((FloatView) v);
            }
        }
        return out;
    }

    private static void tap(View v) {
        // A down and an up 50 ms apart with a 2 px by 1 px move. The asserts after each tap expect
        // the main button's tap behaviour, so this must count as a tap and not a drag.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 302, 301, 0));
    }

    @Test
    public void tappingTheButtonOffersProfileAndMoreAndMoreOpensItsScreen() throws Exception {
        initSdk();
        List<FloatView> b = buttons();
        assertEquals(3, b.size());
        // The more button stays hidden until the main button is tapped.
        assertEquals(View.GONE, b.get(2).getVisibility());
        tap(b.get(0));
        assertEquals(View.VISIBLE, b.get(1).getVisibility());
        assertEquals(View.VISIBLE, b.get(2).getVisibility());

        assertTrue(b.get(2).performClick());
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The More screen is built from the intent the click asked the game activity to start.
        // While it is up, the main button is GONE.
        ActivityController<Elnolin2Activity> screen = Robolectric.buildActivity(Elnolin2Activity.class, more).setup();
        assertEquals(View.GONE, b.get(0).getVisibility());
        // The account entry closes More and starts another Elnolin2Activity, whose ActivityBundle
        // has type 5.
        click(screen.get(), R.id.btn_more_account);
        assertTrue(screen.get().isFinishing());
        assertEquals(5, ((Elnolin2Activity.ActivityBundle) shadowOf(screen.get()).getNextStartedActivity()
                .getParcelableExtra("data")).type);
        // Destroying the More screen shows the main button again, and a new tap opens the menu
        // again.
        screen.pause().stop().destroy();
        assertEquals(View.VISIBLE, b.get(0).getVisibility());
        tap(b.get(0));
        assertEquals(View.VISIBLE, b.get(1).getVisibility());
    }

    @Test
    public void theGameCanHideTheButtons() throws Exception {
        initSdk();
        sdk.setPopEnable(false);
        for (FloatView v : buttons()) {
            assertEquals(View.GONE, v.getVisibility());
        }
        sdk.setPopEnable(true);
        assertEquals(View.VISIBLE, buttons().get(0).getVisibility());
        // Runs any work that setPopEnable posted to the main thread before this test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
