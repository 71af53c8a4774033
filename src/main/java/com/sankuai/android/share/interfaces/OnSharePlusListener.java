package com.sankuai.android.share.interfaces;

import com.sankuai.android.share.constant.ShareErrorCode;

/**
 * A share listener that is also told why a share failed (null when it did not fail or no reason is known).
 */
public abstract class OnSharePlusListener implements OnShareListener {

    public abstract void share(com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status,
            ShareErrorCode errorCode);
}
