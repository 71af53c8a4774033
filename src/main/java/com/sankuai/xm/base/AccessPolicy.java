package com.sankuai.xm.base;

/**
 * Decides which data and which connection states an account may see.
 */
public interface AccessPolicy {
    boolean allowAccessData(int type);

    boolean allowAccessConnectStatus(int status);
}
