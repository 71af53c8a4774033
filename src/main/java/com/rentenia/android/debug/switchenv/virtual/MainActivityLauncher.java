/*
 * Restarts this app's launcher activity. It builds a MAIN/LAUNCHER intent limited to the current
 * package and takes the first activity PackageManager resolves for it. It then starts that
 * activity by explicit class name with CLEAR_TOP, so an existing copy lower in the task is brought
 * back with the activities above it removed. A NameNotFoundException is only printed.
 */
package com.rentenia.android.debug.switchenv.virtual;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.Iterator;

public final class MainActivityLauncher {

    public static void launchMainPage(Activity currentActivity) {
        if (currentActivity == null) {
            return;
        }

        Log.v("KLDebugSwitchVirtual", "即将跳转到主页...");
        try {
            PackageManager packageManager = currentActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(currentActivity.getPackageName(), 0);
            if (packageInfo == null) {
                return;
            }

            // Resolving the launcher entry at run time means no activity class has to be named
            // here.
            Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN, null);
            mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainActivityIntent.setPackage(packageInfo.packageName);

            Iterator<ResolveInfo> iterator = currentActivity.getPackageManager()
                    .queryIntentActivities(mainActivityIntent, 0).iterator();
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                Intent intent = new Intent();
                intent.setClassName(packageName, className);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Both animation resources are 0, which requests no transition animation.
                currentActivity.overridePendingTransition(0, 0);
                currentActivity.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
