package com.meituan.msi.dispather;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.context.ApiContext;

/**
 * For the tests that call an API as a mini-program page does: the MSI dispatcher of an "msc" container whose context is
 * the given activity, resumed.
 */
public final class ActivityDispatcher {

    private ActivityDispatcher() {
    }

    public static MsiDispatcher of(Activity activity) {
        return new MsiDispatcher(new ApiContext() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Lifecycle.State getLifecycleState() {
                return Lifecycle.State.RESUMED;
            }

            @Override
            public Context getContext() {
                return activity;
            }
        }, new ContainerInfo("msc", "test"));
    }
}
