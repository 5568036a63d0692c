/*
 * Drives UmengExtension's functions through Air: init, analytics commands, update prompts,
 * feedback and push-message switches. Commands are strings of |-separated fields. Results are read
 * from event levels, shadows, shared preferences and posted notifications. The analytics tests
 * swap in ShadowMobclickAgent, instrumenting com.umeng.analytics so the shadow takes effect.
 */
package com.pribevik.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adobe.air.Air;
import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UmengExtensionTest {
    private ActivityController<AppEntry> controller;
    private UmengExtension extension;
    private FREContext context;

    @Before
    public void setUp() {
        controller = Air.startActivity();
        extension = new UmengExtension();
        context = Air.load(extension);
    }

    @After
    public void tearDown() {
        Air.unload(extension, context);
    }

    @Test
    public void initSendsTheDeviceIdAndThenThePushToken() {
        Air.call(context, "umeng_init", "true");
        assertEquals(Arrays.asList("come in"), Air.levels(context, "UmengInit"));
        assertEquals(1, Air.levels(context, "device_id").size());
        // Init reports UmengInit and the device id at once, but the push token only later.
        assertTrue(Air.levels(context, "Token").isEmpty());

        // After 300 ms of main-looper time the registration id exists and has been sent as the
        // only Token event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String token = UmengRegistrar.getRegistrationId(controller.get());
        assertNotNull(token);
        assertEquals(Arrays.asList(token), Air.levels(context, "Token"));
    }

    @Test
    public void initWithoutAnArgumentReportsTheError() {
        Air.call(context, "umeng_init");
        // Without its argument, init still sends "come in" and then reports the error under the
        // same code.
        assertEquals(Arrays.asList("come in", "init is error"), Air.levels(context, "UmengInit"));
    }

    @Test
    @Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
    public void analyticsCommandsReachUmeng() {
        ShadowMobclickAgent.calls.clear();
        // onEvent takes an event id alone.
        Air.call(context, "umeng_analysis", "onEvent|level_up");
        // onEventMap takes an id followed by key and value pairs.
        Air.call(context, "umeng_analysis", "onEventMap|boss|mode|hard|team|red");
        // onEventValue takes an id, a number, then pairs: gold|25|from|shop|kind|gem gives value
        // 25 and map {from=shop, kind=gem}.
        Air.call(context, "umeng_analysis", "onEventValue|gold|25|from|shop|kind|gem");
        // userId signs the profile in under the given id.
        Air.call(context, "umeng_analysis", "userId|player-7");
        // The umeng_extension custom commands use the same shapes as onEventMap and onEventValue.
        Air.call(context, "umeng_extension", "onEventCustom|quest|a|1|b|2|c|3");
        Air.call(context, "umeng_extension", "onEventValueCustom|xp|9|a|1");
        assertEquals(Arrays.asList("event level_up", "event boss {mode=hard, team=red}",
                "value gold {from=shop, kind=gem} 25", "signIn player-7", "event quest {a=1, b=2, c=3}",
                "value xp {a=1} 9"), ShadowMobclickAgent.calls);
    }

    @Test
    @Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
    public void incompleteCommandsAreNotSent() {
        ShadowMobclickAgent.calls.clear();
        // An empty id, an odd pair count, a dangling key and a non-numeric value each drop the
        // whole command.
        Air.call(context, "umeng_analysis", "onEvent|");
        Air.call(context, "umeng_analysis", "onEventMap|boss|mode|hard|team");
        Air.call(context, "umeng_extension", "onEventCustom|quest|a|1|b");
        Air.call(context, "umeng_extension", "onEventValueCustom|xp|many|a|1");
        assertTrue(ShadowMobclickAgent.calls.isEmpty());
    }

    private SharedPreferences prefs(String name) {
        return controller.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void click(int button) {
        // The latest dialog must be showing before its button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling lets the choice's event reach the context before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updatePromptReportsTheChoice() {
        Air.call(context, "umeng_update");
        click(AlertDialog.BUTTON_NEGATIVE);
        // Each choice has its own code: negative goes to NotNow, positive to Update and neutral to
        // Ignore, each reported once.
        assertEquals(Arrays.asList("没有操作"), Air.levels(context, "NotNow"));
        Air.call(context, "umeng_update");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("更新了"), Air.levels(context, "Update"));
        Air.call(context, "umeng_update");
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("忽略了"), Air.levels(context, "Ignore"));
    }

    @Test
    public void forcedUpdateAsksAtOnce() {
        Air.call(context, "umeng_manually");
        // The manual update reports under Update right away, with its dialog already shown.
        assertEquals(Arrays.asList("手动更新了"), Air.levels(context, "Update"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void feedbackOpensTheFeedbackScreen() {
        Air.call(context, "umeng_feedback");
        // Feedback starts an activity with FeedbackAgent's feedback action.
        assertEquals(FeedbackAgent.ACTION_FEEDBACK, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    private Notification deliver(int sendType) {
        // Delivers a push message with the given sendType through PushAgent.
        PushAgent.getInstance(controller.get()).deliver(new UMessage(
                "{\"title\":\"Raid\",\"text\":\"Starts now\",\"sendType\":" + sendType + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by sendType as its id; null means none was posted.
        return shadowOf(manager).getNotification(sendType);
    }

    @Test
    public void customPushMessagesAreShownUnlessTheirSwitchIsOff() {
        // 6|0 stores custom1 false in the switch preferences, so type-6 messages are not shown.
        Air.call(context, "umeng_noandoff", "6|0");
        assertFalse(prefs("switch").getBoolean("custom1", true));
        assertNull(deliver(6));

        // Type 7 is untouched by that switch and shows the message's title and text.
        Notification shown = deliver(7);
        assertEquals("Raid", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // 6|1 turns the switch back on, and type-6 messages show again.
        Air.call(context, "umeng_noandoff", "6|1");
        assertTrue(prefs("switch").getBoolean("custom1", false));
        assertNotNull(deliver(6));
    }

    @Test
    public void typeFourSchedulesARestartOfTheActivity() {
        // Type 4 with 0 leaves an alarm scheduled with the alarm service.
        Air.call(context, "umeng_noandoff", "4|0");
        AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
