package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Umeng's feedback library (not served): Umeng's feedback server and screen cannot
 * be had, so sync only logs, and the feedback screen is asked for by the intent action
 * {@link #ACTION_FEEDBACK}.
 */
public class FeedbackAgent {
    public static final String ACTION_FEEDBACK = "com.umeng.fb.FEEDBACK";
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.i("FeedbackAgent", "sync: no feedback server here");
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(ACTION_FEEDBACK).setPackage(mContext.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
