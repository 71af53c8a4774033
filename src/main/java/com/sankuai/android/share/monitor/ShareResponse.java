package com.sankuai.android.share.monitor;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareTypes;

/**
 * One share as the monitor follows it: what was shared on which channel, and how it ended.
 */
public class ShareResponse {

    public final String name;
    public final ShareTypes.ShareChannelType type;
    public final ShareBaseBean bean;
    public String result;
    public int code;
    public String message;

    ShareResponse(String name, ShareTypes.ShareChannelType type, ShareBaseBean bean) {
        this.name = name;
        this.type = type;
        this.bean = bean;
    }
}
