package com.sankuai.xm.im.utils;

/**
 * The name some IM classes use for {@link IMLog}.
 */
public class ImLog extends IMLog {
}
