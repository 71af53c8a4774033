/*
 * Maps each channel type to a new module instance; the two WeChat channels share one module class,
 * as do the two QQ channels, and the module tells them apart by the type it is given.
 */
package com.sankuai.android.share.keymodule;

import android.content.Context;

import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.shareChannel.miCar.MiCarShareChannel;
import com.sankuai.android.share.keymodule.shareChannel.poster.PosterShareChannel;

/**
 * Makes the share module of a channel.
 */
public final class ShareModuleFactory {

    private ShareModuleFactory() {
    }

    /**
     * The module of the channel, or null for a channel without one.
     */
    public static ShareModule createModule(Context context, ShareTypes.ShareChannelType channelType) {
        // A null type returns null rather than failing in the switch.
        if (channelType == null) {
            return null;
        }
        switch (channelType) {
            case WEIXIN_FRIEDN:
            case WEIXIN_CIRCLE:
                return new WeixinShareModule();
            case QQ:
            case QZONE:
                return new QQShareModule();
            case POSTER:
                return new PosterShareChannel();
            case MICAR:
                return new MiCarShareChannel();
            // INVALID has no module and lands here.
            default:
                return null;
        }
    }
}
