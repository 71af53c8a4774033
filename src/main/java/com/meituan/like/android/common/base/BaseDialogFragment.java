/*
 * A static weak reference records the dialog shown most recently, across all subclasses. showOn
 * reads it to decide between refusing, interrupting the current dialog, or simply showing, and
 * onDestroy clears it. onCreate applies the style hook and derives cancelability from
 * isNoCancellation, and onActivityCreated routes failures to a hook instead of crashing.
 */
package com.meituan.like.android.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * 弹窗基类：子类通过 getDialogLayout 提供布局。
 * 同一时间只展示一个弹窗：新弹窗的 priority 不低于当前弹窗且当前弹窗允许打断（isAllowInterrupt）时，
 * 当前弹窗被 interrupt 关闭，新弹窗展示；否则新弹窗不展示，show 返回 false。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * One slot for the whole process, shared by every subclass; weak, so it does not keep a closed
     * dialog in memory.
     */
    private static WeakReference<BaseDialogFragment> showingDialogRef;

    public abstract View getDialogLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * 弹窗优先级，数值越大越优先
     */
    public float priority() {
        return 0;
    }

    /**
     * 是否允许被更高优先级的弹窗打断
     */
    public boolean isAllowInterrupt() {
        return true;
    }

    /**
     * 被优先级为 currentPriority 的弹窗打断
     */
    public void interrupt(float currentPriority) {
        dismissAllowingStateLoss();
    }

    /**
     * 返回 true 时弹窗不能被返回键或点击外部取消
     */
    public boolean isNoCancellation() {
        return false;
    }

    public void setCustomStyle() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomStyle();
        // Read once in onCreate; a later change in isNoCancellation has no effect on this
        // instance.
        setCancelable(!isNoCancellation());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getDialogLayout(inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception from super is swallowed and surfaces only through
        // onActivityCreatedException.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            onActivityCreatedException();
        }
    }

    /**
     * onActivityCreated 抛出异常（如弹窗视图已有父容器）时回调
     */
    public void onActivityCreatedException() {
    }

    /**
     * 在 activity 上展示弹窗，返回是否展示
     */
    public boolean show(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return showOn(activity.getSupportFragmentManager(), tag);
    }

    /**
     * 在 fragment 上展示弹窗（使用其 childFragmentManager），返回是否展示
     */
    public boolean show(Fragment fragment, String tag) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        return showOn(fragment.getChildFragmentManager(), tag);
    }

    private boolean showOn(FragmentManager fragmentManager, String tag) {
        if (fragmentManager.isStateSaved() || isAdded()) {
            return false;
        }
        BaseDialogFragment showing = showingDialogRef != null ? showingDialogRef.get() : null;
        // A stale entry (this instance, no longer added, or being removed) is ignored and the new
        // dialog just shows. Otherwise, with the current dialog at priority 2 and a new one at 1,
        // show returns false; at equal priorities the current one is interrupted if it allows it.
        if (showing != null && showing != this && showing.isAdded() && !showing.isRemoving()) {
            if (!showing.isAllowInterrupt() || showing.priority() > priority()) {
                return false;
            }
            showing.interrupt(priority());
        }
        // Recorded before show, so a show call made right after already sees this dialog as
        // current.
        showingDialogRef = new WeakReference<>(this);
        show(fragmentManager, tag);
        return true;
    }

    @Override
    public void dismiss() {
        // Ignored when not attached to a manager; otherwise dismisses allowing state loss, so it
        // does not throw after the state is saved.
        if (getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when this is still the recorded dialog, so destroying an older one keeps a
        // newer entry.
        if (showingDialogRef != null && showingDialogRef.get() == this) {
            showingDialogRef = null;
        }
    }
}
