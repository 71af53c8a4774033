/*
 * Maps each gender choice to its integer wire code, with -1 for no selection; getValue returns
 * that code.
 */
package com.meituan.like.android.common.network.modules.userinterest;

public enum UserGender {
    /**
     * 未选择
     */
    UNSELECTED(-1),
    /**
     * 女
     */
    FEMALE(0),
    /**
     * 男
     */
    MALE(1),
    /**
     * 保密
     */
    CONFIDENTIAL(2);

    private final int value;

    UserGender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
