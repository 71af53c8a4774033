// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.meituan.android.knb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.BridgeManager;
import com.dianping.titans.js.CommonJsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;

import org.json.JSONObject;

import java.util.Set;

/**
 * One container page: a title bar over a WebView. The page calls the bridge with
 * KNB.invoke(method, paramsJson, callbackId); answers come back through window.KNBCallback(json).
 * http(s) links stay in the WebView; links whose scheme is in the prefix white list open as
 * intents; the page title shows in the title bar.
 */
public class KNBWebCompat {

    private final Activity activity;
    private final WebSettings webSettings = new WebSettings();
    private final WebHandler webHandler;
    private final LinearLayout rootView;
    private final WebView webView;
    private final BridgeManager bridgeManager;

    public KNBWebCompat(Activity activity) {
        this.activity = activity;
        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        webHandler = new WebHandler(activity);
        rootView.addView(webHandler.titleBarView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 44)));
        webView = new WebView(activity);
        rootView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bridgeManager = new BridgeManager(new CommonJsHost(activity) {
            @Override
            public void getCapture(String captureData, CaptureJsHandler.BitmapCallbackListener listener) {
            }
        }, this::sendToPage);
        setUpWebView();
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setUpWebView() {
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (KNBWebManager.getSuffixUA() != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + KNBWebManager.getSuffixUA());
        }
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void invoke(String method, String params, String callbackId) {
                activity.runOnUiThread(() -> bridgeManager.invoke(method, params, callbackId));
            }
        }, "KNB");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webHandler.titleBar.setTitle(view.getTitle());
            }
        });
    }

    private boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        KNBWebManager.IWhiteSet whiteSet = KNBWebManager.getWhiteSet();
        Set<String> schemes = whiteSet == null ? null : whiteSet.getSchemeWhiteSet();
        if (scheme == null || (schemes != null ? schemes.contains(scheme) : scheme.startsWith("http"))) {
            return false;
        }
        Set<String> prefixes = whiteSet == null ? null : whiteSet.getPrefixWhiteSet();
        if (prefixes != null && prefixes.contains(scheme)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {
                // no app for this link
            }
        }
        return true;
    }

    private void sendToPage(JSONObject result) {
        String script = "window.KNBCallback && window.KNBCallback(" + result + ")";
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    public View getRootView() {
        return rootView;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public WebHandler getWebHandler() {
        return webHandler;
    }

    public BridgeManager getBridgeManager() {
        return bridgeManager;
    }

    public void loadUrl(String url) {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void onDestroy() {
        bridgeManager.destory();
        webView.destroy();
    }

    /**
     * Container settings of the page.
     */
    public class WebSettings {
        private TitansUIManager uiManager;

        public void setUIManager(TitansUIManager uiManager) {
            this.uiManager = uiManager;
            rootView.setBackgroundColor(uiManager.getBackgroundColor());
            webHandler.titleBarView.setBackgroundColor(uiManager.getTitleBackgroundColor());
            if (uiManager.getBackIconId() != 0) {
                webHandler.backView.setImageResource(uiManager.getBackIconId());
            }
        }

        public TitansUIManager getUIManager() {
            return uiManager;
        }
    }

    /**
     * The page's title bar.
     */
    public static class WebHandler {
        final LinearLayout titleBarView;
        final ImageView backView;
        final TextView titleView;
        final ITitleBar titleBar;

        WebHandler(Activity activity) {
            titleBarView = new LinearLayout(activity);
            titleBarView.setGravity(Gravity.CENTER_VERTICAL);
            backView = new ImageView(activity);
            backView.setOnClickListener(v -> activity.onBackPressed());
            titleBarView.addView(backView, new LinearLayout.LayoutParams(dp(activity, 44), dp(activity, 44)));
            titleView = new TextView(activity);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            titleView.setSingleLine(true);
            titleBarView.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            titleBar = new ITitleBar() {
                @Override
                public void setTitleContentParams(JSONObject params) {
                    if (params != null && params.has("color")) {
                        titleView.setTextColor(params.optInt("color", Color.BLACK));
                    }
                }

                @Override
                public void setTitle(String title) {
                    titleView.setText(title);
                }
            };
        }

        public ITitleBar getTitleBar() {
            return titleBar;
        }
    }
}
