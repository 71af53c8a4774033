package com.sankuai.android.share.monitor;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareTypes;

/**
 * Follows shares: each share gets a response that the result reporter fills in.
 */
public final class ShareMonitor {

    private static final ShareMonitor INSTANCE = new ShareMonitor();

    private ShareMonitor() {
    }

    public static ShareMonitor getInstance() {
        return INSTANCE;
    }

    public ShareResponse createResponse(String name, ShareTypes.ShareChannelType type, ShareBaseBean bean) {
        return new ShareResponse(name, type, bean);
    }
}
