/*
 * Checks whether a share bean carries a usable poster image string, and turns that string into a
 * finished poster bitmap. loadPosterBitmap copies the string into the config's image URL and lets
 * PosterImageLoader load it. When loading completes, it builds the poster with PosterBuilder from
 * the config's bitmap and the channel's share URL, then hands the bitmap to the callback.
 */
package com.sankuai.android.share.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.util.ShareUtils;

public class PosterImageHelper {

    public static boolean hasPosterImage(ShareBaseBean shareBaseBean) {
        // All five conditions must hold: a bean, poster sharing on, poster not disabled, a config,
        // and a non-empty image string.
        return shareBaseBean != null && shareBaseBean.isPosterShare() && !shareBaseBean.isPosterDisabled() && shareBaseBean.getPosterConfig() != null && !TextUtils.isEmpty(shareBaseBean.getPosterConfig().getPosterImageString());
    }

    public static void loadPosterBitmap(Context context, ShareBaseBean bean, ShareTypes.ShareChannelType channelType, BitmapCallback bitmapCallback) {
        // A null context or callback returns at once without calling anything.
        if(context == null || bitmapCallback == null) return;
        PosterConfig config = bean.getPosterConfig();
        // Without a config or an image string nothing is loaded and the callback is never called.
        if (config != null && !TextUtils.isEmpty(config.getPosterImageString())) {
            config.setPosterImageUrl(config.getPosterImageString());
            PosterImageLoader.loadPosterImage(context, bean, new PosterImageLoader.LoadCallback() {
                @Override
                public void complete() {
                    PosterBuilder posterBuilder = new PosterBuilder();
                    posterBuilder.setContext(context);
                    posterBuilder.setPosterBitmap(config.getPosterBitmap());
                    posterBuilder.setConfig(config, true, ShareUtils.getShareUrl(context, channelType, bean));
                    Bitmap bitmap = posterBuilder.build();
                    bitmapCallback.onBitmapLoaded(bitmap);
                }
            });
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
