package com.sankuai.android.share.monitor;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.a_2;

/**
 * One share as the monitor follows it: what was shared on which channel, and how it ended.
 */
public class ShareResponse {

    public final String name;
    public final a_2.a_3 type;
    public final ShareBaseBean bean;
    public String result;
    public int code;
    public String message;

    ShareResponse(String name, a_2.a_3 type, ShareBaseBean bean) {
        this.name = name;
        this.type = type;
        this.bean = bean;
    }
}
