/*
 * Four plain lifecycle hooks with no arguments: create, destroy, pause and resume.
 */
package com.meituan.msi.lifecycle;

public interface Lifecycle2 {
    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();
}
