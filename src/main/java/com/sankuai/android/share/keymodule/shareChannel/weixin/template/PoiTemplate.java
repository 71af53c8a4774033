/*
 * Builds a point-of-interest share card for a mini-program. The image is loaded through Picasso,
 * and when it arrives renderContent does one of two things. When fewer than two text rows are
 * filled, it passes the plain image on. Otherwise it fills the rating, per-person price, category,
 * address, landmark and phone into the inflated layout and captures it as a bitmap. notifySuccess
 * holds the null check used for both outcomes.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sankuai.android.share.ShareLayoutRes;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.ShareResourceIds;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.util.ShareUtils;
import com.squareup.picasso.Picasso;

public class PoiTemplate extends MiniProgramBaseTemplate {

    public View rootView;
    public ImageView imageView;
    public RatingBar scoreBar;
    public TextView scoreText;
    public TextView perPriceView;
    public TextView categoryView;
    public TextView addressView;
    public TextView phoneView;
    public TextView landMarkView;

    public PoiTemplate(Context context) {
        super(context);
    }

    @Override
    public void requestImage(MiniProgramBaseBean data, MiniProgramBitmapLoadListener listener) {
        Picasso.with(context).load(DimenUtils.adjustImageUrl(data.imageUrl)).into(
                new BitmapLoadTarget(data, listener));
    }

    @Override
    public void renderContent(MiniProgramBaseBean data, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        // 至少包含两行文字信息
        if (isInsufficientInfo(data)) {
            notifySuccess(listener, bitmap);
            return;
        }

        // Only a rating in (0, 5] is shown, as stars and as text formatted from a string resource
        // with poiStar as its argument. A value of 0 or 6.0, for example, hides both the bar and
        // the text.
        if (data.poiStar > 0.0f && data.poiStar <= 5.0f) {
            scoreBar.setRating(data.poiStar);
            scoreText.setText(context.getResources().getString(
                    ShareResourceIds.share_mini_program_poi_template_score, data.poiStar));
        } else {
            scoreBar.setVisibility(View.GONE);
            scoreText.setVisibility(View.GONE);
        }
        perPriceView.setText(data.poiPerPrice);
        ShareUtils.bindText(categoryView, data.poiCategory);
        ShareUtils.bindText(addressView, data.addressName);
        ShareUtils.bindText(landMarkView, data.landMarkName);
        ShareUtils.bindText(phoneView, data.poiPhone);
        // The image is set last, just before the capture. Any order works as long as every view is
        // filled before captureView draws.
        imageView.setImageBitmap(bitmap);
        notifySuccess(listener, captureView(rootView));
    }

    @Override
    public void initViews() {
        rootView = View.inflate(context, ShareLayoutRes.share_poi_template_layout, null);
        imageView = (ImageView) rootView.findViewById(ShareIdRes.img_back);
        scoreBar = (RatingBar) rootView.findViewById(ShareIdRes.score_bar);
        scoreText = (TextView) rootView.findViewById(ShareIdRes.score_text);
        perPriceView = (TextView) rootView.findViewById(ShareIdRes.per_price);
        categoryView = (TextView) rootView.findViewById(ShareIdRes.poi_category);
        addressView = (TextView) rootView.findViewById(ShareIdRes.poi_address);
        phoneView = (TextView) rootView.findViewById(ShareIdRes.poi_tel);
        landMarkView = (TextView) rootView.findViewById(ShareIdRes.poi_land_market);
    }

    /**
     * Rows: rating or per-person price, category or address, and phone. The landmark is displayed
     * but never counted. For example, poiStar 4.5 and poiPhone set with everything else empty
     * gives 2, so the card is drawn. Only category and address set gives 1, so the plain image is
     * returned.
     */
    public final boolean isInsufficientInfo(MiniProgramBaseBean bean) {
        int lineCount = 0;
        if ((!(bean.poiStar <= 0.0f) && !(bean.poiStar > 5.0f)) || !TextUtils.isEmpty(bean.poiPerPrice)) {
            lineCount += 1;
        }
        if (!TextUtils.isEmpty(bean.poiCategory) || !TextUtils.isEmpty(bean.addressName)) {
            lineCount += 1;
        }
        if (!TextUtils.isEmpty(bean.poiPhone)) {
            lineCount += 1;
        }
        return lineCount < 2;
    }

    /**
     * Skips the call when listener is null, so callers need no check of their own.
     */
    public final void notifySuccess(MiniProgramBitmapLoadListener listener, Bitmap bitmap) {
        if (null != listener) {
            listener.onBitmapLoadSuccess(bitmap);
        }
    }
}
