/*
 * Wraps one Snackbar built by init, anchored either to a given view or to an activity's content
 * view, and restyles it through chained setters that each return this builder. Most methods check
 * the snackbar field first, so when init declined to build one (null view or empty text) the chain
 * does nothing and show() displays nothing. Styling works on the bar's root view (background,
 * layout params, orientation) and on the message TextView found by SnackbarIds.snackbar_text. The
 * icon methods insert a view at index 0 of the root layout and pad the message to make room. All
 * styling must run before show() to appear on the shown bar.
 */
package com.sankuai.meituan.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class SnackbarBuilder {

    /**
     * Stays null when init returns early; methods that touch it test it first.
     */
    public Snackbar snackbar;

    public SnackbarBuilder(@NonNull View view, CharSequence text, int duration) {
        init(view, text, duration);
    }

    /**
     * If findViewById returns null for the content root, init leaves snackbar null.
     */
    public SnackbarBuilder(@NonNull Activity activity, CharSequence text, int duration) {
        View view = activity.findViewById(android.R.id.content);
        init(view, text, duration);
    }

    public static SnackbarBuilder makeFromActivity(@NonNull Activity activity, CharSequence text,
            int duration) {
        return new SnackbarBuilder(activity, text, duration);
    }

    public static SnackbarBuilder makeFromView(View view, CharSequence text, int duration) {
        return new SnackbarBuilder(view, text, duration);
    }

    /**
     * Scales by the screen density, and the int cast drops the fraction: 6dp at density 2.75 gives
     * 16.5, stored as 16.
     */
    public static int dpToPx(@NonNull Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Places the icon left of the message in the default row. The message gets a left padding (pos
     * 2) equal to the icon margin, and index 0 puts the icon before the text. The icon's layout
     * params are set even when snackbar is null; only the insertion is skipped then.
     */
    public SnackbarBuilder setIconLayout(View iconView) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingLeft = iconView.getContext().getResources().getDimensionPixelOffset(SnackbarDimens.snackbar_design_icon_message_margin_mt);
        setTextPadding(paddingLeft, 2);

        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(layoutParams);
        addView(iconView, 0);
        return this;
    }

    /**
     * Stacks the icon above the message. setOrientation switches the root to vertical and centres
     * everything. The icon gets a top margin, and the message gets a top padding (pos 1) and a
     * bottom padding (pos 3). The bottom padding reuses the icon's vertical dimension, so the icon
     * and text block has equal space above and below.
     */
    public SnackbarBuilder setIconLayoutAndPadding(View iconView) {
        if (null == snackbar) {
            return this;
        }
        setOrientation(LinearLayout.VERTICAL);
        Context context = iconView.getContext();
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int iconTopMargin = context.getResources().getDimensionPixelOffset(SnackbarDimens.snackbar_design_icon_padding_vertical_mt);
        layoutParams.topMargin = iconTopMargin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        int iconPaddingDimens = context.getResources().getDimensionPixelOffset(SnackbarDimens.snackbar_design_message_icon_padding_mt);
        setTextPadding(iconPaddingDimens, 1);

        int iconBottomMargin = context.getResources().getDimensionPixelOffset(SnackbarDimens.snackbar_design_icon_padding_vertical_mt);
        setTextPadding(iconBottomMargin, 3);

        iconView.setLayoutParams(layoutParams);

        snackbar.getView().setMinimumWidth(
                context.getResources().getDimensionPixelOffset(SnackbarDimens.snackbar_design_icon_minwidth_mt));
        addView(iconView, 0);
        return this;
    }

    /**
     * Casts the root view to SnackbarLayout. An index of 0 puts the view before the message.
     */
    public final SnackbarBuilder addView(View view, int index) {
        if (null != snackbar) {
            ((SnackbarLayout) snackbar.getView()).addView(view, index);
        }
        return this;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either leaves snackbar null. A built bar
     * always gets 6dp rounded corners.
     */
    public final void init(View view, CharSequence text, int duration) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        snackbar = Snackbar.make(view,
                text,
                duration,
                Gravity.CENTER);
        setCornerRadius(SnackbarBuilder.dpToPx(view.getContext(), 6f));
    }

    /**
     * Changes one side and keeps the other three. A pos outside 1 to 4 matches no case and changes
     * nothing.
     */
    public final void setTextPadding(final int paddingPixe, final int pos) {
        if (null == snackbar) {
            return;
        }

        View textView = snackbar.getView().findViewById(SnackbarIds.snackbar_text);
        // pos: 1 = top, 2 = left, 3 = bottom, 4 = right
        switch (pos) {
            case 1:
                textView.setPadding(textView.getPaddingLeft(), paddingPixe, textView.getPaddingRight(), textView.getPaddingBottom());
                break;

            case 2:
                textView.setPadding(paddingPixe, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
                break;

            case 3:
                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), paddingPixe);
                break;

            case 4:
                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), paddingPixe, textView.getPaddingBottom());
                break;
        }
    }

    /**
     * Only delegates when the root's params can hold margins. Otherwise, including null params, it
     * logs a warning and leaves the layout unchanged.
     */
    public SnackbarBuilder setMargins(int left, int top, int right, int bottom) {
        if (snackbar != null) {
            if (snackbar.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                snackbar.setMargins(left, top, right, bottom);
            } else {
                Log.w("SnackbarBuilder",
                        "the LayoutParams of view is not instanceof MarginLayoutParams");
            }
        }
        return this;
    }

    public SnackbarBuilder setTextColor(@ColorInt int textColor) {
        if (snackbar != null) {
            TextView contentView = snackbar.getView().findViewById(SnackbarIds.snackbar_text);
            contentView.setTextColor(textColor);
        }
        return this;
    }

    /**
     * View.setBackgroundColor installs a plain color background without the rounded corners.
     * Reapplying the 6dp radius turns it back into a GradientDrawable of the same color.
     */
    public SnackbarBuilder setBackgroundColor(@ColorInt int backgroundColor) {
        if (snackbar != null) {
            snackbar.getView().setBackgroundColor(backgroundColor);
            setCornerRadius(SnackbarBuilder.dpToPx(snackbar.getView().getContext(), 6f));
        }
        return this;
    }

    /**
     * Where the bar sits in its parent, e.g. Gravity.CENTER.
     */
    public SnackbarBuilder setGravity(int gravity) {
        // Ignored unless the bar's params are FrameLayout params. They are edited in place.
        if (snackbar != null && snackbar.getView().getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) snackbar.getView().getLayoutParams()).gravity = gravity;
        }
        return this;
    }

    public SnackbarBuilder setDuration(int duration) {
        if (snackbar != null) {
            snackbar.setDuration(duration);
        }
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value in sp, so 14 means 14sp.
     */
    public SnackbarBuilder setTextSize(int textSizeSp) {
        if (snackbar != null) {
            TextView contentView = snackbar.getView().findViewById(SnackbarIds.snackbar_text);
            contentView.setTextSize(textSizeSp);
        }
        return this;
    }

    public SnackbarBuilder setAnimationMode(int animationMode) {
        if (snackbar != null) {
            snackbar.setAnimationMode(animationMode);
        }
        return this;
    }

    /**
     * Centering is applied whatever orientation is passed. The message is centred horizontally,
     * the root's children are centred, and setGravity moves the bar to the centre of its parent.
     */
    public SnackbarBuilder setOrientation(int orientation) {
        if (snackbar != null && snackbar.getView() instanceof SnackbarLayout) {
            LinearLayout rootLayout = (LinearLayout) snackbar.getView();
            View contentView = rootLayout.findViewById(SnackbarIds.snackbar_text);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentView.setLayoutParams(layoutParams);

            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            setGravity(Gravity.CENTER);
            rootLayout.setOrientation(orientation);
        }
        return this;
    }

    /**
     * Zero or negative values become 0, for example -3 gives square corners. An existing
     * GradientDrawable is mutated in place and set back as the background.
     */
    public SnackbarBuilder setCornerRadius(float radiusPixel) {
        if (null != snackbar) {
            GradientDrawable drawableDup = toGradientDrawable(snackbar.getView().getBackground());
            if (drawableDup != null) {
                drawableDup.setCornerRadius(radiusPixel <= 0 ? 0 : radiusPixel);
                snackbar.getView().setBackground(drawableDup);
            }
        }
        return this;
    }

    /**
     * Returns the same instance for a GradientDrawable. A ColorDrawable yields a new
     * GradientDrawable with its color. Any other background, including null, yields a new empty
     * GradientDrawable, so the previous background is not kept.
     */
    public final GradientDrawable toGradientDrawable(Drawable drawable) {
        GradientDrawable drawableDup = new GradientDrawable();
        if (drawable instanceof GradientDrawable) {
            drawableDup = (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            drawableDup.setColor(((ColorDrawable) drawable).getColor());
        }
        return drawableDup;
    }

    public SnackbarBuilder show() {
        if (null != snackbar) {
            snackbar.show();
        }
        return this;
    }

    public void dismiss() {
        if (null != snackbar) {
            snackbar.dismiss();
        }
    }

}
