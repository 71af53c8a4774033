/*
 * Checks that container and bundle events posted on EventCenter's bus reach the prenetwork
 * listeners, which then build a prefetch model for the page URI. Setup clears PrefetchManager's
 * static state and the model store. It then initialises ServiceLoader, PrefetchManager and MRN in
 * that order, and writes a bundle folder holding a pn_shop.json prefetch config. waitForModel
 * polls the store for a model whose schemaUrl is the page URI. The last test posts container
 * events under a page-keyed event key and records which LifecycleEventListener calls
 * LifecycleBinder makes.
 */
package com.meituan.android.mrn.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.dianping.prenetwork.DefaultPrefetchBridge;
import com.dianping.prenetwork.PrefetchManager;
import com.dianping.prenetwork.PrefetchModel;
import com.dianping.prenetwork.PrefetchModelStore;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ReactRoot;
import com.facebook.react.uimanager.r0;
import com.meituan.android.mrn.container.MRNContainer;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInitializer;
import com.meituan.android.mrn.event.listeners.IMRNBundleListener;
import com.meituan.android.mrn.event.listeners.IMRNContainerListener;
import com.meituan.android.mrn.event.listeners.IRNContainerListener;
import com.meituan.android.mrn.event.listeners.LifecycleBinder;
import com.meituan.android.mrn.router.RouteInfo;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The MRN listener bases that prenetwork extends get the container and bundle events that the
 * event center posts; LifecycleBinder follows a root view's container events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRNListenersTest {

    /**
     * An Activity that is also an MRNContainer, with nothing added, so it can be set as an event's
     * container.
     */
    public static class PageActivity extends Activity implements MRNContainer {
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears static state from earlier tests, so the model that is found must have been made
        // by this test.
        PrefetchManager.instance = null;
        PrefetchManager.appContext = null;
        PrefetchModelStore.getInstance().getModelMap().clear();
        ServiceLoader.init(app, null);
        PrefetchManager.init(app, new DefaultPrefetchBridge());
        MRNInitializer.init(app);

        // A bundle whose config prefetches from a port nothing listens on: the model is made, its
        // request fails.
        File bundle = new File(app.getFilesDir(), "mrn/bundles/rn_gc_shop");
        // Passes whether mkdirs makes the folder or the folder is already there from an earlier
        // run.
        assertTrue(bundle.mkdirs() || bundle.isDirectory());
        // The config's component ShopPage matches the URI's mrn_component, and the folder name
        // holds the same gc and shop as mrn_biz and mrn_entry.
        JSONObject pn = new JSONObject()
                .put("component", "ShopPage")
                .put("type", "request")
                .put("params", new JSONObject().put("baseURL", "http://127.0.0.1:9").put("url", "/shop/info"));
        Files.write(new File(bundle, "pn_shop.json").toPath(), pn.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final Uri PAGE = Uri.parse("wow://www.meituan.com/mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage");

    /**
     * Polls the store every 20 ms for up to 5 s of wall time and returns the first model whose
     * schemaUrl equals PAGE, or null when the time runs out.
     */
    private PrefetchModel waitForModel() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            for (PrefetchModel model : PrefetchModelStore.getInstance().getModels().values()) {
                if (PAGE.toString().equals(model.schemaUrl)) {
                    return model;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void containerWillCreateReachesThePrefetchContainerListener() throws Exception {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        IMRNContainerListener.WillCreateEvent event = new IMRNContainerListener.WillCreateEvent();
        event.setContainer(page).setRouter(new RouteInfo(PAGE));

        EventCenter.eventBus.post(IMRNContainerListener.EVENT_GROUP, "onContainerWillCreate",
                IMRNContainerListener.EVENT_WILL_CREATE, event);

        // The model found must carry the component from the bundle's config.
        assertEquals("ShopPage", waitForModel().component);
    }

    @Test
    public void bundleFetchReachesTheListenerThatServiceLoaderRegisters() throws Exception {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        IMRNBundleListener.BundleFetchEvent event = new IMRNBundleListener.BundleFetchEvent();
        // The bundle is looked up by the folder name that setup wrote.
        event.setContainer(page).setRouter(new RouteInfo(PAGE))
                .setBundle(MRNBundleManager.createInstance(app).getBundle("rn_gc_shop"));

        EventCenter.eventBus.post(IMRNBundleListener.EVENT_GROUP, "onBundleDidFetch",
                IMRNBundleListener.EVENT_BUNDLE_DID_FETCH, event);

        assertEquals("gc", waitForModel().biz);
    }

    @Test
    public void lifecycleBinderFollowsTheRootViewUntilRelease() {
        List<String> calls = new ArrayList<>();
        LifecycleEventListener listener = new LifecycleEventListener() {
            @Override
            public void onHostResume() {
                calls.add("resume");
            }

            @Override
            public void onHostPause() {
                calls.add("pause");
            }

            @Override
            public void onHostDestroy() {
                calls.add("destroy");
            }
        };
        // node reports 11, the page id that eventKey and the release event also use.
        ReactRoot node = () -> 11;
        r0 rootView = () -> node;
        // Every event for this root is posted under the key built from page id 11 and the
        // container group.
        String key = EventCenter.eventKey(11, IRNContainerListener.EVENT_GROUP);

        LifecycleBinder.attach(rootView, listener);
        EventCenter.eventBus.post(key, "willDisappear", IRNContainerListener.EVENT_WILL_DISAPPEAR,
                new IRNContainerListener.ContainerWillDisappearEvent());
        IRNContainerListener.ContainerWillReleaseEvent release = new IRNContainerListener.ContainerWillReleaseEvent();
        release.setPageId(11);
        EventCenter.eventBus.post(key, "willRelease", IRNContainerListener.EVENT_WILL_RELEASE, release);
        // Posted after the release, this must add no call for the list to match.
        EventCenter.eventBus.post(key, "didAppear", IRNContainerListener.EVENT_DID_APPEAR,
                new IRNContainerListener.ContainerDidAppearEvent());

        // Checked right after the posts with no wait, so each call is made before its post
        // returns. resume is expected before any pause, and destroy only at the release.
        assertEquals(java.util.Arrays.asList("resume", "pause", "destroy"), calls);
    }
}
