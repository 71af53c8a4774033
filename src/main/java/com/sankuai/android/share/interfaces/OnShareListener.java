package com.sankuai.android.share.interfaces;

/**
 * Told the result of a share on a channel.
 */
public interface OnShareListener {

    /**
     * Result of a share.
     */
    enum ShareStatus {
        COMPLETE, FAILED, CANCEL
    }

    void share(com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType type, ShareStatus status);
}
