package com.sankuai.meituan.android.ui.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar shown over the content of the window. One bar shows at a time; SnackbarManager queues them and
 * dismisses each after its duration (-1 short, 0 long, -2 until dismissed, or milliseconds).
 */
public class Snackbar {

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private int duration;

    private Snackbar(ViewGroup parent, SnackbarLayout view) {
        this.parent = parent;
        this.view = view;
    }

    public static Snackbar make(View anchor, CharSequence text, int duration, int gravity) {
        ViewGroup parent = findSuitableParent(anchor);
        SnackbarLayout layout = new SnackbarLayout(anchor.getContext());
        TextView textView = layout.findViewById(SnackbarIds.snackbar_text);
        textView.setText(text);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity == 0 ? Gravity.CENTER : gravity);
        layout.setLayoutParams(params);
        Snackbar snackbar = new Snackbar(parent, layout);
        snackbar.duration = duration;
        return snackbar;
    }

    /**
     * The window's content frame above the anchor, or the top view group when there is none.
     */
    private static ViewGroup findSuitableParent(View anchor) {
        ViewGroup fallback = null;
        View current = anchor;
        while (current != null) {
            if (current instanceof FrameLayout && current.getId() == android.R.id.content) {
                return (ViewGroup) current;
            }
            if (current instanceof ViewGroup) {
                fallback = (ViewGroup) current;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Animations are not played; the bar appears and disappears at once.
     */
    public Snackbar setAnimationMode(int animationMode) {
        return this;
    }

    public Snackbar setMargins(int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
        return this;
    }

    public boolean isShown() {
        return view.getParent() != null;
    }

    public void show() {
        SnackbarManager.getInstance().show2(duration, managerCallback);
    }

    public void dismiss() {
        SnackbarManager.getInstance().dismiss2(managerCallback);
    }

    /**
     * SnackbarManager holds this weakly; the shown view keeps it (through its tag) while the bar is up.
     */
    private final SnackbarManager.Callback2 managerCallback = new SnackbarManager.Callback2() {
        @Override
        public void show() {
            if (parent != null && view.getParent() == null) {
                view.setTag(this);
                parent.addView(view);
            }
            SnackbarManager.getInstance().restoreTimeout(this);
        }

        @Override
        public void dismiss() {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setTag(null);
            SnackbarManager.getInstance().onDismissed(this);
        }
    };
}
