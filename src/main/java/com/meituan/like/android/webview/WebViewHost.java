package com.meituan.like.android.webview;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The screen that holds a web view: what WebViewChromeClient asks of it for file choosing, page progress and
 * title, and full-screen video.
 */
public interface WebViewHost {

    void startActivityForResult(Intent intent, int requestCode);

    void setRequestedOrientation(int requestedOrientation);

    View getVideoLoadingProgressView();

    ViewGroup getFullViewContainer();

    void prepareShowCustomView();

    void fullViewAddView(View view);

    void onCustomViewShown();

    void onCustomViewRemoved();

    void afterHideCustomView();

    void onPageProgressChanged(int newProgress);

    void onPageTitleReceived(WebView view, String title);
}
