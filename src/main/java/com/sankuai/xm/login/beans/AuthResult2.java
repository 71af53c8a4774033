package com.sankuai.xm.login.beans;

/**
 * Answer of the IM server to an authentication: the code (0: accepted), the account and its tokens.
 */
public class AuthResult2 {
    private int resCode;
    private long uid;
    private String xmToken;
    private long serverTime;

    public AuthResult2(int resCode, long uid, String xmToken, long serverTime) {
        this.resCode = resCode;
        this.uid = uid;
        this.xmToken = xmToken;
        this.serverTime = serverTime;
    }

    public int getResCode() {
        return resCode;
    }

    public long getUid() {
        return uid;
    }

    public String getXmToken() {
        return xmToken;
    }

    public long getServerTime() {
        return serverTime;
    }

    public boolean isSuccess() {
        return resCode == 0;
    }
}
