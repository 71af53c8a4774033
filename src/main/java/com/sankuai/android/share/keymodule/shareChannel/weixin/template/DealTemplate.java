/*
 * Builds a deal share card for a mini-program. requestImage fetches the deal image through
 * Picasso, and when the image arrives the base class's target calls renderContent. If the data
 * fills fewer than two text rows, the plain image goes back to the listener. Otherwise the image
 * and the deal text are bound into the inflated layout, and the laid-out view is captured as a
 * bitmap. initViews runs from the base constructor, so every view field is set before any request
 * starts.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.android.share.ShareLayoutRes;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.util.ShareUtils;
import com.squareup.picasso.Picasso;

public class DealTemplate extends MiniProgramBaseTemplate {

    public View rootView;
    public ImageView imageView;
    public TextView poiNameView;
    public TextView groupNameView;
    public TextView addressView;
    public TextView landMarkView;
    public TextView groupPriceView;
    public TextView marketPriceView;

    public DealTemplate(Context context) {
        super(context);
    }

    @Override
    public void requestImage(MiniProgramBaseBean data, MiniProgramBitmapLoadListener listener) {
        // The URL goes through DimenUtils.adjustImageUrl first. The target keeps data and listener
        // so that renderContent can use them when the bitmap arrives.
        Picasso.with(context).load(DimenUtils.adjustImageUrl(data.imageUrl)).into(new BitmapLoadTarget(data, listener));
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
        // Reaching here means at least two rows are filled, so the card is worth drawing. The
        // listener still gets the capture only when it is non-null.
        imageView.setImageBitmap(bitmap);
        ShareUtils.bindText(poiNameView, data.dealPoiName);
        groupNameView.setText(data.dealGroupName);
        ShareUtils.bindText(addressView, data.addressName);
        ShareUtils.bindText(landMarkView, data.landMarkName);
        ShareUtils.bindText(groupPriceView, data.dealGroupPrice);
        ShareUtils.bindText(marketPriceView, data.dealMarketPrice);
        if (null != listener) {
            // captureView measures rootView at its natural size, so the bitmap's size follows how
            // much text was bound.
            listener.onBitmapLoadSuccess(captureView(rootView));
        }
    }

    @Override
    public void initViews() {
        rootView = View.inflate(context, ShareLayoutRes.share_deal_template_layout, null);
        imageView = (ImageView) rootView.findViewById(ShareIdRes.img_back);
        poiNameView = (TextView) rootView.findViewById(ShareIdRes.poi_name);
        groupNameView = (TextView) rootView.findViewById(ShareIdRes.group_name);
        addressView = (TextView) rootView.findViewById(ShareIdRes.address_name);
        landMarkView = (TextView) rootView.findViewById(ShareIdRes.land_market_name);
        groupPriceView = (TextView) rootView.findViewById(ShareIdRes.group_price);
        marketPriceView = (TextView) rootView.findViewById(ShareIdRes.market_price);
    }

    /**
     * Counts the card's three text rows: name (shop or group name), location (address or landmark)
     * and price (group or market price). For example, only dealPoiName and dealGroupPrice set
     * gives 2, so the card is drawn. Only address and landmark set gives 1, so the plain image is
     * used.
     */
    public final boolean isInsufficientInfo(MiniProgramBaseBean bean) {
        int lineCount = 0;
        if (!TextUtils.isEmpty(bean.dealPoiName) || !TextUtils.isEmpty(bean.dealGroupName)) {
            lineCount += 1;
        }
        if (!TextUtils.isEmpty(bean.addressName) || !TextUtils.isEmpty(bean.landMarkName)) {
            lineCount += 1;
        }
        if (!TextUtils.isEmpty(bean.dealGroupPrice) || !TextUtils.isEmpty(bean.dealMarketPrice)) {
            lineCount += 1;
        }
        return lineCount < 2;
    }

}
