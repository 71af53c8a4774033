/*
 * Counts nothing: wrapConnection returns the connection it was given, unwrapped.
 */
package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;

/**
 * HttpURLConnection 流量监控：包装连接以统计流量（本构建不做统计，原样返回连接）
 */
public final class HttpURLConnectionWrapper {

    private HttpURLConnectionWrapper() {
    }

    public static URLConnection wrapConnection(URLConnection connection) {
        return connection;
    }
}
