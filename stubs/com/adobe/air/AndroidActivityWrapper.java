/*
 * In this stub, getActivity returns null until AppEntry.onCreate has run. Each dispatch loops over
 * a copy of its listener list, so a listener may remove itself while it is being called.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Adobe AIR runtime's AndroidActivityWrapper: it holds the AIR activity
 * ({@link AppEntry}) and forwards that activity's results and lifecycle changes to its listeners.
 */
public class AndroidActivityWrapper {
    public enum ActivityState {STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED}

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    public interface StateChangeCallback {
        void onActivityStateChanged(ActivityState state);

        void onConfigurationChanged(Configuration config);
    }

    private static final AndroidActivityWrapper sWrapper = new AndroidActivityWrapper();
    private final List<ActivityResultCallback> mResultListeners = new ArrayList<ActivityResultCallback>();
    private final List<StateChangeCallback> mStateListeners = new ArrayList<StateChangeCallback>();
    private Activity mActivity;

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return sWrapper;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public synchronized void addActivityResultListener(ActivityResultCallback listener) {
        mResultListeners.add(listener);
    }

    public synchronized void removeActivityResultListener(ActivityResultCallback listener) {
        mResultListeners.remove(listener);
    }

    public synchronized void addActivityStateChangeListner(StateChangeCallback listener) {
        mStateListeners.add(listener);
    }

    public synchronized void removeActivityStateChangeListner(StateChangeCallback listener) {
        mStateListeners.remove(listener);
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    synchronized void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultCallback listener : new ArrayList<ActivityResultCallback>(mResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, intent);
        }
    }

    synchronized void onStateChanged(ActivityState state) {
        for (StateChangeCallback listener : new ArrayList<StateChangeCallback>(mStateListeners)) {
            listener.onActivityStateChanged(state);
        }
    }

    synchronized void onConfigurationChanged(Configuration config) {
        for (StateChangeCallback listener : new ArrayList<StateChangeCallback>(mStateListeners)) {
            listener.onConfigurationChanged(config);
        }
    }
}
