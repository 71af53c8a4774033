/*
 * Builds a WebView whose three constructors each call initSettings right after the superclass
 * constructor, so every instance starts with file access and password saving turned off, after
 * initCompat (an empty body) has run.
 */
package com.meituan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SafeWebView extends WebView {


    public SafeWebView(Context context) {
        super(context);
        initSettings();
    }

    /**
     * Public and final, so it can be called again later; each call rereads getSettings and
     * reapplies the same two values.
     */
    public final void initSettings() {
        initCompat();
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    @SuppressLint("NewApi")
    public final void initCompat() {
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // Passes straight to WebView; the override adds only the lint suppression.
        super.addJavascriptInterface(object, name);
    }
}
