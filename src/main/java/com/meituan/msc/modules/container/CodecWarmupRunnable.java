/*
 * Warms up preloaded resources, the platform codec list and the background executor, in that
 * order.
 */
package com.meituan.msc.modules.container;

import android.media.MediaCodecList;

import com.meituan.msc.common.utils.PreloadUtils;
import com.meituan.msc.extern.BackgroundTaskExecutor;

public class CodecWarmupRunnable implements Runnable {
    @Override
    public void run() {
        PreloadUtils.preload();
        // The constructed list is discarded, so only the work done while building it matters.
        new MediaCodecList(0);
        BackgroundTaskExecutor.warmup();
    }
}
