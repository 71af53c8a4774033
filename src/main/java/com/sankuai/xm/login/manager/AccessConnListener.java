package com.sankuai.xm.login.manager;

/**
 * A connection listener that an access policy filters.
 */
public abstract class AccessConnListener implements IConnectionListener {
    public abstract boolean allowAccessData(int type);

    public abstract boolean allowAccessConnectStatus(int status);
}
