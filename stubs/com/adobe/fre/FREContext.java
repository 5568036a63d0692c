package com.adobe.fre;

import android.app.Activity;

import com.adobe.air.AndroidActivityWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's FREContext. Status events go to the ActionScript side in
 * AIR; here each one is printed and kept in {@link #events} as {code, level}, in order.
 */
public abstract class FREContext {
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    public void dispatchStatusEventAsync(String code, String level) {
        System.out.println("StatusEvent code=" + code + " level=" + level);
        events.add(new String[]{code, level});
    }
}
