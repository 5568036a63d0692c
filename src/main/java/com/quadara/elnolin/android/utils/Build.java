package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quadara.elnolin.android.ElnolinSdk2;

/**
 * The SDK's version and the address of its backend.
 */
public class Build {
    public static final String VERSION = "2.2.3.16";

    /**
     * The backend's address, the manifest meta-data "elnolin_server" of the game, or null when it
     * is missing. Needs the SDK to be initialised.
     */
    public static String getHttpServer() {
        Context context = ElnolinSdk2.getInstance().getApplicationContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("elnolin_server");
        } catch (Exception e) {
            UetLog.e("Build", "no elnolin_server meta-data: " + e);
            return null;
        }
    }

    public static String getVersion() {
        return VERSION;
    }
}
