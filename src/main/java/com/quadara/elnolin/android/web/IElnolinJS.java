/*
 * Two call entry points marked @JavascriptInterface, for a WebView to expose to page script, plus
 * two string constants.
 */
package com.quadara.elnolin.android.web;

import android.webkit.JavascriptInterface;

public interface IElnolinJS {
    final static String YOGRTJS = "Yogrtjs";
    final static String CLOSE = "close";

    @JavascriptInterface
    public void call(String jsonStr);

    @JavascriptInterface
    public void call(String action, String info);
}
