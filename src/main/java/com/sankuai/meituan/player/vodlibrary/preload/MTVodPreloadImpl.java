/*
 * Wraps a PreloadCache delegate so cached-size lookups for video preloads go through it. The
 * constructor keeps the application context, creates a statistic object for the given url, and
 * loads the reporter when needed. getCachedSize then simply forwards to the delegate.
 */
package com.sankuai.meituan.player.vodlibrary.preload;

import android.content.Context;

import com.sankuai.meituan.player.report.api.ReportFactory;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerStatistic;
import com.sankuai.meituan.player.vodlibrary.PlayerSelector;

/**
 * 视频预下载类
 * 文件大小的查询委托给传入的{@link PreloadCache}
 */
public class MTVodPreloadImpl implements PreloadCache{

    public PreloadCache listener;
    public Context appContext;
    public MTVodPlayerStatistic statistic;
    public String url;

    public MTVodPreloadImpl(Context context, PreloadCache listener, String url) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.url = url;
        this.statistic = new MTVodPlayerStatistic( context, null, url);
        // The reporter is loaded only when V2 reporting is switched on and ReportFactory has no
        // reporter yet, so an already loaded reporter is left in place.
        if (PlayerSelector.getInstance().isReporterSdkV2Enabled() && ReportFactory.getReporter() == null) {
            ReportFactory.tryLoad(context);
        }
    }

    @Override
    public long getCachedSize(String url) {
        // With no delegate the cached size is reported as 0, the same as nothing cached.
        return listener != null ? listener.getCachedSize(url) : 0 ;
    }
}
