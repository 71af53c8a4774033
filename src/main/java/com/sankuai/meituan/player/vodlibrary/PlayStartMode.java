/*
 * Names two start modes, FROM_BEGIN and FROM_RESUME, with no data attached.
 */
package com.sankuai.meituan.player.vodlibrary;

public enum PlayStartMode {
    FROM_BEGIN,
    FROM_RESUME,
}
