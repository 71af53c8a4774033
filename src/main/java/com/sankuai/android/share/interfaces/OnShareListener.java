package com.sankuai.android.share.interfaces;

/**
 * Told the result of a share on a channel.
 */
public interface OnShareListener {

    /**
     * Result of a share.
     */
    enum a_2 {
        COMPLETE, FAILED, CANCEL
    }

    void share(com.sankuai.android.share.interfaces.a_2.a_3 type, a_2 status);
}
