/*
 * Shows remote images in an ImageView through Picasso requests, with placeholder and error
 * drawables chosen by the constructor that was used. For a URL whose host counts as Venus, load
 * first requests a still frame (the URL plus ".gif_1") and, once that request succeeds or fails,
 * starts an animated gif request into the same view. preFetchImageSize uses the same Venus check
 * and suffix but only fetches, then passes the decoded intrinsic size to a callback. The
 * placeholder settings are fixed at construction, while gifResourceReady is per-instance state
 * written by the gif request's listener.
 */
package com.meituan.like.android.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dianping.imagemanager.utils.downloadphoto.urlcompleter.VenusHostChecker;
import com.meituan.like.android.R;
import com.sankuai.xm.base.util.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestListener;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.DiskCacheStrategy;

/**
 * 图片加载器封装类
 */
public class ImageLoader {

    // TAG
    private static final String TAG = "ImageLoader";
    // Gif图首帧标记
    private static final String GIF_FIRST_FRAME_SUFFIX = ".gif_1";
    // 全局默认占位符
    private final boolean enableDefaultPlaceholder;

    /**
     * Set to true by loadGif's success listener and never reset, so after one gif has loaded
     * through this instance it stays true for all later loads.
     */
    private boolean gifResourceReady = false;

    /**
     * Zero means no custom placeholder; it is used only when the default placeholder is off.
     */
    private final int placeholderResId;

    /**
     * The default placeholder takes precedence over placeholderResId. For example,
     * ImageLoader(true) uses bg_seesion_default as both placeholder and error image,
     * ImageLoader(someResId) uses someResId for both, and ImageLoader() sets neither.
     */
    private RequestCreator getRequestCreator(Context context, String url) {
        RequestCreator requestCreator = Picasso.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        if (enableDefaultPlaceholder) {
            requestCreator.placeholder(R.drawable.bg_seesion_default)
                    .error(R.drawable.bg_seesion_default);
        } else if (placeholderResId != 0) {
            requestCreator.placeholder(placeholderResId)
                    .error(placeholderResId);
        }
        return requestCreator;
    }

    public ImageLoader() {
        enableDefaultPlaceholder = false;
        placeholderResId = 0;
    }

    public ImageLoader(boolean enableDefaultPlaceholder) {
        this.enableDefaultPlaceholder = enableDefaultPlaceholder;
        this.placeholderResId = 0;
    }

    public ImageLoader(int placeholderResId) {
        this.enableDefaultPlaceholder = false;
        this.placeholderResId = placeholderResId;
    }

    /**
     * Any exception thrown while parsing the URL or checking its host results in false rather than
     * propagating to the caller.
     */
    public static boolean isVenusUrl(String imageUrl) {
        boolean isVenus = false;
        try {
            Uri uri = Uri.parse(imageUrl);
            String host = uri.getHost();
            if (VenusHostChecker.isVenusHost(host) || isTestVenusUrl(host)) {
                isVenus = true;
            }
        } catch (Exception e) {
        }
        return isVenus;
    }

    public static boolean isTestVenusUrl(String host) {
        // A null or empty host gives false before the comparison is made.
        return !TextUtils.isEmpty(host) && host.equals("img.test.example");
    }


    /**
     * 加载图片
     */
    public void load(Context context, String imageUrl, ImageView targetView) {
        // Null context, empty URL or null view is logged and nothing is loaded into the view.
        if (context == null || TextUtils.isEmpty(imageUrl) || targetView == null) {
            LogUtil.reportLoganWithTag(TAG, "入参异常");
            return;
        }

        if (StringUtils.isNotEmpty(imageUrl) && isVenusUrl(imageUrl)) {
            // Venus上的gif先加载首帧，再加载动图
            loadGifFirstFrame(context, imageUrl, targetView);
        } else {
            // URLs on other hosts are loaded in a single request with the same placeholder rules.
            getRequestCreator(context, imageUrl)
                    .into(targetView);
        }
    }

    /**
     * 图片大小的回调
     */
    public interface ImageMeasureCallback {
        /**
         * 图片实际宽高回调
         * 图片加载完成后回调
         *
         */
        void onMeasured(int width, int height);
    }

    /**
     * 预请求图片的实际大小
     *
     * @param context       context
     * @param imageUrl      图片地址
     * @param imageCallback 图片加载完成的回调，返回图片的固有宽高
     */
    public void preFetchImageSize(Context context, String imageUrl, ImageMeasureCallback imageCallback) {
        if (context == null || TextUtils.isEmpty(imageUrl) || imageCallback == null) {
            LogUtil.reportLoganWithTag(TAG, "preFetchImageSize入参异常");
            return;
        }

        // The suffix is added whatever the extension. For example, a Venus URL ending in "p.gif"
        // becomes "p.gif.gif_1", so the size reported is that of the still frame, while a
        // non-Venus URL is measured unchanged.
        String tempImageUrl = imageUrl;
        if (StringUtils.isNotEmpty(tempImageUrl) && isVenusUrl(tempImageUrl)) {
            // Venus的gif图片地址加.gif_1后缀取首帧
            tempImageUrl += GIF_FIRST_FRAME_SUFFIX;
        }

        // This only fetches, with no placeholder and no target view. A failure calls back with
        // -1 for both sizes.
        Picasso.with(context)
                .load(tempImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Object, Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, boolean isFirstResource, boolean isFromCache) {
                        // Sizes are the intrinsic dimensions of the decoded drawable, not the size
                        // of any view.
                        int imageW = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();

                        imageCallback.onMeasured(imageW, height);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Object model, boolean isFirstResource) {
                        imageCallback.onMeasured(-1, -1);
                        return false;
                    }
                })
                .fetch();
    }

    /**
     * Requests the animated form of the same URL with the same placeholder rules and draws it into
     * the view that already holds the still frame. A failure here is only logged and leaves the
     * view as it is.
     */
    private void loadGif(Context context, String imageUrl, ImageView targetView) {
        getRequestCreator(context, imageUrl)
                .asGif()
                .listener(new RequestListener<Object, GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, boolean isFirstResource, boolean isFromCache) {
                        LogUtil.reportLoganWithTag(TAG, "Gif图加载完毕");
                        gifResourceReady = true;
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Object model, boolean isFirstResource) {
                        LogUtil.reportLoganWithTag(TAG, "Gif图加载异常, e = " + e);
                        return false;
                    }
                })
                .into(targetView);
    }

    /**
     * Both outcomes of the first-frame request call loadGif, so the animated image is requested
     * whether or not the still frame loaded. That second request begins from inside this listener,
     * after the first frame has already been handled.
     */
    private void loadGifFirstFrame(final Context context, final String imageUrl, final ImageView targetView) {
        getRequestCreator(context, imageUrl + GIF_FIRST_FRAME_SUFFIX)
                .listener(new RequestListener<Object, Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, boolean isFirstResource, boolean isFromCache) {
                        LogUtil.reportLoganWithTag(TAG, "首帧图片加载完毕");
                        loadGif(context, imageUrl, targetView);
                        // Returns false so the still frame is shown until the gif replaces it.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Object model, boolean isFirstResource) {
                        LogUtil.reportLoganWithTag(TAG, "首帧图片加载异常, e = " + e);
                        loadGif(context, imageUrl, targetView);
                        // Unlike the success branch, this listener returns true after handing over
                        // to loadGif.
                        return true;
                    }
                })
                .into(targetView);
    }
}
