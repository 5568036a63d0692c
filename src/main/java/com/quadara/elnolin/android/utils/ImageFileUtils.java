/*
 * Decodes a local file, or downloads the URL on a new connection and decodes the stream.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images; runs on a background thread.
 */
public class ImageFileUtils {
    /** The image at a URL or file path, or null when it cannot be read. */
    public static Bitmap getBitmap(Context context, String url) {
        if (url == null) {
            return null;
        }
        // Anything without an http or https prefix is read as a file path; decodeFile gives null
        // when it cannot decode it.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read timeouts keep an unreachable host from blocking the
            // thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an error status making getInputStream throw,
            // is logged and gives null.
            UetLog.e("ImageFileUtils", "cannot load " + url + ": " + e);
            return null;
        }
    }
}
