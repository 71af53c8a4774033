package com.meituan.like.android;

import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.like.android.router.AppLinkManager;
import com.meituan.like.backend.LikeBackendServer;
import com.meituan.passport.UserCenter;
import com.sankuai.meituan.arbiter.hook.MTInstrumentation;
import com.sankuai.meituan.predownload.impl.PreDownloadInstrumentation;
import com.meituan.passport.pojo.User;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionState;

import android.app.Instrumentation;
import android.content.Intent;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

/**
 * The app's start for the screens' tests: Robolectric has created MainApplication from the manifest; this points the
 * app's backend at the local backend stand-in (the "local" environment) and takes the consent's accept path, as
 * PrivacyInstrumentation does, so that startApp runs.
 */
public final class AcceptedStart {

    private static LikeBackendServer backend;

    private AcceptedStart() {
    }

    public static synchronized LikeBackendServer backend() {
        if (backend == null) {
            try {
                backend = new LikeBackendServer().start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    public static MainApplication start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the host first: a client built on another thread in between must not see the local environment without it
        EnvUtils.getInstance().setLocalHost(backend().url() + "/");
        EnvUtils.getInstance().setCurEnvType(EnvUtils.ENV_LOCAL);
        // the API client is a process-wide singleton: built again for this app against the local backend
        try {
            Field instance = BusinessApiService.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
            // the file provider keeps its roots per process: those of an earlier test's folders would refuse this one's files
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the signed-in user, the registered home page and the tab kept for after login of an earlier test do not carry over
        UserCenter.instance = null;
        AppLinkManager.instance = null;
        HomeActivity.pendingTabCode = 0;
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        ShadowLooper.idleMainLooper();
        // an async init task puts the pre-download hook in front of the instrumentation (ArbiterHook); the host keeps
        // permission grants and started activities on the instrumentation in front, so the start ends once it is there
        await(() -> ShadowInstrumentation.getInstrumentation() == PreDownloadInstrumentation.getInstance() ? app : null);
        return app;
    }

    /**
     * Signs the account of device in at the sign-in stand-in (which issues its token to the IM server) and hands the
     * user to UserCenter as the login page does on success: the app's login handler connects IM with it.
     */
    public static User login(String device) {
        User user;
        try {
            user = com.meituan.like.android.common.AppStart.signIn(device);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).loginSuccess(user, 200);
        await(() -> IMClient.getInstance().getConnectionStatus() == ConnectionState.CONNECTED ? Boolean.TRUE : null);
        return user;
    }

    /**
     * Runs the main looper until the condition's value is non-null (answers from the backend arrive on other threads).
     */
    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * The next activity started by the app (through any context) whose class is the given one; others started before
     * it are passed over.
     */
    public static Intent awaitStarted(Class<?> activity) {
        return awaitStarted(next -> next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName()));
    }

    /**
     * The next activity started by the app whose intent matches; others started before it are passed over.
     */
    public static Intent awaitStarted(java.util.function.Predicate<Intent> match) {
        return await(() -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (match.test(next)) {
                    return next;
                }
            }
            return null;
        });
    }

    /**
     * The next launch recorded by the host: the app's start puts its MTInstrumentation in front of the process's
     * instrumentation (ArbiterHook), so each instrumentation of that chain is asked.
     */
    private static Intent nextStarted() {
        try {
            Object current = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Instrumentation instrumentation = (Instrumentation) current.getClass().getMethod("getInstrumentation").invoke(current);
            Field base = MTInstrumentation.class.getDeclaredField("base");
            base.setAccessible(true);
            while (instrumentation != null) {
                Object shadow = Shadows.shadowOf(instrumentation);
                Method next = shadow.getClass().getDeclaredMethod("getNextStartedActivity");
                next.setAccessible(true);
                Intent intent = (Intent) next.invoke(shadow);
                if (intent != null) {
                    return intent;
                }
                instrumentation = instrumentation instanceof MTInstrumentation ? (Instrumentation) base.get(instrumentation) : null;
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
