package com.sankuai.meituan.player.vodlibrary.preload;

import com.sankuai.meituan.player.vodlibrary.VideoInfo;

public interface IMTVodPreloadInternalListener extends IMTVodPreloadListener {

    /**
     * 预下载完成
     *
     * @param url 预下载的连接
     */
    @Override
    void onComplete(String url);

    /**
     * 预下载错误
     *
     * @param url       预下载的链接
     * @param errorCode 错误码
     * @param errorMsg  错误消息
     */
    @Override
    void onError(String url, int errorCode, String errorMsg);

    /**
     * Extends the public listener so internal callers also receive the traffic trace of a
     * download.
     */
    void onDownloadInfo(VideoInfo bgTrafficTrace);
}
