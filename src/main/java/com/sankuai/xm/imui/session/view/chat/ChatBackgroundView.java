/*
 * Draws a chat screen's layered background: a top image, a title bar backdrop and a colored bottom
 * area under a gradient. The image is sized to the screen width times 16/9, and the bottom area is
 * sized after layout to fill whatever height the image leaves, plus any keyboard height.
 * setBackgroundUrl loads a remote image and shows the title and bottom covers, while
 * resetBackground returns to the bundled drawable stretched to full size with those covers hidden.
 * setBottomColor sets the bottom area's color and gradient separately.
 */
package com.sankuai.xm.imui.session.view.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.ViewUtils;

public class ChatBackgroundView extends FrameLayout {

    public ImageView backgroundImage;
    public View bottomBg;
    public View bottomGradient;
    public View titleBarBg;
    public FrameLayout bottomCoverLayout;
    public ImageLoader imageLoader;

    public ChatBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_background, this, true);
        backgroundImage = findViewById(R.id.iv_bg);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        titleBarBg = findViewById(R.id.title_bg);
        // The title backdrop spans the status bar plus the standard title bar height, so it sits
        // behind both.
        int titleBarHeight = statusBarHeight + (int) getResources().getDimension(R.dimen.title_bar_height_size);
        titleBarBg.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));

        bottomCoverLayout = findViewById(R.id.fl_bottom_cover);
        bottomBg = findViewById(R.id.im_session_bottom_bg);
        bottomGradient = findViewById(R.id.im_session_bottom_gradient);
        // A 16:9 portrait area based on screen width, e.g. 1080 px wide gives 1920 px tall.
        int backgroundHeight = ViewUtils.getScreenWidth(getContext()) * 16 / 9;
        backgroundImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backgroundHeight));
        // Posted because the root view has no height until layout; the first call assumes no
        // keyboard.
        updateBottomHeightDelayed(0);
    }

    public void resetBackground() {
        backgroundImage.setImageResource(R.drawable.bg_banban_session);
        // The default drawable fills the whole view, unlike a remote image, which keeps the 16:9
        // height.
        backgroundImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (titleBarBg != null) {
            titleBarBg.setVisibility(View.GONE);
        }
        if (bottomCoverLayout != null) {
            bottomCoverLayout.setVisibility(View.GONE);
        }
    }

    public void setBottomColor(String colorStr) {
        // An empty color string or one that Color.parseColor rejects falls back to the default
        // gradient drawable and bar color.
        if (TextUtils.isEmpty(colorStr)) {
            bottomGradient.setBackgroundResource(R.drawable.bg_session_fragment_bottom_gradient_cover);
            bottomBg.setBackgroundColor(getResources().getColor(R.color.session_bottom_bar_default_bg));
            return;
        }

        try {
            int transparent = getResources().getColor(com.horcrux.svg.R.color.transparent);
            int color = Color.parseColor(colorStr);

            GradientDrawable drawable = new GradientDrawable();
            // The gradient fades from transparent at the top to the solid color, so the bottom
            // area blends into the image above it.
            drawable.setColors(new int[]{transparent, color});
            drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            bottomGradient.setBackground(drawable);
            bottomBg.setBackgroundColor(color);
        } catch (Exception e) {
            bottomGradient.setBackgroundResource(R.drawable.bg_session_fragment_bottom_gradient_cover);
            bottomBg.setBackgroundColor(getResources().getColor(R.color.session_bottom_bar_default_bg));
        }
    }

    public void updateBottomHeightDelayed(int keyboardHeight) {
        int backgroundHeight = ViewUtils.getScreenWidth(getContext()) * 16 / 9;
        post(() -> updateBottomBgHeight(backgroundHeight, keyboardHeight));
    }

    private void updateBottomBgHeight(int backgroundHeight, int keyboardHeight) {
        // The bottom area covers the root height not taken by the image, plus the keyboard: root
        // 2400, image 1920, keyboard 0 gives 480 px, placed 70dp below this view's top.
        int bottomHeight = getRootView().getHeight() - backgroundHeight + keyboardHeight;
        // When the image is at least as tall as the root, the existing layout params stay as they
        // are.
        if (bottomHeight > 0) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
            params.topMargin = ViewUtils.dp2px(getContext(), 70);
            bottomBg.setLayoutParams(params);
        }
    }

    public void setBackgroundUrl(String backgroundUrl) {
        if (!TextUtils.isEmpty(backgroundUrl)) {
            // The loader is created lazily once and reused for later URLs.
            if (imageLoader == null) {
                imageLoader = new ImageLoader(true);
            }
            int backgroundHeight = ViewUtils.getScreenWidth(getContext()) * 16 / 9;
            // The 16:9 height is restored here because resetBackground may have switched the image
            // to full size; an empty URL changes nothing.
            backgroundImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backgroundHeight));
            if (titleBarBg != null) {
                titleBarBg.setVisibility(View.VISIBLE);
            }
            if (bottomCoverLayout != null) {
                bottomCoverLayout.setVisibility(View.VISIBLE);
            }
            imageLoader.load(getContext(), backgroundUrl, backgroundImage);
        }
    }
}
