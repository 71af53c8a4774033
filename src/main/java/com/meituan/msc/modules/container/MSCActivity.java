/*
 * Forwards each Android lifecycle callback, saved state, activity result and permission result to
 * one ActivityLifecycleHandler, always after the superclass call. The handler is made in onCreate.
 * ContainerHost queries are answered from the handler's app id, target path and page stack. The
 * back key goes to the handler first and reaches the default behaviour only when the handler does
 * not consume it. A static helper sends one recreate-rate metric per call.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.msc.modules.engine.EngineRuntime;
import com.meituan.msc.modules.page.Page;
import com.meituan.msc.modules.reporter.MSCReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity that shows a mini-program. It hosts one container (ActivityLifecycleHandler),
 * which takes appId and targetPath from the intent's extras or from its data URI's query.
 */
public class MSCActivity extends AppCompatActivity implements ContainerHost {
    /**
     * Stays null until onCreate runs. The ContainerHost getters check for null, but the lifecycle
     * forwards below dereference it directly, so they rely on onCreate having run first.
     */
    public ActivityLifecycleHandler lifecycleHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built after super.onCreate, so its own onCreate sees an activity whose
        // base setup is done.
        lifecycleHandler = new ActivityLifecycleHandler(this);
        lifecycleHandler.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleHandler.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHandler.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHandler.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHandler.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleHandler.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The handler adds its state to outState after the superclass has written its own, so both
        // end up in the same bundle.
        lifecycleHandler.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // handleBackPress is false when there is no handler yet or the handler leaves the key
        // alone; only then does the activity's default back behaviour run.
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifecycleHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code reaches the handler; the permission names and grant results are
        // not passed on.
        lifecycleHandler.onRequestPermissionsResult(requestCode);
    }

    public ActivityLifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    /**
     * Reports how often the container was recreated by the system (see RecreateRateConsumer).
     */
    public static void _lambda$reportActivityRecreateRate$0(MSCActivity activity, EngineRuntime runtime, boolean recreated,
                                                             int taskId, int containerCount, int pageCount, String pagePath,
                                                             long createTime, boolean reuseEngine, String launchType, Integer processCount) {
        // The metric value is 1 for a recreated container and 0 otherwise. For example, three
        // launches with one recreate send 1, 0 and 0. A null runtime gives an empty mscAppId tag.
        new MSCReporter()
                .commonTag("mscAppId", runtime == null ? "" : runtime.getAppId())
                .record("msc.activity.recreate.rate")
                .tag("recreated", recreated)
                .tag("taskId", taskId)
                .tag("containerCount", containerCount)
                .tag("pageCount", pageCount)
                .tag("pagePath", pagePath)
                .tag("createTime", createTime)
                .tag("reuseEngine", reuseEngine)
                .tag("launchType", launchType)
                .tag("processCount", processCount)
                .setValue(recreated ? 1 : 0)
                .send();
    }

    // ---- ContainerHost ----

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public View getRootView() {
        // The decor view is the top of this window's view tree.
        return getWindow().getDecorView();
    }

    @Override
    public Map<String, String> getTopPageBizTags() {
        // Each call returns a new empty map, so this host adds no business tags.
        return new HashMap<>();
    }

    @Override
    public boolean needLoadingView() {
        return false;
    }

    @Override
    public boolean needLoadingAppInfo() {
        return false;
    }

    @Override
    public String getMPAppId() {
        // Returns null before onCreate has made the handler.
        return lifecycleHandler == null ? null : lifecycleHandler.getAppId();
    }

    @Override
    public String getMPTargetPath() {
        return lifecycleHandler == null ? null : lifecycleHandler.targetPath;
    }

    @Override
    public String getMPAppVersion() {
        return "";
    }

    @Override
    public String getTopPagePath() {
        // Gives null when the handler, its page stack or a top page is missing; otherwise it is
        // the top page's path.
        Page top = lifecycleHandler == null || lifecycleHandler.pageStack == null ? null : lifecycleHandler.pageStack.getTopPage();
        return top == null ? null : top.getPagePath();
    }

    @Override
    public Intent getStartContainerActivityIntent(@NonNull String targetAppId, @Nullable Bundle extras) {
        // getClass() targets the runtime class, so a subclass starts another instance of itself
        // rather than a plain MSCActivity.
        Intent intent = new Intent(this, getClass());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // appId is written after the extras are copied, so it wins over any "appId" they carry.
        // For example, extras holding appId "a" with targetAppId "b" give "b".
        intent.putExtra("appId", targetAppId);
        return intent;
    }

    @Override
    public void updateAppProp() {
    }

    @Override
    public boolean isActivity() {
        return true;
    }

    @Override
    public boolean handleBackPress() {
        return lifecycleHandler != null && lifecycleHandler.handleBackPress();
    }

    /**
     * False leaves the error to the container, which then closes.
     */
    @Override
    public boolean onLaunchError(String targetAppId, int appInfoErrorCode, Throwable cause) {
        return false;
    }
}
