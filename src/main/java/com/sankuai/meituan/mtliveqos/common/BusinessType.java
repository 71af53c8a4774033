package com.sankuai.meituan.mtliveqos.common;

/**
 * The business a QoS record belongs to.
 */
public enum BusinessType {
    LIVE("LIVE"),
    VOD("VOD");

    public final String value;

    BusinessType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
