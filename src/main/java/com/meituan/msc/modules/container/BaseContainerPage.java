/*
 * Base state and lifecycle wiring for a container that runs inside a ContainerHost, which is
 * either an activity or a non-activity host. The host's onCreate, onStart, onResume and onPause
 * calls update the container's own fields and are forwarded to an optional ContainerManager, which
 * registers, resumes or pauses the container. attachHost has to run before any method that reads
 * the host, because getIntent, getLifecycleState and isActivityHost dereference containerHost
 * directly. containerId is written by saveState and read back in onCreate under the "containerId"
 * key, so it survives state restoration.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.meituan.msc.common.utils.ActivityUtils;
import com.meituan.msc.common.utils.IntentUtils;
import com.meituan.msc.modules.page.PageStack;
import com.meituan.msc.modules.reporter.MSCLogger;

public abstract class BaseContainerPage implements ContainerPage {
    /**
     * Zero until onCreate assigns or restores it.
     */
    public int containerId;
    public ContainerManager containerManager;
    public boolean visible;
    public Activity activity;
    public ContainerHost containerHost;
    public volatile PageStack page;
    public PageLoadReporter reporter;
    public boolean paused = false;


    public void onCreate(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            // A fresh id is the hash code plus elapsed realtime cast to int, for example 100 +
            // 5000 = 5100. Integer overflow only wraps the value, and the result is used only as
            // an identifier.
            containerId = hashCode() + (int) SystemClock.elapsedRealtime();
        } else {
            // Restoring the saved value keeps the id equal to what saveState stored before the
            // container was recreated.
            containerId = savedInstanceState.getInt("containerId");
            MSCLogger.d("containerId", "container restored: ", containerId);
        }
        // Checks the activity cached by attachHost, so attachHost must be called before onCreate
        // for this to see the real activity.
        ActivityUtils.checkActivity(activity);
    }

    public void onStart() {
        // The manager is optional, and without withManager every lifecycle forward is skipped.
        if (null != getManager()) {
            getManager().addContainer(this);
        }
    }

    public void onResume() {
        // The flag is updated before the manager is notified, so isPaused already reports the new
        // state while the manager handles the call.
        paused = false;
        if (getManager() != null) {
            getManager().resumeContainer(this);
        }
    }

    public void onPause() {
        paused = true;
        if (null != getManager()) {
            getManager().pauseContainer(this);
        }
    }

    /**
     * This only notifies the manager; the local visible field changes solely through setVisible.
     */
    public void setContainerVisible(boolean visible) {
        if (getManager() != null) {
            getManager().setContainerVisible(this, visible);
        }
    }

    public void onStop() {

    }


    public void onDestroy() {

    }


    /**
     * Fluent setter that returns this so it can be chained after construction.
     */
    public BaseContainerPage withManager(ContainerManager manager) {
        this.containerManager = manager;
        return this;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int getContainerId() {
        return containerId;
    }

    /**
     * The host must be non-null, and its activity is cached here for getActivity and the check in
     * onCreate.
     */
    public void attachHost(ContainerHost host) {
        this.containerHost = host;
        this.activity = host.getActivity();

    }

    public ContainerManager getManager() {
        return containerManager;
    }

    public PageLoadReporter getReporter() {
        return reporter;
    }

    public String getDataString() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getDataString();
        }
        return null;
    }

    public String getStringExtra(String key) {
        return IntentUtils.getStringExtra(getIntent(), key);
    }

    @NonNull
    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Intent getIntent() {
        return containerHost.getIntent();
    }

    /**
     * 是否进入一个{@link android.app.Activity}
     *
     * @return true宿主是{@link android.app.Activity}，否则不是
     */
    public boolean isActivityHost() {
        return getHost().isActivity();
    }

    @Override
    public boolean isFragment() {
        // Any host that is not an activity counts as a fragment.
        return !isActivityHost();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * 返回容器的生命周期状态
     */
    @Override
    public Lifecycle.State getLifecycleState() {
        return this.containerHost.getLifecycle().getCurrentState();
    }

    public boolean isBeforeCreated() {
        // True while the host is INITIALIZED or DESTROYED, the two states ordered below CREATED.
        return !getLifecycleState().isAtLeast(Lifecycle.State.CREATED);
    }

    /**
     * 返回容器是否处于resumed状态
     */
    public boolean isResumed() {
        return getLifecycleState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * 返回容器是否可见
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isFinishing() {
        // Even for a fragment host, this asks the host's activity.
        return getActivity().isFinishing();
    }

    public boolean isReuseDisabled() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra or a missing intent both mean reuse is allowed.
            return intent.getBooleanExtra("disableReuseAny", false);
        }
        return false;
    }

    /**
     * 保存containerId，用于恢复
     */
    public void saveState(Bundle outState) {
        outState.putInt("containerId", containerId);
    }

    @Override
    public ContainerHost getHost() {
        return containerHost;
    }

    public void onPrepare(@Nullable Bundle savedInstanceState, long createTime) {

    }

    /**
     * 宿主是否为ContainerTask类型的Activity
     */
    public boolean isHostActivity() {
        // Both conditions are required: the host must be an activity and must also implement
        // ContainerTask.
        return isActivityHost() && containerHost instanceof ContainerTask;
    }
}
