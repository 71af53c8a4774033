/*
 * Base fragment for passport screens: onCreate calls initVariable, onCreateView inflates
 * getLayoutId, and onViewCreated calls initViews, so subclasses supply only those three. When
 * login is tapped without privacy consent, clickLoginWithNoPrivacy shakes the tapped view, and
 * once the animation ends showPopupWindow shows a small tip anchored to a root view. The
 * popupWindow field holds the current tip: a new tip dismisses the old one, and onDestroyView
 * dismisses any tip still showing.
 */
package com.meituan.passport.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meituan.like.android.R;
import com.meituan.passport.pojo.CountryData;

public abstract class BasePassportFragment extends Fragment {

    /**
     * Holds the last tip shown; it is replaced on each showPopupWindow and dismissed in
     * onDestroyView.
     */
    public PopupWindow popupWindow;

    /**
     * Forwards clicks to onClickPrivacy, which does nothing here unless a subclass overrides it.
     */
    public View.OnClickListener privacyClickListener = (view) -> {
        onClickPrivacy(view);
    };

    public void onClickPrivacy(View view) {
    }

    public void onCountryInfoGet(CountryData countryData) {
    }

    /**
     * The popup is shown from onAnimationEnd, so it appears only after the shake finishes; without
     * a context nothing happens.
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
            // The size is 104 by 28 dp converted to pixels; at density 2.0 that is 208 by 56 px,
            // with the int cast truncating any fraction.
            popupWindow = new PopupWindow(popupWindowView, (int) (104 * (getResources().getDisplayMetrics().density)), (int) (28 * (getResources().getDisplayMetrics().density)));
            //点击取消popupWindow
            popupWindow.setFocusable(false); //同时显示的两个Popwindow中最多只有一个setFocusable(true)
            popupWindow.setOutsideTouchable(true);
            // showAsDropDown puts the popup's top at the anchor's bottom edge; lifting it by its
            // own 28 dp height lays the tip over the last 28 dp of rootView.
            popupWindow.showAsDropDown(rootView, 0, -(int) (28 * (getResources().getDisplayMetrics().density)));
            if (popupWindowView != null) {
                final TextView privacyTipsView = popupWindowView.findViewById(R.id.privacy_tips);
                // Posting delays the hover-enter event until the view is laid out, so
                // accessibility services can pick up the tip text.
                privacyTipsView.post(() -> privacyTipsView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER));
            }
        } catch (Exception e) {
            // Failures while building or showing the popup are only logged, not rethrown.
            com.meituan.like.android.common.utils.LogUtil.reportLoganWithTag(BasePassportFragment.class.getSimpleName(), "popupWindow.update() Exception e:" + e);
        }
    }


    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initVariable(Bundle savedInstanceState);

    public abstract void initViews(View rootView, Bundle savedInstanceState);

    @CallSuper
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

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
        initViews(view, savedInstanceState);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the tip does not outlive the fragment's view.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroyView();
    }

}
