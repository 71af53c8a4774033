package com.sankuai.android.share.common.bean;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.a_2;

/**
 * How a share ended on a channel, with what was shared and whom to tell.
 */
public class ShareResultBean {
    public ShareBaseBean data;
    public OnShareListener listener;
    public OnShareListener.a_2 status;
    public a_2.a_3 type;
}
