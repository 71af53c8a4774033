package com.sankuai.android.share.util;

/**
 * The set-up of the share SDK that a share waits for.
 */
public final class ShareTask {

    public interface ShareTaskInitCompleteListener {
        void onComplete();
    }

    private ShareTask() {
    }
}
