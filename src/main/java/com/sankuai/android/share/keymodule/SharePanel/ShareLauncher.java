/*
 * Starts a share for one channel once ShareUtils reports that its initialisation is complete. It
 * then builds the channel's ShareModule, fills in a default URL when the bean has none, and passes
 * everything to ShareUrlProcessor. A null context or bean returns at once without telling the
 * listener.
 */
package com.sankuai.android.share.keymodule.SharePanel;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.ShareModuleFactory;
import com.sankuai.android.share.keymodule.ShareModule;
import com.sankuai.android.share.keymodule.processURL.ShareUrlProcessor;
import com.sankuai.android.share.util.ShareTask;
import com.sankuai.android.share.util.ShareUtils;

public class ShareLauncher {
    /**
     * The bean is changed in place, so a caller that passed an empty URL sees the default URL on
     * its own bean after initialisation completes.
     */
    public static void share(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean shareBean, OnShareListener listener) {
        if (context == null || shareBean == null) {
            return;
        }
        ShareUtils.init(context, new ShareTask.ShareTaskInitCompleteListener() {
            @Override
            public void onComplete() {
                ShareModule shareModule = ShareModuleFactory.createModule(context, channelType);
                // URL 存在判断
                if (TextUtils.isEmpty(shareBean.getUrl())) {
                    // 填入默认 URL
                    shareBean.setUrl(ShareUtils.getDefaultValue());
                }
                ShareUrlProcessor.dispatch(context, channelType, shareBean, listener, shareModule);
            }
        });
    }
}
