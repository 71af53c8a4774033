package com.meituan.mtwebkit;

import com.meituan.mtwebkit.internal.channel.MessageReporter;
import com.meituan.mtwebkit.internal.LoganReporter;
import com.meituan.mtwebkit.internal.CrashReporter;
import com.meituan.mtwebkit.internal.reporter.EventReporter;

import java.util.Map;

/**
 * 供 MTWebKit 内部调用的日志上报方法
 */
public class MTWebViewInternalExport {

    /**
     * crash 上报
     * @param throwable throwable
     */
    public static void crashReport(Throwable throwable) {
        // Every method in this class forwards its arguments unchanged. No null checks or filtering
        // happen here.
        CrashReporter.report(throwable);
    }

    /**
     * 通用的事件上报
     * @param name        event name
     * @param code        event code
     * @param attachInfos attach info
     */
    public static void dataReport(String name, long code, Map<String, Object> attachInfos) {
        // code is a long and attachInfos is passed through as the same map.
        EventReporter.report(name, code, attachInfos);
    }

    /**
     * logan 日志上报
     * @param tag     tag
     * @param message message
     * @param throwable throwable
     */
    public static void loganReport(String tag, String message, Throwable throwable) {
        LoganReporter.log(tag, message, throwable);
    }

    /**
     * 消息上报
     */
    public static void messageReport(String toast, String taskName, String trace) {
        // The argument order (toast, taskName, trace) must match the reporter's parameter order.
        MessageReporter.report(toast, taskName, trace);
    }
}
