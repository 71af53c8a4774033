package com.sankuai.xm.base.util;

/**
 * The name some callers use for {@link StringUtils}.
 */
public class StringUtil extends StringUtils {
}
