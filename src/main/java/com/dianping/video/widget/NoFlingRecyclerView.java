/*
 * Stops horizontal flings: a RecyclerView whose flings keep only their vertical velocity.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚动屏幕时只滚轴方向的位移
 */
public class NoFlingRecyclerView extends RecyclerView {
    public NoFlingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFlingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Horizontal velocity is replaced by 0, so a diagonal fling goes on only vertically; drag
        // scrolling does not pass through here.
        return super.fling(0, velocityY);
    }

}
