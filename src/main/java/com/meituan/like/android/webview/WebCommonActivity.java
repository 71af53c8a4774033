/*
 * Shows a URL in a plain WebView screen. Callers pass a router URI to launch, which reads its url
 * and title parameters and hands them to Z, or they call Z directly. Z puts the values into intent
 * extras, and onCreate reads the same extras back. The screen is the WebViewHost for its
 * WebViewChromeClient. The client reports progress and titles to it, asks it to show and hide
 * full-screen video in fullViewContainer, and receives file chooser results through
 * onActivityResult.
 */
package com.meituan.like.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.webview.impl.WebViewChromeClient;

/**
 * 通用内置浏览器：plain web pages (outside the KNB container) in a WebView, with a title bar, a progress bar,
 * image upload through the file chooser and full-screen video. The page comes from the "url" extra or, for a
 * router link such as wow://www.meituan.com/browser?url=..., from its url parameter.
 */
public class WebCommonActivity extends BaseActivity implements WebViewHost {

    private static final String TAG = "WebCommonActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    /**
     * These views are set only in onCreate after the url check, so they stay null when the screen
     * closes early because of an empty url.
     */
    public WebView webView;
    public WebViewChromeClient chromeClient;
    public ProgressBar progressBar;
    public TextView titleView;
    public FrameLayout fullViewContainer;
    public View contentView;

    /**
     * Opens the page named by the url parameter of a router link.
     */
    public static void launch(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        // A missing url parameter becomes null, which Z rejects. A missing title is passed on as
        // null.
        Z(context, uri.getQueryParameter(EXTRA_URL), uri.getQueryParameter(EXTRA_TITLE));
    }

    public static void open(Context context, Uri uri) {
        launch(context, uri);
    }

    /**
     * An empty url opens nothing.
     */
    public static void Z(Context context, String url, @Nullable String title) {
        // A null context or an empty url is only logged before returning, and both cases log the
        // same url message.
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil.reportLoganWithTag(TAG, "open failed, url is empty");
            return;
        }
        Intent intent = new Intent(context, WebCommonActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // A non-Activity context, such as the application, has no task to start into, so NEW_TASK
        // is added. From an Activity, the page opens in that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Covers starts that were not made through Z. With no url there is nothing to load, so the
        // screen closes before any view is set up.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_web_common);
        contentView = findViewById(R.id.web_content);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);
        titleView = findViewById(R.id.tv_web_title);
        fullViewContainer = findViewById(R.id.web_full_view_container);
        findViewById(R.id.iv_web_back).setOnClickListener(v -> onBackPressed());
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A title that was passed in wins. Otherwise the title bar is filled later from the page,
        // through onPageTitleReceived.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        chromeClient = new WebViewChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // chromeClient is null when onCreate returned early, and in that case any result is
        // ignored.
        if (chromeClient == null) {
            return;
        }
        // The two request codes tell a multi-image pick from a single-file pick. Any other code is
        // handled only by the base class.
        if (requestCode == WebViewChromeClient.imageRequestCode) {
            chromeClient.handleMultiFileResult(data, resultCode);
        } else if (requestCode == WebViewChromeClient.fileRequestCode) {
            chromeClient.handleSingleFileResult(data, resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Full-screen video is closed first, then page history is walked back, and only when
        // neither applies does the screen close.
        if (chromeClient != null && chromeClient.isCustomViewShowing()) {
            chromeClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // After destroy the field is cleared, so the back handler no longer uses a dead
            // WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return new ProgressBar(this);
    }

    @Override
    public ViewGroup getFullViewContainer() {
        return fullViewContainer;
    }

    @Override
    public void prepareShowCustomView() {
        // The normal content is hidden before the video view is added, so only the full-screen
        // container is seen. afterHideCustomView shows the content again.
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void fullViewAddView(View view) {
        fullViewContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCustomViewShown() {
        fullViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCustomViewRemoved() {
        fullViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void afterHideCustomView() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageProgressChanged(int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar hides at 100 and shows again for any lower value, for example 40 after a new
        // page starts loading.
        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageTitleReceived(WebView view, String title) {
        // A page title is used only when no title extra was given, and an empty page title never
        // clears the bar.
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE)) && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
