/*
 * Implements the MSC page listener only to publish the first render of a page. Every other
 * callback is empty. pageFirstRender is a static BehaviorSubject that starts at FALSE, so a
 * subscriber that arrives later still receives the latest value immediately.
 */
package com.meituan.like.android.common.msc;

import android.os.IBinder;
import android.view.ViewGroup;

import com.meituan.msc.lib.interfaces.MSCPageListener;

import rx.subjects.BehaviorSubject;

public class PageListener implements MSCPageListener {
    // 页面首次渲染后变为 true
    public static BehaviorSubject<Boolean> pageFirstRender = BehaviorSubject.create(Boolean.FALSE);

    @Override
    public void onMPPaused(String s, IBinder iBinder) {

    }

    @Override
    public void onMPResumed(String s, IBinder iBinder) {

    }

    @Override
    public void onPageFirstRender(String s, String s1, ViewGroup viewGroup) {
        // The subject is shared by every instance, and this class never sets it back to FALSE.
        pageFirstRender.onNext(Boolean.TRUE);
    }

    @Override
    public void onPagePaused(String s, String s1, IBinder iBinder) {

    }

    @Override
    public void onPageResume(String s, String s1, IBinder iBinder) {

    }
}
