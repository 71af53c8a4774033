/*
 * Builds a hotel share card for a mini-program in the same way as the deal card. The image is
 * fetched through Picasso, and on arrival renderContent does one of two things. When fewer than
 * two text rows are filled, it returns the plain image. Otherwise it binds score, description,
 * level, area, address and landmark into the inflated layout and captures it as a bitmap. Before
 * display, the score's leading number is enlarged through a size span.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.ShareLayoutRes;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.util.ShareUtils;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelTemplate extends MiniProgramBaseTemplate {

    public View rootView;
    public ImageView imageView;
    public TextView scoreView;
    public TextView descView;
    public TextView levelView;
    public TextView areaView;
    public TextView addressView;
    public TextView landMarkView;

    public HotelTemplate(Context context) {
        super(context);
    }

    @Override
    public void requestImage(MiniProgramBaseBean data, MiniProgramBitmapLoadListener listener) {
        Picasso.with(context).load(DimenUtils.adjustImageUrl(data.imageUrl)).into(
                new BitmapLoadTarget(data, listener));
    }

    @Override
    public void renderContent(MiniProgramBaseBean data, Bitmap bitmap, MiniProgramBitmapLoadListener listener) {
        //至少包含两行文字信息
        if (isInsufficientInfo(data)) {
            if (null != listener) {
                listener.onBitmapLoadSuccess(bitmap);
            }
            return;
        }
        imageView.setImageBitmap(bitmap);

        // An empty score hides the view rather than showing blank text. The other fields are bound
        // either way.
        if (!TextUtils.isEmpty(data.hotelScore)) {
            SpannableString spannableString = new SpannableString(data.hotelScore);
            // The pattern is anchored at the start and needs a decimal point, so the loop matches
            // at most once. For "4.8分" it covers "4.8" (indexes 0 to 3), and only that part is
            // drawn at 15. The true flag makes that size dp rather than px.
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)");
            Matcher matcher = pattern.matcher(data.hotelScore);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(15, true);
            while (matcher.find()) {
                spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            scoreView.setText(spannableString);
        } else {
            scoreView.setVisibility(View.GONE);
        }
        ShareUtils.bindText(descView, data.hotelDescription);
        levelView.setText(data.hotelLevel);
        ShareUtils.bindText(addressView, data.addressName);
        ShareUtils.bindText(landMarkView, data.landMarkName);
        ShareUtils.bindText(areaView, data.hotelArea);
        // The listener receives the captured card, not the downloaded image.
        if (null != listener) {
            listener.onBitmapLoadSuccess(captureView(rootView));
        }
    }

    @Override
    public void initViews() {
        // The layout is inflated without a parent, so its final size comes only from the measure
        // pass in captureView.
        rootView = View.inflate(context, ShareLayoutRes.share_hotel_template_layout, null);
        imageView = (ImageView) rootView.findViewById(ShareIdRes.img_back);
        scoreView = (TextView) rootView.findViewById(ShareIdRes.hotel_score);
        descView = (TextView) rootView.findViewById(ShareIdRes.hotel_desc);
        levelView = (TextView) rootView.findViewById(ShareIdRes.hotel_level);
        areaView = (TextView) rootView.findViewById(ShareIdRes.hotel_area);
        addressView = (TextView) rootView.findViewById(ShareIdRes.hotel_address);
        landMarkView = (TextView) rootView.findViewById(ShareIdRes.hotel_land_market);
    }

    /**
     * Three rows: a summary row (score, description or level), an area row, and a location row
     * (address or landmark). For example, only hotelArea and landMarkName set gives 2, and the
     * card is drawn. Only score and description set gives 1, because they share a row.
     */
    public final boolean isInsufficientInfo(MiniProgramBaseBean bean) {
        int lineCount = 0;
        if (!TextUtils.isEmpty(bean.hotelScore) || !TextUtils.isEmpty(bean.hotelDescription)
                || !TextUtils.isEmpty(bean.hotelLevel)) {
            lineCount += 1;
        }
        if (!TextUtils.isEmpty(bean.hotelArea)) {
            lineCount += 1;
        }
        if (!TextUtils.isEmpty(bean.addressName) || !TextUtils.isEmpty(bean.landMarkName)) {
            lineCount += 1;
        }
        return lineCount < 2;
    }

}
