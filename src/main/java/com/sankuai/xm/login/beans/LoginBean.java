/*
 * Base for the login beans, which pass 0, 1 or 2 to the constructor to fix type; sequence and
 * server start at 0 and null and are set later through setters.
 */
package com.sankuai.xm.login.beans;

import com.sankuai.xm.login.manager.lvs.LvsSession;

public class LoginBean {
    public int type = 0;
    // 登陆seq
    public int sequence;
    public LvsSession server;

    public LoginBean(int type) {
        this.type = type;
    }

    public LvsSession getServer() {
        return server;
    }

    public int getSequence() {
        return sequence;
    }

    public int getType() {
        return type;
    }

    public void setServer(LvsSession server) {
        this.server = server;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
