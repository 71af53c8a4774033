// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.sankuai.meituan.android.knb.KNBWebCompat;

/**
 * The container activity: opens the "url" extra (or the url query parameter of the intent data)
 * in a KNBWebCompat page.
 */
public class BaseKNBWebViewActivity extends AppCompatActivity {

    protected KNBWebCompat mKnbWebCompat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKnbWebCompat = new KNBWebCompat(this);
        setContentView(mKnbWebCompat.getRootView());
        mKnbWebCompat.loadUrl(getUrl(getIntent()));
    }

    protected String getUrl(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url) && intent.getData() != null) {
            Uri data = intent.getData();
            url = data.isHierarchical() ? data.getQueryParameter("url") : null;
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        if (mKnbWebCompat != null && mKnbWebCompat.getWebView().canGoBack()) {
            mKnbWebCompat.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onDestroy();
        }
        super.onDestroy();
    }
}
