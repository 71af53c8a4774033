/*
 * Process-wide logger with static settings set once by init and a single instance built on first
 * use. verbose and debug send text to Logan with type 2 or 3. error goes through logToRaptor to
 * CodeLogger, keyed by the throwable's class. Both paths also pass the raw message to LogWriter
 * for Logcat output. enabled gates every path. init should run before the first getInstance,
 * because the instance copies debugMode only once, when it is built.
 */
package com.rentenia.android.logger;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;

public final class KLLogger {

    /**
     * volatile lets the unsynchronized first check in init see a write made inside the lock by
     * another thread.
     */
    public volatile static boolean initialized = false;
    public static   boolean enabled = true;
    public static   boolean debugMode = false;
    public LogWriter logWriter;
    public static RaptorTagsProvider tagsProvider;

    public static void init(boolean enableCLLogFromService,  boolean debugFromAnt,RaptorTagsProvider tagsProviderParam) {
        // Only the first call takes effect; later calls keep the original settings.
        if (initialized) {
            return;
        }

        synchronized (KLLogger.class) {
            if (initialized) {
                return;
            }
            enabled = enableCLLogFromService;
            debugMode = debugFromAnt;
            tagsProvider = tagsProviderParam;
            initialized = true;
        }
    }

    public KLLogger() {
        // debugMode is read only here, so changing it after the singleton exists does not affect
        // Logcat output.
        logWriter = new LogWriter(debugMode);
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final KLLogger INSTANCE = new KLLogger();

        public static KLLogger getInstance() {
            return INSTANCE;
        }
    }

    public static KLLogger getInstance() {
        return SingletonHolder.getInstance();
    }

    public void logToLogan(int type, String[] tag, @NonNull String message, Object... args) {
        if (!enabled) {
            return;
        }

        // Despite the annotation, a null message is replaced rather than passed on.
        if (message == null) {
            message = "NULL MESSAGE";
        }
        String logContent = LogFormatter.formatWithThrowable(null,message, args);
        Logan.w(logContent, type, tag);
        logWriter.log( LogWriter.LogLevel.I,null, message, args);
    }

    /**
     * 上报到 codelog，并在 debug 模式下输出到 Logcat
     * @param throwable 附带的异常，可为 null
     * @param tag 上报的 tag，其中的英文逗号会替换为全角逗号
     * @param message 上报的内容
     **/

    public void logToCodelog(Throwable throwable, String tag, Class clz, @NonNull String message, Object... args) {
        if (!enabled) {
            return;
        }
        try {
            if (message == null) {
                message = "NULL MESSAGE";
            }
            String logContent = LogFormatter.formatWithThrowable(throwable,message, args);
              if (tag!=null&&tag.contains(",")){
                tag = tag.replace(",","，");
            }
            com.dianping.codelog.CodeLogger.report(clz, tag, logContent);
            logWriter.log( LogWriter.LogLevel.E, throwable, message, args);
        }catch (Exception e2){
            logWriter.log( LogWriter.LogLevel.E, e2, String.format("logToRaptor error,original message is %s",message), args);
        }

    }

    public void logToRaptor(Throwable throwable, String tag, @NonNull String message, Object... args) {
        Class clz = null;
        if (throwable == null){
            // Without a throwable the report is filed under Class.class; with one, under the
            // throwable's runtime class.
            clz = Class.class;
        }else {
            clz = throwable.getClass();
        }

        logToCodelog(throwable, tag, clz, message, args);
    }

    public void verbose(@NonNull String message, Object... args) {
        logToLogan(2, null, message, args);
    }

    public void debug(@NonNull String message, Object... args) {
        logToLogan(3, null, message, args);
    }

    public void error(Throwable throwable, @NonNull String message, Object... args) {
        logToRaptor(throwable, null, message, args);
    }

}
