package com.sankuai.meituan.player.vodlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a VOD player renders into: the player adds its video view to it.
 */
public class MTVodPlayerView extends FrameLayout {

    public MTVodPlayerView(Context context) {
        super(context);
    }

    public MTVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
