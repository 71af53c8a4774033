/*
 * Image view that clips its image to a rounded rectangle with one radius for all corners, and can
 * draw a stroked border along that outline. XML attributes or setters supply the border width,
 * border color, radius and on/off flag. onSizeChanged keeps drawRect equal to the view bounds.
 * onDraw uses drawRect for the clip and, inset by half the stroke, for the border.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.meituan.like.android.R;

public class RoundImageView extends AppCompatImageView {
    /**
     * Stroke width in pixels; XML values pass through getDimensionPixelSize, while setBorder takes
     * pixels directly.
     */
    private int borderWidth = 1;
    private int borderColor = 0xFFF0F0F0; // #F0F0F0
    private int radius = 0;
    private Paint drawPaint;
    private Path path;
    /**
     * Empty until onSizeChanged fills it; onDraw clips to it.
     */
    private RectF drawRect;
    private RectF borderRect;
    private boolean hasBorder = true;

    public RoundImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.RoundImageView,
                defStyleAttr, 0);
        // 属性下标：2 边框宽度，1 边框颜色，3 圆角，0 是否有边框
        borderWidth = typedArray.getDimensionPixelSize(
                R.styleable.RoundImageView_borderStrokeWidth,
                borderWidth);
        borderColor = typedArray.getColor(
                R.styleable.RoundImageView_borderColor,
                borderColor);
        radius = typedArray.getDimensionPixelSize(
                R.styleable.RoundImageView_roundRadius,
                radius);
        hasBorder = typedArray.getBoolean(
                R.styleable.RoundImageView_hasBorder,
                hasBorder);
        typedArray.recycle();

        path = new Path();
        drawRect = new RectF();
        borderRect = new RectF();
        drawPaint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Restoring to this count at the end undoes the clip, so it doesn't outlive this method.
        int saveCount = canvas.save();

        // 绘制圆角图
        path.reset();
        path.addRoundRect(drawRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);

        if (hasBorder) {
            // 绘制边框
            {
                // Insetting by half the stroke width keeps the whole stroke inside the clip. With
                // width 4 on a 100 px view, the outline runs from 2 to 98 and the stroke covers
                // 0–4 and 96–100.
                borderRect.left = drawRect.left + borderWidth / 2.0f;
                borderRect.top = drawRect.top + borderWidth / 2.0f;
                borderRect.right = drawRect.right - borderWidth / 2.0f;
                borderRect.bottom = drawRect.bottom - borderWidth / 2.0f;
            }
            {
                drawPaint.setColor(borderColor);
                drawPaint.setStyle(Paint.Style.STROKE);
                drawPaint.setStrokeWidth(borderWidth);
            }
            canvas.drawRoundRect(borderRect, radius, radius, drawPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout arrives with an old size of 0, so a view with non-zero size fills
        // drawRect before its first draw.
        if (w != oldw || h != oldh) {
            drawRect.left = 0;
            drawRect.top = 0;
            drawRect.bottom = h;
            drawRect.right = w;
        }
    }

    /**
     * 设置边框
     */
    public void setBorder(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * 设置是否显示边框
     */
    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    /**
     * 设置背景圆弧
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * The int cast truncates: 3 dp at density 2.5 gives 7.5, returned as 7.
     */
    public int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics());
    }
}
