/*
 * An ImageSpan for emoji drawables that adds a centered vertical alignment and gives a drawable
 * without width a square size taken from the text height. getSize copies the paint's font metrics
 * into the line metrics and sets missing bounds. draw then positions the drawable against the
 * baseline using those bounds.
 */
package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import com.meituan.like.android.common.utils.LogUtil;

public class SmileyImageSpan extends ImageSpan {

    /**
     * Differs from ImageSpan's ALIGN_BOTTOM (0) and ALIGN_BASELINE (1), so any other value falls
     * to the bottom-alignment branch.
     */
    public static final int ALIGN_CENTER = 2;

    public SmileyImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    /**
     * 绘制表情，实现表情的居中对齐(不改变原有表情属性)
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        if (null == b) {
            return;
        }
        canvas.save();
        int transY;
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        if (getVerticalAlignment() == ALIGN_CENTER) {
            // Centers the drawable on the text's middle; with ascent -40, descent 10 and drawable
            // height 30, transY = y + 10 - 25 - 15 = y - 30, so the drawable's center sits at y -
            // 15, halfway between y - 40 and y + 10.
            transY = y + fmPaint.descent - (fmPaint.descent - fmPaint.ascent) / 2
                    - (b.getBounds().bottom - b.getBounds().top) / 2;
        } else {
            // Aligns the drawable's bottom with the font descent, clamped so the drawable is never
            // moved above canvas y 0.
            transY = y + fmPaint.descent - b.getBounds().bottom;
            if (transY < 0) {
                transY = 0;
            }
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        Rect rect = drawable.getBounds();
        Paint.FontMetricsInt fmPaint = new Paint.FontMetricsInt();
        paint.getFontMetricsInt(fmPaint);
        if (fm != null) {
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        // A drawable with no bounds set is sized to a square as tall as ascent-to-descent, for
        // example 50 by 50 for ascent -40 and descent 10, and the size is logged.
        int width = rect.right;
        if (width <= 0) {
            int size = Math.abs(fmPaint.descent - fmPaint.ascent);
            LogUtil.reportLoganWithTag("SmileyImageSpan", "getSize size=" + size);
            drawable.setBounds(0, 0, size, size);
            width = size;
        }
        return width;
    }
}
