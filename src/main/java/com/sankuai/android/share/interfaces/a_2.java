package com.sankuai.android.share.interfaces;

/**
 * Share channel types.
 */
public final class a_2 {

    private a_2() {
    }

    /**
     * A share channel; d() is its channel code.
     */
    public enum a_3 {
        WEIXIN_FRIEDN(1), WEIXIN_CIRCLE(2), QQ(3), QZONE(4), POSTER(5), MICAR(6), INVALID(-1);

        private final int code;

        a_3(int code) {
            this.code = code;
        }

        public int d() {
            return code;
        }
    }
}
