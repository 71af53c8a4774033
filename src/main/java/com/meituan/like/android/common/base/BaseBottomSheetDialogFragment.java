/*
 * Hooks run in this order. onCreate calls setCustomStyle. onCreateDialog applies
 * isCanceledOnTouchOutside. onCreateView returns the subclass layout. onStart sets the window
 * background and opens the sheet expanded, and when dragging is off it removes the collapsed and
 * hidden stops and snaps any drag back to expanded. Both show overloads funnel into showIn, which
 * refuses unsafe or repeated shows and reports whether the dialog was shown.
 */
package com.meituan.like.android.common.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 底部弹窗基类：子类通过 getDialogLayout 提供布局，可关闭拖动与点击外部关闭
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public abstract View getDialogLayout(LayoutInflater inflater, ViewGroup container);

    public void setCustomStyle() {
    }

    public boolean isEnableDragging() {
        return true;
    }

    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    public Drawable getWindowBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before onCreateDialog, so a setStyle call in the hook
        // applies to the dialog built next.
        setCustomStyle();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getDialogLayout(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog there is nothing to style.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // The window background is replaced, by default with a transparent drawable, so only
            // the layout's own background shows.
            window.setBackgroundDrawable(getWindowBackgroundDrawable());
        }
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetBehavior<?> behavior = ((BottomSheetDialog) dialog).getBehavior();
            // Each start opens the sheet fully expanded.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Hideable only while dragging is enabled, so with dragging off the sheet cannot be
            // swiped away.
            behavior.setHideable(isEnableDragging());
            if (!isEnableDragging()) {
                // Peek height 0 with skipCollapsed leaves no collapsed stop between expanded and
                // hidden.
                behavior.setPeekHeight(0);
                behavior.setSkipCollapsed(true);
                // 不可拖动时，拖动一开始就回到展开，不会落到高度为 0 的折叠态
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });
            }
        }
    }

    /**
     * 以 fragment 的子 FragmentManager 展示，返回是否展示
     */
    public boolean show(@NonNull Fragment fragment, @Nullable String tag) {
        // Returns false when the host fragment is not attached, as its child manager cannot be
        // used.
        if (!fragment.isAdded()) {
            return false;
        }
        return showIn(fragment.getChildFragmentManager(), tag);
    }

    /**
     * 在 activity 上展示，返回是否展示
     */
    public boolean show(@NonNull FragmentActivity activity, @Nullable String tag) {
        // Returns false for a finishing or destroyed activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return showIn(activity.getSupportFragmentManager(), tag);
    }

    private boolean showIn(FragmentManager fragmentManager, String tag) {
        // Refused after the state is saved, since the commit inside show would throw then; also
        // refused when this instance is already added, so it is never shown twice.
        if (fragmentManager.isStateSaved() || isAdded()) {
            return false;
        }
        show(fragmentManager, tag);
        return true;
    }

    public void dismissDialog() {
        // Only dismisses when attached to a manager; allowing state loss keeps it from throwing
        // after the state is saved.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
