/*
 * Static helpers for Android views that share no state: measuring text and line spacing,
 * converting dp to pixels, finding a view's screen rectangle and visible share, removing views and
 * changing their visibility, showing or hiding the soft keyboard, and building a
 * permission-rationale dialog. Each method works only on the Context, View or Activity passed in
 * and needs no set-up or call order. The keyboard helpers that take a View catch their own
 * exceptions and report them under TAG.
 */
package com.meituan.like.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.meituan.like.android.R;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.imui.session.view.dialog.AlertDialogBuilder;
import com.sankuai.xm.monitor.statistics.MonitorStatistics;

public final class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * Shared listener that reports every long click as handled, so the event is consumed and goes
     * no further.
     */
    public static final View.OnLongClickListener returnTrueLongClickListener = v -> true;

    /**
     * Returns the pixels between the bottom of the last line's bounds and the font's bottom under
     * that line's baseline, that is, the spacing added below the last line. It stays 0 for a view
     * with no lines, a view with no layout yet, or a measured height that differs from the layout
     * height.
     */
    public static int calculateLastLineExtraSpace(TextView textView) {
        int lineCount = textView.getLineCount();
        int lastLineExtraSpace = 0;
        if (lineCount - 1 >= 0) {
            Layout layout = textView.getLayout();
            Rect bound = new Rect();
            int baseline = textView.getLineBounds(lineCount - 1, bound);
            if (layout != null && textView.getMeasuredHeight() == textView.getLayout().getHeight()) {
                int originBottom = baseline + layout.getPaint().getFontMetricsInt().bottom;
                // For example, bound.bottom 120, baseline 100 and a font bottom of 8 give 120 -
                // 108 = 12 px of extra space.
                lastLineExtraSpace = bound.bottom - originBottom;
            }
        }
        return lastLineExtraSpace;
    }

    /**
     * True when target is root itself or root appears among target's ancestors, walking getParent
     * until the chain ends. Either argument being null gives false.
     */
    public static boolean containsView(View root, View target) {
        if (root != null && target != null) {
            if (root == target) {
                return true;
            }
            for (ViewParent p = target.getParent(); p != null; p = p.getParent()) {
                if (p == root) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts using the display density and truncates toward zero: 15.86 dp at density 3 is
     * 47.58, returned as 47.
     */
    public static int dp2px(final Context context, final float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Builds the rectangle from the view's on-screen top-left corner plus its current width and
     * height. A null view yields an empty rectangle at the origin.
     */
    public static Rect getLocationRectOnScreen(View view) {
        Rect rect;
        if (view == null) {
            rect = new Rect(0, 0, 0, 0);
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            rect = new Rect(left, top, right, bottom);
        }
        return rect;
    }

    /**
     * Pair of (width, height) in pixels, taken from the resources' display metrics.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * fontSize is in pixels. A fresh default Paint is used, so the typeface and other styling of
     * any real view are not applied.
     */
    public static float getTextWidth(String text, float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        return paint.measureText(text);
    }

    /**
     * Percent of the view's area that is visible, from 0 to 100. It is 0 for a null view, a hidden
     * or not-shown view, a zero-sized view, or a view with no visible part.
     */
    public static int getVisiblePercent(View view) {
        if (view != null && view.isShown() && view.getVisibility() == View.VISIBLE) {
            int height = view.getHeight();
            int width = view.getWidth();
            if (width > 0 && height > 0) {
                Rect rect = new Rect();
                view.getLocalVisibleRect(rect);
                int visibleHeight = Math.abs(rect.bottom - rect.top);
                int visibleWidth = Math.abs(rect.left - rect.right);
                if (visibleHeight > 0 && visibleWidth > 0) {
                    // Visible area over full area. For example, 100x50 visible of a 100x200 view
                    // gives 5000 / 20000 = 0.25, returned as 25. Results are truncated, not
                    // rounded.
                    float proportion = visibleHeight * visibleWidth * 1.0f / (height * width);
                    if (proportion >= 1.0f) {
                        return 100;
                    } else if (proportion <= 0.0f) {
                        return 0;
                    } else {
                        return (int) (proportion * 100.0f);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Uses the view's window token. Exceptions from the input method manager are caught, logged
     * under TAG and reported to monitoring instead of propagating.
     */
    public static void hideKeyBoard(View view, int flag) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                try {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), flag);
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag(TAG, "hideKeyBoard", e);
                    MonitorStatistics.reportException("imui", "ViewUtils::hideKeyBoard", e);
                }
            }
        }
    }

    /**
     * x and y must be screen coordinates, because the view's position comes from
     * getLocationOnScreen. Points on the edges count as inside, and view must not be null.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        return x >= left && x <= left + viewWidth && y >= top && y <= top + viewHeight;
    }

    public static void removeChildrenIfHave(ViewGroup viewGroup) {
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
    }

    public static void removeFromParent(View view) {
        if (view != null) {
            // Only a ViewGroup parent can remove the view. A null or other kind of parent leaves
            // it in place.
            if (view.getParent() instanceof ViewGroup) {

                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public static void setViewVisibility(final int visibility, final View... views) {
        // A value other than VISIBLE, INVISIBLE or GONE, or a null or empty array, makes the call
        // do nothing. Null entries are skipped, and views already in the requested state are not
        // touched.
        if ((visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) &&
                !CollectionUtils.isEmptyArray(views)) {

            int count = views.length;

            for (int index = 0; index < count; ++index) {
                View view = views[index];
                if (view != null && view.getVisibility() != visibility) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    public static void showKeyBoard(View view) {
        // Defaults the flag to SHOW_IMPLICIT.
        showKeyBoard(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows a dialog naming the permissions given as string resource ids. The positive button
     * opens this app's system details settings page and the negative button only closes the
     * dialog.
     */
    public static void showPermRationaleDlg(Context context, int... titleArr) {
        StringBuilder permissionBuilder = new StringBuilder();

        for(int i = 0; i < titleArr.length; ++i) {
            permissionBuilder.append(context.getResources().getString(titleArr[i]));
            // Joins the names with "、" up to the last pair and "和" before the last one. Titles A,
            // B, C give "A、B和C", a single title gives "A", and an empty array gives an empty
            // string.
            if (i < titleArr.length - 2) {
                permissionBuilder.append("、");
            } else if (i == titleArr.length - 2) {
                permissionBuilder.append("和");
            }
        }

        String permission = permissionBuilder.toString();
        // The joined names fill both format arguments of the message resource.
        String message = context.getString(R.string.xm_sdk_permission_long, permission, permission);
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setMessage(message).setPositiveButton(R.string.xm_sdk_setting, (dialog, which) -> {
            // 跳转到应用详情设置页
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package-scheme URI built from this app's package name makes the settings page open
            // on this app.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }).setNegativeButton(R.string.xm_sdk_btn_cancel, (DialogInterface.OnClickListener) null).show();
    }

    /**
     * Exceptions are handled the same way as in hideKeyBoard(View, int).
     */
    public static void showKeyBoard(View view, int flag) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                try {
                    inputMethodManager.showSoftInput(view, flag);
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag(TAG, "showKeyBoard", e);
                    MonitorStatistics.reportException("imui", "ViewUtils::showKeyBoard", e);
                }
            }
        }
    }

    /**
     * Acts only when the activity has a focused view that is attached to a window, and the
     * activity must not be null. Unlike the View overload, this one does not catch exceptions.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the window's attribute flags include FLAG_FULLSCREEN.
     */
    public static boolean isFullScreen(Activity activity) {
        return (WindowManager.LayoutParams.FLAG_FULLSCREEN & activity.getWindow().getAttributes().flags) != 0;
    }
}
