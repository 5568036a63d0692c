/*
 * Drives the Android extensions under Robolectric from a script of text lines. run starts the AIR
 * entry activity and a local backend on the port of the manifest's elnolin_server URL, then reads
 * the lines one by one and tokenizes each with parse. Each line goes either to call, which runs an
 * extension function, or to device, which acts out the device or the user. After every line the
 * main looper is drained and report prints what changed. contexts, screens and screen carry over
 * from line to line, so a later line sees the extension contexts and SDK screens that earlier
 * lines left behind.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.adobe.air.Air;
import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elnolin.ane.ElnolinExtension;
import com.gartetix.ane.BaiduExtension;
import com.pribevik.ane.UmengExtension;
import com.quadara.elnolin.android.Elnolin2Activity;
import com.talvotia.ane.ZipExtension;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import elnolin.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the AIR runtime's part for the extensions: it starts the AIR activity, loads each
 * extension as AIR does (extension, context, function map) and calls the functions named in the
 * calls file (-Dcalls=FILE) or in -Dcall="LINE;LINE". StatusEvent lines are what AIR would
 * deliver to ActionScript. Lines starting with @ are the device's or the user's part. The
 * backend stand-in runs on loopback for the Elnolin extension. See README.md for the format.
 */
@RunWith(RobolectricTestRunner.class)
public class AneExample {
    /**
     * A quoted run is captured without its quotes as group 1, with group 2 null; any other run of
     * non-space characters is group 2.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /**
     * Keyed by the first word of a call line; a context is created on first use and reused for the
     * rest of the run.
     */
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    /**
     * The AIR entry activity; lifecycle steps drive it, and the system services that report
     * inspects come from it.
     */
    private ActivityController<AppEntry> activity;
    /** The SDK screens that are open, the top one last. */
    private final List<ActivityController<Elnolin2Activity>> screens = new ArrayList<ActivityController<Elnolin2Activity>>();
    /** The SDK screen on top, once the SDK has started one. */
    private Activity screen;

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it is live before the
        // first line runs.
        activity = Robolectric.buildActivity(AppEntry.class).setup();
        String server = activity.get().getPackageManager().getApplicationInfo(activity.get().getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("elnolin_server");
        // Started before any line is read, so requests the SDK makes during init already have a
        // server to reach; Uri.getPort gives -1 when the URL names no port.
        BackendServer.start(Uri.parse(server).getPort(), "stubs/elnolin/backend/backend-data.json");
        String file = System.getProperty("calls");
        // A non-empty calls file wins; otherwise -Dcall is split on every ';', even one inside
        // quotes, so "elnolin init;@wait 500" gives two lines. With neither property set, the
        // reader is empty and the loop never runs.
        BufferedReader in = new BufferedReader(file != null && !file.isEmpty() ? new FileReader(file)
                : new StringReader(System.getProperty("call", "").replace(';', '\n')));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and '#' lines are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<Object> words = parse(line);
            // parse keeps the '@', so device compares whole words such as "@tap".
            if (line.startsWith("@")) {
                device(words);
            } else {
                call(words);
            }
            // Runs the main-thread work the line posted, such as dispatched callbacks and started
            // activities, before report looks at the device.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    /**
     * Quoted text stays a String even when it reads true or 12; bare true or false become Boolean,
     * bare integers become Integer, and anything else stays a String. For example, elnolin pay
     * "42" 7 gives ["elnolin", "pay", "42", 7]. An integer beyond int range, such as 99999999999,
     * makes Integer.valueOf throw.
     */
    private static List<Object> parse(String line) {
        List<Object> words = new ArrayList<Object>();
        Matcher m = TOKEN.matcher(line);
        while (m.find()) {
            String w = m.group(2);
            // Checked first because group 2 is null for a quoted token.
            if (m.group(1) != null) {
                words.add(m.group(1));
            } else if (w.equals("true") || w.equals("false")) {
                words.add(Boolean.valueOf(w));
            } else if (w.matches("-?\\d+")) {
                words.add(Integer.valueOf(w));
            } else {
                words.add(w);
            }
        }
        return words;
    }

    private void call(List<Object> words) {
        String name = (String) words.get(0);
        if (!contexts.containsKey(name)) {
            // Any name other than zip, umeng or elnolin loads BaiduExtension, so a misspelt name
            // still gets a context, stored under the misspelling.
            contexts.put(name, Air.load(name.equals("zip") ? new ZipExtension()
                    : name.equals("umeng") ? new UmengExtension()
                    : name.equals("elnolin") ? new ElnolinExtension() : new BaiduExtension()));
        }
        // The second word must be a String, and a line of one word fails at words.get(1); the
        // remaining words are passed as the function's arguments.
        FREObject result = Air.call(contexts.get(name), (String) words.get(1), words.subList(2, words.size()).toArray());
        // A null result prints nothing.
        if (result != null) {
            System.out.println("result " + result);
        }
    }

    private void device(List<Object> words) {
        String what = (String) words.get(0);
        if (what.equals("@lifecycle")) {
            for (Object step : words.subList(1, words.size())) {
                // Steps run in the order given, and unknown step words are ignored, e.g.
                // @lifecycle pause stop restart resume.
                if (step.equals("pause")) activity.pause();
                else if (step.equals("stop")) activity.stop();
                else if (step.equals("restart")) activity.restart();
                else if (step.equals("resume")) activity.resume();
            }
        } else if (what.equals("@wait")) {
            // Advances the looper clock and real time together in 20 ms steps, so delayed posts
            // and other threads both progress. @wait 500 takes 25 steps, and @wait 30 takes 2
            // steps, or 40 ms. A zero or negative value takes no step, a non-integer argument
            // fails the cast, and an interrupt ends the wait early.
            for (int ms = 0; ms < (Integer) words.get(1); ms += 20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } else if (what.equals("@tap") || what.equals("@type") || what.equals("@read")) {
            // @tap, @type and @read look the view up by its id name on the top SDK screen.
            View view = find((String) words.get(1));
            if (view == null) {
                System.out.println("device: no " + words.get(1) + " on screen");
            } else if (what.equals("@read")) {
                System.out.println("device: " + words.get(1) + " shows \"" + ((android.widget.TextView) view).getText() + "\"");
            } else if (what.equals("@type")) {
                ((EditText) view).setText(String.valueOf(words.get(2)));
            } else if (!view.isEnabled()) {
                // A disabled view is reported and not clicked.
                System.out.println("device: " + words.get(1) + " is disabled");
            } else {
                view.performClick();
            }
        } else if (what.equals("@click")) {
            String button = (String) words.get(1);
            // Acts on the latest AlertDialog; any word other than positive or neutral presses the
            // negative button.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : button.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (what.equals("@permission")) {
            // Answers the last request made by the top SDK screen; every requested permission gets
            // the same answer.
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            boolean allow = words.get(1).equals("allow");
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                // Granting on the application before delivering the result lets later permission
                // checks see the grant.
                shadowOf(activity.get().getApplication()).grantPermissions(request.requestedPermissions);
            }
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (what.equals("@push")) {
            PushAgent.getInstance(activity.get()).deliver(new UMessage((String) words.get(1)));
        } else if (what.equals("@sensor")) {
            SensorManager manager = (SensorManager) activity.get().getSystemService(Context.SENSOR_SERVICE);
            // The first argument is the sensor type; when the manager has no sensor of that type,
            // one is created and added.
            Sensor sensor = manager.getDefaultSensor((Integer) words.get(1));
            if (sensor == null) {
                sensor = ShadowSensor.newInstance((Integer) words.get(1));
                shadowOf(manager).addSensor(sensor);
            }
            // With no values after the type, the sensor is only registered and no event is sent.
            if (words.size() > 2) {
                float[] values = new float[words.size() - 2];
                for (int i = 0; i < values.length; i++) {
                    // Going through String accepts both Integer tokens and decimals such as 9.8,
                    // which stay String tokens because they do not match the integer pattern.
                    values[i] = Float.parseFloat(String.valueOf(words.get(i + 2)));
                }
                shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(values).build());
            }
        }
    }

    /** The view with this id name in a dialog of the SDK screen, or else in the screen itself. */
    private View find(String idName) {
        // With no SDK screen open, null makes @tap report that the view is not on screen.
        if (screen == null) {
            return null;
        }
        // getIdentifier returns 0 when the name is not an id in the screen's package.
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        // The search order is framework dialog fragments, support dialogs, visible support
        // fragments and then the activity, so a dialog's view wins over a view with the same id
        // beneath it.
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        // This cast requires the SDK screen to be a FragmentActivity.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return screen.findViewById(id);
    }

    /**
     * The last vibration state printed; report prints only changes, and starting as stopped means
     * an idle vibrator is never reported.
     */
    private String vibration = "vibrator stopped";
    /**
     * Each notification object is printed once, however many reports later see it.
     */
    private final java.util.Set<Notification> notified = new java.util.HashSet<Notification>();

    /** What the device shows apart from status events: started screens, vibration, notifications. */
    private void report() {
        // Drains every activity started from the AIR activity since the last report; starts made
        // by SDK screens are not read here.
        for (Intent i; (i = shadowOf(activity.get()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith("Elnolin2Activity")) {
                // The SDK screen's intent is built into a real activity and pushed on top of
                // screens.
                screens.add(Robolectric.buildActivity(Elnolin2Activity.class, i).setup());
                System.out.println("device: SDK screen opened");
                continue;
            }
            System.out.println("device: started " + i.getAction() + " " + (i.getExtras() != null ? i.getExtras() : "")
                    + (i.getComponent() != null ? " " + i.getComponent().flattenToShortString() : ""));
        }
        // A finished screen is destroyed, as the device does.
        for (ActivityController<Elnolin2Activity> c : new ArrayList<ActivityController<Elnolin2Activity>>(screens)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                screens.remove(c);
                System.out.println("device: SDK screen closed");
            }
        }
        // Recomputed after opens and closes, so the next line targets the newest screen still
        // open.
        screen = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        Vibrator vibrator = (Vibrator) activity.get().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = shadowOf(vibrator).getPattern();
        // A pattern of more than one entry is reported with its repeat index; otherwise the
        // one-shot duration is reported.
        String now = !shadowOf(vibrator).isVibrating() ? "vibrator stopped" : pattern != null && pattern.length > 1
                ? "vibrating pattern " + java.util.Arrays.toString(pattern) + " repeat " + shadowOf(vibrator).getRepeat()
                : "vibrating " + shadowOf(vibrator).getMilliseconds() + " ms";
        if (!now.equals(vibration)) {
            System.out.println("device: " + now);
            vibration = now;
        }
        NotificationManager nm = (NotificationManager) activity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The device keeps notifications in no order: each one not shown before is new.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (notified.add(n)) {
                System.out.println("device: notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
        // Unlike vibration, a showing dialog is printed on every report until it is dismissed.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            System.out.println("device: dialog \"" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\" is showing");
        }
    }
}
