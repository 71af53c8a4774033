package com.sankuai.xm.integration.imageloader;

import android.widget.ImageView;

/**
 * Scale types of the image loader: 0 fit inside the view, 1 crop to fill it.
 */
public class ImageScaleType {
    public static final int FIT_CENTER = 0;
    public static final int CENTER_CROP = 1;

    public static int fromScaleType(ImageView.ScaleType scaleType, int def) {
        if (scaleType == null) {
            return def;
        }
        switch (scaleType) {
            case CENTER_CROP:
                return CENTER_CROP;
            case FIT_CENTER:
            case CENTER_INSIDE:
            case FIT_XY:
                return FIT_CENTER;
            default:
                return def;
        }
    }
}
