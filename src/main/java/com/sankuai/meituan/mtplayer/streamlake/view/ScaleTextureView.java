/*
 * Sizes itself to the video's display aspect ratio within the space its parent offers. The setters
 * store the video size, sample ratio and mode and each requests a new layout. onMeasure then does
 * the sizing.
 */
package com.sankuai.meituan.mtplayer.streamlake.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A TextureView sized to the video in its parent: scaling mode 1 fits the whole video (letterbox), 2 fills the parent
 * (cropping); other modes take the parent's size. The sample aspect ratio widens or narrows the video's pixels.
 */
public class ScaleTextureView extends TextureView {

    public int videoWidth;
    public int videoHeight;
    public int sarNum = 1;
    public int sarDen = 1;
    public int scalingMode = 1;

    public ScaleTextureView(Context context) {
        super(context);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        // Non-positive values are ignored, keeping the previous ratio and avoiding a division by
        // zero.
        if (num > 0 && den > 0) {
            sarNum = num;
            sarDen = den;
            requestLayout();
        }
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
        requestLayout();
    }

    public void setDisplayOpaque(boolean opaque) {
        setOpaque(opaque);
    }

    public void reuseSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (getSurfaceTexture() != surfaceTexture) {
            setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Unknown sizes or any other mode take the full offered size.
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0 || (scalingMode != 1 && scalingMode != 2)) {
            setMeasuredDimension(width, height);
            return;
        }
        // Example: a 1280x720 video with a 1:1 sample ratio gives about 1.78. In a 1080x1920 space
        // the view ratio is about 0.56, so mode 1 binds the width (1080x608). Mode 2 binds the
        // height (3413x1920), wider than the space offered.
        float videoRatio = (float) videoWidth * sarNum / sarDen / videoHeight;
        float viewRatio = (float) width / height;
        boolean widthBound = scalingMode == 1 ? videoRatio > viewRatio : videoRatio < viewRatio;
        if (widthBound) {
            setMeasuredDimension(width, Math.round(width / videoRatio));
        } else {
            setMeasuredDimension(Math.round(height * videoRatio), height);
        }
    }
}
