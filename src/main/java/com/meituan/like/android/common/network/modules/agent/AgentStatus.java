/*
 * Maps numeric agent status codes to display names. getStatusName scans every constant in turn and
 * returns "" for a code with no match, such as 5 or 10.
 */
package com.meituan.like.android.common.network.modules.agent;

public enum AgentStatus {
    CREATING(1, "创建中"),
    AUDITING(2, "审核中"),
    AUDIT_PASSED(3, "审核通过"),
    AUDIT_UN_PASSED(4, "审核不通过"),
    DELETED(8, "已删除"),
    OFFLINE(9, "已下线"),
    REPORTED(11, "被举报");

    private final int code;
    private final String name;

    AgentStatus(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static String getStatusName(int status) {
        for (AgentStatus agentStatus : AgentStatus.values()) {
            if (status == agentStatus.getCode()) {
                return agentStatus.getName();
            }
        }
        return "";
    }
}
