/*
 * Builds the views that are rendered for sharing, and the QR codes drawn on them. Each create
 * method either inflates a layout or builds a RecyclerView. The image methods start an
 * asynchronous Glide bitmap load, and its callback sizes the ImageView to a fixed width with a
 * height that keeps the bitmap's aspect ratio, so a returned view is not complete until that
 * callback runs. Views that carry a QR code get their link from buildShareUrl, which
 * setQrCodeImage encodes through createQrCodeBitmap and addQuietZone. All methods are static and
 * no state is kept between calls.
 */
package com.meituan.like.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dianping.titans.utils.StorageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.passport.UserCenter;
import com.meituan.passport.utils.DisplayUtil;
import com.sankuai.xm.imui.session.adapter.recycleview.SharingMessageRecycleAdapter;
import com.sankuai.xm.imui.session.manager.SelectedMessageStore;

import java.util.Hashtable;

public class SharingContentCreator {

    /**
     * Returns a full-width, wrap-height list of the messages from
     * SelectedMessageStore.getSortedMessages(true). The adapter draws them at a 0.72 zoom ratio,
     * between a blank header TextView and a blank footer TextView. The data is set only after the
     * adapter is attached.
     */
    public static RecyclerView createRecyclerView(Context context, AgentInfo agent) {
        RecyclerView recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, an item rebound by a change notification is redrawn in place
        // instead of cross-fading between its old and new views.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the item at adapter position 1 is moved: a top offset of minus 12dp pulls
                // it up by that amount. Every other position gets zero, including a view with no
                // adapter position (-1).
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 1) {
                    outRect.top = -DisplayUtil.dp2px(context, 12f);
                } else {
                    outRect.top = 0;
                }
            }
        });

        TextView headerView = new TextView(context);
        TextView footView = new TextView(context);
        SharingMessageRecycleAdapter adapter = new SharingMessageRecycleAdapter(agent, null);

        adapter.addHeaderView(headerView);
        adapter.addFooterView(footView);
        adapter.setItemZoomRatio(0.72f);
        recyclerView.setAdapter(adapter);
        adapter.setSessionMsgListData(SelectedMessageStore.getSortedMessages(true));
        return recyclerView;
    }

    /**
     * Inflates the plain image layout and loads url into it with both the memory cache and the
     * disk cache skipped, so every call reads the source again. Because the target is a
     * SimpleTarget, the view is only changed when a bitmap is actually delivered.
     */
    public static View createLocalImageView(Context context, String url) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_local_image_file, null);

        ImageView imageView = view.findViewById(R.id.iv_image);
        int screenWidth = ViewUtils.getScreenWidth(context);
        int padding = ViewUtils.dp2px(context, 52f);
        // The image area is the screen width minus 52dp on each side. For example, a 1080px screen
        // at 3x density gives 1080 - 156 * 2 = 768px.
        int imageAreaWidth = screenWidth - padding * 2;

        Glide.with(context).load(url).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.bg_seesion_default).error(R.drawable.bg_seesion_default).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mainBitmap, GlideAnimation<? super Bitmap> animation) {
                        int srcWidth = mainBitmap.getWidth();
                        int srcHeight = mainBitmap.getHeight();
                        // The height keeps the bitmap's aspect ratio at the area width. For
                        // example, a 1000x1500 bitmap in a 768px area gets 1500 * 768 / 1000 =
                        // 1152px. The multiplication comes before the division, so the integer
                        // result is truncated only once.
                        int targetHeight = srcHeight * imageAreaWidth / srcWidth;

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = imageAreaWidth;
                        layoutParams.height = targetHeight;
                        // The params object is set again because changing its fields alone does
                        // not make the view measure itself again.
                        imageView.setLayoutParams(layoutParams);

                        imageView.setImageBitmap(mainBitmap);
                    }
                });
        return view;
    }

    /**
     * Loads and sizes the image the same way as createLocalImageView, but into the screenshot
     * layout, then fills the layout's QR view with the share link for agent. A null agent still
     * gets a link, only without the agent parameters.
     */
    public static View createScreenShotView(Context context, String url, @Nullable AgentInfo agent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_screen_shot, null);

        ImageView imageView = view.findViewById(R.id.iv_screen_shot);
        int screenWidth = ViewUtils.getScreenWidth(context);
        int padding = ViewUtils.dp2px(context, 52f);
        int imageAreaWidth = screenWidth - padding * 2;

        Glide.with(context).load(url).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.bg_seesion_default).error(R.drawable.bg_seesion_default).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mainBitmap, GlideAnimation<? super Bitmap> animation) {
                        int srcWidth = mainBitmap.getWidth();
                        int srcHeight = mainBitmap.getHeight();
                        int targetHeight = srcHeight * imageAreaWidth / srcWidth;

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = imageAreaWidth;
                        layoutParams.height = targetHeight;
                        imageView.setLayoutParams(layoutParams);

                        imageView.setImageBitmap(mainBitmap);

                    }
                });

        // The QR code is drawn synchronously, so it is already present when the method returns,
        // even while the screenshot is still loading.
        ImageView qrCode = view.findViewById(R.id.iv_qr_code);
        String shareUrl = buildShareUrl(agent);
        setQrCodeImage(context, qrCode, shareUrl);
        return view;
    }

    /**
     * Builds the H5 share link from the environment's host, a fixed version parameter and the
     * current user id. Agent id and type are appended only when agent is non-null and its id is
     * non-empty. For example, host h, user 7 and agent a1 of type t give
     * h/share?version=v1.17.0&shareUserId=7&agentId=a1&agentType=t. The values are joined exactly
     * as they are.
     */
    public static String buildShareUrl(AgentInfo agent) {
        String agentId = null;
        String agentType = null;
        if(agent != null){
            agentId = agent.agentId;
            agentType = agent.agentType;
        }
        String shareUrl = EnvUtils.getInstance().getH5Host() + "/share";
        shareUrl += "?version=v1.17.0&shareUserId=" + UserCenter.getInstance().getUserId();
        if (!TextUtils.isEmpty(agentId)) {
            shareUrl += "&agentId=" + agentId + "&agentType=" + agentType;
        }
        return shareUrl;
    }

    /**
     * Reads a base64 image stored under key in shared storage, decodes it and shows it in the
     * plain image layout. It returns null when nothing is stored or when decoding produces no
     * bytes, so callers must handle a null view.
     */
    public static View createH5SharingView(Context context, String key) {
        String base64String = StorageUtil.getSharedValue(context, key);
        if (TextUtils.isEmpty(base64String)) {
            LogUtil.reportLoganWithTag("SharingContentCreator", "createH5SharingView, base64String is null");
            return null;
        }
        // Strips a PNG data-URL prefix so that only the base64 payload is decoded. A string
        // without that prefix passes through unchanged.
        String pureBase64Encoded = base64String.replace("data:image/png;base64,","");
        // The array starts empty so that a decode failure, which is logged and then swallowed,
        // reaches the length check below and returns null.
        byte[] imageAsBytes = new byte[0];
        try {
            imageAsBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("SharingContentCreator", "createH5SharingView, decode base64 error: ", e);
        }
        if (imageAsBytes.length == 0) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_local_image_file, null);

        ImageView imageView = view.findViewById(R.id.iv_image);
        int screenWidth = ViewUtils.getScreenWidth(context);
        int padding = ViewUtils.dp2px(context, 52f);
        int imageAreaWidth = screenWidth - padding * 2;

        // Glide is given the decoded bytes directly, so no file or URL is read. The sizing matches
        // the other image views.
        Glide.with(context).load(imageAsBytes).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.bg_seesion_default).error(R.drawable.bg_seesion_default).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mainBitmap, GlideAnimation<? super Bitmap> animation) {
                        int srcWidth = mainBitmap.getWidth();
                        int srcHeight = mainBitmap.getHeight();
                        int targetHeight = srcHeight * imageAreaWidth / srcWidth;

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = imageAreaWidth;
                        layoutParams.height = targetHeight;
                        imageView.setLayoutParams(layoutParams);

                        imageView.setImageBitmap(mainBitmap);
                    }
                });
        return view;
    }

    /**
     * Works like createScreenShotView, but uses the image layout and builds the QR link from
     * agentInfo.
     */
    public static View createImageSharingView(Context context, AgentInfo agentInfo, String url) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_image, null);

        ImageView imageView = view.findViewById(R.id.iv_image);
        int screenWidth = ViewUtils.getScreenWidth(context);
        int padding = ViewUtils.dp2px(context, 52f);
        int imageAreaWidth = screenWidth - padding * 2;

        Glide.with(context).load(url).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.bg_seesion_default).error(R.drawable.bg_seesion_default).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mainBitmap, GlideAnimation<? super Bitmap> animation) {
                        int srcWidth = mainBitmap.getWidth();
                        int srcHeight = mainBitmap.getHeight();
                        int targetHeight = srcHeight * imageAreaWidth / srcWidth;

                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = imageAreaWidth;
                        layoutParams.height = targetHeight;
                        imageView.setLayoutParams(layoutParams);

                        imageView.setImageBitmap(mainBitmap);

                    }
                });

        ImageView qrCode = view.findViewById(R.id.iv_qr_code);
        String shareUrl = buildShareUrl(agentInfo);
        setQrCodeImage(context, qrCode, shareUrl);
        return view;
    }

    /**
     * Does nothing when context, the view or url is missing. Otherwise it encodes url as a 52dp QR
     * bitmap. If encoding returns null, the view keeps whatever it showed before.
     */
    public static void setQrCodeImage(Context context, ImageView qrCode, String url) {
        if (context != null && qrCode != null && !TextUtils.isEmpty(url)) {
            int qrWidthHeight = ViewUtils.dp2px(context, 52f);
            Bitmap qrBitmap = createQrCodeBitmap(url, BarcodeFormat.QR_CODE, qrWidthHeight, qrWidthHeight);
            if (qrBitmap != null) {
                qrCode.setImageBitmap(qrBitmap);
            }
        }
    }


    /**
     * Inflates the agent card and loads the agent's background image, caching the source on disk.
     * Everything else on the card is filled only inside the load callback: the info block, name,
     * creator, interaction count, description, brand background scale and QR code. Until a bitmap
     * is delivered, none of these parts are filled.
     */
    public static View createAgentCardView(Context context, @NonNull AgentInfo agent) {
        View cardView = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_agent_card, null);

        ImageView bgImageView = cardView.findViewById(R.id.iv_bg);
        int screenWidth = ViewUtils.getScreenWidth(context);
        // The background is as wide as the screen minus 104dp, which is 52dp on each side, the
        // same as imageAreaWidth in the other methods.
        int imageWidth = screenWidth - ViewUtils.dp2px(context, 104f);

        Glide.with(context).load(agent.backGroundImgUrl).asBitmap()
                .placeholder(R.drawable.bg_seesion_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.bg_seesion_default).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mainBitmap, GlideAnimation<? super Bitmap> animation) {
                        int srcWidth = mainBitmap.getWidth();
                        int srcHeight = mainBitmap.getHeight();
                        int targetHeight = srcHeight * imageWidth / srcWidth;

                        ViewGroup.LayoutParams layoutParams = bgImageView.getLayoutParams();
                        layoutParams.width = imageWidth;
                        layoutParams.height = targetHeight;
                        bgImageView.setLayoutParams(layoutParams);

                        bgImageView.setImageBitmap(mainBitmap);

                        LinearLayout llAgentInfo = cardView.findViewById(R.id.ll_agent_info);
                        // The info block becomes visible only after the background is in place.
                        llAgentInfo.setVisibility(View.VISIBLE);

                        TextView nameTextView = cardView.findViewById(R.id.tv_agent_name);
                        nameTextView.setText(agent.name);

                        // 1、原始的创建者不为空时才展示
                        ImageView iconImageView = cardView.findViewById(R.id.iv_icon_at);
                        TextView creatorTextView = cardView.findViewById(R.id.tv_creator);
                        if (TextUtils.isEmpty(agent.creator)) {
                            iconImageView.setVisibility(View.GONE);
                            creatorTextView.setVisibility(View.GONE);
                        } else {
                            iconImageView.setVisibility(View.VISIBLE);
                            creatorTextView.setVisibility(View.VISIBLE);
                            creatorTextView.setText(agent.creator);
                        }

                        TextView interactionNumTextView = cardView.findViewById(R.id.tv_interaction_num);
                        interactionNumTextView.setText(agent.getInteractionNum());

                        TextView descTextView = cardView.findViewById(R.id.tv_agent_desc);
                        descTextView.setText(agent.description);

                        // The brand background is scaled to the screen width minus 163dp (126 +
                        // 37). For example, a 1080px screen at 3x density gives 1080 - 489 =
                        // 591px, and a drawable with an intrinsic width of 197 then gets a scale
                        // of 3.0.
                        int imageAreaWidth = screenWidth - ViewUtils.dp2px(context, 126f + 37);
                        ImageView brandBgImageView = cardView.findViewById(R.id.iv_brand_bg);

                        Matrix imageMatrix = brandBgImageView.getImageMatrix();

                        // The cast to float keeps the fractional part of the scale.
                        float scale = (float) imageAreaWidth / brandBgImageView.getDrawable().getIntrinsicWidth();
                        // postScale multiplies onto the matrix the view already holds, so the new
                        // scale combines with any transform already in it.
                        imageMatrix.postScale(scale, scale);
                        brandBgImageView.setImageMatrix(imageMatrix);

                        ImageView qrCode = cardView.findViewById(R.id.iv_qr_code);
                        String shareUrl = buildShareUrl(agent);
                        setQrCodeImage(context, qrCode, shareUrl);
                    }
                });

        return cardView;
    }

    /*
     * 创建图片为QR_CODE格式的Bitmap对象
     * @param content  传入的二维码内容，可以为网页或者字符串等
     * @param barcodeFormat 条码格式
     * @param desiredWidth 二维码宽
     * @param desiredHeight 二维码高
     * @return  创建好的二维码图片的Bitmap对象
     */
    public static Bitmap createQrCodeBitmap(String content, BarcodeFormat barcodeFormat, int desiredWidth,
            int desiredHeight) {
        // The hints set UTF-8, so non-ASCII content can be encoded, plus a one-module margin and
        // error-correction level L. Level L gives the least dense code but the least tolerance for
        // damage.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        BitMatrix result = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            result = writer.encode(content, barcodeFormat, desiredWidth, desiredHeight, hints);
            // The writer scales the code up to the requested size and may pad it with white.
            // Calling addQuietZone with 0 crops to the box around the black modules, so the result
            // can be smaller than desiredWidth x desiredHeight and has no border outside the code.
            result = addQuietZone(result, 0);
        } catch (WriterException e) {
            LogUtil.reportLoganWithTag("SharingContentCreator", "createQrCode error " + e);
        }

        // After a WriterException, result is still null and null is returned. setQrCodeImage
        // checks for that.
        if (result == null){
            return null;
        }

        // 得到一定规则内部填充色彩的二维码图片
        int w = result.getWidth();
        int h = result.getHeight();
        // Pixels are stored row by row, so module (x, y) goes to index y * w + x. For example, in
        // a matrix 100 wide, (3, 2) lands at 203.
        int[] pixels = new int[w * h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // 有数据的点填充黑色，其余填充白色
                if (result.get(x, y)) {
                    pixels[y * w + x] = Color.BLACK;

                } else {
                    pixels[y * w + x] = Color.WHITE;
                }
            }
        }

        // RGB_565 stores pure black and white exactly, with no alpha channel, at 2 bytes per
        // pixel.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
    }

    /**
     * Copies only the area inside the matrix's enclosing rectangle (left, top, width, height of
     * the set bits) into a new matrix with quietZone blank modules on every side. For example, the
     * rectangle {10, 10, 80, 80} with quietZone 4 gives an 88x88 matrix in which cell (4, 4) reads
     * old cell (10, 10).
     */
    public static BitMatrix addQuietZone(BitMatrix matrix, int quietZone) {
        // Re-write the matrix with a new quiet zone
        //noinspection UnnecessaryLocalVariable
        int margin = quietZone;
        int quietZoneSize = margin * 2;
        int[] enclosingRectangle = matrix.getEnclosingRectangle();
        int width = enclosingRectangle[2] + quietZoneSize;
        int height = enclosingRectangle[3] + quietZoneSize;

        BitMatrix newMatrix = new BitMatrix(width, height);

        newMatrix.clear();
        for (int x = margin; x < width - margin; x++) {
            for (int y = margin; y < height - margin; y++) {
                // Each new cell finds its source by shifting back by the margin and then forward
                // by the rectangle's origin.
                if (matrix.get(x - margin + enclosingRectangle[0], y - margin + enclosingRectangle[1])) {
                    newMatrix.set(x, y);
                }
            }
        }
        return newMatrix;
    }
}
