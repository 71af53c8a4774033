/*
 * A local LikeBackendServer, started once for the class, serves an h5 page. KNBWebViewActivity
 * opens that page after KNBWebManager has been initialised with KNBWhiteSet. The WebView is found
 * by walking the window's view tree, and its WebViewClient decides each navigation. Links to the
 * backend load in place. A "wow:" link is handled and starts an intent with the same data. An
 * "ftp:" link is handled and starts nothing.
 */
package com.meituan.like.android.common.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meituan.like.backend.LikeBackendServer;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.talmetia.android.wrapper.knb.KNBWebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web container opens its URL in a WebView; with the app's white lists, web links stay in the
 * page and links of the listed app schemes leave it as intents, other schemes are dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KNBWhiteSetTest {

    /**
     * The server is shared by every test in the class; it is started before the first test and
     * shut down after the last.
     */
    private static LikeBackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LikeBackendServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    /**
     * The search is depth-first in child order and returns the first WebView it meets, or null
     * when the tree holds none. LikeKNBWebViewActivityTest reuses this helper.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageOpensAndOnlyListedSchemesLeaveIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The "wow" argument is the scheme used by the app link tested below.
        KNBWebManager.init(app, new KNBWhiteSet(), null, null, "wow", 0, null);
        String url = server.url() + "/h5/activity?title=活动";
        KNBWebViewActivity activity = Robolectric.buildActivity(KNBWebViewActivity.class,
                new Intent(app, KNBWebViewActivity.class).putExtra("url", url)).setup().get();

        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertNotNull(webView);
        // The activity reads the "url" extra and loads exactly that string into the WebView.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // false means the WebView loads the link itself, which is why no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, server.url() + "/h5/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // true means the client takes the link away from the WebView; a listed scheme leaves the
        // page as an intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "wow://www.app.example/chat?agentId=agent-1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // The started intent carries the link unchanged as its data string.
        assertEquals("wow://www.app.example/chat?agentId=agent-1", started.getDataString());

        // This link is also taken from the WebView (true), but its scheme is not listed, so no
        // intent follows.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://files.local/a"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
