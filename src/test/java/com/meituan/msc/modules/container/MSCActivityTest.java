package com.meituan.msc.modules.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.meituan.like.android.common.msc.PageListener;
import com.meituan.msc.modules.engine.EngineRuntime;
import com.meituan.msc.modules.page.view.PageViewWrapper;
import com.meituan.msc.MscTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MSCActivityTest {
    @Before
    public void setUp() {
        MscTestEnv.init();
    }

    private MSCActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setup() takes the activity through create, start and resume in one call, so the
        // lifecycle handler and its first page exist once it returns.
        ActivityController<MSCActivity> controller = Robolectric.buildActivity(MSCActivity.class, intent).setup();
        // Runs the tasks the launch posted to the main looper; without this, page loading queued
        // there would not yet have happened when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The tests expect a page's content view to be a WebView; any other view type makes this cast
     * throw ClassCastException.
     */
    private static WebView webViewOf(PageViewWrapper page) {
        return (WebView) page.getContentView();
    }

    @Test
    public void openPageFromAppUrlLoadsItsPageAndNavigatesBack() {
        // The link's query picks the app: appId selects the engine and targetPath names the first
        // page to push.
        MSCActivity activity = open("wow://www.app.example/msc?appId=app1&targetPath=/pages/index/index");
        ActivityLifecycleHandler handler = activity.getLifecycleHandler();
        assertEquals("app1", handler.getEngine().getAppId());
        assertEquals(1, handler.pageStack.getPageCount());
        PageViewWrapper first = handler.pageStack.getPageManager().getTopPage();
        assertEquals("file:///android_asset/msc/app1/pages/index/index.html", shadowOf(webViewOf(first)).getLastLoadedUrl());

        // the page hears of its start inside its WebView
        assertTrue(shadowOf(webViewOf(first)).getLastEvaluatedJavascript().startsWith(
                "javascript:WebViewPageListener.onPageStart.apply(null,[\"\\/pages\\/index\\/index\","));

        // the page's first render reaches the host's PageListener ("like")
        WebView webView = webViewOf(first);
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
        // itself to stand for the first render finishing.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/msc/app1/pages/index/index.html");
        assertTrue(PageListener.pageFirstRender.getValue());
        assertTrue(handler.isReady());

        // The query stays on the loaded URL and is also parsed into the page:
        // /pages/user/index?tab=2 loads .../pages/user/index.html?tab=2 and getQuery maps tab to
        // "2".
        handler.loadPage("/pages/user/index?tab=2");
        assertEquals(2, handler.pageStack.getPageCount());
        PageViewWrapper second = handler.pageStack.getPageManager().getTopPage();
        assertEquals("file:///android_asset/msc/app1/pages/user/index.html?tab=2", shadowOf(webViewOf(second)).getLastLoadedUrl());
        assertEquals("2", second.getQuery().get("tab"));

        // With two pages the first back press pops the top one, leaving a count of 1, and does not
        // close the activity.
        activity.onBackPressed();
        assertEquals(1, handler.pageStack.getPageCount());
        // the press is sent to JS as "hardwareBackPress" (recorded: no JS engine here)
        EngineRuntime.JSCall call = handler.getEngine().getRuntime().jsCalls.get(0);
        assertEquals("JSDeviceEventEmitter.emit", call.module + "." + call.method);
        assertEquals("hardwareBackPress", call.args[0]);
        assertFalse(activity.isFinishing());
        // With one page left, a back press finishes the activity instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondContainerOfTheSameAppReusesItsEngineUnlessReuseIsDisabled() {
        MSCActivity first = open("wow://www.app.example/msc?appId=app2&targetPath=/pages/a/index");
        MSCActivity second = open("wow://www.app.example/msc?appId=app2&targetPath=/pages/b/index");
        // Compared with == on purpose: both containers must hold the very same engine object, not
        // just an equal one.
        assertTrue(first.getLifecycleHandler().getEngine() == second.getLifecycleHandler().getEngine());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wow://www.app.example/msc?appId=app2&targetPath=/pages/c/index"));
        // The disableReuseAny extra makes this third container build its own engine even though
        // one for app2 already exists.
        intent.putExtra("disableReuseAny", true);
        MSCActivity third = Robolectric.buildActivity(MSCActivity.class, intent).setup().get();
        assertNotNull(third.getLifecycleHandler().getEngine());
        assertFalse(third.getLifecycleHandler().getEngine() == first.getLifecycleHandler().getEngine());
    }

    @Test
    public void launchWithoutAppIdClosesTheContainer() {
        // The link has targetPath but no appId; the container is expected to finish itself during
        // setup.
        MSCActivity activity = open("wow://www.app.example/msc?targetPath=/pages/index/index");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausedContainerIsMarkedAndTheResumedOneIsOnTop() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wow://www.app.example/msc?appId=app4&targetPath=/pages/a/index"));
        // The controller is kept, not only the activity, so the test can pause and resume this
        // first container later.
        ActivityController<MSCActivity> first = Robolectric.buildActivity(MSCActivity.class, intent).setup();
        MSCActivity second = open("wow://www.app.example/msc?appId=app4&targetPath=/pages/b/index");
        ActivityLifecycleHandler firstHandler = first.get().getLifecycleHandler();
        ContainerManager manager = firstHandler.getEngine().getContainerManager();
        // The container opened last is the manager's top container.
        assertTrue(manager.getTopContainer() == second.getLifecycleHandler());

        first.pause();
        assertTrue(firstHandler.isPaused());
        first.resume();
        assertFalse(firstHandler.isPaused());
        // Resuming the first container moves it back to the top.
        assertTrue(manager.getTopContainer() == firstHandler);
        // Pausing and resuming reorders the containers but neither adds nor removes one, so both
        // are still listed.
        assertEquals(2, manager.getContainers().size());
    }
}
