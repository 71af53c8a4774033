/*
 * Holds the data of a token login as public fields with plain getters and setters, on top of
 * LoginBean with type 1. Its fields match the cert bean field for field, including expiry time,
 * and it has no account. All fields start at 0 or null until a setter or direct field write
 * changes them.
 */
package com.sankuai.xm.login.beans;

public class TokenLoginBean extends LoginBean {
    // 状态
    public short status = 0;
    // ticket
    public String ticket = null;
    // 过期时间
    public long expireTime = 0L;
    // password
    public String password = null;
    // 登录应用的appKey
    public String appKey = null;
    // 登陆的设备Id
    public String deviceId = null;
    // 会话key
    public String sessionKey = null;

    /**
     * Fixes the inherited type at 1, distinct from the anonymous bean's 0 and the cert bean's 2.
     */
    public TokenLoginBean() {
        super(1);
    }

    public short getStatus() {
        return status;
    }

    public String getTicket() {
        return ticket;
    }

    public String getPassword() {
        return password;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stored as given without checks; a bean that never had it set reports 0.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
