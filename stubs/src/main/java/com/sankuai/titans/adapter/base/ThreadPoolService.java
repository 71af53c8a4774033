// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.adapter.base;

import com.sankuai.titans.protocol.services.IThreadPoolService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cached thread pool.
 */
public class ThreadPoolService implements IThreadPoolService {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public void executeOnThreadPool(String name, Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
