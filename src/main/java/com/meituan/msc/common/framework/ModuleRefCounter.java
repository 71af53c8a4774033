/*
 * Tracks which loaders hold each app, using two maps from appId to lists of loader ids. Module
 * refs are kept in the calling process. Page refs and the current page go through remote, which in
 * the main process is a local DefaultRefCounter and elsewhere an IPC proxy to the main process, so
 * all page bookkeeping lands in the main process. addAppRef and releaseAppRef update both sides,
 * and hasMultipleRefs reads the page map.
 */
package com.meituan.msc.common.framework;

import androidx.annotation.NonNull;

import com.meituan.msc.common.process.ProcessUtils;
import com.meituan.msc.common.process.ipc.IPCInvoke;
import com.meituan.msc.common.utils.CollectionUtils;
import com.meituan.msc.modules.apploader.AppLoadParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleRefCounter {
    /**
     * These are lists, not counters, so the same loader id can appear twice and each add needs its
     * own remove; an appId key is dropped once its list is empty.
     */
    public static final HashMap<String, List<Integer>> moduleRefCounts = new HashMap<>();
    public static final HashMap<String, List<Integer>> pageRefCounts = new HashMap<>();

    /**
     * Reset to an empty string, not null, when the last module ref is removed.
     */
    public static String currentModule = null;

    public static String currentPage = null;

    /**
     * Chosen once per process in the static block below and never reassigned here.
     */
    @NonNull
    public static RefCounter remote;

    static {
        if (ProcessUtils.isMainProcess()) {
            remote = new DefaultRefCounter();
        } else {
            // The proxy targets DefaultRefCounter in the MAIN process, so its calls run the static
            // page methods there.
            remote = (RefCounter) IPCInvoke.getProxy(DefaultRefCounter.class, ProcessUtils.MAIN);
        }
    }

    /**
     * The local value is stored as the current module, while the same value is sent through remote
     * as the current page.
     */
    public static void setCurrentModule(String module) {
        synchronized (ModuleRefCounter.class) {
            currentModule = module;
        }
        remote.setCurrentPage(module);
    }

    public static void setCurrentPageLocked(String module) {
        synchronized (ModuleRefCounter.class) {
            currentPage = module;
        }
    }

    public static void addAppRef(String appId, AppLoadParams loadParams) {
        addModuleRefLocked(appId, loadParams.getLoaderId());
        remote.addPageRef(appId, loadParams.getLoaderId());
    }

    /**
     * Reads this process's page map: two addAppRef calls with loader 3 in the main process give
     * [3, 3], which returns true even though only one loader is involved.
     */
    public static boolean hasMultipleRefs(String appId) {
        synchronized (ModuleRefCounter.class) {
            List<Integer> counts = pageRefCounts.get(appId);
            return !CollectionUtils.isEmpty(counts) && counts.size() > 1;
        }
    }

    public static void releaseAppRef(String appId, AppLoadParams loadParams) {
        removeModuleRefLocked(appId, loadParams.getLoaderId());
        remote.removePageRef(appId, loadParams.getLoaderId());
    }

    public static void addModuleRefLocked(String appId, int nodeId) {
        synchronized (ModuleRefCounter.class) {
            List<Integer> counts = moduleRefCounts.get(appId);
            if (counts == null) {
                counts = new ArrayList<>();
            }

            counts.add(nodeId);
            moduleRefCounts.put(appId, counts);
        }
    }

    public static void removeModuleRefLocked(String appId, int nodeId) {
        synchronized (ModuleRefCounter.class) {
            List<Integer> counts = moduleRefCounts.get(appId);
            if (counts != null) {
                // Boxing with Integer.valueOf makes List.remove drop one occurrence of the id
                // rather than use it as an index; with [3, 5], removing 5 leaves [3], while
                // remove(int 5) would be out of bounds.
                counts.remove(Integer.valueOf(nodeId));
            }
            if (CollectionUtils.isEmpty(counts)) {
                moduleRefCounts.remove(appId);
            }
            // Once no app holds a module ref, currentModule is cleared to an empty string.
            if (moduleRefCounts.isEmpty()) {
                currentModule = "";
            }
        }
    }

    /**
     * This is the entry point that DefaultRefCounter calls, in whichever process it runs; the lock
     * is taken inside addPageRefLocked.
     */
    public static void addPageRef(String appId, int nodeId) {
        addPageRefLocked(appId, nodeId);
    }

    public static void removePageRef(String appId, int nodeId) {
        removePageRefLocked(appId, nodeId);
    }

    public static void setCurrentPage(String module) {
        setCurrentPageLocked(module);
    }

    public static void addPageRefLocked(String appId, int nodeId) {
        synchronized (ModuleRefCounter.class) {
            List<Integer> counts = pageRefCounts.get(appId);
            if (counts == null) {
                counts = new ArrayList<>();
            }

            counts.add(nodeId);
            pageRefCounts.put(appId, counts);
        }
    }

    public static void removePageRefLocked(String appId, int nodeId) {
        synchronized (ModuleRefCounter.class) {
            List<Integer> counts = pageRefCounts.get(appId);
            if (counts != null) {
                counts.remove(Integer.valueOf(nodeId));
            }
            if (CollectionUtils.isEmpty(counts)) {
                pageRefCounts.remove(appId);
            }
            // Once no app holds a page ref, currentPage is cleared to an empty string.
            if (pageRefCounts.isEmpty()) {
                currentPage = "";
            }
        }
    }

    public interface RefCounter {
        void setCurrentPage(String module);

        void addPageRef(String appId, Integer nodeId);

        void removePageRef(String appId, Integer nodeId);
    }

    /**
     * Bridges the RefCounter interface to the static page methods. In the main process, both
     * direct calls and IPC calls end here, and each Integer nodeId is unboxed to an int on the
     * way.
     */
    public static class DefaultRefCounter implements RefCounter {
        @Override
        public void setCurrentPage(String module) {
            ModuleRefCounter.setCurrentPage(module);
        }

        @Override
        public void addPageRef(String appId, Integer nodeId) {
            ModuleRefCounter.addPageRef(appId, nodeId);
        }

        @Override
        public void removePageRef(String appId, Integer nodeId) {
            ModuleRefCounter.removePageRef(appId, nodeId);
        }
    }
}
