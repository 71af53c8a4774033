package com.sankuai.xm.login.manager.lvs;

/**
 * An address of the IM server's access layer.
 */
public class LvsSession {
    private String host;
    private int port;

    public LvsSession(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
