/*
 * Robolectric shadow that turns MobclickAgent's event, value and sign-in calls into lines in a
 * static log, so tests compare them as strings and nothing is sent to Umeng. Each map is copied
 * into a TreeMap, so keys print sorted, for example {mode=hard, team=red}.
 */
package com.pribevik.ane;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Records what reaches Umeng's analytics, which sends it to Umeng's servers on its own thread. */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * Static, so it outlives a test; each test that reads it clears it first.
     */
    static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void onEvent(Context context, String id) {
        calls.add("event " + id);
    }

    @Implementation
    protected static void onEvent(Context context, String id, Map<String, String> map) {
        calls.add("event " + id + " " + new TreeMap<String, String>(map));
    }

    @Implementation
    protected static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        calls.add("value " + id + " " + new TreeMap<String, String>(map) + " " + value);
    }

    @Implementation
    protected static void onProfileSignIn(String id) {
        calls.add("signIn " + id);
    }
}
