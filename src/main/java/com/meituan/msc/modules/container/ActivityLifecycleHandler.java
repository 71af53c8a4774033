/*
 * Runs one mini-program container on an activity's lifecycle. onCreate sets things up in order:
 * launch params, engine, registration with the engine's container manager, the page stack as the
 * content view and the MSI dispatcher, then it posts the first-page launch and a launch-timeout
 * check to the main-thread handler. Later callbacks pass on to the page stack, the dispatcher and
 * the LifecycleEventDispatcher listeners, several of them through posted runnables. Those
 * runnables share the started, firstRendered and destroyed flags, and onDestroy sets destroyed and
 * drops every pending post. An empty app id stops setup early, leaving the engine, page stack and
 * dispatcher null.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.meituan.msc.common.framework.LifecycleEventDispatcher;
import com.meituan.msc.common.framework.interfaces.PageEventListener;
import com.meituan.msc.modules.api.ApiException2;
import com.meituan.msc.modules.api.input.InputSelectionListener;
import com.meituan.msc.modules.core.DeviceEventModule;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.EngineLaunchHelper;
import com.meituan.msc.modules.page.Page;
import com.meituan.msc.modules.page.PageManager;
import com.meituan.msc.modules.page.PageStack;
import com.meituan.msc.modules.page.PageStackImpl;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.bean.StatusDetail;
import com.meituan.msi.context.ApiContext;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.msi.privacy.permission.PermissionGuard;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The container behind an MSCActivity: takes the app id and target path from the intent, gets the
 * app's engine, keeps the page stack, runs the MSI dispatcher for the pages' API calls and tells
 * the host's page and launch listeners about the container's lifecycle.
 */
public class ActivityLifecycleHandler extends BaseContainerPage implements ApiContext, PageEventListener {
    /**
     * A launch that has shown no page by then is reported as timed out.
     */
    public static final long LAUNCH_TIMEOUT_MS = 15000;

    /**
     * The owning activity; the intent, context, window, finish and lifecycle state all come from
     * it.
     */
    public final MSCActivity activity;
    /**
     * The main-looper handler for all posted work; onDestroy clears its whole queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ContainerParams params;
    public String appId;
    public String targetPath;
    /**
     * Null when onCreate stopped on an empty app id; pageStack and msiDispatcher are then null
     * too, which is why most callbacks check them.
     */
    public Engine engine;
    public PageStackImpl pageStack;
    public MsiDispatcher msiDispatcher;
    /**
     * Set at the very start of onCreate and handed to the timeout check to measure elapsed time.
     */
    public long launchStartTime;
    public boolean started;
    /**
     * Set by the first page render and never cleared; it makes isReady true and silences the
     * timeout warning.
     */
    public boolean firstRendered;
    /**
     * Set first thing in onDestroy, so posted work that still runs can tell it should do nothing.
     */
    public boolean destroyed;

    public ActivityLifecycleHandler(MSCActivity activity) {
        this.activity = activity;
        attachHost(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the measured launch time includes the base class setup.
        launchStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        params = new ContainerParams(activity.getIntent());
        appId = params.getAppId();
        targetPath = params.getTargetPath();
        // An empty app id posts error code -1 and returns before any engine exists.
        if (TextUtils.isEmpty(appId)) {
            onLaunchError("appId is empty", -1, null);
            return;
        }
        // The intent extra disableReuseAny, when true, is passed on as the reuse-disabled flag.
        engine = EngineLaunchHelper.createAppInstance(appId, targetPath, params, isReuseDisabled());
        // Links this container to the engine's container manager, and onDestroy removes it from
        // that manager again.
        withManager(engine.getContainerManager());
        pageStack = new PageStackImpl(this, engine);
        // The page stack's container view becomes the whole activity content.
        activity.setContentView(pageStack.getContainer());
        // The dispatcher is tagged "msc" with this container's id as a string, e.g. "12".
        msiDispatcher = new MsiDispatcher(this, new ContainerInfo("msc", String.valueOf(containerId)));
        msiDispatcher.onCreate();
        // The first page opens from a posted task, so onCreate returns before any page loads.
        startLoadPackage();
        // Queued with the same start time, this check fires 15000 ms later unless onDestroy clears
        // the queue first.
        handler.postDelayed(TimedContainerRunnable.lambdaFactory$(this, launchStartTime), LAUNCH_TIMEOUT_MS);
    }

    /**
     * The package of the app is local, so loading it ends at once; the first page opens from the
     * posted runnable.
     */
    public void startLoadPackage() {
        // The task is given only the activity, not this container.
        handler.post(ActivityRunnable.lambdaFactory$(activity));
    }

    public void launchFirstPage() {
        // Skips the launch after destroy, or when setup stopped without a page stack.
        if (destroyed || pageStack == null) {
            return;
        }
        // An empty target path opens the app config's root path instead, so a launch without
        // targetPath starts at the root page.
        String path = TextUtils.isEmpty(targetPath) ? engine.getAppConfig().getRootPath() : targetPath;
        try {
            pageStack.reLaunch(path, System.currentTimeMillis());
        } catch (ApiException2 e) {
            // A failed launch is reported with code -2, which keeps it apart from -1 for a missing
            // app id.
            onLaunchError(e.getMessage(), -2, e);
        }
    }

    public void onLaunchError(String msg, int code, Throwable cause) {
        // Posted, so reporting runs on the main thread after the current step rather than inside
        // it.
        handler.post(ErrorReportRunnable.lambdaFactory$(this, msg, code, cause));
    }

    public boolean isReuseDisabled() {
        Intent intent = getIntent();
        // False when there is no intent or when the extra is missing.
        return intent != null && intent.getBooleanExtra("disableReuseAny", false);
    }

    public void onStart() {
        super.onStart();
        handler.post(ContainerStartRunnable.lambdaFactory$(this));
    }

    public void onResume() {
        super.onResume();
        // These null checks cover an onCreate that stopped at an empty app id.
        if (pageStack != null) {
            pageStack.onResume();
        }
        if (msiDispatcher != null) {
            msiDispatcher.onResume();
        }
        handler.post(ContainerResumeRunnable.lambdaFactory$(this));
    }

    public void onPause() {
        super.onPause();
        if (pageStack != null) {
            // Pause goes to the page manager, while onResume calls the page stack itself.
            pageStack.getPageManager().onPause();
        }
        if (msiDispatcher != null) {
            msiDispatcher.onPause();
        }
        LifecycleEventDispatcher dispatcher = LifecycleEventDispatcher.getInstance();
        // The page is reported paused before the app, with the current path from getPagePath.
        dispatcher.pageListener.onPagePaused(appId, getPagePath(), getWindowToken());
        dispatcher.pageListener.onMPPaused(appId, getWindowToken());
    }

    public void onStop() {
        handler.post(ContainerStopRunnable.lambdaFactory$(this));
    }

    public void onDestroy() {
        destroyed = true;
        // Drops every pending task of this handler, such as the first-page launch and the timeout
        // check.
        handler.removeCallbacksAndMessages(null);
        if (getManager() != null) {
            getManager().removeContainer(this);
        }
        if (msiDispatcher != null) {
            msiDispatcher.onDestroy();
        }
        if (pageStack != null) {
            pageStack.getPageManager().destroy();
        }
    }

    public void saveState(Bundle outState) {
        // Only the container id is saved, under the key containerId.
        outState.putInt("containerId", containerId);
    }

    /**
     * Closes the top page when there is one below it; false lets the activity finish.
     */
    public boolean handleBackPress() {
        // No page stack means setup stopped early; returning false lets the activity finish.
        if (pageStack == null) {
            return false;
        }
        // JS hears of the press first; with no JS engine to answer it, the container handles it.
        DeviceEventModule deviceEventModule = engine.getModule(DeviceEventModule.class);
        if (deviceEventModule != null) {
            deviceEventModule.onHardwareBackPressed();
        }
        // With one page left, or none, the press is not consumed. With two pages,
        // navigateBackBy(1) returns to the first page and the press is consumed.
        if (pageStack.getPageCount() <= 1) {
            return false;
        }
        try {
            pageStack.navigateBackBy(1, true, System.currentTimeMillis());
            return true;
        } catch (ApiException2 e) {
            // A navigation failure also leaves the press to the activity.
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Posted, so the result reaches the MSI dispatcher after the current callback returns.
        handler.post(ActivityResultRunnable.lambdaFactory$(this, requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode) {
        // Permission results go to the process-wide PermissionGuard, not to the MSI dispatcher.
        PermissionGuard.getInstance().onRequestPermissionsResult(requestCode);
    }

    public IBinder getWindowToken() {
        // Null until the activity has a window; otherwise it is the decor view's token, which is
        // itself null before the view is attached.
        return activity.getWindow() == null ? null : activity.getWindow().getDecorView().getWindowToken();
    }

    public Engine getEngine() {
        return engine;
    }

    public String getAppId() {
        return appId;
    }

    public String getPagePath() {
        Page top = pageStack == null ? null : pageStack.getTopPage();
        // Before any page exists, this is the launch target path, which may be null or empty.
        return top == null ? targetPath : top.getPagePath();
    }

    public long getLaunchStartTime() {
        return launchStartTime;
    }

    public boolean isWidget() {
        return false;
    }

    public MsiDispatcher getMsiDispatcher() {
        return msiDispatcher;
    }

    // ---- runnables of the container (see the *Runnable classes) ----

    public static void lambda$startLoadPackage$2(Activity activity) {
        // Looks the container up again from the activity; nothing happens if the activity is not
        // an MSCActivity or has no handler yet.
        if (activity instanceof MSCActivity) {
            ActivityLifecycleHandler handler = ((MSCActivity) activity).getLifecycleHandler();
            if (handler != null) {
                handler.launchFirstPage();
            }
        }
    }

    public static void lambda$asMSCStartedState$1(ActivityLifecycleHandler handler) {
        // started is true between the posted start and stop tasks.
        handler.started = true;
        MSCLogger.d("ActivityLifecycleHandler", "container started", handler.appId);
    }

    public static void lambda$asMSCResumedState$4(ActivityLifecycleHandler handler) {
        // A resume task that runs after destroy is dropped.
        if (handler.destroyed) {
            return;
        }
        LifecycleEventDispatcher dispatcher = LifecycleEventDispatcher.getInstance();
        // App resume is announced before page resume, the reverse of the order in onPause.
        dispatcher.pageListener.onMPResumed(handler.appId, handler.getWindowToken());
        dispatcher.pageListener.onPageResume(handler.appId, handler.getPagePath(), handler.getWindowToken());
    }

    public static void lambda$asMSCStoppedState$5(ActivityLifecycleHandler handler) {
        handler.started = false;
        MSCLogger.d("ActivityLifecycleHandler", "container stopped", handler.appId);
    }

    public static void lambda$checkLaunchTimeout$3(ActivityLifecycleHandler handler, long startTime) {
        // Warns with the elapsed time, e.g. a start at 1000 checked at 16005 gives 15005 ms; a
        // rendered or destroyed container logs nothing.
        if (!handler.destroyed && !handler.firstRendered) {
            MSCLogger.w("ActivityLifecycleHandler", "launch timeout", handler.appId, System.currentTimeMillis() - startTime, "ms");
        }
    }

    public static void lambda$null$8(ActivityLifecycleHandler handler, int requestCode, int resultCode, Intent data) {
        // The dispatcher is null when onCreate stopped early.
        if (handler.msiDispatcher != null) {
            handler.msiDispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void lambda$null$10(ActivityLifecycleHandler handler, String msg, int code, Throwable cause) {
        MSCLogger.e("ActivityLifecycleHandler", "launch error", handler.appId, code, msg, cause);
        // When the activity's onLaunchError returns false, the activity is finished.
        if (!handler.activity.onLaunchError(handler.appId, code, cause)) {
            handler.activity.finish();
        }
    }

    public static void handleDelayedTask(ActivityLifecycleHandler handler, long startTime) {
        // Runs the same check as lambda$checkLaunchTimeout$3 with the given start time.
        lambda$checkLaunchTimeout$3(handler, startTime);
    }

    public static void handleRefreshTask(ActivityLifecycleHandler handler) {
        // Re-launches at the current page path.
        handler.reload();
    }

    // ---- ContainerPage ----

    @Override
    public PageManager getPageManager() {
        // Null until the page stack exists.
        return pageStack == null ? null : pageStack.getPageManager();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public boolean isFragment() {
        return false;
    }

    @Override
    public Lifecycle.State getLifecycleState() {
        return activity.getLifecycle().getCurrentState();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public PageStack getCurrentPage() {
        return pageStack;
    }

    @Override
    public boolean isReady() {
        // Ready only after the first page render.
        return firstRendered;
    }

    @Override
    public void dispatchEvent(long srcEulerId, int originHashCode) {
        MSCLogger.d("ActivityLifecycleHandler", "event", srcEulerId, originHashCode);
    }

    @Override
    public void loadPage(String path) {
        try {
            // Navigates to the path with null params; a failure is only logged.
            pageStack.navigateTo(path, null, System.currentTimeMillis());
        } catch (ApiException2 e) {
            MSCLogger.e("ActivityLifecycleHandler", "loadPage failed", path, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // A result with only a request code is treated as RESULT_OK and takes the same posted
        // path.
        onActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    @Override
    public void handleInput(InputSelectionListener listener) {
        dispatchInputEvent(listener);
    }

    @Override
    public PageEventListener getPageEventListener() {
        return this;
    }

    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public boolean isFinishing() {
        return activity.isFinishing();
    }

    @Override
    public ContainerHost getHost() {
        return activity;
    }

    @Override
    public void dispatchInputEvent(InputSelectionListener input) {
        if (input != null) {
            // Reports selection 0 together with the current orientation value from the
            // configuration.
            input.onSelectionChanged(0, activity.getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void startPageForResult(Intent intent, int requestCode, StatusDetail statusDetail) {
        // The status detail is not used; the activity starts the intent directly.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void loadUrl(String url) {
        loadPage(url);
    }

    @Override
    public void reload() {
        if (pageStack != null) {
            try {
                // Re-launches at the top page's path, or at the target path when there is no page
                // yet.
                pageStack.reLaunch(getPagePath(), System.currentTimeMillis());
            } catch (ApiException2 e) {
                MSCLogger.e("ActivityLifecycleHandler", "reload failed", e);
            }
        }
    }

    // ---- PageEventListener ----

    @Override
    public void onAppRoute(PageContainer page, int pageId, int action, String url) {
        MSCLogger.i("ActivityLifecycleHandler", "route", action, url, "page", pageId);
    }

    @Override
    public void onPageFirstRender(String url, HashMap<String, Object> renderTimeInfo) {
        // Marks the container ready, which silences the timeout warning, before the listeners are
        // told.
        firstRendered = true;
        LifecycleEventDispatcher dispatcher = LifecycleEventDispatcher.getInstance();
        dispatcher.pageListener.onPageFirstRender(appId, url, (ViewGroup) activity.getWindow().getDecorView());
        // With no map or no pageId entry, String.valueOf gives the text "null" as the page id.
        Object pageId = renderTimeInfo == null ? null : renderTimeInfo.get("pageId");
        dispatcher.launchListener.onFirstRender(url, String.valueOf(pageId), renderTimeInfo);
    }

    @Override
    public void notifyServiceSubscribeUIEventHandler(String eventName, JSONObject data, int webViewId) {
        MSCLogger.d("ActivityLifecycleHandler", "ui event", eventName, webViewId);
    }
}
