package com.sankuai.xm.base;

/**
 * Lets every account see all data and connection states.
 */
public class DefaultAccessPolicy implements AccessPolicy {
    @Override
    public boolean allowAccessData(int type) {
        return true;
    }

    @Override
    public boolean allowAccessConnectStatus(int status) {
        return true;
    }
}
