/*
 * Runs the logging worker loop: it takes write and send requests from a shared queue, appends
 * write entries to local log files, and hands each send to a single-thread executor as an upload
 * task. The loop blocks on threadLock when the queue is empty, and wakeUp releases it. Only one
 * upload runs at a time: while sendStatus is 10001, new send requests wait in pendingQueue. The
 * task's status callback moves them back to the main queue when it reports 10002. sendStatus is
 * read and written only while holding sendLock, so the loop and the executor thread see consistent
 * state.
 */
package com.dianping.networklog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.statistics.LoganStatistics;
import com.dianping.networklog.statistics.StatisticsManager;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public class LogDispatchThread implements Runnable {

    public final Handler handler;
    /**
     * Shared with the producers; run() polls it, and the upload completion callback appends the
     * deferred sends back onto it.
     */
    public final ConcurrentLinkedQueue<NetworkLogModel> queue;
    //队列为空时线程在此锁上等待
    public final Object threadLock = new Object();

    /**
     * 上报锁，改值得改变涉及到兑换队列，所以需要对该值进行锁操作
     */
    public final Object sendLock = new Object();
    @VisibleForTesting
    public volatile boolean running = true;
    @VisibleForTesting
    public volatile boolean waiting;

    /**
     * 等待队列，上报开始之后，后面的上报先存入等待队列中，上报完成之后再加入主队列
     */
    public final ConcurrentLinkedQueue<NetworkLogModel> pendingQueue = new ConcurrentLinkedQueue<NetworkLogModel>();

    /**
     * A single thread, so upload tasks never run in parallel, and the dispatch loop is never
     * blocked by network work.
     */
    @VisibleForTesting
    public final ExecutorService sendExecutor = Jarvis.newSingleThreadExecutor("LoganSend");
    public final NetworkMonitor networkMonitor;
    @VisibleForTesting
    public LoganFileManager fileManager;
    public long lastSpaceCheckTime;
    /**
     * Cached result of the last disk-space check, reused between checks; it starts false until
     * writeLog first checks.
     */
    public boolean hasSpace;
    public final NetworkConfig networkConfig;
    /**
     * Status of the upload in flight: 10001 is set when a task starts, and later values come from
     * the task's callback; it is accessed only under sendLock.
     */
    @VisibleForTesting
    public int sendStatus;

    public LogDispatchThread(ConcurrentLinkedQueue<NetworkLogModel> queue,
                             NetworkMonitor networkMonitor,
                             Handler handler,
                             NetworkConfig networkConfig) {
        this.queue = queue;
        this.fileManager = new LoganFileManager();
        this.networkMonitor = networkMonitor;
        this.handler = handler;
        this.networkConfig = networkConfig;
    }

    @VisibleForTesting
    public void prepareLogFiles() {
        final Context context = Logan.getContext();

        if (context == null) {
            return;
        }
        //初始化文件的操作
        fileManager.init(context);
    }

    @VisibleForTesting
    public void dispatch(NetworkLogModel log) {
        if (log == null || !log.isValid()) {
            return;
        }

        //区分上报和上传
        if (log.type == NetworkLogModel.ActionType.WRITE) {
            //将Log写入本地文件中
            writeLog(log.writeAction);
        } else if (log.type == NetworkLogModel.ActionType.SEND) {
            synchronized (sendLock) {
                if (sendStatus == 10001) {
                    //发送锁，避免第一次发送未结束，后面开始的发送已经执行避免切换
                    pendingQueue.add(log);
                } else {
                    //向网络端发送日志
                    sendLogToNet(log.sendAction);
                }
            }
        }
    }

    @VisibleForTesting
    public void sendLogToNet(SendAction sendAction) {
        //上报事件判断
        if (sendAction.sendType != 2
                && !networkConfig.isUploadAllowed(sendAction.getBaseParams())) {
            LoganLog.log("LoganThread",
                    "LoganThread -> doSendLog2Net 主动上报过于频繁，此次不允许上报");
            sendStatusMessage(sendAction.sendDate, -105);
            return;
        }
        //文件检查等操作
        prepareSendAction(sendAction);
        LoganLog.log("LoganThread", "LoganThread -> doSendLog2Net: action - " + sendAction.toString());
        logDebugMessage("LoganThread -> doSendLog2Net: action - " + sendAction.toString());

        TraceManager.getInstance().updateStatus(sendAction, TraceStatus.Status.UPLOAD_ING);

        UploadTask sendTask = new SendTask(sendAction);
        //上报结果监听：返回markdate
        sendTask.setUploadStatusListener(new Logan.UploadStatusListener() {

            @Override
            public void onLisenterUploadLogStatus(String date, int code) {
                sendStatusMessage(date, code);
            }
        });
        //上报流程控制
        sendTask.setStatusCallback(new UploadTask.StatusCallback() {
            @Override
            public void onStatusChanged(int status) {
                // The callback runs on the executor thread, so taking the lock keeps it from
                // changing status while dispatch is deciding whether to park a send.
                synchronized (sendLock) {
                    sendStatus = status;
                    //完成阶段
                    if (status == 10002) {
                        //将等待队列加入到主队列中去
                        queue.addAll(pendingQueue);
                        //清空等待队列
                        pendingQueue.clear();
                        //继续发送工作
                        wakeUp();
                    }
                }
            }
        });
        //上报过程中，转为上报锁，避免多个上报任务同时进行，run方法中会根据此状态跑到等待队列中
        sendStatus = 10001;
        sendExecutor.execute(sendTask);
        if (AppInfo.isFallbackId()) {
            StatisticsManager.getInstance().onSendStarted();
        }
    }

    @VisibleForTesting
    public void writeLog(WriteAction action) {
        if (LoganTime.currentTime() - lastSpaceCheckTime > 60 * 1000) {
            hasSpace = !fileManager.isLogRootFull();
        }

        lastSpaceCheckTime = LoganTime.currentTime();

        // With no space the entry is dropped; only a statistics event and an internal log line
        // record the loss.
        if (!hasSpace) {
            LoganStatistics.reportEvent("logan_input_write_nospace", -1, -1);
            LoganLog.log("LoganThread",
                    "LoganThread -> doWriteLog2File 磁盘已满");
            logDebugMessage("LoganThread -> doWriteLog2File 磁盘已满");
            return;
        }
        String tagString = null;
        // Tags are joined with "&", for example ["a","b"] becomes "a&b"; null tags give a null tag
        // string.
        if (action.tags != null) {
            tagString = TextUtils.join("&", action.tags);
        }

        // for replacing content of writing to files
        if (LoganConfig.replaceEnabled && LoganConfig.replacements != null && LoganConfig.replacements.size() > 0) {
            for (Pair<Pattern, String> pair : LoganConfig.replacements) {
                try {
                    Pattern pattern = pair.first;
                    action.content = pattern.matcher(action.content).replaceAll(pair.second);
                } catch (Exception e) {
                    // ignore exception.
                }
            }
        }
        //写入日志文件
        int result = fileManager.writeLog(action.type,
                action.content,
                action.timestamp,
                action.sequenceNo,
                action.threadName,
                action.logId,
                action.logLevel,
                tagString,
                action.timestampMillis);
        //统计
        StatisticsManager.getInstance().recordWriteResult(action.type, result);
    }

    public void logDebugMessage(String logDebugMessage) {
        fileManager.writeInternalLog(logDebugMessage);
    }

    @VisibleForTesting
    public void sendStatusMessage(String mark, int code) {
        Message message = handler.obtainMessage();
        message.what = 0x111;
        message.arg1 = code;
        message.obj = mark;

        handler.sendMessage(message);
    }

    /**
     * The loop sets waiting to false only while it holds the lock to check the queue and block in
     * wait(), so notify is sent only then. The check without the lock avoids locking in the common case, and it is repeated under
     * the lock.
     */
    public void wakeUp() {
        if (waiting) {
            return;
        }

        synchronized (threadLock) {
            if (waiting) {
                return;
            }

            threadLock.notify();
        }
    }

    @VisibleForTesting
    public void prepareSendAction(SendAction action) {
        //Inflates the files
        if (action.sendFileDir == null || action.sendFileDir.size() == 0) {
            Pair<List<File>, List<SendAction.FileInfo>> pair = fileManager.collectSendFiles(action.sendDate);
            //上传文件列表
            action.files = pair.second;
            //源文件
            action.sendFileDir = pair.first;
        }
        //获取设备id
        action.instanceId = AppInfo.getDeviceId();

        //是否为wifi
        action.isWifi = networkMonitor.isWifi();
        action.secureKey = this.fileManager.getWriterInfo();

        long fileSize = 0;
        StringBuilder result = new StringBuilder();

        // Builds filesInfo as "prefix:size|prefix:size", with the separator only between entries.
        // For files with prefixes a and b this gives "a:<kb>|b:<kb>"; fileSize sums the raw byte
        // lengths.
        for (SendAction.FileInfo info : action.files) {
            if (result.length() > 0) {
                result.append("|");
            }
            result.append(info.fileNamePrefix);
            result.append(":");
            long length = info.file.length();
            fileSize += length;
            result.append(LoganFiles.bytesToKb(length));
        }
        //文件大小
        action.fileSize = fileSize;
        //文件信息
        action.filesInfo = result.toString();
    }

    public String getLogDirectory() {
        return fileManager.getLogDirPath();
    }

    @Override
    public void run() {
        //文件准备操作
        prepareLogFiles();

        while (running) {
            try {
                NetworkLogModel log = queue.poll();

                if (log == null) {
                    // The queue is re-checked under the lock because a producer may add an entry
                    // and call wakeUp between the poll and acquiring the lock. waiting is false
                    // only during this check and wait.
                    synchronized (threadLock) {
                        waiting = false;
                        try {
                            if (running && queue.isEmpty()) {
                                threadLock.wait();
                            }
                        } finally {
                            waiting = true;
                        }
                    }
                } else { //有上报或者日志写入事件
                    dispatch(log);
                }
            } catch (InterruptedException e) {
            }
        }
    }

}
