package com.meituan.like.android.common.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.msc.modules.container.ActivityLifecycleHandler;
import com.meituan.msc.modules.page.view.PageViewWrapper;
import com.meituan.msi.MsiEventCenter;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.adapter.mtlogin.MtCheckSessionResponse;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.passport.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The mini-program container as the app opens it, after the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramFromAppStartTest {
    @Before
    public void startApp() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private final List<ActivityController<WowMSCActivity>> opened = new ArrayList<>();

    private WowMSCActivity open(String url) {
        ActivityController<WowMSCActivity> controller = Robolectric.buildActivity(WowMSCActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The launch as the activity's Instrumentation recorded it (the app puts its own
     * Instrumentation in front of Robolectric's).
     */
    private static Intent nextStartedActivity(Activity activity) throws Exception {
        Field field = Activity.class.getDeclaredField("mInstrumentation");
        field.setAccessible(true);
        ShadowInstrumentation shadow = shadowOf((Instrumentation) field.get(activity));
        Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
        next.setAccessible(true);
        return (Intent) next.invoke(shadow);
    }

    /**
     * Closed containers leave the app's activity stack and the event bus (both live as long as the
     * process, across tests).
     */
    @After
    public void closeContainers() {
        for (ActivityController<WowMSCActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void userPageOpensFromItsAppUrlAndGoesBack() {
        WowMSCActivity activity = open(MSCHelper.buildUserUrl());
        ActivityLifecycleHandler handler = activity.getLifecycleHandler();
        assertEquals("YOUR_MSC_APP_ID", handler.getEngine().getAppId());
        PageViewWrapper page = handler.getPageManager().getTopPage();
        WebView webView = (WebView) page.getContentView();
        assertEquals("file:///android_asset/msc/YOUR_MSC_APP_ID/pages/user/index.html", shadowOf(webView).getLastLoadedUrl());

        // the first render reaches the app's PageListener ("like")
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(PageListener.pageFirstRender.getValue());

        handler.loadPage("/pages/account/index");
        assertEquals(2, handler.pageStack.getPageCount());
        activity.onBackPressed();
        assertEquals(1, handler.pageStack.getPageCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginNotificationFromTheMiniProgramOpensLogin() throws Exception {
        WowMSCActivity activity = open(MSCHelper.buildCreateAgentUrl());
        JsonObject params = new JsonObject();
        params.addProperty("title", "登录后创建");
        params.addProperty("isFull", true);
        MsiEventCenter.dispatch("LKSetupLoginNotification", "wow", params);
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = nextStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static ApiResponse<?> call(MsiDispatcher dispatcher, String name, String params) {
        final ApiResponse<?>[] result = new ApiResponse<?>[1];
        dispatcher.invoke(null, name, params, response -> result[0] = response);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer to " + name, result[0]);
        return result[0];
    }

    /**
     * The user APIs answer from passport's session (logged out here), and login opens the host's
     * login page; the local IP answers from the device's network.
     */
    @Test
    public void userAndNetworkApisAnswerThroughTheApp() throws Exception {
        WowMSCActivity activity = open(MSCHelper.buildAccountUrl());
        MsiDispatcher dispatcher = activity.getLifecycleHandler().getMsiDispatcher();
        ApiResponse<?> session = call(dispatcher, "checkSession", null);
        assertEquals(0, session.code);
        assertFalse(((MtCheckSessionResponse) session.data).isLogin);
        ApiResponse<?> info = call(dispatcher, "getUserInfo", null);
        assertEquals(500, info.code);
        assertEquals("用户未登录，获取userId失败", info.msg);

        // answered when the login page returns
        dispatcher.invoke(null, "login", null, response -> { });
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = nextStartedActivity(activity);
        assertEquals("com.meituan.android.intent.action.login", login.getAction());
        assertEquals(0, call(dispatcher, "logout", "{\"eventFrom\":\"user\"}").code);

        assertEquals(0, call(dispatcher, "getLocalIPAddress", null).code);
    }
}
