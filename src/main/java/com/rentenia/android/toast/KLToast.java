/*
 * Shows a short message either as a platform Toast with a custom inflated layout or as a snackbar
 * built by SnackbarBuilder, with optional colors, text size, corner radius, gravity, offsets and a
 * remote icon loaded by Picasso. Callers go through ToastBuilder, whose build fills in defaults
 * (show type, duration, an empty ToastStyle) before creating a KLToast, and then call show. show
 * picks the path from the context type, the show type and whether notifications are enabled, and
 * the native path falls back to the snackbar when it throws. Each path checks the context first,
 * and the native path may swap in the process-wide context.
 */
package com.rentenia.android.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.rentenia.android.logger.KLLogger;
import com.meituan.android.singleton.ContextHolder;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;
import com.squareup.picasso.Picasso;

public class KLToast {

    /**
     * Read once when the class loads, from the "build" config's "debug" entry, defaulting to
     * false; when true, ToastBuilder.build throws on a missing context or an empty message instead
     * of only logging.
     */
    public static boolean debugMode = com.meituan.android.talmetia.config.ConfigRegistry.getConfig("build").get("debug", false).booleanValue();

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Plain holder of style options in which zero, null or empty means "not set", and each
     * consumer skips that option; the static getters read one field from the given instance.
     */
    public static class ToastStyle {
        public int offsetX;
        public int offsetY;
        public String backgroundColor;
        public int textSize;
        public String textColor;
        public int cornerRadius;
        /**
         * -1 means no gravity was chosen; both show paths turn it into Gravity.CENTER.
         */
        public int gravity = -1;

        public static int getGravity(ToastStyle toastStyle) {
            return toastStyle.gravity;
        }

        public static int getOffsetX(ToastStyle toastStyle) {
            return toastStyle.offsetX;
        }

        public static int getOffsetY(ToastStyle toastStyle) {
            return toastStyle.offsetY;
        }

        public static String getBackgroundColor(ToastStyle toastStyle) {
            return toastStyle.backgroundColor;
        }

        public static int getTextSize(ToastStyle toastStyle) {
            return toastStyle.textSize;
        }

        public static String getTextColor(ToastStyle toastStyle) {
            return toastStyle.textColor;
        }

        public static int getCornerRadius(ToastStyle toastStyle) {
            return toastStyle.cornerRadius;
        }
    }

    /**
     * Public and mutable; ensureContext may replace context with the process-wide one.
     */
    public Context context;
    public View rootView;
    public CharSequence message;
    public String iconUrl;
    public ShowType showType;
    public int duration;
    public ToastStyle style;

    /**
     * Stores the values without checks; ToastBuilder.build is where the defaults are supplied.
     */
    public KLToast(@NonNull Context context, View rootView, CharSequence message, String iconUrl, ShowType showType, int duration, ToastStyle toastStyle) {
        this.context = context;
        this.rootView = rootView;
        this.message = message;
        this.iconUrl = iconUrl;
        this.showType = showType;
        this.duration = duration;
        this.style = toastStyle;
    }

    /**
     * Creates without showing; the duration is clamped by setDuration first.
     */
    public static KLToast create(@NonNull Context context, CharSequence message, int duration) {
        return new ToastBuilder(context, message).setDuration(duration).build();
    }

    public static void show(@NonNull Context context, CharSequence message) {
        showShort(context, message);
    }

    public static void showShort(@NonNull Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Uses the default show type, so an Activity context with notifications enabled gets a native
     * toast.
     */
    public static void showToast(@NonNull Context context, CharSequence message, int duration) {
        new ToastBuilder(context, message).setDuration(duration).build().show();
    }

    /**
     * 校验context
     * @return 如果返回true,说明context正常，false说明context异常。
     */
    public final boolean ensureContext() {
        // An invalid context (null, or an Activity that is destroyed or finishing) is replaced by
        // the holder's global context; false comes back only when that holder is also empty, and
        // the current context is then left unchanged.
        if (!isValidContext()) {
            if (ContextHolder.getContext() == null) {
                KLLogger.getInstance().logToRaptor(null, "KLToast#fixContextIsNull context is null", "{0}", "");
                return false;
            } else {
                KLLogger.getInstance().logToRaptor(null, "KLToast#fixContextIsNull use global context", "{0}", "");
                context = ContextHolder.getContext();
            }
        }
        return true;
    }

    /**
     * 校验context准确性
     * @return 准确返回true,不准确返回false
     */
    public final boolean isValidContext() {
        // Non-Activity contexts are accepted as long as they are not null.
        if (context != null) {
            // 主要是针对activity的
            if (context instanceof Activity && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing())) {
                KLLogger.getInstance().logToRaptor(null, "KLToast#isValidContext activity is invalid", "{0}", "destoryed or finishing");
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isUrl(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) { return false; }
        String[] supportedScheme = new String[] {"http://", "https://", "file://"};
        for (String scheme : supportedScheme) {
            if (iconUrl.toLowerCase().startsWith(scheme)) { return true; }
        }
        return false;
    }

    public void show() {
        // An Activity gets a native toast only when the show type asks for one and notifications
        // are enabled, otherwise a snackbar; any other context always takes the native toast path.
        if (context instanceof Activity) {
            // 如果传入的是activity
            if (showType == ShowType.SHOW_USE_TOAST && ToastUtils.isNotificationEnabled(context)) {
                showNativeToast();
            } else {
                showSnackBar();
            }
        } else {
            showNativeToast();
        }
    }

    public final void showSnackBar() {
        // Unlike the native path, no global context is substituted here, so a null context or a
        // destroyed Activity shows nothing.
        if (!isValidContext()) {
            KLLogger.getInstance().logToRaptor(null, "KLToast#snackBarShow context is null", "{0}", "");
            return;
        }
        // snackbar时长：0 为长，-1 为短
        int duration = this.duration == Toast.LENGTH_LONG ? 0 : -1;

        SnackbarBuilder snackbarBuilder = null;
        // rootView takes precedence; with neither a rootView nor an Activity context no builder is
        // made and nothing is shown.
        if (rootView != null) {
            snackbarBuilder = SnackbarBuilder.makeFromView(rootView, message, duration);
        } else if (context instanceof Activity) {
            snackbarBuilder = SnackbarBuilder.makeFromActivity((Activity) context, message, duration);
        }
        if (snackbarBuilder != null) {
            // 设置样式
            if (style != null) {
                snackbarBuilder.setGravity(ToastStyle.getGravity(style) == -1 ? Gravity.CENTER : ToastStyle.getGravity(style));
                // Margins are applied only when at least one offset is positive: offsets (0, -20)
                // are ignored, while (0, 20) give a top margin of 20.
                if (ToastStyle.getOffsetX(style) > 0 || ToastStyle.getOffsetY(style) > 0) {
                    snackbarBuilder.setMargins(ToastStyle.getOffsetX(style), ToastStyle.getOffsetY(style), 0, 0);
                }
                if (!TextUtils.isEmpty(ToastStyle.getBackgroundColor(style))) {
                    // An unparsable color string falls back to the default toast background
                    // resource rather than failing.
                    snackbarBuilder.setBackgroundColor(ToastUtils.parseColorOrDefault(ToastStyle.getBackgroundColor(style), context.getResources().getColor(R.color.kl_component_toast_default_bg_color)));
                }
                if (ToastStyle.getCornerRadius(style) > 0) {
                    snackbarBuilder.setCornerRadius(ToastStyle.getCornerRadius(style));
                }
                if (!TextUtils.isEmpty(ToastStyle.getTextColor(style))) {
                    snackbarBuilder.setTextColor(ToastUtils.parseColorOrDefault(ToastStyle.getTextColor(style), Color.WHITE));
                }
                if (ToastStyle.getTextSize(style) > 0) {
                    snackbarBuilder.setTextSize(ToastStyle.getTextSize(style));
                }
            }

            // 设置图标
            if (isUrl(iconUrl)) {
                snackbarBuilder.setIconLayout(createIconView());
            }

            snackbarBuilder.show();
        }
    }

    /**
     * 一定要catch异常重新用snackbar兜底显示一次
     */
    public final void showNativeToast() {
        try {
            // 首先校验context
            ensureContext();
            // Checked again after ensureContext, so a failed substitution that leaves the context
            // null, or still a finishing Activity, stops here.
            if (!isValidContext()) {
                KLLogger.getInstance().logToRaptor(null, "KLToast#toastShow context is null", "{0}", "");
                return;
            }
            LayoutInflater inflate = LayoutInflater.from(context);
            // Inflated without a parent, so the layout's own root becomes the toast view; the icon
            // insertion below relies on that root being a LinearLayout.
            View toastLayoutView = inflate.inflate(R.layout.kl_component_toast_layout,null,false);
            TextView textView = toastLayoutView.findViewById(R.id.kl_toast_text);
            textView.setText(message);

            CustomToast customToast = new CustomToast(context);
            customToast.setView(toastLayoutView);

            int contentTop = 0;
            // 内容区域的顶部位置通过View自己取
            if (context instanceof Activity) {
                // Half of the content area's top is added to the vertical offset: with contentTop
                // 96 px and offsetY 20, the toast gets a y offset of 20 + 48 = 68.
                contentTop = ToastUtils.getContentTop((Activity) context);
            }

            // 设置样式
            if (style != null) {
                customToast.setGravity(ToastStyle.getGravity(style) == -1 ? Gravity.CENTER : ToastStyle.getGravity(style), ToastStyle.getOffsetX(style), ToastStyle.getOffsetY(style)+contentTop/2);
                if (!TextUtils.isEmpty(ToastStyle.getBackgroundColor(style))) {
                    // Setting a plain color replaces any drawable background, so the corner radius
                    // is applied afterwards, defaulting to 6 dp when the style has no positive
                    // radius.
                    toastLayoutView.setBackgroundColor(ToastUtils.parseColorOrDefault(ToastStyle.getBackgroundColor(style), context.getResources().getColor(R.color.kl_component_toast_default_bg_color)));
                    // 设置角度
                    final int defaultCorderRadius = 6 ; // dp
                    int corderRadius = ToastStyle.getCornerRadius(style) > 0 ? ToastStyle.getCornerRadius(style) : defaultCorderRadius;
                    applyCornerRadius(toastLayoutView,SnackbarBuilder.dpToPx(context, corderRadius));
                } else if (ToastStyle.getCornerRadius(style) > 0) {
                    // Without a custom color, the radius is applied to the layout's existing
                    // background, and only when it is positive.
                    applyCornerRadius(toastLayoutView,SnackbarBuilder.dpToPx(context, ToastStyle.getCornerRadius(style)));
                }
                if (!TextUtils.isEmpty(ToastStyle.getTextColor(style))) {
                    textView.setTextColor(ToastUtils.parseColorOrDefault(ToastStyle.getTextColor(style), Color.WHITE));
                }
                if (ToastStyle.getTextSize(style) > 0) {
                    textView.setTextSize(ToastStyle.getTextSize(style));
                }
            }

            // 设置图标
            if (isUrl(iconUrl) && toastLayoutView instanceof LinearLayout) {
                // 文字增加paddingLeft
                textView.setPadding(SnackbarBuilder.dpToPx(context, 6.0F), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
                // 文字居左
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                // 图标居左
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Index 0 in the LinearLayout puts the icon before the text, which is why the text
                // gets left padding and left alignment.
                lp.gravity = Gravity.CENTER_VERTICAL;
                View iconView = createIconView();
                iconView.setLayoutParams(lp);
                // 图标添加进去
                ((ViewGroup)toastLayoutView).addView(iconView,0);
            }

            // 设置展示的时长
            customToast.setDuration(duration);
            customToast.show();
        } catch (Exception e) {
            showSnackBar();
            KLLogger.getInstance().error(e, "{0} 原生Toast发生了崩溃，使用snackbar替换，详细报错：{1}", "KLToast", e.getMessage());
        }
    }


    /**
     * Center-crops the image loaded from iconUrl; callers set the layout params, and Picasso fills
     * the view when the load finishes.
     */
    public final View createIconView() {
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(iconUrl).into(iconView);
        return iconView;
    }

    /**
     * Negative radii are clamped to 0; the background is set again because asGradientDrawable may
     * return a new drawable rather than the existing one.
     */
    public final void applyCornerRadius(View layout, float corderRadius) {
        if (layout != null) {
            GradientDrawable gradientDrawable = asGradientDrawable(layout.getBackground());
            if (gradientDrawable != null) {
                gradientDrawable.setCornerRadius(corderRadius > 0 ? corderRadius : 0);
                layout.setBackground(gradientDrawable);
            }
        }
    }

    public final GradientDrawable asGradientDrawable(Drawable drawable) {
        // An existing GradientDrawable is reused in place, a ColorDrawable is converted keeping
        // its color, and any other or null background yields a blank GradientDrawable, which drops
        // that background.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            gradientDrawable.setColor(((ColorDrawable)drawable).getColor());
        }
        return gradientDrawable;
    }

    /**
     * Collects options in which a null show type, a null style and a duration of -1 mean unset;
     * only duration has a setter, and the other fields are assigned directly.
     */
    public static class ToastBuilder {
        public View rootView;
        public ShowType showType;
        public String iconUrl;
        public ToastStyle style;
        /**
         * -1 marks "never set"; setDuration can never store -1 because it clamps into the range
         * LENGTH_SHORT to LENGTH_LONG.
         */
        public int duration = -1;
        public Context context;
        public CharSequence message;

        public ToastBuilder(@NonNull Context context, CharSequence message) {
            this.context = context;
            this.message = message;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            // Toast.LENGTH_SHORT is 0 and LENGTH_LONG is 1, so setDuration(3000) stores
            // LENGTH_LONG and setDuration(-5) stores LENGTH_SHORT.
            if (duration < Toast.LENGTH_SHORT) {
                this.duration = Toast.LENGTH_SHORT;
            } else if (duration > Toast.LENGTH_LONG) {
                this.duration = Toast.LENGTH_LONG;
            }

            return this;
        }

        public KLToast build() {
            // Outside debug mode, invalid input is only logged and a KLToast is still built; when
            // both checks fail, the empty-message text overwrites the context text, so only that
            // one is logged.
            String buildErrorMessage = "";
            if (context == null) {
                buildErrorMessage = "KLToast没有设置context！";
                if (getDebugMode()) {
                    throw new IllegalStateException(buildErrorMessage);
                }
            }
            if (TextUtils.isEmpty(message)) {
                buildErrorMessage = "KLToast消息不能为无效值！";
                if (getDebugMode()) {
                    throw new IllegalStateException(buildErrorMessage);
                }
            }
            if (!TextUtils.isEmpty(buildErrorMessage)) {
                KLLogger.getInstance().error(null, buildErrorMessage);
            }

            // The defaults are SHOW_USE_TOAST, a short duration and an empty ToastStyle, so a
            // KLToast made by build always has a non-null style.
            ShowType toastShowType = showType == null ? ShowType.SHOW_USE_TOAST : showType;

            int toastDuration = duration == -1 ? Toast.LENGTH_SHORT : duration;

            // 给个默认的样式~
            if (style == null) {
                // Assigned to the builder's own field, so building twice from one builder shares
                // this ToastStyle instance.
                style = new ToastStyle();
            }

            KLLogger.getInstance().verbose(
                    "KLToast#build(), context={0}, rootView={1}, message={2}, iconUrl={3}, showType={4}, duration={5}, toastStyle={6}",
                    context, rootView, message, iconUrl, toastShowType, toastDuration, style);
            return new KLToast(context, rootView, message, iconUrl, toastShowType, toastDuration, style);
        }
    }
}
