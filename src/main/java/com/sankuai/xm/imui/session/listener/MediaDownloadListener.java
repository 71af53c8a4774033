/*
 * Mirrors download callbacks onto the presenter's message list: failure, progress and success each
 * call updateMessageFileStatus with status 7, 6 or 8 and a progress value, and state changes are
 * ignored. That method finds each message whose raw MessageSendInfo contains the download key,
 * sets its fail flag and progress, and posts a view callback to the UI thread. When a FileMessage
 * finishes, it may also store a file suffix taken from the local path and write it to the
 * database.
 */
package com.sankuai.xm.imui.session.listener;

import android.text.TextUtils;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.base.util.FileNameUtils;
import com.sankuai.xm.file.util.FileSuffixUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.MessageSendInfo;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.ISessionView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

/**
 * 多媒体文件下载监听器，更新UIMessage
 */
public class MediaDownloadListener implements DownloadOperationListener {
    private final SessionPresenter mSessionPresenter;

    public MediaDownloadListener(SessionPresenter presenter) {
        this.mSessionPresenter = presenter;
    }

    // status: 6 下载中, 7 失败, 8 成功
    private void updateMessageFileStatus(String key, String file, int status, int progress) {
        // Without a key no message can be matched, so the call is dropped.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(file)) {
            return;
        }
        // Every matching message is updated, so a key shared by several messages updates each of
        // them; the scan runs on the calling thread and only the view call is posted.
        for (UIMessage message : mSessionPresenter.getMessageList()) {
            if (message.getRawMsg() instanceof MessageSendInfo && ((MessageSendInfo) message.getRawMsg()).containsUrl(key)) {
                MessageSendInfo messageSendInfo = (MessageSendInfo) message.getRawMsg();

                // 文件消息不带文件后缀，先做兼容处理
                if (messageSendInfo instanceof FileMessage) {
                    if (status == 8) {
                        FileMessage fileMessage = (FileMessage) messageSendInfo;
                        String filePath = fileMessage.getFilePath();
                        String oldFileName = fileMessage.getName();
                        // A suffix is looked up only when the stored name is empty or has none; a
                        // name that already has a suffix yields null, which skips the update
                        // below.
                        String fileSuffix = !TextUtils.isEmpty(oldFileName) && FileNameUtils.hasSuffix(oldFileName) ? null : FileSuffixUtils.getSuffix(filePath);
                        // The suffix is stored only if it is known and the lowercased name does
                        // not already end with it, and only the reserve32One column is written.
                        if (!TextUtils.isEmpty(fileSuffix) && FileNameUtils.isKnownSuffix(fileSuffix) && (oldFileName == null || !oldFileName.toLowerCase().endsWith(fileSuffix))) {
                            fileMessage.setFileSuffix(fileSuffix);
                            DBProxy.getInstance().getMessageDBProxy().updateMessage(MessageUtils.imMessageToDBMessage(fileMessage), new String[]{"reserve32One"}, null);
                        }
                    }
                }

                // Only a failure (7) sets the fail flag. Progress and success
                // clear it.
                message.setMediaDownloadFail(status == 7);
                message.setProgress(progress);
                // The view is fetched inside the posted task, so a view gone by the time it runs
                // is skipped.
                ThreadPoolScheduler.getInstance().runOnUiThread(() -> {
                    ISessionView sessionView = mSessionPresenter.getView();
                    if (sessionView != null) {
                        sessionView.onFileStatusChanged(messageSendInfo.getMsgUuid(), key, status, progress);
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(String key, String file, int errorState, String errorInfo) {
        // Failure resets progress to 0.
        updateMessageFileStatus(key, file, 7, 0);
        LogUtil.reportLoganWithTag("MediaDownloadListener", "onFailure url[" + key + "] download failed: " + errorInfo);
    }

    @Override
    public void onStateChanged(String key, String file, int curState) {
        // no op
    }

    @Override
    public void onSuccess(String key, String file) {
        // Success always reports progress 100.
        updateMessageFileStatus(key, file, 8, 100);
        LogUtil.reportLoganWithTag("MediaDownloadListener", "onSuccess url[" + key + "] download success, local path: " + file);
    }

    @Override
    public void onProgress(String key, String file, int progress) {
        updateMessageFileStatus(key, file, 6, progress);
    }
}
