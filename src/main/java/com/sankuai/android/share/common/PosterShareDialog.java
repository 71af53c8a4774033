/*
 * Extends the share dialog with a generated poster preview. onCreateView reads the poster options,
 * panel text config and bean from the fragment arguments. onViewCreated then builds the poster
 * with PosterBuilder from the bitmap given earlier to setSourceBitmap and adds it to the
 * share_poster_image container. It also fills panel text for panel type 0 and sends a view event.
 * resultType holds the auto-copy outcome and is sent with that view event and, on a cancelled
 * dismissal, with a click event.
 */
package com.sankuai.android.share.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.statistics.Statistics;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.bean.PanelTextConfig;
import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.common.util.CommonUtils;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.common.util.PosterBuilder;
import com.sankuai.android.share.common.util.PosterLoadTask;
import com.sankuai.android.share.util.BackgroundNames;
import com.sankuai.android.share.util.ShareUtils;
import com.sankuai.android.share.util.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

public class PosterShareDialog extends ShareDialog {
    public boolean addQRCode;
    public PosterConfig posterConfig;
    public PosterBuilder posterBuilder;
    public Bitmap sourceBitmap;
    public Bitmap posterBitmap;
    public String transformShareId;
    /**
     * -999 means no copy result yet, 1 means the copy succeeded and 0 means it failed. If the copy
     * callback has not run before onViewCreated reports, the view event carries -999.
     */
    public int resultType = -999;
    public ShareBaseBean baseBean;

    public PosterShareDialog() {
        posterBuilder = new PosterBuilder();
    }

    /**
     * Forces finishOnDismiss, so the base method also finishes the host activity when there is
     * one.
     */
    @Override
    public void dismissAndFinish() {
        finishOnDismiss = true;
        super.dismissAndFinish();
        // Reports only cancelled dismissals, the ones that came through dismissAllowingStateLoss
        // or the dialog's cancel path. dismiss() and finishWithAnimation clear cancelled.
        if (cancelled && Statistics.isInitialized()) {
            Map<String, Object> map = new HashMap<>();
            map.put("result_type", resultType);
            map.put("bu_name", ShareUtils.getBuName(baseBean));
            map.put("bg_name", BackgroundNames.getBgName(baseBean));
            map.put("image_type", PosterLoadTask.isImagePoster(baseBean) ? "1" : "0");
            Object trace = ShareUtils.getTrace(baseBean);
            // A missing trace is sent as the string "-999".
            map.put("trace", trace == null ? "-999" : trace);
            StatisticsReporter.reportClick("",
                    map).setCid("").send();
        }
    }

    public ShareBaseBean getBaseBean() {
        return baseBean;
    }

    /**
     * Hides the base class's preview image so that only the poster preview shows.
     */
    public final void hideImageView() {
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.GONE);
        }
    }

    public Bitmap getPosterBitmap() {
        return posterBitmap;
    }

    public void setSourceBitmap(@Nullable Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * The built bitmap is kept in posterBitmap for getPosterBitmap. Each successful build adds a
     * new ImageView to the container.
     */
    public void showPoster(@NonNull PosterConfig posterConfig, boolean needQRCode) {
        hideImageView();
        // preview
        posterBuilder.with(getContext());
        posterBuilder.setSourceBitmap(sourceBitmap);
        posterBuilder.build(posterConfig, needQRCode, transformShareId);
        posterBitmap = posterBuilder.getResult();
        // When the builder yields null or there is no root view, nothing is added and posterBitmap
        // stays null.
        if (posterBitmap != null && rootView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = DimenUtils.dp2px(getContext(), 8);
            params.leftMargin = DimenUtils.dp2px(getContext(), 31);
            params.rightMargin = DimenUtils.dp2px(getContext(), 31);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(posterBitmap);
            // Being clickable, the preview consumes taps on itself instead of passing them to
            // views beneath it.
            imageView.setClickable(true);
            ((RelativeLayout) rootView.findViewById(ShareIdRes.share_poster_image)).addView(imageView, params);
        }
    }

    public final void setupPanelText(View root) {
        PanelTextConfig panelTextConfig = this.panelTextConfig;
        // This class handles panel type 0. The base setupPanel handles type 1, so only one of them
        // fills the panel.
        if (panelTextConfig != null && panelTextConfig.getPanelType() == 0) {
            fillPanelText(root);

            copyText(new CommonUtils.IAutoCopyResultListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    resultType = isSuccess ? 1 : 0;
                }
            });
        }
    }

    /**
     * Fields are read here so they are set before onViewCreated uses them. Without arguments,
     * addQRCode stays false and the parcelable fields stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            addQRCode = bundle.getBoolean("addQRCode", false);
            posterConfig = bundle.getParcelable("posterConfig");
            transformShareId = bundle.getString("transformShareId");
            panelTextConfig = bundle.getParcelable("panelTextConfig");
            baseBean = bundle.getParcelable("baseBean");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPoster(posterConfig, addQRCode);
        // Runs after super.onViewCreated, which has already bound the channels, title and any type
        // 1 panel.
        setupPanelText(view);

        if (Statistics.isInitialized()) {
            Map<String, Object> map = new HashMap<>();
            map.put("result_type", resultType);
            map.put("bu_name", ShareUtils.getBuName(baseBean));
            map.put("bg_name", BackgroundNames.getBgName(baseBean));
            map.put("image_type", PosterLoadTask.isImagePoster(baseBean) ? "1" : "0");
            Object trace = ShareUtils.getTrace(baseBean);
            map.put("trace", trace == null ? "-999" : trace);
            StatisticsReporter.reportView("",
                    map).setCid("").send();
        }
    }
}
