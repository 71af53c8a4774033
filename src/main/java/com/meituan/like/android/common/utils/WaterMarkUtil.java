/*
 * Overlays a faint, repeated text watermark on a container. addWaterMarkView wraps a
 * WaterMarkDrawable in a FrameLayout drawn at 1% alpha and adds it to the container. The drawable
 * paints the text as two staggered columns of rows, each row on a canvas rotated by -10 degrees.
 * The pixel constants are converted from dp once, when the class loads, using the application
 * context's display density.
 */
package com.meituan.like.android.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.MainApplication;

public class WaterMarkUtil {
    private static final String TAG = "WaterMarkUtil";

    private static final String LINE_BREAK = "\n";

    private static final float WATER_MARK_ALPHA = 0.01f;

    private static final float ROTATION_DEGREE = -10;

    private static final float FONT_SIZE = 10;

    private static final String FONT_COLOR = "#1A1A1A";

    /**
     * Strip at the bottom of the bounds where no rows start. Rows stop once row * VERTICAL_SPACING
     * passes the bounds' bottom minus this margin.
     */
    private static final int BOTTOM_MARGIN = ViewUtils.dp2px(MainApplication.getAppContext(), 150);

    private static final int VERTICAL_SPACING = ViewUtils.dp2px(MainApplication.getAppContext(), 90);

    /**
     * Each row is moved left by this amount times its zero-based row index, so later rows start
     * further left.
     */
    private static final int HORIZONTAL_POSITION_X_COMPENSATE = ViewUtils.dp2px(MainApplication.getAppContext(), 15.86f);

    private static final int HORIZONTAL_SPACING = ViewUtils.dp2px(MainApplication.getAppContext(), 60);

    /**
     * Extra downward shift of the second column, which staggers its rows against those of the
     * first.
     */
    private static final int VERTICAL_POSITION_Y_COMPENSATE = ViewUtils.dp2px(MainApplication.getAppContext(), 40);


    public static void addWaterMarkView(Context context, ViewGroup container, String markString) {
        // A null context or container, or empty text, adds nothing.
        if (context == null || container == null || TextUtils.isEmpty(markString)) {
            return;
        }
        try {
            // 添加watermark view
            FrameLayout waterMarkView = new FrameLayout(context);
            waterMarkView.setBackground(new WaterMarkDrawable(context, markString));
            // The view, not the drawable, supplies the transparency: the text is painted in an
            // opaque colour and the whole view is drawn at 1% alpha.
            waterMarkView.setAlpha(WATER_MARK_ALPHA);
            container.addView(waterMarkView);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "WaterMarkUtil attach failed: " + e);
        }
    }

    /**
     * Drawable实现，多次旋转画布实现水印效果
     */
    public static class WaterMarkDrawable extends Drawable {

        private final String label;

        private final Context context;

        public WaterMarkDrawable(Context context, String text) {
            this.context = context;
            this.label = text;
        }

        /**
         * Returns the longest line of the label, keeping the first one on ties, so a layout of
         * that width fits every line. Text without line breaks is returned unchanged.
         */
        private String getLongestString(String content) {
            if (TextUtils.isEmpty(content)) {
                return content;
            }
            if (content.contains(LINE_BREAK)) {
                String[] arr = content.split(LINE_BREAK);
                if (arr.length > 1) {
                    String temp = arr[0];
                    for (String s : arr) {
                        if (s.length() > temp.length()) {
                            temp = s;
                        }
                    }
                    content = temp;
                }
            }
            return content;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Rows are drawn while row * VERTICAL_SPACING stays within this height. At density 3,
            // a bounds bottom of 2000 px gives 2000 - 450 = 1550, so rows 1 to 5 are drawn (5 *
            // 270 = 1350, while 6 * 270 = 1620).
            int height = getBounds().bottom - BOTTOM_MARGIN;

            // 设置画笔
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor(FONT_COLOR));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(sp2px(context, FONT_SIZE));
            // 设置文字
            int textZoneWidth = (int) Math.ceil(textPaint.measureText(getLongestString(label)));
            // Centred layout exactly as wide as the longest line, with one layout line for each
            // line of the label.
            StaticLayout textLayout = new StaticLayout(label, textPaint, textZoneWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            // 一行
            int row = 1;
            while (row * VERTICAL_SPACING <= height) {
                // save and restore around each row stop the rotation and translation from building
                // up across rows.
                canvas.save();
                canvas.rotate(ROTATION_DEGREE);
                // 负值，说明起始点x偏移
                canvas.translate(-HORIZONTAL_POSITION_X_COMPENSATE * (row - 1), row * VERTICAL_SPACING);
                textLayout.draw(canvas);
                canvas.restore();

                row++;
            }
            row = 1;
            while (row * VERTICAL_SPACING <= height) {
                canvas.save();
                canvas.rotate(ROTATION_DEGREE);
                // 负值，说明起始点x偏移
                canvas.translate(HORIZONTAL_SPACING + textZoneWidth + (-HORIZONTAL_POSITION_X_COMPENSATE * (row - 1)), VERTICAL_POSITION_Y_COMPENSATE + row * VERTICAL_SPACING);
                textLayout.draw(canvas);
                canvas.restore();

                row++;
            }
        }
        private float sp2px(Context context, float spValue) {
            float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
            // Adds 0.5 but keeps the float. For example, 10 sp at a scaled density of 3 gives 30.5
            // px.
            return spValue * fontScale + 0.5f;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

    }
}
