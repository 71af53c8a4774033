package com.sankuai.meituan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meituan.like.android.MainApplication;
import com.meituan.passport.UserCenter;
import com.meituan.passport.plugins.LoginPlugins;
import com.rentenia.android.logger.KLLogger;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.met.mercury.load.core.LoaderFactory;
import com.sankuai.meituan.Lifecycle.ForegroundListener;
import com.sankuai.meituan.Lifecycle.LifecycleMonitor;
import com.sankuai.meituan.ipredownload.ResEntity;
import com.sankuai.meituan.predownload.impl.PreDownloadBean;
import com.sankuai.meituan.predownload.impl.mvc.PreDownloadManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * From the app's start: the mmpaas init tasks of this part (KLLogger, KNB, login), the lifecycle monitor that
 * MainApplication registers, and the pre-download that its init task sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAppStartTest {

    private MainApplication app;

    @Before
    public void startApp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
    }

    /**
     * The pre-download manager is a process singleton: once this app's init task has set it running, it is set back,
     * so that the next test's app sets it up again (see running). The task is queued when the app attaches, before
     * @Before, so resetting it there could come after the task.
     */
    @After
    public void stopPreDownload() throws InterruptedException {
        awaitPreDownloadRunning();
        PreDownloadManager2.getInstance().setRunning(false);
    }

    /** The pre-download init task is one of the app's async init tasks, which run one by one. */
    private static void awaitPreDownloadRunning() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!PreDownloadManager2.getInstance().running && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /** The login center is a process singleton: this app's login observers go with it. */
    @After
    public void dropLoginObservers() {
        UserCenter.instance = null;
    }

    @Test
    public void initTasksRunAtTheirStages() {
        assertTrue("kllogger.init", KLLogger.initialized);
        assertNotNull("knb.init: the KNB container has its environment", KNBWebManager.getEnvironment());
        assertNotNull("knb.init: and its JS bridge performer", KNBWebManager.getJSBPerformer());
        assertNotNull("login.init: the passport plugins", LoginPlugins.getInstance().getPrimaryPlugin());
    }

    @Test
    public void lifecycleMonitorReportsForegroundAndBackground() {
        final List<String> events = new ArrayList<>();
        LifecycleMonitor.getInstance().addForegroundListener(new ForegroundListener() {
            @Override
            public void onForeground() {
                events.add("fg");
            }

            @Override
            public void onBackground() {
                events.add("bg");
            }
        });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        assertEquals(List.of("fg", "bg"), events);
    }

    @Test
    public void launchOfAMatchingPageDispatchesItsPreDownload() throws Exception {
        PreDownloadManager2 manager = PreDownloadManager2.getInstance();
        awaitPreDownloadRunning();
        assertTrue("the pre-download init task ran", manager.running);
        long deadline = System.currentTimeMillis() + 5000;
        ResEntity entity = new ResEntity();
        entity.isDDD = true;
        entity.channel = "start_bundles";
        entity.bundleNameList = Collections.singletonList("agent_page");
        PreDownloadBean bean = new PreDownloadBean();
        bean.routerURL = "like://www.like.example/agent";
        bean.preloadType = "asNeed";
        bean.resList = Collections.singletonList(entity);
        manager.setPreDownloadBeans(Collections.singletonList(bean));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("like://www.like.example/agent?id=3")));
        while (LoaderFactory.getLoader("start_bundles").requested.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("agent_page"), LoaderFactory.getLoader("start_bundles").requested);
    }
}
