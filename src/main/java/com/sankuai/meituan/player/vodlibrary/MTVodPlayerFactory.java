/*
 * Creates video players and preload caches for a business id by asking the `PlayerSelector`
 * singleton which implementation class name applies, building that class through `createInstance`,
 * and wrapping the result in `MTVodPlayer` or `MTVodPreloadImpl`. A null business id is treated as
 * an empty string. For players there is a first attempt that is taken only when the resolved type
 * is KS and the options ask for autoplay. If that attempt throws, or yields something that is not
 * a `VodPlayer`, the general path runs. Each method returns null when no class name is configured
 * or the created object has the wrong type.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.mtlive.core.PlayerTypes;
import com.sankuai.meituan.player.vodlibrary.preload.MTVodPreloadImpl;
import com.sankuai.meituan.player.vodlibrary.preload.PreloadCache;

public class MTVodPlayerFactory {

    /**
     * The options passed on are null, so the KS autoplay attempt in `createPlayerWithConfig` is
     * never taken from here.
     */
    public static MTVodPlayer createPlayer(Context context, String biz)  {
        return createPlayerWithConfig(context, biz, null);
    }

    public static MTVodPlayer createPlayerWithConfig(Context context, String biz, PlayerOptions config)  {
        if (biz == null) {
            biz = "";
        }
        MTVodPlayer mtPlayer =null;
        // Computed once and used twice: as the fallback for `resolvePlayerType` and as the key for
        // the general-path class lookup.
        int providerType = PlayerSelector.getInstance().getDefaultPlayerType();
        // Any exception from the KS attempt is only logged, so player creation continues with the
        // general path below.
        try {
            // 快手播放器且配置为自动播放时优先创建
            if (PlayerSelector.getInstance().resolvePlayerType(biz, providerType)  == PlayerTypes.KS &&
                    config != null && config.isAutoPlay()) {
                String SyncCreateKsModel = PlayerSelector.getInstance().getPlayerClassByBiz(biz);

                Object vodplayer = PlayerSelector.getInstance().createInstance(context, biz, SyncCreateKsModel);

                // If the created object is not a `VodPlayer`, execution falls through, and the
                // general path may create a second instance.
                if (vodplayer instanceof VodPlayer) {
                    mtPlayer = new MTVodPlayer(context, (VodPlayer) vodplayer, biz, config);
                    Log.i("MTVodPlayerFactory", "createPlayer: use ks asyc");
                    return mtPlayer;
                }
            }
        } catch (Exception e) {
            Log.i("MTVodPlayerFactory", "createPlayer: use ks async Exception");
        }

        String playerClass;
        playerClass = PlayerSelector.getInstance().getPlayerClassName(providerType);

        // When the selector reports a configuration for this business id, the per-business class
        // name replaces the default-type class name.
        if (shouldUseKs(biz, providerType)) {
            playerClass = PlayerSelector.getInstance().getPlayerClassByBiz(biz);
        }

        // A null or empty class name ends creation with null, so callers must handle a null
        // player.
        if (TextUtils.isEmpty(playerClass)) {
            return null;
        }
        Object player = PlayerSelector.getInstance().createInstance(context, biz, playerClass);
        if (player instanceof VodPlayer) {
            mtPlayer = new MTVodPlayer(context, (VodPlayer) player, biz, config);
            return mtPlayer;
        }
        return null;
    }

    /**
     * Follows the same lookup order as the general player path, but uses the preload class tables
     * and wraps the result in `MTVodPreloadImpl`.
     */
    public static PreloadCache createPreload(Context context, String prefer) {
        if (prefer == null) {
            prefer = "";
        }
        int type = PlayerSelector.getInstance().getDefaultPlayerType();
        String playerClass;
        playerClass = PlayerSelector.getInstance().getPreloadClassName(type);
        if (shouldUseKs(prefer, type)) {
            playerClass = PlayerSelector.getInstance().getPreloadClassByBiz(prefer);
        }
        Log.d("MTVodPlayerFactory", "createVodPreload : " + playerClass);
        if (TextUtils.isEmpty(playerClass)) {
            return null;
        }

        Object preloadCache = PlayerSelector.getInstance().createInstance(context, prefer, playerClass);

        if (preloadCache instanceof PreloadCache) {
            return new MTVodPreloadImpl(context, (PreloadCache) preloadCache, prefer);
        }

        return null;
    }

    /**
     * Delegates to `isBizPlayerConfigured`, with a null business id turned into an empty string
     * first.
     */
    public static boolean shouldUseKs(String prefer, int type) {
        if (prefer == null) {
            prefer = "";
        }
        return PlayerSelector.getInstance().isBizPlayerConfigured(prefer, type);
    }
}
