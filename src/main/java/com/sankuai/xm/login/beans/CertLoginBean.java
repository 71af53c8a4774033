/*
 * Holds the data of a certificate-style login as public fields with plain getters and setters, on
 * top of LoginBean with type 2. It has the same fields as the token bean, including an expiry
 * time, and has no account. Every field starts at 0 or null, and no setter validates or transforms
 * its value.
 */
package com.sankuai.xm.login.beans;

public class CertLoginBean extends LoginBean {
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
     * Fixes the inherited type at 2; the anonymous bean uses 0 and the token bean uses 1, so
     * getType() tells the three apart.
     */
    public CertLoginBean() {
        super(2);
    }

    public short getStatus() {
        return status;
    }

    public String getTicket() {
        return ticket;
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

    public String getPassword() {
        return password;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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
     * The value is stored as given with no range check; 0 remains when it is never set.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
