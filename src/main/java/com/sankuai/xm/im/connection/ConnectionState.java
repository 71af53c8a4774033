package com.sankuai.xm.im.connection;

/**
 * State of the connection to the IM server as the connect listeners and the status queries report it.
 */
public enum ConnectionState {
    NONE_NET,
    CONNECTING,
    CONNECTED,
    AUTHENTICATING,
    DISCONNECTED,
    AUTH_FAILURE,
    KICKOFF,
    LOGOFF
}
