/*
 * Starts loading a share poster. loadPoster shows the loading dialog, then either posts a
 * PosterLoadRunnable to a cached thread pool when the bean has a usable "poster" config, or calls
 * the listener at once. The config found by hasPosterConfig is kept in a static field that the
 * runnable and PosterRequestCallback read later. loadStartTime marks the start so that reports can
 * give elapsed time. reportPosterPanelShow sends the outcome to Skyeye and to the timing reporter.
 */
package com.sankuai.android.share.common.util;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.share.bean.PosterFeatureType;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.UpdateItemConfig;
import com.sankuai.android.share.common.ShareFragmentUtils;
import com.sankuai.android.share.util.ShareTimingReporter;
import com.sankuai.meituan.skyeye.library.core.SkyeyeMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class PosterLoadTask {
    /**
     * Set by hasPosterConfig and read later by the request runnable and the request callback.
     */
    public static UpdateItemConfig posterConfig;
    public static final ExecutorService loadExecutor = Jarvis.newCachedThreadPool("share-poster-load-url");
    /**
     * Runs the result runnables that PosterRequestCallback posts once the request returns.
     */
    public static final PosterImageLoader.PosterLoadHandler posterHandler = new PosterImageLoader.PosterLoadHandler();
    /**
     * Start time in milliseconds of the latest request-backed load; reported intervals are
     * measured from it.
     */
    public static Long loadStartTime = 0L;

    public interface PosterLoadListener {
        void loadImage(ShareBaseBean shareBean);
    }

    // Caches the "poster" config of the bean as a side effect
    public static boolean hasPosterConfig(ShareBaseBean shareBaseBean) {
        // Returns false without touching posterConfig when the bean, its config map or the
        // "poster" key is missing, or when the feature flag is off.
        if (shareBaseBean == null || shareBaseBean.getUpdateItemConfigs() == null || !shareBaseBean.getUpdateItemConfigs().containsKey("poster") || !PosterFeatureFlags.isPosterEnabled()) {
            return false;
        }
        posterConfig = (UpdateItemConfig) shareBaseBean.getUpdateItemConfigs().get("poster");
        // Needs both a request URL and request params; if either is empty the result is false,
        // though the config stays cached.
        return posterConfig != null && !TextUtils.isEmpty(posterConfig.getRequestUrl()) && !TextUtils.isEmpty(posterConfig.getRequestParams());
    }

    public static void loadPoster(View view, FragmentActivity activity, ShareBaseBean bean, @NonNull PosterLoadListener posterLoadListener) {
        // The dialog is shown on both paths; the request failure paths hide it again.
        ShareFragmentUtils.showLoading(activity.getSupportFragmentManager());
        if (hasPosterConfig(bean)) {
            loadStartTime = System.currentTimeMillis();
            loadExecutor.execute(new PosterLoadRunnable(bean, posterLoadListener, activity, view));
        } else {
            // Without a request config, the bean goes straight to the listener on the calling
            // thread.
            posterLoadListener.loadImage(bean);
        }
    }

    public static UpdateItemConfig getPosterConfig() {
        return posterConfig;
    }

    public static PosterImageLoader.PosterLoadHandler getPosterHandler() {
        return posterHandler;
    }

    public static void reportPosterPanelShow(ShareBaseBean shareBaseBean, boolean success, long time, int code, String message) {
        if (shareBaseBean == null)
            return;
        Map<String, Object> cidMap = new HashMap<>();
        cidMap.put("timeInterval", time);
        cidMap.put("buName", shareBaseBean.getBuName());
        cidMap.put("bgName", shareBaseBean.getBgName());
        cidMap.put("cid", shareBaseBean.getCid());
        // The code and message are added only for failures; a success report carries just timing
        // and business ids.
        if (!success) {
            cidMap.put("code", code);
            cidMap.put("message", message);
        }

        SkyeyeMonitor.getInstance().report("biz_share", "share_poster_panel_show", success ? "share_poster_panel_show_success" : "share_poster_panel_show_fail", cidMap);

        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("showPosterPanel", success ? "success" : "fail");

        ShareTimingReporter.reportCostTime("posterPanelShowCostTime", time, extraMap);
    }

    public static boolean isImagePoster(ShareBaseBean shareBaseBean) {
        // Also refreshes the cached posterConfig through hasPosterConfig before reading its type.
        return hasPosterConfig(shareBaseBean) && PosterFeatureType.IMAGE.matches(posterConfig.getType());
    }
}
