/*
 * Names the player a QoS record came from; getValue gives the string sent under
 * MTLIVE_PLAYER_TYPE.
 */
package com.sankuai.meituan.mtliveqos.common;

/**
 * The player a QoS record was measured on.
 */
public enum PlayerType {
    MT_VOD_PLAYER("MT_VOD_PLAYER"),
    TX_VOD_PLAYER("TX_VOD_PLAYER"),
    ANDROID_VOD_PLAYER("ANDROID_VOD_PLAYER"),
    KS_VOD_PLAYER("KS_VOD_PLAYER"),
    UNKNOW("UNKNOW");

    public final String value;

    PlayerType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
