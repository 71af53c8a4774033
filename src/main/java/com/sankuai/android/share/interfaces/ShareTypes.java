package com.sankuai.android.share.interfaces;

/**
 * Share channel types.
 */
public final class ShareTypes {

    private ShareTypes() {
    }

    /**
     * A share channel; d() is its channel code.
     */
    public enum ShareChannelType {
        WEIXIN_FRIEDN(1), WEIXIN_CIRCLE(2), QQ(3), QZONE(4), POSTER(5), MICAR(6), INVALID(-1);

        private final int code;

        ShareChannelType(int code) {
            this.code = code;
        }

        public int d() {
            return code;
        }
    }
}
