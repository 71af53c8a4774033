/*
 * Holds the data of an anonymous login as public fields with plain getters and setters, on top of
 * LoginBean with type 0. Every field starts at 0 or null and is only changed through its setter or
 * by direct field access. Unlike the token and cert beans, it carries an account and no expiry
 * time.
 */
package com.sankuai.xm.login.beans;

public class AnonymousLoginBean extends LoginBean {
    // 状态
    public short status = 0;
    /**
     * Account name used for the login; stays null until a caller sets it.
     */
    public String account = null;
    // password
    public String password = null;
    // 登录应用的appKey
    public String appKey = null;
    // ticket信息
    public String ticket = null;
    // 登陆的设备Id
    public String deviceId = null;
    // 会话key
    public String sessionKey = null;

    /**
     * Fixes the inherited type at 0, which getType() then reports for every instance of this
     * class.
     */
    public AnonymousLoginBean() {
        super(0);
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

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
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

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
