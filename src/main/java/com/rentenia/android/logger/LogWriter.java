/*
 * Writes formatted messages to Logcat under the tag KLLogger when enabled, choosing the
 * android.util.Log method that matches each LogLevel. It passes its ignoredClasses set to
 * LogFormatter, so the reported caller is the first frame outside the logging classes.
 */
package com.rentenia.android.logger;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class LogWriter {


    public String tag = "KLLogger";

    public boolean enabled;
    // 定位调用方时跳过的日志框架内部类
    public Set<String> ignoredClasses = new HashSet<String>() {{
     add(LogWriter.class.getName());
     add(KLLogger.class.getName());
     add(LogFormatter.class.getName());
    }};

    public LogWriter(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(LogLevel logLevel, Throwable throwable, @NonNull String message, @Nullable Object... args) {
        // When disabled, nothing is formatted, so the caller lookup and stack walk cost nothing.
        if (!isEnabled()) {
            return;
        }
        String logText = LogFormatter.buildLogMessage(ignoredClasses, throwable,message, args);
        switch (logLevel){
            case WTF:
                Log.wtf(tag, logText);
                break;
            case E:
                Log.e(tag, logText);
                break;
            case W:
                Log.w(tag, logText);
                break;
            case I:
                Log.i(tag, logText);
                break;
            case ACT:
                // ACT has no Log method of its own and is written at info level.
                Log.i(tag, logText);
                break;
            case D:
                Log.d(tag, logText);
                break;
            case V:
                Log.v(tag, logText);
                break;
        }
    }

    public final boolean isEnabled(){
        return enabled;
    }


    public enum LogLevel {
        WTF,
        E,
        W,
        I,
        ACT,
        D,
        V,
    }
}
