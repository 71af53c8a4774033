// Stand-in for the Agora RTC SDK (io.agora.rtc2): the constants its callers read.
package io.agora.rtc2;

/**
 * Six constants of different groups equal 1, so values don't identify groups.
 */
public class Constants {
    public static final int ERR_OK = 0;
    public static final int ERR_FAILED = 1;
    public static final int ERR_INVALID_ARGUMENT = 2;

    public static final int LOG_LEVEL_INFO = 1;

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_RECONNECTING = 4;
    public static final int CONNECTION_STATE_FAILED = 5;

    public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
}
