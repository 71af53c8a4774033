package com.sankuai.android.share.keymodule;

import android.content.Context;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.a_2;

/**
 * Shares a bean on one channel and tells the listener the result.
 */
public interface ShareModule {

    void share(Context context, a_2.a_3 channelType, ShareBaseBean bean, OnShareListener listener);
}
