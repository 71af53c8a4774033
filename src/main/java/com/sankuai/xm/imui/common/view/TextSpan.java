/*
 * A ReplacementSpan that draws its own string instead of the characters it covers, in its own
 * color. The text is cut and given an ellipsis when it is wider than a maximum width. The span
 * also stores arbitrary keyed values for callers. draw relies on the width that getSize last
 * measured, so getSize must run first.
 */
package com.sankuai.xm.imui.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class TextSpan extends ReplacementSpan {

    /**
     * The default ellipsis ends with a space, which counts toward the width reserved for it.
     */
    private static final String ELLIPSIZE = "... ";

    private final String mText;
    private int mTextColor = 0xFF000000;
    /**
     * 0 means no width limit.
     */
    private int mMaxWidth = 0;
    private String mEllipsize = ELLIPSIZE;
    /**
     * Set by getSize and read by draw to decide whether to truncate.
     */
    private float mTextWidth;
    private final Map<String, Object> mParams = new HashMap<>();

    public TextSpan(String text) {
        mText = text;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Line metrics come from the string's glyph bounds and the line height; with bounds height
        // 20 and line height 16, centerY is 10 and the offset 4, giving ascent and top -14 and
        // descent and bottom 6.
        if (fm != null) {
            Rect rect = new Rect();
            paint.getTextBounds(mText, 0, mText.length(), rect);
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int textHeight = fmPaint.bottom - fmPaint.top;
            int centerY = rect.height() / 2;
            int verticalOffset = textHeight / 4;
            fm.top = fm.ascent = -(centerY + verticalOffset);
            fm.bottom =  centerY - verticalOffset;
            fm.descent =  centerY - verticalOffset;
        }
        mTextWidth = paint.measureText(mText);
        // The returned width is the cap when the text is wider, otherwise the measured width
        // truncated to int.
        return (mMaxWidth > 0 && mMaxWidth < mTextWidth) ? mMaxWidth : (int) mTextWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        canvas.save();
        paint.setColor(getTextColor());
        if (mMaxWidth > 0 && mMaxWidth < mTextWidth) {
            float ellipsizeWidth = paint.measureText(mEllipsize);
            // Counts how many leading characters fit in the cap minus the ellipsis width; this can
            // be 0, leaving only the ellipsis.
            int index = paint.breakText(mText, 0, mText.length(), true, mMaxWidth - ellipsizeWidth, null);
            canvas.drawText(mText.substring(0, index) + mEllipsize, x, y, paint);
        } else {
            canvas.drawText(mText, x, y, paint);
        }
        canvas.restore();
    }

    public <T> T getParam(String key) {
        // Unchecked cast: a missing key returns null, and a value of another type fails with
        // ClassCastException only where the caller assigns it.
        return (T) mParams.get(key);
    }

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void putParam(String key, Object param) {
        // A repeated key replaces the earlier value.
        mParams.put(key, param);
    }

    public void setEllipsize(String ellipsize) {
        mEllipsize = ellipsize;
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }
}
