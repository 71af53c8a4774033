/*
 * Builds a 58dp square thumbnail with rounded corners that shows a quoted image and has a 20dp
 * close icon in its top-right corner. Tapping the icon removes the view from its parent, then
 * notifies the listener given to setImageQuoteData. That method stores the image path and media
 * result and loads the path with Glide. Callers later read them back through getImagePath and
 * isUseOriginal.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.RoundFrameLayout;
import com.sankuai.xm.integration.mediapicker.MediaResult;

public class ImageQuoteView extends RoundFrameLayout {

    private ImageView imageView;
    private MediaResult mediaResult;
    private String path;
    /**
     * Stays null until setImageQuoteData runs, which is why the close handler checks it before
     * calling it.
     */
    private OnClickListener closeListener;

    public ImageQuoteView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        int size = ViewUtils.dp2px(context, 58);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(size, size);
        imageView.setLayoutParams(ivLp);

        ImageView ivClose = new ImageView(context);
        int closeSize = ViewUtils.dp2px(context, 20);
        FrameLayout.LayoutParams ivCloseLp = new FrameLayout.LayoutParams(closeSize, closeSize);
        // Only the horizontal gravity is set, so the icon keeps the default top edge and lands in
        // the top-right corner over the image.
        ivCloseLp.gravity = Gravity.END;
        ivClose.setLayoutParams(ivCloseLp);
        ivClose.setImageResource(R.drawable.icon_image_quote_close);
        ivClose.setOnClickListener(view -> {
            // The view is detached before the listener runs, so the listener sees a parent that no
            // longer contains it.
            ViewUtils.removeFromParent(this);
            if (closeListener != null) {
                closeListener.onClick(view);
            }
        });

        addView(imageView);
        addView(ivClose);
        setRadius(ViewUtils.dp2px(context, 10));

        // The view gives itself layout params: the same 58dp square as the image, with a 12dp top
        // margin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.topMargin = ViewUtils.dp2px(context, 12);
        setLayoutParams(lp);
    }

    public void setImageQuoteData(String path, MediaResult mediaResult, OnClickListener closeListener) {
        this.path = path;
        this.mediaResult = mediaResult;
        this.closeListener = closeListener;

        // The image fills the 58dp view using the CENTER_CROP scale type set in initView.
        Glide.with(getContext()).load(path).into(imageView);
    }

    public ImageQuoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public String getImagePath() {
        return path;
    }

    /**
     * Returns false when no data has been set or the result passed in was null.
     */
    public boolean isUseOriginal() {
        if (mediaResult != null) {
            return mediaResult.isOriginal();
        }

        return false;
    }
}
