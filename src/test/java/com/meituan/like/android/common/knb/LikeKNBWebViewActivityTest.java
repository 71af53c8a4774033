/*
 * From the app's start with a logged-in user 7, LikeKNBWebViewActivity.open starts the web page,
 * which is then built from the recorded intent. Bridge methods are called by reflection on the
 * WebView's "KNB" JavaScript interface. getUserInfo answers through evaluated JavaScript that
 * names the callback id, and share starts SharingActivity. A broadcast to
 * SocialLinkResolveReceiver makes the app publish the link's title on PublishCenter. The user is
 * logged out at the end, so the login does not stay in shared state.
 */
package com.meituan.like.android.common.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.receiver.SocialLinkResolveReceiver;
import com.meituan.like.android.share.SharingActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.titans.protocol.utils.PublishCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * From the app's start, LikeKNBWebViewActivity opens its URL; the page's bridge calls reach the
 * app's performer (the user's info, share) and a link sent to SocialLinkResolveReceiver comes back
 * with its page title from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeKNBWebViewActivityTest {

    @Test
    public void pageBridgeAndLinkTitle() throws Exception {
        MainApplication app = AppStart.start();
        User user = new User();
        user.id = 7;
        user.token = "t-7";
        user.username = "bob";
        // The login comes first, so that getUserInfo below has a user whose id is 7.
        UserCenter.getInstance(app).loginSuccess(user, 200);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        String url = AppStart.backend.url() + "/h5/activity?title=活动";
        // open only records a start on the home activity; the page exists once it is built from
        // that intent.
        LikeKNBWebViewActivity.open(home, url);
        Intent opened = shadowOf(home).getNextStartedActivity();
        LikeKNBWebViewActivity page = Robolectric.buildActivity(LikeKNBWebViewActivity.class, opened).setup().get();
        WebView webView = KNBWhiteSetTest.findWebView(page.getWindow().getDecorView());
        assertNotNull(webView);
        // The wait ends when the page has loaded the URL. The second supplier gives the last
        // loaded URL to describe a wait that fails.
        AppStart.await(() -> url.equals(shadowOf(webView).getLastLoadedUrl()), () -> shadowOf(webView).getLastLoadedUrl());

        Object bridge = shadowOf(webView).getJavascriptInterface("KNB");
        // The interface object is reached through reflection, and setAccessible lets invoke run
        // even when the bridge's class is not public.
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class, String.class);
        invoke.setAccessible(true);
        // The arguments are the bridge method name, its JSON parameters and the callback id that
        // the answer must carry.
        invoke.invoke(bridge, "getUserInfo", "{}", "cb-1");
        AppStart.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("cb-1"));
        // The user id is expected as the JSON string "7", not the number 7 that was set on User.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"userId\":\"7\""));

        // The share parameters take the page's own title and URL, and the call is judged by the
        // start of SharingActivity.
        invoke.invoke(bridge, "share", "{\"title\":\"活动\",\"url\":\"" + url + "\"}", "cb-2");
        AppStart.await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SharingActivity.class.getName().equals(next.getComponent().getClassName());
        });

        List<JSONObject> results = new ArrayList<>();
        // The subscription is made before the broadcast, so the published result cannot arrive
        // while no one is listening.
        PublishCenter.getInstance().subscribe(SocialLinkResolveReceiver.RESULT_ACTION, (action, data) -> results.add(data));
        // setPackage limits the broadcast to the app's own package. The long URL goes in as a JSON
        // string under "data".
        app.sendBroadcast(new Intent(SocialLinkResolveReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("data", new JSONObject().put("longUrl", AppStart.backend.url() + "/h5/note?title=好物分享").toString()));
        AppStart.await(() -> !results.isEmpty());
        // The title read from the backend page matches that page's title query parameter.
        assertEquals("好物分享", results.get(0).optString("linkTitle"));
        UserCenter.getInstance().positiveLogout();
    }
}
