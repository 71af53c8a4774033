/*
 * Decides whether an ImageView counts as showing a usable image. matches requires a non-null
 * drawable and sizes the "large" thresholds from the match state on first use. It applies a strict
 * visible-image check when the page helper reports page type 1 and image type 1. Otherwise it uses
 * a fallback that rejects only large views whose drawable does not look like a loaded bitmap. The
 * strict check tests Lottie animations, placeholder drawables and pending Glide requests in turn,
 * then applies a large non-bitmap test.
 */
package com.meituan.android.common.weaver.impl.natives.matchers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.request.Request;
import com.dianping.imagemanager.DPImageView;
import com.dianping.imagemanager.image.drawable.PlaceholderDrawable;
import com.meituan.android.common.weaver.impl.natives.MatchState;
import com.meituan.android.common.weaver.impl.natives.PagePathHelper;
import com.meituan.android.common.weaver.impl.utils.DebugFlags;
import com.meituan.android.common.weaver.impl.utils.DensityUtils;
import com.meituan.android.common.weaver.impl.utils.Logger;
import com.squareup.picasso.PicassoDrawable;

/**
 * 判断 ImageView 是否有效的匹配器
 */
public class ImageViewMatcher extends ViewMatcher {

    /**
     * Pixel size converted from 50 dp; in isLargeEnough, the dimension not compared with maxWidth
     * or maxHeight must exceed it.
     */
    public int minSize;
    public final Context context;
    /**
     * Resource id looked up by name in the app package; getIdentifier returns 0 when no such id
     * exists, and isLoading then skips the tag lookup.
     */
    public int viewTagId;
    public final MatchState matchState;
    public int maxWidth;
    public int maxHeight;

    public ImageViewMatcher(@NonNull Context context, @NonNull MatchState matchState) {
        this.matchState = matchState;
        this.context = context;
        minSize = DensityUtils.dpToPx(context, 50.0F);
        viewTagId = context.getResources().getIdentifier("mtpicasso_view_target", "id", context.getPackageName());
        Logger.getInstance().log("viewTagId:", viewTagId);
    }

    @Override
    public boolean matches(View view, PagePathHelper pagePathHelper) {
        // 探测 View 的可用性
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();
        if (null == drawable) {
            return false;
        }
        // maxHeight doubles as the "not yet computed" flag. For a 1080 by 1920 state, this sets
        // maxWidth 360 and maxHeight 640. If the state height is below 3, the result stays 0 and
        // is recomputed on every call.
        if (maxHeight == 0) {
            maxWidth = matchState.getWidth() / 3;
            maxHeight = matchState.getHeight() / 3;
        }
        // A null helper, or any page or image type other than 1, falls through to the fallback
        // rule.
        if (null != pagePathHelper) {
            if (1 == pagePathHelper.getPageType()) {
                if (1 == pagePathHelper.getImageType()) {
                    // 图片检测
                    return matchVisibleImage(drawable, imageView);
                } else {
                    return matchFallback(drawable, imageView);
                }
            }
        }
        return matchFallback(drawable, imageView);
    }

    /**
     * 未加载完成的大图不匹配，其余可见即匹配
     */
    public final boolean matchFallback(Drawable drawable, ImageView imageView) {
        // 图片未加载完成特征
        if (isUnloadedLarge(drawable, imageView)) {
            return false;
        }
        return (imageView.getVisibility() == View.VISIBLE);
    }

    /**
     * Drawable 不是 BitmapDrawable 且视图面积较大
     */
    public final boolean isNotBitmapLarge(ImageView view, Drawable drawable) {
        return !(drawable instanceof BitmapDrawable) && isLargeEnough(view);
    }

    /**
     * A view is large when it is wider than maxWidth and taller than minSize, or taller than
     * maxHeight and wider than minSize. With maxWidth 360, maxHeight 640 and minSize 150, a 400 by
     * 200 view is large but a 300 by 600 view is not.
     */
    public final boolean isLargeEnough(ImageView view) {
        return (view.getMeasuredWidth() > maxWidth && view.getMeasuredHeight() > minSize) ||
                (view.getMeasuredHeight() > maxHeight && view.getMeasuredWidth() > minSize);
    }

    /**
     * Drawable 既不是 BitmapDrawable 也不是 Picasso 的图片 Drawable；出错时按非图片处理
     */
    public final boolean isNotBitmap(Drawable drawable) {
        // instanceof on a library class can throw if that class cannot be loaded at run time. The
        // catch logs it, and the method then answers true, treating the drawable as not a loaded
        // bitmap.
        try {
            return !((drawable instanceof BitmapDrawable) || (drawable instanceof PicassoDrawable));
        } catch (Throwable throwable) {
            Logger.getInstance().log(throwable.getClass().getSimpleName(), " ", throwable.getMessage());
        }
        return true;
    }

    public final boolean isUnloadedLarge(Drawable drawable, ImageView imageView) {
        return isNotBitmap(drawable) && isLargeEnough(imageView);
    }

    public final boolean isLottie(ImageView imageView, Drawable drawable) {
        try {
            return ((imageView instanceof LottieAnimationView) && (drawable instanceof LottieDrawable));
        } catch (Throwable throwable) {
            Logger.getInstance().log(throwable.getClass().getSimpleName(), " ", throwable.getMessage());
        }
        return false;
    }

    public final boolean isDpImage(ImageView imageView, Drawable drawable) {
        try {
            return imageView instanceof DPImageView && drawable instanceof PlaceholderDrawable;
        } catch (Throwable throwable) {
            Logger.getInstance().log(throwable.getClass().getSimpleName(), " ", throwable.getMessage());
        }
        return false;
    }

    public final boolean isLoading(ImageView imageView, Drawable drawable) {
        try {
            // A drawable of type PicassoDrawable is treated as loaded without consulting the tag.
            if (drawable instanceof PicassoDrawable) {
                return false;
            }
            // Without the resource id there is no request tag to read, so the image is taken as
            // loaded.
            if (viewTagId != 0) {
                Object obj = imageView.getTag(viewTagId);
                Logger.getInstance().log("tag:", obj);
                // A tag that is not a Glide Request, including a missing tag, also counts as
                // loaded; only an unfinished request reports loading.
                if (obj instanceof Request) {
                    boolean complete = ((Request) obj).isComplete();
                    Logger.getInstance().log("complete:", complete);
                    return !complete;
                }
                return false;
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            Logger.getInstance().log(throwable.getClass().getSimpleName(), " ", throwable.getMessage());
        }
        return false;
    }

    public final boolean matchVisibleImage(Drawable drawable, ImageView imageView) {
        // 可见
        if (imageView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (DebugFlags.isEnabled()) {
            Logger.getInstance().log("isMatch ImageView:", imageView, ", Drawable:", drawable);
        }
        //Lottie
        if (isLottie(imageView, drawable)) {
            return true;
        }
        //点评特殊标签
        if (isDpImage(imageView, drawable)) {
            return false;
        }
        // Glide 请求未完成
        if (isLoading(imageView, drawable)) {
            return false;
        }
        // 非 Bitmap 的大图
        if (isNotBitmapLarge(imageView, drawable)) {
            return false;
        }
        return true;
    }
}
