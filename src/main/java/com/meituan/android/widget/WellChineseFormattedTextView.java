/*
 * Draws its own text in a fixed number of lines, ignoring the superclass text drawing. onDraw
 * first calls layoutLines, which breaks the text by width with Paint.breakText and caches the
 * cumulative line ends and each line's x start. It then draws each line at a baseline spaced by
 * text size times spacingmult, ending the last line with "..." when the text is cut off and
 * ellipsize is END. A second line starting with 【 is nudged left. The text watcher and
 * setMYTextSize clear the cache, and the view's height is fixed once in the constructor.
 */
package com.meituan.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class WellChineseFormattedTextView extends TextView {

    /**
     * The platform's standard attribute namespace, used to read the raw "lines" value from the
     * attribute set.
     */
    public final String androidNamespace = "http://schemas.android.com/apk/res/android";
    /**
     * Line-height multiplier applied to the text size, both for baselines and for the fixed
     * height.
     */
    public float spacingmult = 1.3f;
    public Paint p;
    public float myTextSize;
    public int myMaxLines;
    public int myTextColor;
    /**
     * myLineEnds holds cumulative end indices with slot 0 equal to 0; null means the text has not
     * been laid out yet.
     */
    public int[] myLineEnds;
    public float[] myLineOffsets;
    public float myTotalPaddingLeft;
    public float myTotalPaddingRight;
    /**
     * These reserved spaces are subtracted from the line width and are set to zero in the
     * constructor.
     */
    public float myTopReservedSpace;
    public float myBottomReservedSpace;
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Dropping the cached breaks makes the next onDraw lay out the new text.
            resetLayout(WellChineseFormattedTextView.this);
        }
    };

    /**
     * 计算行的起始x坐标；第二行以【开头时向左偏移三分之一字号
     * 
     */
    public final float computeLineOffset(int lineIndex, String text) {
        // lineIndex is 0-based, and text is the remaining text beginning at that line.
        boolean firstSeiranOnNextLine = false;
        if (lineIndex == 1) {
            // This applies only when called with 1. layoutLines passes 0-based indices, so that
            // means the second laid-out line starting with 【.
            if (!TextUtils.isEmpty(text) && "【".equals(text.substring(0, 1))) {
                firstSeiranOnNextLine = true;
            }
        }

        float offset = myTotalPaddingLeft;
        if (firstSeiranOnNextLine) {
            offset -= myTextSize / 3;
        }
        return offset;
    }

    public WellChineseFormattedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads "lines" from the raw attribute set, defaulting to 2 lines; attrs must be non-null.
        myMaxLines = attrs.getAttributeIntValue(androidNamespace, "lines", 2);
        myTextSize = getTextSize();
        myTextColor = getTextColors().getDefaultColor();
        myTotalPaddingLeft = getTotalPaddingLeft();
        myTotalPaddingRight = getTotalPaddingRight();
        myTopReservedSpace = 0;
        myBottomReservedSpace = 0;
        p = new Paint();
        p.setTextSize(myTextSize);
        p.setColor(myTextColor);
        p.setAntiAlias(true);
        // 按行数与行距固定高度
        this.setHeight((int) (myMaxLines * (int) myTextSize * spacingmult + 10));
        addTextChangedListener(textWatcher);
    }

    public final void layoutLines() {
        // An existing cache is reused until clearLayout runs.
        if (this.myLineEnds != null) {
            return;
        }

        String textToDraw = getText().toString();
        if (textToDraw.length() == 0 || textToDraw.trim().equals(""))
            return;
        if (myMaxLines <= 0) {
            return;
        }

        float maxWidth = getWidth() - myTotalPaddingLeft - myTotalPaddingRight - myTopReservedSpace
                - myBottomReservedSpace;
        if (maxWidth <= 0) {
            return;
        }

        // If not even one character fits, the method returns with the cache still null, so the
        // next draw tries again.
        if (p.breakText(textToDraw, 0, textToDraw.length(), true, maxWidth, null) <= 0) {
            return;
        }

        // The extra slot lets slot 0 stay 0. Slots never reached also stay 0, which onDraw treats
        // as the end.
        this.myLineEnds = new int[myMaxLines + 1];
        this.myLineOffsets = new float[myMaxLines];
        for (int line = 1; line <= myMaxLines;) {
            int startIndex = 0;
            // The break always starts at 0 because textToDraw is replaced by the remainder after
            // each line.
            int count = p.breakText(textToDraw, startIndex, textToDraw.length(), true, maxWidth, null);
            int totalLength = textToDraw.length();
            if (count > totalLength) {
                count = totalLength;
            }

            // Text of 25 characters with 10 fitting per line and 2 lines gives ends of [0, 10,
            // 20].
            this.myLineEnds[line] = this.myLineEnds[line - 1] + count;
            this.myLineOffsets[line - 1] = computeLineOffset(line - 1, textToDraw);
            // The whole remainder fits, so layout stops here and the later slots stay 0.
            if (count == textToDraw.length()) {
                break;
            } else {
                line++;
                if (line > myMaxLines) {
                    break;
                }
            }
            textToDraw = textToDraw.substring(count);
        }
    }

    public final void clearLayout() {
        this.myLineOffsets = null;
        this.myLineEnds = null;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // p is assigned only after the superclass constructor returns, so calls arriving earlier
        // find it null.
        if (p == null) {
            return;
        }
        // Picks the colour for the current drawable state, or 0 if none matches.
        int currentTextColor = getTextColors().getColorForState(getDrawableState(), 0);
        p.setColor(currentTextColor);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.layoutLines();
        if (this.myLineEnds == null) {
            return;
        }

        String textToDraw = getText().toString();
        // 1-based line number. A line's baseline is that number times the text size times
        // spacingmult, so 30px and 1.3 give 39 then 78.
        int currentTopOffset = 1;
        for (int lineIndex = 0; lineIndex < this.myLineEnds.length - 1; lineIndex++) {
            int startIndex = this.myLineEnds[lineIndex];
            int count = this.myLineEnds[lineIndex + 1];
            // After the first line, a zero end index marks a line that was never filled.
            if (lineIndex != 0 && (startIndex == 0 || count == 0)) {
                break;
            }

            if (currentTopOffset == myMaxLines) {
                if (count > 0 && getEllipsize() == TextUtils.TruncateAt.END) {
                    // Ellipsis is applied only on the last permitted line, and only when text
                    // continues past it.
                    if (count < textToDraw.length()) {
                        if (startIndex < count) {
                            // The line's last character is dropped and "..." appended: ends 10 and
                            // 20 give substring(10, 19), 9 characters, plus 3 dots, and count = 20
                            // - 10 + 2 = 12 covers the whole new string.
                            textToDraw = textToDraw.substring(startIndex, count - 1) + "...";
                            count = count - startIndex + 2;
                            startIndex = 0;
                        } else {
                            textToDraw = "...";
                            count = 3;
                            startIndex = 0;
                        }
                    }
                }
            }
            // Draws characters startIndex to count of the original or replaced string, at that
            // line's cached x offset.
            canvas.drawText(textToDraw, startIndex, count, this.myLineOffsets[lineIndex], currentTopOffset
                    * myTextSize * spacingmult, p);
            currentTopOffset++;
        }

    }

    public float getMYTextSize() {
        return myTextSize;
    }

    public void setMYTextSize(float textSize) {
        this.myTextSize = textSize;
        p.setTextSize(this.myTextSize);
        // The breaks are recomputed at the new size on the next draw, but the height fixed in the
        // constructor stays as it is.
        clearLayout();
    }

    public float getMYmLineSpacing() {
        return spacingmult;
    }

    public void setMYmLineSpacing(float spacing) {
        // Spacing affects only the baselines, not the breaks, so the cache stays valid.
        this.spacingmult = spacing;
    }

    // This is called when the text is changed
    public static void resetLayout(WellChineseFormattedTextView textView) {
        textView.clearLayout();
    }
}
