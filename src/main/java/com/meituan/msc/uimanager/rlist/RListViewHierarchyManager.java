package com.meituan.msc.uimanager.rlist;

import android.view.View;

import com.meituan.msc.jse.bridge.UiThreadUtil;
import com.meituan.msc.mmpviews.perflist.perf.BgBusinessMobileTrafficTrace;
import com.meituan.msc.uimanager.NativeViewHierarchyManager;
import com.meituan.msc.uimanager.ReactStylesDiffMap;
import com.meituan.msc.uimanager.UiManagerContext;
import com.meituan.msc.uimanager.ViewManagerRegistry;

import javax.annotation.Nullable;

public class RListViewHierarchyManager extends NativeViewHierarchyManager {

    /**
     * Gates dropView below. It is true only between the two assignments in updateSynchronously.
     */
    public boolean isUpdating = false;

    public RListViewHierarchyManager(ViewManagerRegistry viewManagerRegistry) {
        super(viewManagerRegistry);
    }

    /**
     * Must run on the UI thread. isUpdating is set before super.x, so any dropView call made while it
     * runs reaches the superclass. It is cleared afterwards, so later calls are ignored.
     */
    public void updateSynchronously(int rootViewTag) {
        UiThreadUtil.assertOnUiThread();
        isUpdating = true;
        super.x(rootViewTag);
        isUpdating = false;
    }

    @Override
    public synchronized void createView(UiManagerContext uiManagerContext, int tag, String className, @Nullable ReactStylesDiffMap initialProps) {
        super.createView(uiManagerContext, tag, className, initialProps);
        // Reported only after the superclass call returns, with resolveView(tag) and the tag itself.
        BgBusinessMobileTrafficTrace.onViewCreated(resolveView(tag), tag);
    }
    
    // Views are only dropped while updateSynchronously is running
    @Override
    public void dropView(View view) {
        if (isUpdating) {
            super.dropView(view);
        }
    }
}
