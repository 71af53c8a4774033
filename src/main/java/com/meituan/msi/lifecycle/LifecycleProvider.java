/*
 * Gives access to an object's LifecycleCallbacks, the per-call hooks.
 */
package com.meituan.msi.lifecycle;

public interface LifecycleProvider {
    LifecycleCallbacks getLifecycleCallbacks();
}
