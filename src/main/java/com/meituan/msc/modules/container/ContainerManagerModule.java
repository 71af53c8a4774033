/*
 * Keeps the containers that show one engine in a list whose last entry counts as the top. A
 * container is added once, moved to the end when resumed and dropped when removed; pausing only
 * hides it. Index lookups, the top container and page lookups all read this list, and they reach
 * pages through each container's page stack and that stack's current page.
 */
package com.meituan.msc.modules.container;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.meituan.msc.modules.page.Page;
import com.meituan.msc.modules.page.PageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * The containers that show one engine, in the order they started (the last is on top), as
 * BaseContainerPage registers them from its lifecycle.
 */
public class ContainerManagerModule implements ContainerManager {
    /**
     * Copy-on-write, so the loop in getContainerById and the copy in getContainers work on a
     * snapshot while containers are added or moved.
     */
    public final List<BaseContainerPage> containers = new CopyOnWriteArrayList<>();
    /**
     * Becomes true on the first add and stays true even after every container is removed.
     */
    public boolean launchedPage;

    @Override
    public boolean hasLaunchedPage() {
        return launchedPage;
    }

    @Override
    public int getPageCount() {
        return containers.size();
    }

    @Override
    public boolean isAvailable() {
        return !containers.isEmpty();
    }

    @Nullable
    @Override
    public PageStack getPageStackAt(int index) {
        ContainerPage container = getContainerAt(index);
        return container == null ? null : container.getCurrentPage();
    }

    @Nullable
    @Override
    public ContainerPage getContainerAt(int index) {
        // An index out of range, e.g. -1 or the list size, gives null instead of throwing.
        return index >= 0 && index < containers.size() ? containers.get(index) : null;
    }

    @Override
    public boolean containsContainer(int index) {
        return getContainerAt(index) != null;
    }

    @Nullable
    @Override
    public Page findPageStack(int index) {
        // Works like getPageAt: gives the current page of the page stack at that index.
        return getPageAt(index);
    }

    @Nullable
    @Override
    public Activity getActivity() {
        ContainerPage top = getTopContainer();
        return top == null ? null : top.getActivity();
    }

    @Nullable
    @Override
    public Page getTopPage() {
        PageStack top = getTopPageStack();
        return top == null ? null : top.getCurrentPage();
    }

    @Nullable
    @Override
    public Page getPageAt(int index) {
        PageStack pageStack = getPageStackAt(index);
        return pageStack == null ? null : pageStack.getCurrentPage();
    }

    @Nullable
    @Override
    public ContainerPage getTopContainer() {
        // The last entry is the top.
        return containers.isEmpty() ? null : containers.get(containers.size() - 1);
    }

    @Override
    public void setContainerVisible(BaseContainerPage container, boolean visible) {
        container.setVisible(visible);
    }

    @Override
    public void removeContainer(BaseContainerPage container) {
        containers.remove(container);
    }

    @NonNull
    @Override
    public List<ContainerPage> getContainers() {
        // Returns a copy, so callers cannot change the manager's list through it.
        return new ArrayList<ContainerPage>(containers);
    }

    @Override
    public void addContainer(BaseContainerPage container) {
        // Adding a container that is already present keeps its position but still marks a page as
        // launched.
        if (!containers.contains(container)) {
            containers.add(container);
        }
        launchedPage = true;
    }

    @Nullable
    @Override
    public PageStack getTopPageStack() {
        ContainerPage top = getTopContainer();
        return top == null ? null : top.getCurrentPage();
    }

    @Nullable
    @Override
    public ContainerPage getContainerById(int containerId) {
        for (BaseContainerPage container : containers) {
            if (container.getContainerId() == containerId) {
                return container;
            }
        }
        return null;
    }

    /**
     * A paused container is hidden; a resumed one is shown and moves to the top.
     */
    @Override
    public void pauseContainer(BaseContainerPage pageData) {
        setContainerVisible(pageData, false);
    }

    @Override
    public void resumeContainer(BaseContainerPage pageData) {
        // Removing and then adding moves the container to the end, which is the top: [A, B, C]
        // with A resumed becomes [B, C, A].
        containers.remove(pageData);
        containers.add(pageData);
        setContainerVisible(pageData, true);
    }
}
