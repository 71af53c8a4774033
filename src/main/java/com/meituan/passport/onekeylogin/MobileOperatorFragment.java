/*
 * Shows the carrier one-key login screen: the security phone number from OperatorLoginCenter,
 * carrier-specific agreement text, a consent checkbox, and login, back and other-method buttons.
 * initVariable restores or reads the operator type and creates the presenter. initViews binds the
 * views and then fills in the number and agreement text. Login goes through the presenter, which
 * reports back through the LoginView methods for loading and failure. When no number is available,
 * or when the user asks for it, the hosting LoginActivity switches to the dynamic-code page
 * prefilled with the cached mobile and country code.
 */
package com.meituan.passport.onekeylogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.common.argument.ArgumentBuilder;
import com.meituan.passport.common.base.BasePassportFragment;
import com.meituan.passport.common.click.PassportLinkMovementMethod;
import com.meituan.passport.common.dialogs.CommonDialog;
import com.meituan.passport.common.dialogs.LoadingDialogs;
import com.meituan.passport.login.LoginCacheHelper;
import com.meituan.passport.manager.SpannableHelper;
import com.meituan.passport.onekeylogin.presenter.LoginView;
import com.meituan.passport.onekeylogin.presenter.MobileOperatorLoginPresenter;
import com.meituan.passport.onekeylogin.presenter.OperatorLoginPresenter;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.statistics.AssistantStatistics;
import com.meituan.passport.utils.DisplayUtil;
import com.meituan.passport.utils.WowDebugLog;

/**
 * 移动运营商一键登录
 */
public class MobileOperatorFragment extends BasePassportFragment implements View.OnClickListener, LoginView {
    private static final String TAG = "MobileOperatorFragment";
    /**
     * Defaults to empty, so no carrier branch in updatePassportTipTermAgree matches when no plugin
     * is present; it is kept across recreation through the saved bundle.
     */
    public String operatorType = "";
    public TextView serviceText;
    public View privacyTips;
    public AppCompatCheckBox checkBox;
    public View btnBack;
    public TextView passportTipTermAgree;
    public TextView loginTv;
    /**
     * Restored from saved state, but refreshSecurityPhoneView replaces it from OperatorLoginCenter
     * each time the views are built.
     */
    private String phoneNumber;
    private TextView phoneNumberTv;

    private OperatorLoginPresenter mobileOperatorLoginPresenter;

    /**
     * Acts only when hosted by LoginActivity; in any other activity the click is still recorded
     * but the page does not change.
     */
    private void gotoOtherLogin() {
        // 点击其他方式登录button
        AssistantStatistics.getInstance().clickAssistantTab(this);
        // The next page is prefilled with the last saved mobile number and country code.
        String savedMobile = LoginCacheHelper.getInstance(getActivity()).getSavedMobile();
        String countryCode = LoginCacheHelper.getInstance(getActivity()).getSavedCountryCode();
        Bundle args = new ArgumentBuilder()
                .setMobile(savedMobile)
                .setCountryCode(countryCode)
                .build();
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            // 这里切换到动态登录页面
            ((LoginActivity) activity).switchFragment(LoginActivity.PAGE_DYNAMIC, args, false);
        }
    }


    /**
     * Relayout gradient and wrapper margins according to screen height.
     *
     * @param rootView root view of this fragment
     */
    private void resizeViewGradientMargin(View rootView) {
        // Any failure, such as a missing view or layout params that are not FrameLayout ones, is
        // logged and the layout's default margins stay.
        try {

            int screenHeight = ViewUtils.getScreenHeight(getContext());
            View viewGradient = rootView.findViewById(R.id.view_gradient);
            FrameLayout.LayoutParams lpGradient = (FrameLayout.LayoutParams) viewGradient.getLayoutParams();
            // Example: on a 2000 px tall screen the gradient sits 800 px down, and the wrapper
            // sits 40 dp below that.
            int vieGradientMarginTop = (int) (screenHeight * 0.4);
            lpGradient.topMargin = vieGradientMarginTop;
            viewGradient.setLayoutParams(lpGradient);

            LinearLayout llWrapper = (LinearLayout) rootView.findViewById(R.id.layout_wrapper);
            FrameLayout.LayoutParams lpWrapper = (FrameLayout.LayoutParams) llWrapper.getLayoutParams();
            lpWrapper.topMargin = vieGradientMarginTop + ViewUtils.dp2px(getContext(), 40);
            llWrapper.setLayoutParams(lpWrapper);

        } catch (Exception e) {
            LogUtil.reportLoganWithTag("MobileOperatorFragment", "登录页 resizeMargin error", e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.passport_fragment_operator;
    }

    @Override
    public void initVariable(Bundle savedInstanceState) {
        // On recreation both values come from the bundle, so the operator plugin is not queried
        // again.
        if (savedInstanceState != null) {
            operatorType = savedInstanceState.getString("operatorType");
            phoneNumber = savedInstanceState.getString("phoneNumber");

        } else {
            // Without a plugin the type stays empty and no carrier-specific text is chosen.
            if (LoginPlugins.getInstance().getOperatorPlugin() != null) {
                operatorType = LoginPlugins.getInstance().getOperatorPlugin().getOperatorType();
            }
        }

        // initViews calls refreshAppInfo on this presenter straight away, so it must exist before
        // the views are set up.
        mobileOperatorLoginPresenter = new MobileOperatorLoginPresenter(this, this);

        WowDebugLog.logDebugPair(TAG + ".initVaribles", "operatorType=" + operatorType);
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        //协议文字
        LinearLayout tipTermLayout = (LinearLayout) rootView.findViewById(R.id.operator_center_tips);
        //多运营商checkbox
        checkBox = (AppCompatCheckBox) rootView.findViewById(R.id.operator_checkbox);
        //同意协议提示tips
        privacyTips = rootView.findViewById(R.id.privacy_tips);
        //同意协议提文字描述
        passportTipTermAgree = (TextView) rootView.findViewById(R.id.operator_tip_agree);

        serviceText = (TextView) rootView.findViewById(R.id.passport_chinamobile_service);
        btnBack = rootView.findViewById(R.id.iv_btn_back);
        btnBack.setOnClickListener(this);


        tipTermLayout.setOnClickListener(privacyClickListener);
        passportTipTermAgree.setOnClickListener(privacyClickListener);
        checkBox.setOnClickListener(privacyClickListener);

        //手机号
        phoneNumberTv = (TextView) rootView.findViewById(R.id.phone_number);

        //登录按钮
        loginTv = (TextView) rootView.findViewById(R.id.login);
        loginTv.setOnClickListener(this);

        //其他方式登录
        rootView.findViewById(R.id.other_login).setOnClickListener(v -> gotoOtherLogin());

        // Lets the clickable spans inside the agreement text respond to taps.
        passportTipTermAgree.setMovementMethod(PassportLinkMovementMethod.getInstance());
        SpannableHelper.removeUnderlines(passportTipTermAgree); // remove underlines of clickable spans


        //刷新app信息
        mobileOperatorLoginPresenter.refreshAppInfo();
        //刷新手机号
        refreshSecurityPhoneView();
        //刷新协议文案
        updatePassportTipTermAgree();

        resizeViewGradientMargin(rootView);
    }

    /**
     * 设置checkbox onclick事件
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClickPrivacy(View v) {
        // If views were never bound, there is nothing to toggle.
        if (checkBox == null) {
            return;
        }
        // A tapped checkbox has already toggled itself, so toggling again here would undo the tap;
        // only the row and the text flip it by hand.
        if (v instanceof CompoundButton) {
            //如果是checkbox本身,不做处理
            return;
        }
        //状态切换
        boolean b = checkBox.isChecked();
        checkBox.setChecked(!b);
        // Announces the manual toggle to accessibility services as a click, as a direct tap would.
        checkBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in initViews.
        if (v == btnBack) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (v == loginTv) {
            //make sure the checkbox has been checked before trigger login.
            if (checkBox != null && !checkBox.isChecked()) {
                // Only an existing, unchecked box blocks login; if the checkbox is null, login
                // goes ahead.
                clickLoginWithNoPrivacy(passportTipTermAgree, privacyTips);
                return;
            }
            //触发登录
            mobileOperatorLoginPresenter.triggerLogin();
            //点击
            AssistantStatistics.getInstance().clickAssistantSend(this);
        }
    }

    /**
     * 更新登陆协议
     */
    private void updatePassportTipTermAgree() {
        //区分不同运营商展示不同的协议头
        if (TextUtils.equals(operatorType, "0")) {
            // "0" selects the telecom texts, "1" the mobile ones and "2" the unicom ones, going by
            // their resource names; any other type leaves the layout's default texts.
            serviceText.setText(R.string.passport_china_telecom_login_tip);
            passportTipTermAgree.setText(R.string.passport_like_china_telecom_term_agreed);
        } else if (TextUtils.equals(operatorType, "1")) {
            serviceText.setText(R.string.passport_china_mobile_login_tip);
            passportTipTermAgree.setText(R.string.passport_like_china_mobile_term_agreed);
        } else if (TextUtils.equals(operatorType, "2")) {
            serviceText.setText(R.string.passport_unicom_login_tip);
            passportTipTermAgree.setText(R.string.passport_like_china_unicom_term_agreed);
        }

        // Whatever text ends up here, chosen or default, is reformatted by DisplayUtil with the
        // operator type.
        if (passportTipTermAgree != null && passportTipTermAgree.getText() != null) {
            passportTipTermAgree.setText(DisplayUtil.formatTermText(getContext(), passportTipTermAgree.getText().toString(), operatorType));
        }

    }

    @Override
    public void handleLoginFail(String reason, int state) {

        // This generic message is used for an empty reason and for every state outside the listed
        // codes.
        String displayReason = getResources().getString(R.string.passport_operator_login_dialog_text);

        if (TextUtils.isEmpty(reason)) {
            reason = displayReason;
        }
        //these code show this specific reason.
        if (101190 == state
                || 101157 == state
                || 101144 == state
                || 101116 == state
                || 101223 == state) {
        } else {
            // Example: state 101144 keeps a non-empty server reason, while any other state, such
            // as 0, shows the generic message whatever the reason.
            reason = displayReason;
        }

        // Retry calls the presenter's login again; the other button opens the dynamic-code page.
        final CommonDialog dialog = new CommonDialog.CommonDialogBuilder()
                .message(reason)
                .continueButtonText("重试")
                .cancelButtonText("其他方式登录")
                .cancelButtonClickListener(view -> {
                    //其他方式登录
                    gotoOtherLogin();
                })
                .continueButtonClickListener(view -> {
                    //点击重试 触发登录
                    if (mobileOperatorLoginPresenter != null) {
                        mobileOperatorLoginPresenter.triggerLogin();
                    }
                })
                .build();
        dialog.show(getChildFragmentManager(), "fail");
    }

    @Override
    public void hideLoading() {
        LoadingDialogs.dismiss(getChildFragmentManager());
    }

    @Override
    public void showLoading() {
        // Show and dismiss both use the child fragment manager, so the dialog is found again when
        // hidden.
        LoadingDialogs.show(getChildFragmentManager(), R.string.passport_login_loading);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded in case the presenter was never created in initVariable.
        if (mobileOperatorLoginPresenter != null) {
            mobileOperatorLoginPresenter.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match those read back in initVariable.
        outState.putString("operatorType", operatorType);
        outState.putString("phoneNumber", phoneNumber);
    }

    public void refreshSecurityPhoneView() {
        // The number is fetched from OperatorLoginCenter on every call, not taken from saved
        // state.
        phoneNumber = OperatorLoginCenter.INSTANCE.getChinaMobileSecurityPhone();
        if (phoneNumberTv != null) {
            phoneNumberTv.setText(phoneNumber);
        }
        // With no number to show, one-key login cannot go on, so the user is sent to the
        // dynamic-code page.
        if (TextUtils.isEmpty(phoneNumber)) {
            gotoOtherLogin();
        }
        WowDebugLog.logDebugTriple(TAG + ".refreshSecurityPhoneView", "securityPhone: " + phoneNumber, "operatorType is : " + operatorType);
    }
}
