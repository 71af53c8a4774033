package com.sankuai.xm.imui.listener;

/**
 * 与业务无关的下载状态监听
 */
public interface IDownloadListener {

    /**
     * 下载过程中下载进度回调
     */
    void onProgress(String uri, int processInPermillage);

    /**
     * 任务下载成功
     *
     * @param savePath 任务保存的本地文件路径
     */
    void onSuccess(String uri, String savePath);

    /**
     * 任务下载失败
     */
    void onFailure(String uri, int errCode, String errMsg);
}
