/*
 * Resolves the route type of the task an activity runs in by finding that task among the app's
 * tasks and mapping its base intent's component class through ActivityRouteType. Any case that
 * finds no task, or no matching type, falls back to OTHER.
 */
package com.meituan.msc.modules.container.router;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;

import androidx.annotation.Keep;

import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msc.modules.reporter.MSCLogger;

public class AppBrandRouterCenter {

    @Keep
    public static AppBrandRouterCenter INSTANCE = new AppBrandRouterCenter();

    /**
     * Resolves the route type from the base activity of the task the given activity belongs to.
     */
    public static ActivityRouteType findRouteTypeForActivity(Activity activity) {
        ActivityManager activityManager = (ActivityManager) MSCEnvHelper.getSystemService("activity");
        for (ActivityManager.AppTask tasks : activityManager.getAppTasks()) {
            ActivityManager.RecentTaskInfo taskInfo = tasks.getTaskInfo();
            // Tasks are matched by id, so only the activity's own task is inspected.
            if (taskInfo.id != activity.getTaskId()) {
                continue;
            }
            ComponentName componentName = taskInfo.baseIntent.getComponent();
            if (componentName == null) {
                // A task whose base intent has no component is skipped rather than treated as a
                // match.
                continue;
            }

            ActivityRouteType findType = ActivityRouteType.findByClassName(componentName.getClassName());
            if (findType != null) {
                return findType;
            }
            // The task was found but its base class is unregistered, so the scan stops here with
            // OTHER instead of checking other tasks.
            return ActivityRouteType.OTHER;
        }
        MSCLogger.logWithTag("AppBrandRouterCenter", null, "findTaskForActivity: task not found, for ", activity.getClass());
        return ActivityRouteType.OTHER;
    }

}
