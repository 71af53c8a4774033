package com.meituan.msc.uimanager;

/**
 * The queue of view operations (create, update, manage children) the native renderer runs on the
 * UI thread.
 */
public class UIViewOperationQueue {
    public interface UIOperation {
        void execute();
    }
}
