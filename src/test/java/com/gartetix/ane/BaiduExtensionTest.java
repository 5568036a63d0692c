/*
 * Tests the extension's sensor, vibrator, screenshot, share and activity-state functions by
 * calling them through Air and checking Robolectric's shadows of the system services. Each test
 * starts AIR's activity and loads a fresh extension context; results are read either from the
 * shadows or from the levels the context recorded under an event code.
 */
package com.gartetix.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.adobe.air.Air;
import com.adobe.air.AppEntry;
import com.adobe.fre.FREContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaiduExtensionTest {
    /**
     * Deleted after each test; holds the screenshot file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<AppEntry> controller;
    private BaiduExtension extension;
    private FREContext context;

    @Before
    public void setUp() {
        controller = Air.startActivity();
        extension = new BaiduExtension();
        context = Air.load(extension);
    }

    @After
    public void tearDown() {
        Air.unload(extension, context);
    }

    @Test
    public void sensorEventsArriveWhileRegistered() {
        SensorManager manager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow manager has no sensors until one is added; the gyroscope test below adds none
        // and gets SUPPORT_NO.
        shadowOf(manager).addSensor(sensor);

        // Arguments are the sensor type and the sampling rate.
        Air.call(context, "sensor", Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{1f, 2f, 3f}).build());
        // The level is the sensor type and its three values joined by |: accelerometer is type 1,
        // so 1|1.0|2.0|3.0.
        assertEquals(Arrays.asList("1|1.0|2.0|3.0"), Air.levels(context, "SENSOR_OK"));

        // Type 0 unregisters, leaving no listener on the manager.
        Air.call(context, "sensor", 0, 0);
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }

    @Test
    public void anUnknownSensorIsNotSupported() {
        Air.call(context, "sensor", Sensor.TYPE_GYROSCOPE, 0);
        // The level is the unsupported sensor's type as text.
        assertEquals(Arrays.asList(String.valueOf(Sensor.TYPE_GYROSCOPE)), Air.levels(context, "SUPPORT_NO"));
    }

    @Test
    public void vibratesOnceOrInAPatternAndStops() {
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        // A single number vibrates once for that many milliseconds.
        Air.call(context, "vibrator", "1000");
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());

        // With |, the first field is the repeat index and the rest the pattern: 1|100|200|300|400
        // gives pattern 100, 200, 300, 400 with repeat 1.
        Air.call(context, "vibrator", "1|100|200|300|400");
        assertArrayEquals(new long[]{100, 200, 300, 400}, shadowOf(vibrator).getPattern());
        assertEquals(1, shadowOf(vibrator).getRepeat());

        // An empty string stops the vibration.
        Air.call(context, "vibrator", "");
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void screenshotWritesAnImageFile() {
        // The shots folder is not made by the test, so the screenshot function has to create it
        // for the file to exist.
        File file = new File(tmp.getRoot(), "shots/screen.png");
        Air.call(context, "screenshots", file.getPath());
        // Success reports the written path as its level.
        assertEquals(Arrays.asList(file.getPath()), Air.levels(context, "SCREENSHOT_OK"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void screenshotWithoutAPathIsAnError() {
        Air.call(context, "screenshots");
        // Without a path argument exactly one error event is sent.
        assertEquals(1, Air.levels(context, "SCREENSHOT_ERROR").size());
    }

    @Test
    public void sharesTextThroughTheFacebookAppWhenItComesFirst() {
        Air.call(context, "share", "Title", "Hello");
        Intent plain = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, plain.getAction());
        assertEquals("Hello", plain.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", plain.getStringExtra(Intent.EXTRA_SUBJECT));
        // No app handles the intent yet, so it is started as a plain ACTION_SEND with no
        // component.
        assertNull(plain.getComponent());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "com.facebook.katana.ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        // Registers a Facebook app activity for exactly that intent; the next share is then sent
        // straight to it.
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(plain, info);
        Air.call(context, "share", "Title", "Hello");
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity"),
                shadowOf(controller.get()).getNextStartedActivity().getComponent());
    }

    @Test
    public void activityStateChangesBecomeEventsUntilDisposed() {
        // restart passes through onRestart and onStart before onResume, giving five state events.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume"),
                Air.levels(context, "ActivityState"));

        Air.unload(extension, context);
        controller.pause();
        // After unload the extra pause adds no sixth event, while the levels already recorded stay
        // readable.
        assertEquals(5, Air.levels(context, "ActivityState").size());
    }
}
