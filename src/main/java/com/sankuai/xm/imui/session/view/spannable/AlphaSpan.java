/*
 * Span that sets the paint's alpha over its text range, scaling the fraction to 0–255 for both
 * drawing and measuring; for example, 0.5 gives (int) 127.5 = 127.
 */
package com.sankuai.xm.imui.session.view.spannable;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class AlphaSpan extends MetricAffectingSpan {

    public final float alpha;

    public AlphaSpan(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setAlpha((int) (255 * alpha));
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setAlpha((int) (255 * alpha));
    }
}
