/*
 * Fills its whole area with a vertical gradient of black that fades from dark at the top to
 * transparent at the bottom. onSizeChanged rebuilds the shader for each new height, and onDraw
 * paints the bounds with it.
 */
package com.sankuai.xm.imui.session.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class TopGradientCoverView extends View {

    public Paint paint;

    public TopGradientCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TopGradientCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
    }

    public final void updateGradient(int w, int h) {
        // ARGB black at alpha 0xD9, 0x4D and 0x00, from top to bottom.
        int startColor = 0xD9000000;
        int middleColor = 0x4D000000;
        int endColor = 0x00000000;

        // Color stops as fractions of the height: with h = 200 the middle color falls at y = 130,
        // and CLAMP keeps the end colors beyond the range.
        float[] positions = {0f, 0.65f, 1f};

        Shader gradient = new LinearGradient(
                0f, 0f,
                0f, h,
                new int[]{startColor, middleColor, endColor},
                positions,
                Shader.TileMode.CLAMP
        );

        paint.setShader(gradient);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient(w, h);
    }
}
