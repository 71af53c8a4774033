/*
 * Web page activity on top of KNBWebViewActivity. onCreate styles the title bar from the
 * custom-title extra and writes a userToken cookie. It then reads intent extras and URL query
 * parameters to apply an immersive status bar and a dark navigation bar, and attaches the keyboard
 * resize workaround when the page is immersive. The login and social-link receivers are registered
 * in onResume and unregistered in onPause. The registerReceiver override adds
 * RECEIVER_NOT_EXPORTED on API 31 and above. Static open helpers build the launching intent, and
 * showReadStoragePrivacyView places a permission notice over the content.
 */
package com.meituan.like.android.common.knb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dianping.titans.adapters.TitansCookie;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.utils.CookieUtil;
import com.meituan.like.android.R;
import com.meituan.like.android.common.receiver.SocialLinkResolveReceiver;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.passport.LoginBroadcastReceiver;
import com.meituan.passport.UserCenter;
import com.talmetia.android.wrapper.knb.KNBWebViewActivity;
import com.sankuai.meituan.android.knb.KNBWebCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置沉浸式StatusBar
 */
public class LikeKNBWebViewActivity extends KNBWebViewActivity {

    private static final String TAG = "LikeKNBWebViewActivity";
    private static final String PARAM_KEY_URL = "url";

    private static final String PARAM_KEY_USE_IMMERSIVE_STATUS_BAR = "useImmersiveStatusBar";
    public static final String PARAM_KEY_USE_DARK_NAVIGATION_BAR = "useDarkNavigationBar";

    private static final String KEY_CUSTOM_TITLE = "key_custom_title";

    private final LoginBroadcastReceiver loginReceiver = new LoginBroadcastReceiver();
    private final SocialLinkResolveReceiver socialLinkResolveReceiver = new SocialLinkResolveReceiver();
    private PermissionDescriptionView descriptionView;

    /**
     * There are three sources for immersion: the intent extra, notitlebar together with bit 2 of
     * future, and the useImmersiveStatusBar query parameter. Only the first and last call
     * setImmersiveStatusBar. The future path only marks the page immersive, so the keyboard
     * workaround gets attached. Example: ?notitlebar=1&future=3 gives 3 & 2 = 2, so hasImmersive
     * becomes true.
     */
    private void handleImmersiveStatusBar(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean hasImmersive = intent.getBooleanExtra(PARAM_KEY_USE_IMMERSIVE_STATUS_BAR, false);
        if (hasImmersive) {
            setImmersiveStatusBar();
        }
        String url = intent.getStringExtra(PARAM_KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                // 无标题栏且future包含2时，页面内容延伸到状态栏下
                String value = uri.getQueryParameter("notitlebar");
                // Only the exact strings "1" or "true" count here, so "TRUE" is false.
                boolean notitlebar = !TextUtils.isEmpty(value) && ("1".equals(value) || "true".equals(value));
                int useFutureCodePageTitle = 0;
                try {
                    // A missing future parameter makes parseInt(null) throw NumberFormatException,
                    // which is logged, and the value stays 0.
                    useFutureCodePageTitle = Integer.parseInt(uri.getQueryParameter("future"));
                } catch (NumberFormatException e) {
                    LogUtil.reportLoganWithTag(TAG, "handleImmersiveStatusBar error:" + e);
                }
                if ((useFutureCodePageTitle & 2) == 2 && notitlebar) {
                    hasImmersive = true;
                }
                // getBooleanQueryParameter reads "false" and "0" as false and any other present
                // value as true, so useImmersiveStatusBar=yes turns immersion on.
                if (uri.getBooleanQueryParameter(PARAM_KEY_USE_IMMERSIVE_STATUS_BAR, false)) {
                    setImmersiveStatusBar();
                    hasImmersive = true;
                }

                String useDarkNavigationBar = uri.getQueryParameter(PARAM_KEY_USE_DARK_NAVIGATION_BAR);
                if ("1".equals(useDarkNavigationBar) || "true".equals(useDarkNavigationBar)) {
                    setUseDarkNavigationBar();
                }
            }
        }
        // The workaround is attached at most once per call, and onCreate makes this call once.
        if (hasImmersive) {
            // 弹起键盘时调整布局高度
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KNBWebCompat.WebSettings webSettings = mKnbWebCompat.getWebSettings();
        Intent intent = getIntent();
        TitansUIManager uiManager = new TitansUIManager();
        // The custom-title style uses black backgrounds, a back icon, white title text and an
        // always immersive status bar. Any other launch gets the white_fc backgrounds.
        if (intent != null && intent.getBooleanExtra(KEY_CUSTOM_TITLE, false)) {
            uiManager.setBackgroudColor(getResources().getColor(R.color.black));
            uiManager.setTitleBackgroudColor(getResources().getColor(R.color.black));
            uiManager.setBackIconId(R.drawable.icon_back);
            ITitleBar titleBar = mKnbWebCompat.getWebHandler().getTitleBar();
            if (titleBar != null) {
                try {
                    JSONObject titleContentParams = new JSONObject();
                    titleContentParams.put("color", Color.WHITE);
                    titleBar.setTitleContentParams(titleContentParams);
                } catch (JSONException e) {
                    LogUtil.reportLoganWithTag(TAG, "onCreate error:" + e);
                }
            }
            setImmersiveStatusBar();
        } else {
            uiManager.setBackgroudColor(getResources().getColor(R.color.white_fc));
            uiManager.setTitleBackgroudColor(getResources().getColor(R.color.white_fc));
        }
        webSettings.setUIManager(uiManager);

        // H5页面注入userToken
        TitansCookie userToken = new TitansCookie("userToken",
                UserCenter.getInstance().getToken(),
                "titans");
        // 60 * 60 * 24 * 365 = 31,536,000 seconds of cookie lifetime.
        int ONE_YEAR = 60 * 60 * 24 * 365;
        userToken.setMaxAge(ONE_YEAR);
        // The default domain list is copied before the extra domain is added, so the shared
        // DEFAULT_DOMAINLIST is left unchanged.
        List<String> domain = new ArrayList<>(TitansCookie.DEFAULT_DOMAINLIST);
        domain.add("webview.example");
        userToken.setDomainList(domain);
        CookieUtil.setCookie(userToken);

        // This runs after the base onCreate, so the window and content view exist for the flags
        // and the workaround.
        handleImmersiveStatusBar(intent);
    }

    @Override
    public void onPause() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is why each call sits in its own try. That way one failure does not stop the
            // other receiver from being unregistered.
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "unregisterReceiver error: " + e);
        }
        try {
            unregisterReceiver(socialLinkResolveReceiver);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "unregisterSocialLinkResolveReceiver error: " + e);
        }
        super.onPause();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onResume() {
        // This pairs with onPause, so receivers are only registered while the activity is in the
        // foreground.
        super.onResume();
        try {
            registerReceiver(loginReceiver, LoginBroadcastReceiver.createIntentFilter());
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "registerReceiver error: " + e);
        }
        try {
            registerReceiver(socialLinkResolveReceiver, SocialLinkResolveReceiver.getIntentFilter());
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "registerSocialLinkResolveReceiver error: " + e);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        // On API 31 and above, the three-argument overload is used with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps are not delivered. Older versions keep the two-argument
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unlike the Uri overload, this one has no null check on context.
     */
    public static void open(Activity context, String url) {
        Intent intent = new Intent(context, LikeKNBWebViewActivity.class);
        intent.putExtra(PARAM_KEY_URL, url);
        context.startActivity(intent);
    }

    /**
     * The target page is taken from the nested "url" query parameter. If that parameter is missing
     * or empty, nothing opens.
     */
    public static void open(Activity context, Uri url) {
        if (context == null || url == null) {
            return;
        }
        String realUrl = url.getQueryParameter(PARAM_KEY_URL);
        if (!TextUtils.isEmpty(realUrl)) {
            open(context, realUrl);
        }
    }

    /**
     * KEY_CUSTOM_TITLE switches onCreate to the black title-bar style with an immersive status
     * bar.
     */
    public static void openWithCustomTitle(Activity context, String url) {
        Intent intent = new Intent(context, LikeKNBWebViewActivity.class);
        intent.putExtra(PARAM_KEY_URL, url);
        intent.putExtra(KEY_CUSTOM_TITLE, true);
        context.startActivity(intent);
    }

    /**
     * FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so the
     * transparent status bar color takes effect. OR-ing LAYOUT_FULLSCREEN into the existing
     * visibility flags keeps them and lets content draw under the status bar.
     */
    private void setImmersiveStatusBar() {
        Window window = getWindow();
        if (window != null) {
            /* 设置沉浸式状态栏属性，在需要使用沉浸式的Activity执行 */
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View mChildView = window.getDecorView();
            if (mChildView != null) {
                int vis = mChildView.getSystemUiVisibility();
                vis = vis | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                mChildView.setSystemUiVisibility(vis);
            }
        }
    }

    private void setUseDarkNavigationBar() {
        Window window = getWindow();
        if (window != null) {
            /* 将导航栏设置为黑色 */
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * A single description view is created lazily and reused. It is added only when it has no
     * parent, because adding a view that already has a parent throws IllegalStateException, so
     * repeated calls stay harmless.
     */
    public void showReadStoragePrivacyView() {
        UIHandlerUtils.runOnUiThread(() -> {
            try {
                if (descriptionView == null) {
                    descriptionView = new PermissionDescriptionView(this, PermissionDescriptionView.TYPE_READ_STORAGE);
                }
                if (descriptionView.getParent() == null) {
                    ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    contentView.addView(descriptionView);
                }
            } catch (Exception ex) {
                LogUtil.reportLoganWithTag(TAG, "add descriptionView failed, error = " + ex.getLocalizedMessage());
            }
        });
    }
}
