package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Logcat output of the SDK, and the feedback mail.
 */
public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Opens the user's mail app on a new mail to the given addresses, with the subject and the
     * log as its text.
     */
    public static void sendLog(Context context, String[] to, String log, String subject) {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("message/rfc822");
        mail.putExtra(Intent.EXTRA_EMAIL, to);
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_TEXT, log);
        Intent chooser = Intent.createChooser(mail, subject);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
