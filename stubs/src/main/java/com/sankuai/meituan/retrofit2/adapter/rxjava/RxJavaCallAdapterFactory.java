// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2.adapter.rxjava;

import rx.Scheduler;

/**
 * The named form of f_2.
 */
public final class RxJavaCallAdapterFactory extends f_2 {

    private RxJavaCallAdapterFactory(Scheduler scheduler) {
        super(scheduler);
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory(null);
    }

    public static RxJavaCallAdapterFactory createWithScheduler(Scheduler scheduler) {
        return new RxJavaCallAdapterFactory(scheduler);
    }
}
