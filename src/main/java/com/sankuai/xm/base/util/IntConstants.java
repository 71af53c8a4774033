/*
 * Holds one shared boxed Integer constant.
 */
package com.sankuai.xm.base.util;

/**
 * int常量定义
 */
public final class IntConstants {
    public static final Integer value = 0x003DC54D;
}
