package com.sankuai.meituan.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view of a Snackbar: a horizontal row holding the message text (SnackbarIds.snackbar_text), on a dark
 * background. Icons are added in front of the text.
 */
public class SnackbarLayout extends LinearLayout {

    public SnackbarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = SnackbarBuilder.dpToPx(context, 12f);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC1F1F1F"));
        setBackground(background);
        TextView text = new TextView(context);
        text.setId(SnackbarIds.snackbar_text);
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
