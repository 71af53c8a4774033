/*
 * A base success callback bound to either an activity or a fragment, each held weakly. onSuccess
 * routes to the matching hook, which subclasses override; both hooks do nothing by default.
 */
package com.meituan.passport.network.successcallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.network.converter.SuccessCallback;

import java.lang.ref.WeakReference;

public class FragmentSuccessCallback<T> implements SuccessCallback<T> {
    public WeakReference<FragmentActivity> activityRef;
    public WeakReference<Fragment> fragmentRef;

    public FragmentSuccessCallback(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public FragmentSuccessCallback(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onSuccess(T data) {
        // The activity reference wins when both are set; the target handed on is null if it was
        // already collected, so hooks must check it.
        if (activityRef != null) {
            onSuccessActivity(data, activityRef.get());
        } else if (fragmentRef != null) {
            onSuccessFragment(data, fragmentRef.get());
        }
    }

    public void onSuccessActivity(T data, FragmentActivity activity) {
    }

    public void onSuccessFragment(T data, Fragment fragment) {
    }
}
