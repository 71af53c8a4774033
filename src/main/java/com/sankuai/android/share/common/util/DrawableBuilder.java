/*
 * Builds one GradientDrawable step by step and sets it as a view's background. Each setter returns
 * the builder, so calls chain from create() to applyTo.
 */
package com.sankuai.android.share.common.util;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Builds a rounded background (solid or left-to-right gradient) and sets it on a view.
 */
public final class DrawableBuilder {

    /**
     * One drawable per builder; calling applyTo on several views gives them all this same
     * instance.
     */
    private final GradientDrawable drawable = new GradientDrawable();

    private DrawableBuilder() {
    }

    public static DrawableBuilder create() {
        return new DrawableBuilder();
    }

    public DrawableBuilder solidColor(int color) {
        drawable.setColor(color);
        return this;
    }

    public DrawableBuilder gradientColors(int startColor, int endColor) {
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(new int[]{startColor, endColor});
        return this;
    }

    public DrawableBuilder cornerRadius(float radius) {
        drawable.setCornerRadius(radius);
        return this;
    }

    /**
     * A null view is skipped, so the builder can be applied to a view that may be missing.
     */
    public void applyTo(View view) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
