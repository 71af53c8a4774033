package com.sankuai.android.share.keymodule;

import android.content.Context;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;

/**
 * Shares a bean on one channel and tells the listener the result.
 */
public interface ShareModule {

    void share(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean, OnShareListener listener);
}
