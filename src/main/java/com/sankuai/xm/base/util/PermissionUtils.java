package com.sankuai.xm.base.util;

/**
 * The name some callers use for {@link PermissionUtil}.
 */
public class PermissionUtils extends PermissionUtil {
}
