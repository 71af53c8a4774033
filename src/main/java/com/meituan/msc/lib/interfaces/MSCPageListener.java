package com.meituan.msc.lib.interfaces;

import android.os.IBinder;
import android.view.ViewGroup;

/**
 * Page lifecycle of mini-programs, for the host. Registered in ServiceLoader.
 */
public interface MSCPageListener {
    void onMPPaused(String appId, IBinder token);

    void onMPResumed(String appId, IBinder token);

    void onPageFirstRender(String appId, String pagePath, ViewGroup decorView);

    void onPagePaused(String appId, String pagePath, IBinder token);

    void onPageResume(String appId, String pagePath, IBinder token);
}
