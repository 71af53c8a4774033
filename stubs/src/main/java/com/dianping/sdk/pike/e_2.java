// Stand-in for the Pike push SDK (com.dianping.sdk.pike): the account-config channel runs in process; no push server is reached.
package com.dianping.sdk.pike;

/**
 * Config of a Pike client: the business channel and the device it connects for.
 */
public class e_2 {

    final String bizId;
    final String deviceId;

    e_2(String bizId, String deviceId) {
        this.bizId = bizId;
        this.deviceId = deviceId;
    }

    public static class a_2 {
        private String bizId;
        private String deviceId;

        public a_2 c(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public a_2 a(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public e_2 b() {
            return new e_2(bizId, deviceId);
        }
    }
}
