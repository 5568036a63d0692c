/*
 * In this stub, every lifecycle change and result is forwarded only after the Activity superclass
 * method has run, and the activity registers itself with the wrapper in onCreate, after its
 * content view is set.
 */
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Adobe AIR runtime's activity, which shows the game's stage. It hands itself and
 * each of its results and lifecycle changes to the {@link AndroidActivityWrapper}.
 */
public class AppEntry extends Activity {
    private final AndroidActivityWrapper mWrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        mWrapper.setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWrapper.onStateChanged(AndroidActivityWrapper.ActivityState.STARTED);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mWrapper.onStateChanged(AndroidActivityWrapper.ActivityState.RESTARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWrapper.onStateChanged(AndroidActivityWrapper.ActivityState.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWrapper.onStateChanged(AndroidActivityWrapper.ActivityState.PAUSED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWrapper.onStateChanged(AndroidActivityWrapper.ActivityState.STOPPED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWrapper.onStateChanged(AndroidActivityWrapper.ActivityState.DESTROYED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mWrapper.onConfigurationChanged(newConfig);
    }
}
