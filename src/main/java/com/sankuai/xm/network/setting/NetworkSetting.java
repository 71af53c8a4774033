package com.sankuai.xm.network.setting;

/**
 * Settings of the connection: the IM server the SDK connects to. The default is the server on this
 * machine (the in-process stand-in).
 */
public class NetworkSetting {
    private String host = "127.0.0.1";
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
