/*
 * Records every object passed to C and D in an ordered list, and passes each one on to the
 * superclass queue unless forwarding has been switched off. A caller can therefore collect
 * operations and read them back through getOperations, then empty the list with clearOperations.
 * Recording happens whether or not forwarding is on, so the list keeps growing until it is
 * cleared. A separate map holds one hierarchy manager per tag. A non-negative currentTag makes
 * getNativeViewHierarchyManager return the manager stored under that tag instead of the superclass
 * one.
 */
package com.meituan.msc.uimanager.rlist;

import com.meituan.msc.jse.bridge.ReactApplicationContext;
import com.meituan.msc.uimanager.NativeViewHierarchyManager;
import com.meituan.msc.uimanager.UIViewOperationQueue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RListOperationQueue extends UIViewOperationQueue {

    /**
     * Keyed by tag in insertion order. putHierarchyManager replaces any earlier manager stored
     * under the same tag.
     */
    public final Map<Integer, NativeViewHierarchyManager> hierarchyManagers = new LinkedHashMap<>();

    /**
     * A negative value means no override, and getNativeViewHierarchyManager falls back to the superclass manager.
     */
    public int currentTag = -1;

    /**
     * getOperations returns this same list, not a copy, so clearOperations also empties any list a
     * caller is still holding.
     */
    public ArrayList<u> operations = new ArrayList<>();

    /**
     * When false, C and D only record into operations and the superclass never receives the
     * argument.
     */
    public boolean forwardOperations = true;

    public RListOperationQueue(ReactApplicationContext reactContext, RListViewHierarchyManager viewManagers, int rlistInstanceId) {
        super(reactContext, viewManagers, rlistInstanceId);
    }

    /**
     * 自定义创建view 操作,加入操作列表中
     *
     * @param createViewAction
     */
    @Override
    public void C(u createViewAction) {
        // Recorded before forwarding, so the entry is already in the list even if the superclass
        // call throws.
        operations.add(createViewAction);
        if (forwardOperations) {
            super.C(createViewAction);
        }
    }

    /**
     * 自定义更新view 操作,加入操作列表中
     *
     * @param updateViewAction
     */
    @Override
    public void D(u updateViewAction) {
        operations.add(updateViewAction);
        if (forwardOperations) {
            super.D(updateViewAction);
        }
    }

    @Override
    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        // Example: currentTag 5 with no manager stored under 5 makes Map.get return null, and that
        // null is returned instead of the superclass manager.
        if (currentTag < 0) {
            return super.getNativeViewHierarchyManager();
        }
        return hierarchyManagers.get(currentTag);
    }

    public void putHierarchyManager(int tag, RListViewHierarchyManager hierarchyManager) {
        hierarchyManagers.put(tag, hierarchyManager);
    }

    public void clearOperations() {
        operations.clear();
    }

    public ArrayList<u> getOperations() {
        return operations;
    }

    public NativeViewHierarchyManager getHierarchyManager(int tag) {
        return hierarchyManagers.get(tag);
    }

    /**
     * Setting -1 again restores the superclass manager for later getNativeViewHierarchyManager
     * calls.
     */
    public void setCurrentTag(int currentTag) {
        this.currentTag = currentTag;
    }

    public void setForwardOperations(boolean forwardOperations) {
        this.forwardOperations = forwardOperations;
    }
}
