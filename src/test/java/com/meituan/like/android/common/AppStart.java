package com.meituan.like.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.user.UserBehaviorManager;
import com.meituan.like.android.common.user.UserViolationManager;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.privacy.PrivacyPrefs;
import com.meituan.like.backend.LikeBackendServer;
import com.meituan.like.backend.PassportSignInServer;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserCenterImpl;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.api.SendVerifyCodeRequest;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.PikeManager;
import com.sankuai.meituan.predownload.impl.PreDownloadInstrumentation;
import com.sankuai.xm.base.lifecycle.LifecycleManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Starts the app as the consent's accept path does, with the backend and the sign-in stand-ins on
 * this machine as its servers (one pair per test JVM). Singletons that keep a server's address or
 * the last test's user are dropped first, so each test starts from the app's start.
 */
public final class AppStart {

    public static LikeBackendServer backend;
    public static PassportSignInServer signIn;

    private AppStart() {
    }

    /**
     * Writes the app's config as the Horn client holds it on the device, to be read at the next start.
     */
    public static void hornConfig(String json) throws Exception {
        File horn = new File(RuntimeEnvironment.getApplication().getFilesDir(), "horn");
        horn.mkdirs();
        Files.write(new File(horn, "wow_android_app_config").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the two servers once per test JVM.
     */
    public static void servers() throws Exception {
        if (backend == null) {
            backend = new LikeBackendServer().start();
            signIn = new PassportSignInServer().start();
        }
    }

    public static MainApplication start() throws Exception {
        servers();
        reset(BusinessApiService.class, "INSTANCE");
        reset(UserViolationManager.class, "instance");
        reset(UserBehaviorManager.class, "instance");
        UserCenter.instance = null;
        UserCenterImpl.instance = null;
        UserCenterImpl.userCenter = null;
        UserCenterImpl.appContext = null;
        PikeManager.instance = null;
        PikeManager.initialized = false;
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Field lifecycleContext = LifecycleManager.class.getDeclaredField("mContext");
        lifecycleContext.setAccessible(true);
        lifecycleContext.set(LifecycleManager.getInstance(), null);
        Field lifecycleStarted = LifecycleManager.class.getDeclaredField("mStarted");
        lifecycleStarted.setAccessible(true);
        lifecycleStarted.set(LifecycleManager.getInstance(), 0);
        LifecycleManager.getInstance().init(app, false);
        // the host first: a client built on another thread in between must not see the local environment without it
        EnvUtils.getInstance().setLocalHost(backend.url());
        EnvUtils.getInstance().setCurEnvType(EnvUtils.ENV_LOCAL);
        PassportConfig.getInstance().setLocalHost(signIn.url());
        PrivacyPrefs.getInstance().setPrivacyAgreed(true);
        app.setPrivacyPending(false);
        app.startApp(true);
        ShadowLooper.idleMainLooper();
        // an async init task puts the pre-download hook in front of the instrumentation (ArbiterHook); the host keeps
        // permission grants and started activities on the instrumentation in front, so the start ends once it is there
        await(() -> ShadowInstrumentation.getInstrumentation() == PreDownloadInstrumentation.getInstance());
        return app;
    }

    /**
     * Signs the account of device in with an SMS code through the passport's API against the sign-in stand-in,
     * which issues the user's token to the IM stand-in: the user it answers (not yet handed to UserCenter).
     */
    public static User signIn(String device) throws Exception {
        servers();
        PassportConfig.getInstance().setLocalHost(signIn.url());
        SendVerifyCodeRequest send = new SendVerifyCodeRequest();
        send.mobileEncrypt = "cipher-of-" + device;
        send.mobileOSType = 2;
        AccountApiFactory.getInstance().create().requestSmsCode(send).toBlocking().single();
        Map<String, Object> form = new HashMap<>();
        form.put("encryptMobile", send.mobileEncrypt);
        form.put("countryCode", "86");
        form.put("unionid", device);
        form.put("code", signIn.sentCodes().get(signIn.sentCodes().size() - 1));
        return AccountApiFactory.getInstance().create().smsLogin(form).toBlocking().single().body();
    }

    /**
     * Delivers a broadcast as the system does: to the receivers the manifest declares for it (the
     * Android host here hands broadcasts only to receivers registered at run time) and to those.
     */
    public static void broadcast(Context context, Intent intent) throws Exception {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(context, intent);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Runs the main looper, its clock going forward, until done holds (10 s at most).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, () -> "");
    }

    /**
     * As await(done); state describes what was seen when it times out.
     */
    public static void await(BooleanSupplier done, Supplier<?> state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; " + state.get());
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
