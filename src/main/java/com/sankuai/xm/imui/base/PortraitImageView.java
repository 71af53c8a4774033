/*
 * Image view that draws a white 2 px ring over its image as a round border. The ring is centred
 * and sized to the smaller side of the view.
 */
package com.sankuai.xm.imui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PortraitImageView extends AppCompatImageView {
    private Paint paint;
    private int borderWidth = 2;

    public PortraitImageView(Context context) {
        super(context);
        init();
    }

    public PortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(borderWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is reduced by half the stroke so the whole stroke stays inside the view.
        // Example: a 100 by 80 px view gives radius 40, so a circle of radius 39 is drawn around
        // (50, 40) and its stroke spans 38 to 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, paint);
    }

}
