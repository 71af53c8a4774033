/*
 * Two media kinds, each keeping its own name as text, returned by getType.
 */
package com.sankuai.meituan.player.vodlibrary;

public enum MediaType {
    VIDEO("VIDEO"),
    AUDIO("AUDIO");

    public String type;

    MediaType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
