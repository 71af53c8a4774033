package com.sankuai.meituan.animplayer.utils;

/**
 * Scale types of AnimVideoView.
 */
public final class ScaleType {

    /**
     * Stretch the video to the view.
     */
    public static final int ScaleToFill = 0;
    /**
     * Fit the whole video in the view, centred, keeping its aspect ratio.
     */
    public static final int ScaleAspectFitCenter = 1;
    /**
     * Fill the view keeping the aspect ratio; the video is cropped.
     */
    public static final int ScaleAspectFill = 2;

    private ScaleType() {
    }
}
