/*
 * A RelativeLayout that shows an image from a drawable resource or a URI, picking a still-image
 * child or a GIF child depending on whether the source is a GIF, with a third child for a
 * placeholder drawable. Loading hides the placeholder, shows one child, hides the other, and
 * passes the URI to ImageLoader together with the stored size, scale type, placeholder and error
 * resources. XML attributes supply the initial size, maximum width and height, scale type and
 * source. The maximums cap both setSize and onMeasure. Placeholder, error and auto-play settings
 * only affect later loads, so set them before calling setImageResource.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.base.util.FileTypeUtils;
import com.sankuai.xm.imui.common.util.ResourcesParseUtils;
import com.sankuai.xm.integration.imageloader.ImageScaleType;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.imageloader.utils.ResourceUriUtils;

/**
 * 支持自适应图片加载
 */
public class AdaptiveImageView extends RelativeLayout {
    /**
     * Still images load into mImgView and GIFs into mGifView; each load makes exactly one of the
     * two visible.
     */
    private ImageView mImgView, mGifView;
    private ImageView mImageStatus;
    /**
     * Requested size handed to the image loader; it can hold layout constants such as -1 when it
     * comes from XML layout params.
     */
    private int mWidth, mHeight;
    /**
     * Caps read from android:maxWidth/maxHeight; a value of 0 or less applies no cap, as when the
     * view is created without attributes.
     */
    private int mMaxWidth, mMaxHeight;
    private boolean mAutoPlay = true;
    /**
     * -1 is the unset value and is passed to the loader unchanged.
     */
    private int mPlaceHolderRes = -1;
    private int mErrorRes = -1;
    private int mScaleType;

    public AdaptiveImageView(Context context) {
        this(context, null);
    }

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflate and find the children before initParams, because an android:src attribute makes
     * initParams load an image into them.
     */
    public AdaptiveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.xm_sdk_view_adaptive_image, this);
        mImgView = findViewById(R.id.xm_sdk_chat_img_view);
        mGifView = findViewById(R.id.xm_sdk_chat_gif_view);
        mImageStatus = findViewById(R.id.xm_sdk_image_status);
        initParams(context, attrs);
    }

    /**
     * Stop an animated placeholder before hiding it so it does not keep animating while invisible.
     */
    private void hidePlaceHolder() {
        Drawable drawable = mImageStatus.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        mImageStatus.setVisibility(GONE);
    }

    private void initParams(Context context, AttributeSet attrs) {
        // Views created in code skip this block and keep zero size, no caps and scale type 0.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            ViewGroup.LayoutParams params = generateLayoutParams(attrs);
            mWidth = params.width;
            mHeight = params.height;
            // A throwaway ImageView parses the same attribute set, so maxWidth, maxHeight and
            // scaleType are read without custom styleable attributes.
            ImageView imageView = new ImageView(context, attrs);
            mMaxWidth = imageView.getMaxWidth();
            mMaxHeight = imageView.getMaxHeight();
            mScaleType = ImageScaleType.fromScaleType(imageView.getScaleType(), 0);
            int resId = 0;
            // If src is absent, resId stays 0, which setImageResource ignores.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (attrs.getAttributeNameResource(i) == android.R.attr.src) {
                    resId = attrs.getAttributeResourceValue(i, 0);
                }
            }
            setImageResource(resId);
        }
    }

    public AdaptiveImageView displayPlaceHolder(@DrawableRes int res, int w, int h) {
        // Re-apply the stored size so the layout params respect the caps; w or h of 0 or less
        // keeps the status view's layout size.
        setSize(mWidth, mHeight);
        if (w > 0) {
            mImageStatus.getLayoutParams().width = w;
        }
        if (h > 0) {
            mImageStatus.getLayoutParams().height = h;
        }
        Drawable drawable = AppCompatResources.getDrawable(getContext(), res);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        mImageStatus.setImageDrawable(drawable);
        mImageStatus.setVisibility(VISIBLE);
        // Both image children are hidden until the next setImageResource, which hides the
        // placeholder again.
        ViewUtils.setViewVisibility(GONE, mImgView, mGifView);
        return this;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clamp each spec's size to its cap but keep its mode; with mMaxWidth 300, an EXACTLY 500
        // width becomes EXACTLY 300, while 200 passes through.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(mMaxWidth > 0 && widthSize > mMaxWidth ? mMaxWidth : widthSize, MeasureSpec.getMode(widthMeasureSpec));
        int h = MeasureSpec.makeMeasureSpec(mMaxHeight > 0 && heightSize > mMaxHeight ? mMaxHeight : heightSize, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(w, h);
    }

    public void setImageResource(@DrawableRes int res) {
        // Skips 0 (no src found) and -1 (unset), so neither reaches the resource lookup.
        if (res == -1 || res == 0) {
            return;
        }
        // The GIF decision comes from the resource file's extension, not from its content.
        String ext = ResourcesParseUtils.getResFileExtName(getContext(), res);
        boolean isGif = FileTypeUtils.isGifExtension(ext);
        setImageResource(ResourceUriUtils.resourceToUri(getContext(), res), isGif);
    }

    public  AdaptiveImageView setSize(int width, int height) {
        // With a cap of 400, width 600 or -1 becomes 400 and 200 stays; with no cap, -1 is stored
        // as is.
        if (mMaxWidth > 0) {
            if (width > mMaxWidth || width == -1) {
                width = mMaxWidth;
            }
        }
        if (mMaxHeight > 0) {
            if (height > mMaxHeight || height == -1) {
                height = mMaxHeight;
            }
        }
        // The fields keep even non-positive values and pass them to later loads; only positive
        // values are written to the layout params.
        mWidth = width;
        mHeight = height;

        ViewGroup.LayoutParams params = getLayoutParams();
        // Layout params are null before the view has a parent, so only the fields change until it
        // is attached.
        if (params != null) {
            if (mWidth > 0) {
                params.width = mWidth;
            }
            if (mHeight > 0) {
                params.height = mHeight;
            }
        }
        return this;
    }

    public void setImageResource(Uri uri) {
        setImageResource(uri, null);
    }

    public void setImageResource(Uri uri, Boolean isGif) {
        // A null flag means the GIF check is made on the URI itself.
        isGif = isGif == null ? FileTypeUtils.isGifUri(uri) : isGif;
        hidePlaceHolder();
        if (isGif) {
            mImgView.setVisibility(GONE);
            mGifView.setVisibility(VISIBLE);
            // Only the GIF path applies auto-play and a loop count.
            ImageLoader.load(uri).placeholder(mPlaceHolderRes).error(mErrorRes).size(mWidth, mHeight).scaleType(mScaleType).asGif().autoPlay(mAutoPlay).loopCount(65535).into(mGifView);
        } else {
            mGifView.setVisibility(GONE);
            mImgView.setVisibility(VISIBLE);
            ImageLoader.load(uri).placeholder(mPlaceHolderRes).error(mErrorRes).size(mWidth, mHeight).scaleType(mScaleType).into(mImgView);
        }
    }

    /**
     * Read only when a GIF load starts, so it does not change a GIF that is already playing.
     */
    public  AdaptiveImageView setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public void setErrorRes(@DrawableRes int errorRes) {
        mErrorRes = errorRes;
    }

    public void setPlaceHolderRes(@DrawableRes int placeHolderRes) {
        mPlaceHolderRes = placeHolderRes;
    }

}
