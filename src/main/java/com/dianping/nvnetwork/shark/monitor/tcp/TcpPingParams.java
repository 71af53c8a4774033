/*
 * Holds the target host, the port (default 80) and the connect timeout in milliseconds (default
 * 1000) for TcpPinger; each with* setter returns the same instance so the calls can be chained.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

/**
 * TCP detect
 */
public class TcpPingParams {

    /**
     * While this is null or empty, TcpPinger returns a default result without connecting.
     */
    public String host;

    public int timeoutMillis = 1000;

    public int port = 80;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public TcpPingParams withHost(String host) {
        this.host = host;
        return this;
    }

    public TcpPingParams withPort(int port) {
        this.port = port;
        return this;
    }

    public TcpPingParams withTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

}
