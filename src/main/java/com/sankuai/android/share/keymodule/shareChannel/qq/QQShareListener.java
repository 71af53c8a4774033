/*
 * Receives QQ SDK share outcomes and forwards them as ShareResultBean values. The constructor
 * stores the caller's listener, context, channel type and bean. onComplete, onError and onCancel
 * each copy these into a new result bean with the matching status and hand it to
 * QQShareHelper.handleResult, while onWarning is ignored. mgeQQShare and getShareType build a
 * click-statistics record from the same stored state.
 */
package com.sankuai.android.share.keymodule.shareChannel.qq;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.base.share.ShareBaseUtils;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.bean.ShareResultBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType;
import com.sankuai.android.share.util.BackgroundNames;
import com.sankuai.android.share.util.ShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description:QQ分享回调监听
 */
public class QQShareListener implements IUiListener {
    private OnShareListener shareListener;
    private Context context;
    private ShareChannelType type;
    private ShareBaseBean data;

    public QQShareListener(OnShareListener listener, Context context, ShareChannelType type, ShareBaseBean data) {
        this.shareListener = listener;
        this.context = context;
        this.type = type;
        this.data = data;
    }

    /**
     * Picks the reported content type by precedence. The image-share flag wins, then a non-empty
     * target URL or the web flag gives H5, then a non-empty image URL gives 图片. For example, a
     * bean with both target and image URLs and no image flag reports H5. A null bean, or one
     * matching none of these, reports an empty string.
     */
    private String getShareType() {
        if (data == null) {
            return "";
        }
        if (data.isImageShare()) {
            return "图片";
        } else if (!TextUtils.isEmpty(data.getTargetUrl()) || data.isWebShare()) {
            return "H5";
        } else if (!TextUtils.isEmpty(data.getImageUrl())) {
            return "图片";
        }
        return "";
    }

    /**
     * Logs one QQ share event using label as the result and sort as given. Nothing is logged for
     * an empty label or when Statistics is not initialized. The title pair depends on type: QQ and
     * QZONE get their own values, and any other type gets empty strings.
     */
    private void mgeQQShare(String label, String sort) {
        if (TextUtils.isEmpty(label) || !Statistics.isInitialized()) {
            return;
        }

        HashMap<String, Object> grow_stat = new HashMap<>();
        if (type == ShareChannelType.QQ) {
            grow_stat.put("title", "qq");
            grow_stat.put("title_name", "QQ好友");
        } else if (type == ShareChannelType.QZONE) {
            grow_stat.put("title", "qqzone");
            grow_stat.put("title_name", "QQ空间");
        } else {
            grow_stat.put("title", "");
            grow_stat.put("title_name", "");
        }
        grow_stat.put("result", label);
        if (data != null) {
            grow_stat.put("bg_name", TextUtils.isEmpty(data.getBgName()) ? "" : data.getBgName());
            grow_stat.put("bu_name", ShareUtils.getBuName(data));
            grow_stat.put("cid", ShareUtils.getCid(data));
            grow_stat.put("type", getShareType());
        } else {
            grow_stat.put("bg_name", "");
            grow_stat.put("bu_name", "");
            grow_stat.put("cid", "");
            grow_stat.put("type", "");
        }
        grow_stat.put("main_title", data != null ? data.getMainTitle() : "");
        grow_stat.put("sub_title", data != null ? data.getSubTitle() : "");
        grow_stat.put("image_url", data != null ? data.getImageUrl() : "");
        grow_stat.put("wxapp", "");
        grow_stat.put("pagenm", ShareBaseUtils.getPageName());
        grow_stat.put("sort", sort);
        grow_stat.put("share_id", ShareUtils.getShareId(context, type, data));
        grow_stat.put("appshare", data.getMtShareId());
        JSONObject trace = ShareUtils.getTrace(data);
        // A null trace is sent as the string -999, the same fallback the poster event uses.
        grow_stat.put("trace", trace != null ? trace : "-999");

        BackgroundNames.logClickEvent(context, "b_e7rrs", "c_sxr976a", grow_stat);
    }


    @Override
    public void onComplete(Object arg0) {
        ShareResultBean resultBean = new ShareResultBean();
        resultBean.data = data;
        resultBean.listener = shareListener;
        resultBean.status = OnShareListener.ShareStatus.COMPLETE;
        resultBean.type = type;
        QQShareHelper.handleResult(context, resultBean);
    }


    @Override
    public void onError(UiError arg0) {
        ShareResultBean resultBean = new ShareResultBean();
        resultBean.data = data;
        resultBean.listener = shareListener;
        resultBean.status = OnShareListener.ShareStatus.FAILED;
        resultBean.type = type;
        QQShareHelper.handleResult(context, resultBean);
    }


    @Override
    public void onCancel() {
        ShareResultBean resultBean = new ShareResultBean();
        resultBean.data = data;
        resultBean.listener = shareListener;
        resultBean.status = OnShareListener.ShareStatus.CANCEL;
        resultBean.type = type;
        QQShareHelper.handleResult(context, resultBean);
    }

    @Override
    public void onWarning(int arg0) {
        //Nothing to do
    }
}
