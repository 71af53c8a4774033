/*
 * Frame layout that clips its children to a rounded rectangle, with a separate radius for each
 * corner, read from XML attributes or set in code. Every draw rebuilds the shared Path from the
 * current size and radii, so each setter only needs to store its value and invalidate.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meituan.like.android.R;

public class RoundFrameLayout extends FrameLayout {
    private final Path path = new Path();
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundFrameLayout(Context context) {
        // Radii stay 0 here, so nothing is rounded until a setter is called.
        super(context);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundFrameLayout);
        // 属性下标：6 左上，7 右上，0 左下，1 右下
        topLeftRadius = typedArray.getDimension(
                R.styleable.RoundFrameLayout_topLeftRadius,
                0);
        topRightRadius = typedArray.getDimension(
                R.styleable.RoundFrameLayout_topRightRadius,
                0);
        bottomLeftRadius = typedArray.getDimension(
                R.styleable.RoundFrameLayout_bottomLeftRadius,
                0);
        bottomRightRadius = typedArray.getDimension(
                R.styleable.RoundFrameLayout_bottomRightRadius,
                0);
        typedArray.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        final int width = getWidth(), height = getHeight();
        path.reset();
        // addRoundRect takes x/y radius pairs clockwise from the top-left: top-left, top-right,
        // bottom-right, bottom-left, which is why bottom-left comes last.
        path.addRoundRect(new RectF(0, 0, width, height),
                new float[]{
                        topLeftRadius, topLeftRadius,
                        topRightRadius, topRightRadius,
                        bottomRightRadius, bottomRightRadius,
                        bottomLeftRadius, bottomLeftRadius,
                }, Path.Direction.CW);
        // The clip is applied in dispatchDraw, so it cuts only the children; View.draw paints the
        // layout's own background earlier, and that background keeps square corners.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    public void setBottomLeftRadius(float bottomLeftRadius) {
        this.bottomLeftRadius = bottomLeftRadius;
        invalidate();
    }

    public void setBottomRightRadius(float bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
        invalidate();
    }

    /**
     * Sets all four corners to the same value with one redraw.
     */
    public void setRadius(float radius) {
        this.topLeftRadius = radius;
        this.topRightRadius = radius;
        this.bottomLeftRadius = radius;
        this.bottomRightRadius = radius;
        invalidate();
    }

    public void setTopLeftRadius(float topLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        invalidate();
    }

    public void setTopRightRadius(float topRightRadius) {
        this.topRightRadius = topRightRadius;
        invalidate();
    }
}
