package com.meituan.like.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.sankuai.meituan.Lifecycle.LifecycleMonitor;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.init.SinaWeiboInit;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.like.android.router.AppLinkManager;
import com.meituan.like.android.transit.SplashActivity;
import com.meituan.msi.MsiEventCenter;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.pojo.User;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.IMUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as the manifest starts it: the privacy consent in front of a first launch, the init tasks of a launch with
 * consent, and MainApplication's answer to UserCenter's login and logout events.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    private static Intent launcher(Context context) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
    }

    private static ActivityController<HomeActivity> launch(Context context) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher(context)).setup();
        idle();
        return controller;
    }

    /** startApp registers the lifecycle monitor on the application it starts. */
    private static boolean started(MainApplication app) {
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        return callbacks.contains(LifecycleMonitor.getInstance());
    }

    /** The async init tasks run in order on one thread; SinaWeiboInit is among the last. */
    private static void awaitInitTasks() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (SinaWeiboInit.getWeiboApi() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No init task of the app has run: the sync push init keeps a token, the async IM init the app. */
    private static void assertNoInitTaskRan(MainApplication app) {
        assertTrue(PushChannelManager.getToken(app).isEmpty());
        assertNotSame(app, IMClient.getInstance().getContext());
        assertNull(SinaWeiboInit.getWeiboApi());
    }

    /** The Weibo API and the registered home page of an earlier test's app do not carry over. */
    @Before
    public void forgetTheLastApp() {
        ReflectionHelpers.setStaticField(SinaWeiboInit.class, "weiboApi", null);
        AppLinkManager.instance = null;
    }

    @Test
    public void firstLaunchShowsTheConsentAndOnlyAcceptingRunsTheInitTasksThenThePager() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isPrivacyPending());
        assertFalse(started(app));
        assertNoInitTaskRan(app);

        ActivityController<HomeActivity> first = launch(app);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        assertFalse(PrivacyPrefs.getInstance().isPrivacyAgreed());
        assertTrue(app.isPrivacyPending());
        assertFalse(started(app));
        assertNoInitTaskRan(app);

        ActivityController<HomeActivity> second = launch(app);
        AlertDialog accepted = (AlertDialog) ShadowDialog.getLatestDialog();
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PrivacyPrefs.getInstance().isPrivacyAgreed());
        assertFalse(app.isPrivacyPending());
        assertTrue(started(app));
        assertFalse(second.get().isFinishing());
        assertFalse(PushChannelManager.getToken(app).isEmpty());
        awaitInitTasks();
        assertNotNull(SinaWeiboInit.getWeiboApi());
        assertSame(app, IMClient.getInstance().getContext());

        // the onboarding pager, whose button goes home
        Intent pager = AcceptedStart.awaitStarted(SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, pager).setup().get();
        splash.findViewById(R.id.more_func).performClick();
        assertNotNull(AcceptedStart.awaitStarted(HomeActivity.class));
        // not destroyed: home registered its receivers before an init task put the pre-download hook in front of the
        // instrumentation, and the host looks them up on the instrumentation in front
        second.pause().stop();
    }

    @Test
    public void nextLaunchWithConsentStartsStraightThroughAfterTheInitTasks() throws Exception {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        MainApplication next = new MainApplication();
        next.attachBaseContext(base);
        next.onCreate();
        assertFalse(next.isPrivacyPending());
        assertTrue(started(next));

        // sync tasks ran at once, async ones on the task thread; the last in order is one of priority 2
        assertFalse(PushChannelManager.getToken(next).isEmpty());
        awaitInitTasks();
        assertNotNull(SinaWeiboInit.getWeiboApi());
        assertTrue(IMUIManager.getInstance().initFinished());

        ShadowDialog.reset();
        ActivityController<HomeActivity> home = launch(next);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.get().isFinishing());
        home.pause().stop().destroy();
    }

    @Test
    public void loginAndLogoutEventsReconnectTheImAndOpenHome() throws Exception {
        MainApplication app = AcceptedStart.start();
        List<String> events = new ArrayList<>();
        MsiEventCenter.subscribe("com.meituan.notification.user.didlogin", "wow", (n, c, p, t) -> events.add(n));
        MsiEventCenter.subscribe("com.meituan.notification.user.didlogout", "wow", (n, c, p, t) -> events.add(n));

        User user = com.meituan.like.android.common.AppStart.signIn("ann");
        UserCenter.getInstance(app).loginSuccess(user, 1);
        idle();
        assertEquals(user.username, UserSessionHelper.getUserName());
        assertEquals(user.id, IMClient.getInstance().getUid());
        // no interest left to choose: home
        AcceptedStart.awaitStarted(HomeActivity.class);
        assertEquals("com.meituan.notification.user.didlogin", events.get(events.size() - 1));

        UserCenter.getInstance(app).positiveLogout();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", UserSessionHelper.getUserName());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.meituan.notification.user.didlogout", events.get(events.size() - 1));
    }
}
