// Stand-in for the maker's common utils (com.sankuai.common.utils): the number helper the one-key login calls under this name.
package com.sankuai.common.utils;

public final class NetworkConfig {

    private NetworkConfig() {
    }

    public static int parseInt(String value, int defaultValue) {
        return NumberUtils.parseInt(value, defaultValue);
    }
}
