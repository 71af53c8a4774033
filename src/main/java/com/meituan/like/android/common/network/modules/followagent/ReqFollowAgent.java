/*
 * Request body holding a single follow id, set at construction.
 */
package com.meituan.like.android.common.network.modules.followagent;

public class ReqFollowAgent {
    public String followId;

    public ReqFollowAgent(String followId) {
        this.followId = followId;
    }
}
