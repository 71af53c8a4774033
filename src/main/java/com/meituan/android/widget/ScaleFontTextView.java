/*
 * Shrinks its own text size until the text fits the width left inside the padding. Width changes
 * and text changes both call fitTextSize, which probes candidate sizes on a copy of the paint and
 * applies the result in pixels through setTextSizeIfDifferent. The search starts from the current
 * size and only steps downward, so the text never grows back.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 能够自适应缩小字号的TextView
 *
 */
public class ScaleFontTextView extends TextView {

    public ScaleFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float measureWidthAtSize(Paint paint, float testSize, String text) {
        // This changes the paint passed in, so callers hand it a copy.
        paint.setTextSize(testSize);
        return paint.measureText(text);
    }

    public final void fitTextSize(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float maxTextViewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (maxTextViewWidth <= 0) {
            return;
        }
        float currentTextSize = textView.getTextSize();
        if (currentTextSize <= 0) {
            return;
        }

        // A copy lets the size probing leave the view's own paint untouched.
        Paint textViewPaint = new Paint(textView.getPaint());
        float sizeBy15 = currentTextSize / 15.0f;
        // The step is one fifteenth of the current size but at least 1px: 45px gives steps of 3px,
        // and anything under 15px steps by 1px.
        float testStepSize = sizeBy15 > 1 ? sizeBy15 : 1;
        float testSize = currentTextSize;
        // Stops at the first size whose measured width is strictly below the space available, for
        // example 45, 42, 39 and so on.
        while (testSize > 0 && measureWidthAtSize(textViewPaint, testSize, text) >= maxTextViewWidth) {
            testSize -= testStepSize;
        }
        setTextSizeIfDifferent(this, testSize);
    }

    public final void setTextSizeIfDifferent(TextView textView, float textSize) {
        // An equal size is skipped, since setting the text size triggers a fresh layout.
        if (Float.compare(textSize, textView.getTextSize()) != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can alter the fit, so height-only changes are ignored.
        if (w != oldw) {
            fitTextSize(this, getText().toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitTextSize(this, text.toString());
    }

}
