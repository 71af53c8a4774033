// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): a client's configuration (business id and
// the device's alias), built with e_2.a_2.
package com.dianping.sdk.pike;

public class e_2 {

    final String bizId;
    final String alias;

    e_2(String bizId, String alias) {
        this.bizId = bizId;
        this.alias = alias;
    }

    /** Builder: c sets the business id, a the alias, b builds. */
    public static class a_2 {

        private String bizId;
        private String alias;

        public a_2 c(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public a_2 a(String alias) {
            this.alias = alias;
            return this;
        }

        public e_2 b() {
            return new e_2(bizId, alias);
        }
    }
}
