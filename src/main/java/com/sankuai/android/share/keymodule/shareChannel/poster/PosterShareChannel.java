/*
 * Saves a share poster to the device after a storage-write permission check. share first checks
 * that the context is an Activity and the bean is present, then asks the privacy guard for
 * permission. PosterPermissionCallback either goes on to savePoster or, on a non-positive result,
 * goes through PosterPermissionDialogCallback, whose open saves and whose close reports a denial.
 * savePoster either stores a server-made image or builds a bitmap on the client once the poster
 * images load. The shareResponse field, created at the start of share, is used by every later
 * success, failure and denial report, so share must run before any of them.
 */
package com.sankuai.android.share.keymodule.shareChannel.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.base.share.ShareBaseUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionCallbackMain;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.android.share.ShareToast;
import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.PermissionDialog;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.common.util.PosterBuilder;
import com.sankuai.android.share.common.util.PosterImageLoader;
import com.sankuai.android.share.constant.ShareErrorCode;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType;
import com.sankuai.android.share.interfaces.presenter.SharePresenter;
import com.sankuai.android.share.keymodule.ShareChannel;
import com.sankuai.android.share.monitor.ShareMonitor;
import com.sankuai.android.share.monitor.ShareResponse;
import com.sankuai.android.share.monitor.ShareResultReporter;
import com.sankuai.android.share.util.BackgroundNames;
import com.sankuai.android.share.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PosterShareChannel extends ShareChannel {

    /**
     * Monitor record for the current share. It is replaced on each call to share and read later by
     * savePoster and by the dialog callback's denial report.
     */
    public ShareResponse shareResponse;

    @Override
    public void share(final Context context, final ShareChannelType shareChannelType, final ShareBaseBean shareBaseBean, final OnShareListener shareListener) {
        shareResponse = (ShareResponse) ShareMonitor.getInstance().createResponse("share_poster_response", shareChannelType, shareBaseBean);

        // Non-Activity contexts are rejected because the permission request and the dialog both
        // need an Activity. This return reports only to the background log and the monitor; the
        // listener is not notified.
        if (!(context instanceof Activity) || shareBaseBean == null) {
            BackgroundNames.reportShareFailure(context, shareChannelType, shareBaseBean, ShareErrorCode.Data);
            ShareResultReporter.reportInvalidData(shareResponse);
            return;
        }

        final Activity activity = (Activity) context;

        IPermissionGuard guard = Privacy.createPermissionGuard();
        // A missing guard ends the share with FailedApplyPrvicyAPI. As with invalid data, the
        // listener is not notified here.
        if (guard == null) {
            ShareErrorCode error = ShareErrorCode.FailedApplyPrvicyAPI;
            BackgroundNames.reportShareFailure(context, shareChannelType, shareBaseBean, error);
            ShareResultReporter.reportFailure(shareResponse, error.code, error.message);
            return;
        }
        // The callback captures everything savePoster needs, because the permission result arrives
        // later.
        PermissionCallbackMain callback = new PosterPermissionCallback(this, shareBaseBean, context, shareChannelType, shareListener, activity);
        guard.requestPermission(activity,
                "Storage.write",
                "YOUR_PRIVACY_TOKEN",
                callback);
    }

    /**
     * Runs once permission is granted. The server path saves the bean's image URL directly and
     * shows a toast either way. The client path fills in a default PosterConfig if none is set and
     * builds the config. It then draws and saves the bitmap only when PosterImageLoader reports
     * completion, and shows no toast.
     */
    public final void savePoster(final ShareBaseBean shareBaseBean, final Context context, final ShareChannelType shareChannelType,
                    final OnShareListener shareListener, final Activity activity) {
        //分享服务器生成卡片
        if (shareBaseBean.isServerPoster()) {
            //保存图片
            if (DimenUtils.saveImage(context, shareBaseBean.getImageUrl())) {
                SharePresenter.notifySuccess(shareChannelType, shareListener);
                ShareResultReporter.reportSuccess(shareResponse);
                ShareToast.show(context, "保存成功");
                reportPosterStatistics(context, shareBaseBean, "success");
            } else {
                SharePresenter.notifyFailure(shareChannelType, shareListener, ShareErrorCode.ErrorFailedSavePoster);
                reportFailure(shareResponse, shareBaseBean);
                ShareToast.show(context, "保存失败");
                reportPosterStatistics(context, shareBaseBean, "fail");
            }
        }
        //客户端生成卡片
        else {

            // A default config is set on the bean so buildConfig never sees a bean without one.
            if (shareBaseBean.getPosterConfig() == null) {
                shareBaseBean.setPosterConfig(new PosterConfig());
            }
            //生成分享卡片
            final PosterConfig config = PosterBuilder.buildConfig(shareBaseBean);
            // A null config ends the share as a failed save, and the share action below is skipped.
            if (config == null) {
                SharePresenter.notifyFailure(shareChannelType, shareListener, ShareErrorCode.ErrorFailedSavePoster);
                reportFailure(shareResponse, shareBaseBean);
                return;
            }
            PosterImageLoader.load(context, shareBaseBean, new PosterImageLoader.Callback() {
                @Override
                public void complete() {
                    PosterBuilder builder = new PosterBuilder();
                    builder.setContext(context);
                    builder.setPosterBitmap(config.getPosterBitmap());

                    // The poster carries the share URL and a share id computed for this channel
                    // type.
                    builder.setData(config, shareBaseBean.getShareUrl(), ShareUtils.getShareId(context, shareChannelType, shareBaseBean));

                    Bitmap bitmap = builder.build();
                    // Saving uses the activity while building uses the plain context; when reached
                    // through share, both are the same object.
                    if (DimenUtils.saveBitmap(activity, bitmap)) {
                        SharePresenter.notifySuccess(shareChannelType, shareListener);
                        ShareResultReporter.reportSuccess(shareResponse);
                        reportPosterStatistics(context, shareBaseBean, "success");
                    } else {
                        SharePresenter.notifyFailure(shareChannelType, shareListener, ShareErrorCode.ErrorFailedSavePoster);
                        reportFailure(shareResponse, shareBaseBean);
                        reportPosterStatistics(context, shareBaseBean, "fail");
                    }
                }
            });
        }

        // On the server path this runs after the save. On the client path it runs as soon as image
        // loading has started, so the share action is logged before the bitmap is saved.
        BackgroundNames.reportShareAction(context, shareChannelType, shareBaseBean);
    }

    /**
     * Sends the poster click event with a fixed title, type 图片 and sort -999. Nothing is sent when
     * result is empty or Statistics is not initialized. A null bean fills the bean-derived fields
     * with empty strings, and a null trace is sent as -999.
     */
    public final void reportPosterStatistics(Context context, ShareBaseBean shareBaseBean, String result) {
        if (TextUtils.isEmpty(result) || !Statistics.isInitialized()) {
            return;
        }

        Map<String, Object> grow_stat = new HashMap<>();
        grow_stat.put("title", "poster");
        grow_stat.put("title_name", "生成分享图");
        grow_stat.put("result", result);
        if (shareBaseBean != null) {
            grow_stat.put("bg_name", TextUtils.isEmpty(shareBaseBean.getBgName()) ? "" : shareBaseBean.getBgName());
            grow_stat.put("bu_name", ShareUtils.getBuName(shareBaseBean));
            grow_stat.put("cid", ShareUtils.getCid(shareBaseBean));
            grow_stat.put("type", "图片");
        } else {
            grow_stat.put("bg_name", "");
            grow_stat.put("bu_name", "");
            grow_stat.put("cid", "");
            grow_stat.put("type", "");
        }
        grow_stat.put("main_title", shareBaseBean != null ? shareBaseBean.getMainTitle() : "");
        grow_stat.put("sub_title", shareBaseBean != null ? shareBaseBean.getSubTitle() : "");
        grow_stat.put("image_url", shareBaseBean != null ? shareBaseBean.getImageUrl() : "");
        grow_stat.put("wxapp", "");
        grow_stat.put("pagenm", ShareBaseUtils.getPageName());
        grow_stat.put("sort", "-999");
        grow_stat.put("share_id", ShareUtils.getShareId(context, ShareChannelType.POSTER, shareBaseBean));
        grow_stat.put("appshare", shareBaseBean != null ? shareBaseBean.getMtShareId() : "");
        JSONObject trace = ShareUtils.getTrace(shareBaseBean);
        grow_stat.put("trace", trace != null ? trace : "-999");

        BackgroundNames.logClickEvent(context, "b_e7rrs", "c_sxr976a", grow_stat);
    }

    /**
     * Reports ErrorFailedSavePoster to the monitor on every call; the bean argument does not
     * change the report.
     */
    public final void reportFailure(ShareResponse shareResponse, ShareBaseBean shareBaseBean) {
        ShareErrorCode error = ShareErrorCode.ErrorFailedSavePoster;
        ShareResultReporter.reportFailure(shareResponse, error.code, error.message);
    }

    /**
     * Holds the arguments of one share so they survive until the privacy guard answers.
     */
    private class PosterPermissionCallback implements PermissionCallbackMain {
        private final Activity activity;
        private final OnShareListener listener;
        private final ShareChannelType type;
        private final Context context;
        private final ShareBaseBean bean;
        private final PosterShareChannel channel;


        public PosterPermissionCallback(PosterShareChannel channel, ShareBaseBean bean, Context context, ShareChannelType type, OnShareListener listener, Activity activity) {
            this.channel = channel;
            this.bean = bean;
            this.context = context;
            this.type = type;
            this.listener = listener;
            this.activity = activity;

        }

        @Override
        public void onResult(String permission, int result) {
            // Only a positive result counts as granted. Zero or a negative result opens the
            // explanation dialog instead of failing at once, where the activity can host it.
            if (result > 0) {
                savePosterAfterPermission(channel, bean, context, type, listener, activity);
            } else if (activity instanceof FragmentActivity) {
                // The dialog callback wraps this instance to reuse its captured arguments.
                PermissionDialog.showPermissionDialog(((FragmentActivity) activity).getSupportFragmentManager(), new PosterPermissionDialogCallback(this));
            } else {
                // Without a FragmentActivity no dialog can be shown, so the denial path runs
                // directly through close.
                new PosterPermissionDialogCallback(this).close();
            }
        }
    }

    /**
     * Maps the dialog's two outcomes. open goes on with the save as if permission had been
     * granted, and close ends the share as denied.
     */
    private class PosterPermissionDialogCallback implements PermissionDialog.PermissionCallback {
        private final PosterPermissionCallback callback;

        public PosterPermissionDialogCallback(PosterPermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void open() {
            savePosterAfterPermission(callback.channel, callback.bean, callback.context, callback.type, callback.listener, callback.activity);
        }

        @Override
        public void close() {
            // The listener is told and the denial is reported to the monitor for both kinds.
            SharePresenter.notifyFailure(callback.type, callback.listener, ShareErrorCode.FailedApplyPermission);
            ShareErrorCode error = ShareErrorCode.FailedApplyPermission;
            // The response is read from the channel, so the denial is recorded on the channel's
            // current shareResponse.
            ShareResultReporter.reportDenied(callback.channel.shareResponse, error.code, error.message);
        }
    }

    /**
     * Static bridge used by both callbacks to reach savePoster on the given channel instance.
     */
    public static void savePosterAfterPermission(PosterShareChannel channel, ShareBaseBean bean, Context context, ShareChannelType type, OnShareListener listener, Activity activity) {
        channel.savePoster(bean, context, type, listener, activity);
    }
}
