package com.sankuai.meituan.Lifecycle;

/**
 * Told when an activity is destroyed while no activity is started.
 */
public interface DestroyListener {

    void onDestroy();
}
