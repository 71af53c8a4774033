/*
 * Collects log lines and upload requests from any thread into one shared lock-free queue. init
 * starts a daemon dispatch thread and hands it that queue, a Wi-Fi monitor, a main-thread handler
 * and the upload limits. enqueue wakes the dispatcher after each add. Because the dispatcher reads
 * the same queue, items added before init are still there when it starts. The context, debug flag
 * and appid are static state that the writer and upload code read through the getters.
 */
package com.dianping.networklog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.android.mmpaas.annotation.Init;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Logan, the app's local log: w() queues a line for its type, and the dispatch thread writes it to the day file of
 * that type; s() queues an upload of the given days' files to the Logan upload URL. Lines written before init wait
 * in the queue.
 */
public class Logan {

    public interface UploadStatusListener {
        void onLisenterUploadLogStatus(String date, int code);
    }

    public static volatile int appid;

    private static volatile Context sContext;
    private static volatile boolean sDebug;
    static volatile LogDispatchThread sDispatcher;
    /**
     * The queue is static and exists before init, so lines and uploads queued early are not lost
     * for lack of a dispatcher.
     */
    private static final ConcurrentLinkedQueue<NetworkLogModel> sQueue = new ConcurrentLinkedQueue<>();

    @Init(id = "logan.init", supportMultipleProcess = true)
    public static synchronized void init(Context context) {
        // A second call, or a null context, leaves the first setup in place. synchronized keeps
        // two threads from starting two dispatchers.
        if (sDispatcher != null || context == null) {
            return;
        }
        // Prefers the application context, which lives as long as the process, over whatever
        // context the caller passed.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Set from the manifest's debuggable flag. SendTask reads it to pick the test upload URL
        // when one is set.
        sDebug = (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Runs on the main looper and only logs: messages with this what code carry the upload
        // name in obj and its result in arg1.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x111) {
                    LoganLog.log("Logan", "upload " + msg.obj + " finished: " + msg.arg1);
                }
            }
        };
        LogDispatchThread dispatcher = new LogDispatchThread(sQueue, new NetworkMonitor(sContext), handler,
                new NetworkConfig());
        Thread thread = new Thread(dispatcher, "logan-dispatch");
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        // Published through the volatile field before start, so enqueue calls from other threads
        // can wake the dispatcher from then on.
        sDispatcher = dispatcher;
        thread.start();
    }

    public static void w(String log, int type) {
        w(log, type, null);
    }

    public static void w(String log, int type, String[] tags) {
        WriteAction action = new WriteAction();
        action.type = type;
        action.content = log;
        action.timestamp = LoganTime.currentTime();
        // sequenceNo gets the same value as timestamp here, so both hold the time of this call.
        action.sequenceNo = action.timestamp;
        action.threadName = Thread.currentThread().getName();
        action.logId = Thread.currentThread().getId();
        // Compares the caller's looper with the main looper, so a line logged from the UI thread
        // gets 1.
        action.logLevel = Looper.myLooper() == Looper.getMainLooper() ? 1 : 0;
        action.tags = tags;
        action.timestampMillis = LogIndex.nextIndex();
        NetworkLogModel model = new NetworkLogModel();
        model.type = NetworkLogModel.ActionType.WRITE;
        model.writeAction = action;
        enqueue(model);
    }

    /**
     * Uploads the logs of the given days (yyyy-MM-dd) for this user and business.
     */
    public static void s(String[] dates, String unionId, String bizId) {
        // A null array queues nothing; an empty array also queues nothing, because the loop never
        // runs.
        if (dates == null) {
            return;
        }
        // Queues one SendAction per date, with the date used as both file name and send date. For
        // example, two dates give two separate uploads.
        for (String date : dates) {
            SendAction action = new SendAction();
            action.fileName = date;
            action.sendDate = date;
            action.unionId = unionId;
            action.bizId = bizId;
            action.sendType = 1;
            // Before init there is no context, so the process name stays null.
            action.processName = sContext == null ? null : ProcessInfo.getProcessSuffix(sContext);
            NetworkLogModel model = new NetworkLogModel();
            model.type = NetworkLogModel.ActionType.SEND;
            model.sendAction = action;
            enqueue(model);
        }
    }

    private static void enqueue(NetworkLogModel model) {
        // Models that fail isValid are dropped without notice. For writes, that means a null or
        // empty content.
        if (!model.isValid()) {
            return;
        }
        sQueue.add(model);
        // The volatile field is read once, so the null check and the wakeUp call use the same
        // dispatcher.
        LogDispatchThread dispatcher = sDispatcher;
        if (dispatcher != null) {
            dispatcher.wakeUp();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean getDebug() {
        return sDebug;
    }

    public static int getAppId() {
        return appid;
    }

    /**
     * The app's build, as its version code.
     */
    public static String getBuildId() {
        // Gives an empty string before init.
        return sContext == null ? "" : AppInfo.getVersionCodeString(sContext);
    }

    /**
     * Logan's own data directory.
     */
    public static String getPath() {
        // Resolves to the logan folder under the app's files directory, or an empty string before
        // init.
        return sContext == null ? "" : new File(sContext.getFilesDir(), "logan").getAbsolutePath();
    }

    public static void onListenerLogWriteStatus(String message, int code) {
        LoganLog.log("Logan", "write status " + message + ": " + code);
    }
}
