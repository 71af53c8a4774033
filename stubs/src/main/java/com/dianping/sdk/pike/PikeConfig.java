// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): a client's configuration (business id and
// the device's alias), built with PikeConfig.Builder.
package com.dianping.sdk.pike;

public class PikeConfig {

    final String bizId;
    final String alias;

    PikeConfig(String bizId, String alias) {
        this.bizId = bizId;
        this.alias = alias;
    }

    /** Builder: c sets the business id, a the alias. */
    public static class Builder {

        private String bizId;
        private String alias;

        public Builder c(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public Builder a(String alias) {
            this.alias = alias;
            return this;
        }

        public PikeConfig build() {
            return new PikeConfig(bizId, alias);
        }
    }
}
