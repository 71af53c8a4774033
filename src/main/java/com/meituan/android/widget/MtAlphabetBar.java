/*
 * Draws a vertical column of index strings, each centred horizontally, and reports which one lies
 * under the finger. setAlphas stores the strings and requests layout. onMeasure then derives the
 * letter size, the gap, the content height and the top offset through calculateSize, and both
 * onDraw and onTouchEvent read these shared fields to place and hit-test entries. Touch down and
 * move send the index under the finger to the listener, and touch up sends onActionUp, but only
 * while a listener is set and touchable is true.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.like.android.R;

public class MtAlphabetBar extends View {
    private static final int DEFAULT_TEXT_COLOR = 0xff999999;
    public Paint textPaint;
    public String[] letters;
    public OnTouchingLetterChangedListener touchListener;
    /**
     * textSize and distance come from XML attributes; a value of zero or less means "not set" and
     * lets calculateSize choose the size or the gap itself.
     */
    public float textSize = 0;
    public float distance = 0;
    /**
     * Cached from the last measure pass; calculateSize and topOffset both depend on it.
     */
    public int viewHeight;
    public boolean centerVertical = false;
    public int textColor = DEFAULT_TEXT_COLOR;
    /** 字母大小 */
    public float letterSize = 0;
    /** 字母间间隙 */
    public float gap = 0;
    /** 整体内容的高度 = 字母总体高度 + 字母之间的间隙 */
    public int contentHeight = 0;
    /** 字母顶部偏移值 */
    public float topOffset = 0;
    /** 触摸标示 */
    public boolean touchable = true;

    public MtAlphabetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtAlphabetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute, and the array has to be recycled once
        // the four values are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MtAlphabeticBar, defStyle, 0);

        distance = array.getDimension(R.styleable.MtAlphabeticBar_mtText_distance, 0);
        centerVertical = array.getBoolean(R.styleable.MtAlphabeticBar_mtCenter_vertical, false);
        textSize = array.getDimension(R.styleable.MtAlphabeticBar_mtText_size, 0);
        textColor = array.getColor(R.styleable.MtAlphabeticBar_mtText_color, DEFAULT_TEXT_COLOR);
        array.recycle();
        // The Paint is built after textColor is read so it starts with the XML colour; its text
        // size is only set later in onMeasure, once letterSize is known.
        initTextPaint();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without strings no letter metrics can be derived, so the superclass measurement stands
        // and the size fields keep their old values.
        if (letters == null) {
            return;
        }
        int measuredWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        calculateSize();
        // Integer pixel arithmetic, for example viewHeight 600 and contentHeight 520 give
        // topOffset 40, which pushes the block down so it sits centred.
        topOffset = centerVertical ? (viewHeight - contentHeight) / 2 : 0;
        // 设置画笔字体大小
        textPaint.setTextSize(letterSize);
        // If an entry is wider than the measured width, the width is set exactly to the first such
        // entry's text width and the height is kept; break stops at that first match.
        for (String letter : letters) {
            if (measuredWidth < textPaint.measureText(letter)) {
                int suggestedWidth = (int) textPaint.measureText(letter);
                int width = MeasureSpec.makeMeasureSpec(suggestedWidth, MeasureSpec.EXACTLY);
                int hei = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
                setMeasuredDimension(width, hei);
                break;
            }
        }
    }

    /**
     * 依据设置的属性计算缩放textsize或者间隙
     *
     */
    public final void calculateSize(){
        // The default letter size assumes 26 rows filling 80% of the height: a viewHeight of 520
        // gives 16. This value stays in use whenever textSize is unset or the configured values
        // overflow.
        letterSize = (viewHeight / 26.0f) * 0.8f;
        if(textSize <= 0 && distance <= 0){
            // Neither attribute set: the letters keep the 16px default and the leftover height
            // becomes the gaps, so 26 letters in 520px give (520 - 416) / 25 = 4.16.
            autoFitBothSize();
        } else if(textSize <= 0){
            // Only distance set: the default letter size is combined with the configured gap,
            // falling back to auto-fit if the total is taller than the view.
            float textSum = letterSize * letters.length + distance * (letters.length - 1);
            if(textSum > viewHeight){
                autoFitBothSize();
            } else{
                gap = distance;
                contentHeight = (int)textSum;
            }
        } else if(distance <= 0){
            // Only textSize set: the gaps absorb all remaining height, so the content always fills
            // viewHeight.
            float textSum = textSize * letters.length;
            if(textSum > viewHeight){
                autoFitBothSize();
            } else{
                letterSize = textSize;
                gap = (viewHeight - textSum ) / (letters.length - 1);
                contentHeight = viewHeight;
            }
        }else{
            //防止过分溢出
            float textSum = textSize * letters.length + distance * (letters.length - 1);
            // Both set: the values are used unchanged unless the letters plus gaps are taller than
            // the view.
            if(textSum > viewHeight){
                autoFitBothSize();
            } else{
                letterSize = textSize;
                gap = distance;
                contentHeight = (int) textSum;
            }
        }
    }

    /**
     * 依据当前字母大小自动调整间隙，铺满整个高度
     *
     */
    public final void autoFitBothSize(){
        // Keeps the current letterSize and stretches the gaps so the column spans the full height;
        // contentHeight equals viewHeight, so centring later yields a topOffset of 0.
        float textSum = letterSize * letters.length;
        gap = (viewHeight - textSum) / (letters.length - 1);
        contentHeight = viewHeight;
    }

    public final void initTextPaint() {
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((letters == null) || letters.length == 0) {
            return;
        }
        // Holds the full width; the loop halves it to centre each string.
        int middle = getWidth();
        for (int i = 0; i < letters.length; i++) {
            float startX = middle / 2 - textPaint.measureText(letters[i]) / 2;
            // Entry i's baseline sits below i + 1 letter heights and i gaps. With 16 and 4.16,
            // entry 2 lands at 48 + 8.32 + topOffset.
            float startY = letterSize * (i + 1) + gap * i + topOffset;
            canvas.drawText(letters[i], startX, startY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null) {
            return true;
        }
        int action = event.getAction();
        // Shifting by topOffset puts y in the same coordinates onDraw uses.
        final float y = event.getY() - topOffset;
        final MtAlphabetBar.OnTouchingLetterChangedListener listener = touchListener;
        final float halfGap = gap /2;
        // Each entry plus its following gap spans letterSize + gap, and adding half a gap moves
        // the boundaries to the middle of the gaps. With 16 and 4, y = 30 gives (30 + 2) / 20 =
        // 1.6, truncated to 1, the second entry. Truncation toward zero also maps y just above the
        // first entry to 0; other out-of-range indices are filtered below.
        final int offset = (int) ((y +halfGap) / ( letterSize+gap));

        switch (action) {

            case MotionEvent.ACTION_MOVE:
                if (null != listener && touchable) {
                    if (offset >=0 && offset< letters.length) {
                        listener.onTouchingLetterChanged(offset);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (null != listener && touchable) {
                    if (offset >=0 && offset< letters.length) {
                        listener.onTouchingLetterChanged(offset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(null !=listener&&touchable){
                    listener.onActionUp();
                }
                break;
        }
        // The view is redrawn after every touch event, whatever its action.
        invalidate();
        // Returning true for every event, including ACTION_DOWN, keeps the later MOVE and UP
        // events coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        touchListener = listener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int offset);
        void onActionUp();
    }

    public void setAlphas(String[] alphas) {
        letters = alphas;
        invalidate();
        // Layout is requested because the letter metrics are only recomputed in onMeasure.
        requestLayout();
    }

    public static int parseColorOrDefault(String colorStr, int defaultColor) {
        // A null or empty string returns the default at once; Color.parseColor throws on strings
        // it cannot parse, and that case also returns the default.
        if (TextUtils.isEmpty(colorStr)) {
            return defaultColor;
        }
        int ret = defaultColor;
        try {
            ret = Color.parseColor(colorStr);
        } catch (Exception e) {
            ret = defaultColor;
        }
        return ret;
    }

    public void setTextColor(String color) {
        // Only the paint colour changes; the textColor field keeps the XML value.
        if (textPaint != null) {
            int newColor = parseColorOrDefault(color, DEFAULT_TEXT_COLOR);
            textPaint.setColor(newColor);
            invalidate();
        }
    }
}
