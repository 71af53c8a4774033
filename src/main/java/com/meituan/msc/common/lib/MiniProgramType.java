/*
 * Two program types, MMP and MSC, each with its int value.
 */
package com.meituan.msc.common.lib;

public enum MiniProgramType {
    MMP(1),
    MSC(2);

    public int value;

    MiniProgramType(int value) {
        this.value = value;
    }
}
