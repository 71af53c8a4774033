package com.dianping.networklog;

import android.text.TextUtils;

/**
 * One log line to write: its type, text and the values LoganFileManager.writeLog records with it.
 */
public class WriteAction {

    public int type;
    public String content;
    /**
     * The time the log was made.
     */
    public long timestamp;
    /**
     * The time the log is handed to the writer.
     */
    public long sequenceNo;
    public String threadName;
    /**
     * Id of the writing thread.
     */
    public long logId;
    /**
     * 1 when written on the main thread, else 0.
     */
    public int logLevel;
    public String[] tags;
    /**
     * Running index of the log (LogIndex).
     */
    public long timestampMillis;

    public boolean isValid() {
        return !TextUtils.isEmpty(content);
    }

    @Override
    public String toString() {
        return "WriteAction{type=" + type + ", content='" + content + "', thread=" + threadName + "}";
    }
}
