/*
 * Stores the static application that AuroraTaskManager hands its tasks, and registers the
 * lifecycle listener before onAppCreate runs. onLaunchIntent fires once, for the first created
 * activity with an intent; schemeHost is null when that intent carries no data URI.
 */
package com.meituan.android.aurora;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the maker's startup SDK: the Application base. onCreate hands over to onAppCreate; the first activity's
 * launch intent goes to onLaunchIntent; started activities are counted to tell ActivitySwitchCallbacks of foreground
 * and background switches.
 */
public abstract class AuroraApplication<T extends AuroraApplication<T>> extends Application {

    static Application sApplication;

    private int startedCount;
    private boolean launched;

    @Override
    protected void attachBaseContext(Context base) {
        sApplication = this;
        // a new application: the tasks that the last one added and never started go with it
        AuroraTaskManager.WAITING.clear();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Intent intent = activity.getIntent();
                if (!launched && intent != null) {
                    launched = true;
                    String schemeHost = intent.getData() == null ? null
                            : intent.getData().getScheme() + "://" + intent.getData().getHost();
                    onLaunchIntent(schemeHost, intent);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) {
                    for (ActivitySwitchCallbacks callbacks : ActivitySwitchCallbacks.INSTANCES) {
                        callbacks.onForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) {
                    for (ActivitySwitchCallbacks callbacks : ActivitySwitchCallbacks.INSTANCES) {
                        callbacks.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        onAppCreate();
    }

    public abstract void onAppCreate();

    public void onLaunchIntent(String schemeHost, Intent schemeIntent) {
    }
}
