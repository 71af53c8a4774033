/*
 * Tracks every created activity through weak references kept in creation order, so other code can
 * ask whether an activity class is alive or which activity is on top without keeping activities in
 * memory. init registers the singleton as the application's lifecycle callbacks, onActivityCreated
 * appends an entry and onActivityDestroyed removes the matching one, pruning cleared entries it
 * passes on the way. Each lifecycle step is logged with the tag, and resume notifies
 * ReturnFlowManager. The foreground and background hooks inherited from ActivitySwitchCallbacks
 * start or stop user-behaviour work. Nothing is tracked until init has been called with a non-null
 * application.
 */
package com.meituan.like.android.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.meituan.like.android.common.returnflow.ReturnFlowManager;
import com.meituan.like.android.common.user.UserBehaviorManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.passport.UserCenterImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppLifecycle extends ActivitySwitchCallbacks {

    private static final String TAG = "AppLifecycle";

    /**
     * Entries are in onActivityCreated order, so the last element is the most recently created
     * activity, and getTopActivity depends on that order. Weak references let a destroyed activity
     * be collected even while its entry is still in the list.
     */
    private final List<WeakReference<Activity>> activityRefList = new ArrayList<>();

    public static final class InstanceHolder {

        /**
         * Holder idiom: the instance is built when InstanceHolder is first initialised, which the
         * JVM does once; the field is public, so it can also be read directly.
         */
        public static final AppLifecycle sInstance = new AppLifecycle();

        private InstanceHolder() {}
    }

    private AppLifecycle() {

    }

    public static AppLifecycle getInstance() {

        return InstanceHolder.sInstance;
    }

    /**
     * Registration is what fills activityRefList; with a null application nothing is registered,
     * so isHasActivity stays false and getTopActivity stays null.
     */
    public void init(Application application) {

        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 判断是否存在主页
     *
     * @return true 存在, false 不存在
     */
    public boolean isHasHomeActivity() {

        // Compares the exact class name, so a subclass of HomeActivity does not count as the home
        // page.
        return isHasActivity(HomeActivity.class.getName());
    }

    /**
     * 判断是否存在某个Activity
     *
     * @param activityName Activity的全类名
     * @return true 存在, false 不存在
     */
    public boolean isHasActivity(String activityName) {

        for (WeakReference<Activity> ref : activityRefList) {
            // A cleared reference is skipped here, not removed; only onActivityDestroyed prunes
            // the list.
            if (ref != null && ref.get() != null && ref.get().getClass().getName().equals(activityName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取当前栈顶的Activity
     *
     * @return 栈顶Activity, 可能为null
     */
    public Activity getTopActivity() {

        if (activityRefList.isEmpty()) {
            return null;
        }

        // Walks from newest to oldest and skips entries that are cleared, finishing or destroyed.
        // An activity that called finish() but has not yet been destroyed is passed over; for
        // example, with [Home, Chat] where Chat is finishing, Home is returned.
        for (int i = activityRefList.size() - 1; i >= 0; i--) {
            WeakReference<Activity> ref = activityRefList.get(i);
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }

        return null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        // Appending on create rather than on resume means the top is the newest live activity
        // created, not necessarily the one resumed last.
        activityRefList.add(new WeakReference<>(activity));
        LogUtil.reportLoganWithTag(
                TAG,
                "onActivityCreated: " + activity.getClass().getSimpleName() + ", savedInstanceState is "
                        + (savedInstanceState == null ? "null" : "not null"));
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

        LogUtil.reportLoganWithTag(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        LogUtil.reportLoganWithTag(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
        // Runs on every activity resume, not only when the app returns from the background.
        ReturnFlowManager.getInstance().onActivityResumed();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

        LogUtil.reportLoganWithTag(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

        LogUtil.reportLoganWithTag(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        LogUtil.reportLoganWithTag(
                TAG, "onActivitySaveInstanceState: " + activity.getClass().getSimpleName() + ", outState is not null");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

        // Stops after removing the first entry equal to the destroyed activity. Cleared references
        // met before it are dropped, but cleared ones after it stay until a later destroy.
        Iterator<WeakReference<Activity>> iterator = activityRefList.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            if (ref == null) {
                continue;
            }
            Activity item = ref.get();
            if (item == null) {
                iterator.remove();
                continue;
            }
            if (item.equals(activity)) {
                iterator.remove();
                break;
            }
        }
        LogUtil.reportLoganWithTag(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onBackground() {

        // Both switch hooks call super before doing the app's own work.
        super.onBackground();
        UserBehaviorManager.getInstance().cancelResidenceEventTask();
        ReturnFlowManager.getInstance().onAppEnterBackground();
    }

    @Override
    public void onForeground() {

        // On each return to the foreground, the background user-center task and the residence task
        // are started and the back-to-front and screen-record events are attempted.
        super.onForeground();
        UserCenterImpl.getInstance().startBackgroundTask();
        UserBehaviorManager.getInstance().startResidenceEventTask();
        UserBehaviorManager.getInstance().reportBackToFrontEvent();
        UserBehaviorManager.getInstance().tryReportScreenRecordEvent();
    }
}
