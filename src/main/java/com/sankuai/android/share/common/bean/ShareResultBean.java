package com.sankuai.android.share.common.bean;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;

/**
 * How a share ended on a channel, with what was shared and whom to tell.
 */
public class ShareResultBean {
    public ShareBaseBean data;
    public OnShareListener listener;
    public OnShareListener.ShareStatus status;
    public ShareTypes.ShareChannelType type;
}
