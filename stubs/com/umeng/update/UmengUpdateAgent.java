/*
 * In this stub, update shows nothing while only-Wi-Fi is on, which is the default, unless the
 * active network is Wi-Fi. The "ignored" flag is kept in shared preferences, so it lasts beyond
 * the process. Closing the dialog without pressing a button tells the listener nothing.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for Umeng's update library (not served). There is no Umeng update server here, so each
 * check offers an update in a dialog whose buttons report 5 (update), 6 (not now) or 7 (ignore)
 * to the dialog listener. After "ignore", update offers nothing more; forceUpdate always asks.
 */
public class UmengUpdateAgent {
    public static final int STATUS_UPDATE = 5;
    public static final int STATUS_NOT_NOW = 6;
    public static final int STATUS_IGNORE = 7;
    private static final String PREFS = "umeng_update";
    private static boolean sUpdateOnlyWifi = true;
    private static UmengDialogButtonListener sDialogListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void update(Context context) {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("ignored", false)) {
            return;
        }
        if (sUpdateOnlyWifi) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }
        }
        showDialog(context);
    }

    public static void forceUpdate(Context context) {
        showDialog(context);
    }

    private static void showDialog(final Context context) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int status = which == DialogInterface.BUTTON_POSITIVE ? STATUS_UPDATE
                        : which == DialogInterface.BUTTON_NEUTRAL ? STATUS_IGNORE : STATUS_NOT_NOW;
                if (status == STATUS_IGNORE) {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("ignored", true).commit();
                }
                if (sDialogListener != null) {
                    sDialogListener.onClick(status);
                }
            }
        };
        new AlertDialog.Builder(context).setTitle("Update").setMessage("A new version is available.")
                .setPositiveButton("Update", click).setNegativeButton("Not now", click)
                .setNeutralButton("Ignore", click).show();
    }
}
