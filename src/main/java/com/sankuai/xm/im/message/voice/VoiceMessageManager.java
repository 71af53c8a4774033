/*
 * Records and plays voice messages through a VoiceService looked up once, adding file encryption
 * via CryptoProxy. An encrypted file is converted into a separate copy on a thread pool and that
 * copy is played; a wrapper listener deletes the copy when playback completes, fails or is
 * stopped. Recording wraps the caller's listener when the target path needs encryption, so the
 * finished file is encrypted in place before the caller is told. playingFile and playListener are
 * shared by the calling thread and the pool task, and stopPlayback clears them, which the task
 * reads as cancellation. Every entry point does nothing, or returns an error code, when no service
 * was found.
 */
package com.sankuai.xm.im.message.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.service.VoiceService;
import com.sankuai.xm.base.trace.TraceUtil;
import com.sankuai.xm.base.util.FileUtil;
import com.sankuai.xm.base.util.PermissionUtil;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.UUID;

/**
 * 语音消息的录制与播放管理
 */
public class VoiceMessageManager {

    // service.
    public final VoiceService service;

    /**
     * Written only on the encrypted path; the plain path gives the caller's listener straight to
     * the service.
     */
    public IAudioPlayListener playListener;
    /**
     * A null value tells a pending conversion task that playback was stopped before it ran.
     */
    public String playingFile;

    public VoiceMessageManager() {
        service = ServiceManager.getService(VoiceService.class);
    }


    /**
     * 释放语音服务
     */
    public void release() {
        if (service != null) {
            service.release();
        }
    }

    /**
     * 播放语音
     *
     * @param msguuid          消息uuid
     * @param localVoiceFile   语音文件在本地的路径
     * @param voicePlayerCheck 语音播放监听器
     */
    public void playVoiceMail(String msguuid, final String localVoiceFile, IAudioPlayListener voicePlayerCheck) {
        if (service != null) {
            IMLog.log("IMMgr.playVoiceMail, msguuid=%s, file=%s", msguuid, localVoiceFile);
            if (CryptoProxy.getInstance().isEncrypted(localVoiceFile)) {
                // Playback uses this converted copy, never the encrypted original.
                final String decodeFile = CryptoProxy.getInstance().getConvertedPath(localVoiceFile);
                playListener = new PlayListenerWrapper(voicePlayerCheck, decodeFile);
                playingFile = decodeFile;
                // 在线程池中解密后播放
                ThreadPoolScheduler.getInstance().submit(24, 3, TraceUtil.wrapRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (playingFile == null) {
                            //已取消
                            return;
                        }
                        // A nonzero result is failure: the source file is deleted and the listener
                        // gets an error instead of playback.
                        if (CryptoProxy.getInstance().crypt(localVoiceFile, decodeFile, 1) != 0) {
                            //解密失败
                            FileUtil.delete(localVoiceFile);
                            if (playListener != null) {
                                playListener.onError(null, -1004, 10006);
                            }
                            return;
                        }

                        // Plays through the wrapper so the converted copy is removed when playback
                        // ends.
                        service.play(decodeFile, playListener, 0);
                    }
                }));
            } else {
                playingFile = localVoiceFile;
                service.play(localVoiceFile, voicePlayerCheck, 0);
            }
        }
    }

    public final void deleteUnencrypted(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }
        // Deletes only when encryption is enabled and the file is not encrypted, so encrypted
        // originals survive, and nothing is deleted while encryption is off.
        if (CryptoProxy.getInstance().isEnabled() && !CryptoProxy.getInstance().isEncrypted(file)) {
            FileUtil.delete(file);
        }
    }

    /**
     * 开始语音录制
     *
     * @param listener 语音录制监听器
     * @return 0:成功;
     * 10017   没有权限;
     * 10100   服务对象为空;
     */
    public int startRecord(IRecordListener listener) {
        if (!PermissionUtil.checkRecordPermission(IMClient.getInstance().getContext(), false)) {
            return 10017;
        }
        if (service != null) {
            // Each recording gets a fresh UUID name with an .amr suffix under the voice file
            // directory.
            String filePath = IMClient.getInstance().getFilePath(2) + generateFileName() + ".amr";
            if (CryptoProxy.getInstance().needEncrypt(filePath)) {
                listener = new RecordListenerWrapper(listener);
            }
            service.startRecord(filePath, listener);
            // 0 only means the request reached the service; later failures come through the
            // listener.
            return 0;
        } else {
            return 10100;
        }
    }

    /**
     * 停止语音播放
     */
    public void stopPlayback() {
        if (service != null) {
            service.stopPlay();
            // Only the wrapper holds a converted copy to delete.
            if (playListener instanceof PlayListenerWrapper) {
                deleteUnencrypted(((PlayListenerWrapper) playListener).filePath);
            }
            // Clearing these lets a conversion task that has not started yet return early.
            playingFile = null;
            playListener = null;
        }
    }

    /**
     * 停止语音录制
     */
    public void stopRecording() {
        if (service != null) {
            service.stopRecord();
        }
    }

    public String generateFileName() {
        return UUID.randomUUID().toString();
    }

    public final class RecordListenerWrapper implements IRecordListener {
        public IRecordListener delegate;

        public RecordListenerWrapper(IRecordListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(String filePath) {
            if (delegate != null) {
                delegate.onError(filePath);
            }
        }

        @Override
        public void onFinish(long beginTs, long endTs, File file) {
            // 需要加密时，先复制到临时路径，再处理回原路径
            String srcPath = file.getAbsolutePath();
            CryptoProxy cp = CryptoProxy.getInstance();
            if (cp.needEncrypt(srcPath)) {
                String encryptPath = CryptoProxy.getInstance().getConvertedPath(srcPath);
                // The copy is converted back onto the original path; if the copy fails, conversion
                // is skipped, and the temporary copy is deleted either way.
                boolean encrypted = FileUtil.copyFile(srcPath, encryptPath)
                        && cp.crypt(encryptPath, srcPath, 2) == 0;
                FileUtil.delete(encryptPath);
                if (!encrypted) {
                    // On failure the caller gets onError with the original path and never
                    // onFinish.
                    onError(srcPath);
                    return;
                }
            }
            if (delegate != null) {
                delegate.onFinish(beginTs, endTs, file);
            }
        }

        @Override
        public void onStart(String filePath) {
            if (delegate != null) {
                delegate.onStart(filePath);
            }
        }
    }

    public final class PlayListenerWrapper implements IAudioPlayListener {
        public IAudioPlayListener delegate;

        public String filePath;

        public PlayListenerWrapper(IAudioPlayListener delegate, String filePath) {
            this.delegate = delegate;
            this.filePath = filePath;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The converted copy is deleted before the caller is notified.
            deleteUnencrypted(filePath);
            if (delegate != null) {
                delegate.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            deleteUnencrypted(filePath);
            if (delegate != null) {
                return delegate.onError(mp, what, extra);
            }
            // Without a delegate the error is reported as not handled.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (delegate != null) {
                delegate.onPrepared(mp);
            }
        }
    }
}
