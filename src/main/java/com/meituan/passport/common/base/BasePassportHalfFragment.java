/*
 * Half-screen dialog version of the passport base: a DialogFragment styled full screen without a
 * status bar. It runs initVariable in onCreate, then initViews in onViewCreated, and slides the
 * view with id half_login_root_view in from the bottom. The no-consent shake and tip popup work as
 * in the full-screen base, but the tip is lifted further. Whether the dialog can be cancelled
 * follows login state: cancelling is blocked while the user is logged out and force login is on.
 */
package com.meituan.passport.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseDialogFragment;
import com.meituan.passport.UserSessionHelper;

public abstract class BasePassportHalfFragment extends BaseDialogFragment {

    /**
     * Set in onViewCreated from half_login_root_view; it stays null when the layout lacks that id,
     * and then no entry animation runs.
     */
    public View halfLoginRootView = null;
    public PopupWindow popupWindow;

    public View.OnClickListener privacyClickListener = (view) -> {
        onClickPrivacy(view);
    };

    public void onClickPrivacy(View view) {
    }

    /**
     * The tip is shown only after the shake ends, from onAnimationEnd; without a context nothing
     * runs.
     */
    public void clickLoginWithNoPrivacy(View registerButton, final View rootView) {
        if (getContext() == null) return;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.passport_translate_checkbox_shake);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showPopupWindow(rootView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        registerButton.startAnimation(anim);
    }

    public void showPopupWindow(View rootView) {
        final Context context = getContext();
        // Returns before inflating anything when the context is not a usable activity context.
        if (!com.meituan.like.android.common.utils.CommonUtil.isValidActivityContext(context)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupWindowView = inflater.inflate(R.layout.passport_popupwindow_bg, null);
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The size is 104 by 28 dp in pixels; at density 3.0 this is 312 by 84 px.
            popupWindow = new PopupWindow(popupWindowView, (int) (104 * (getResources().getDisplayMetrics().density)), (int) (28 * (getResources().getDisplayMetrics().density)));
            //点击取消popupWindow
            popupWindow.setFocusable(false); //同时显示的两个Popwindow中最多只有一个setFocusable(true)
            popupWindow.setOutsideTouchable(true);
            // The lift is 50 dp rather than the popup's 28 dp height, so the tip's bottom sits 22
            // dp above rootView's bottom edge.
            popupWindow.showAsDropDown(rootView, 0, -(int) (50 * (getResources().getDisplayMetrics().density)));
            if (popupWindowView != null) {
                final TextView privacyTipsView = popupWindowView.findViewById(R.id.privacy_tips);
                // The hover-enter event is posted so it fires after layout and accessibility
                // services can read the tip.
                privacyTipsView.post(() -> privacyTipsView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER));
            }
        } catch (Exception e) {
            com.meituan.like.android.common.utils.LogUtil.reportLoganWithTag(BasePassportHalfFragment.class.getSimpleName(), "popupWindow.update() Exception e:" + e);
        }
    }

    @Override
    public void setCustomStyle() {
        // Full-screen dialog style with no status bar, applied through the base class's style
        // hook.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyleNoStatusBar);
    }

    @Override
    public float priority() {
        // Returns a fixed 10 for the base dialog class to use.
        return 10;
    }

    public abstract void initVariable(Bundle savedInstanceState);

    public abstract void initViews(View rootView);

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        //add anim
        halfLoginRootView = view.findViewById(R.id.half_login_root_view);
        if (halfLoginRootView != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
            halfLoginRootView.startAnimation(anim);
        }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Dismissed before the dialog's view is torn down so the tip does not outlive it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isNoCancellation() {
        // Cancellation is refused exactly when isDismissBlocked returns true.
        return isDismissBlocked();
    }

    public boolean isDismissBlocked() {
        // Example: logged out with force login enabled gives true, so the dialog cannot be
        // cancelled; once logged in, or with force login off, it gives false.
        return !UserSessionHelper.isLoggedIn() && UserSessionHelper.isForceLoginEnabled();
    }

    @Override
    public boolean isAllowInterrupt() {
        // Always returns false, whatever the login state.
        return false;
    }
}
