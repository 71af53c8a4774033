/*
 * Half-screen dialog for one-tap login with the phone number obtained by pre-fetch; it acts as the
 * LoginView of a MobileOperatorLoginPresenter, which performs the login. initVariable restores the
 * operator type and number from saved state, or reads the type from the plugin hook, copies the
 * title and page source from the arguments, and creates the presenter. initViews relies on that
 * presenter, so initVariable has to run first. The login button reaches the presenter only while
 * the privacy checkbox is checked, and a failure opens a dialog offering retry or another login. A
 * static weak reference to the last shown instance blocks a second visible copy.
 */
package com.meituan.passport.halfscreenlogin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseDialogFragment;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.common.argument.ArgumentBuilder;
import com.meituan.passport.common.base.BasePassportHalfFragment;
import com.meituan.passport.common.click.PassportLinkMovementMethod;
import com.meituan.passport.common.dialogs.CommonDialog;
import com.meituan.passport.common.dialogs.LoadingDialogs;
import com.meituan.passport.login.LoginCacheHelper;
import com.meituan.passport.manager.SpannableHelper;
import com.meituan.passport.onekeylogin.OperatorLoginCenter;
import com.meituan.passport.onekeylogin.presenter.LoginView;
import com.meituan.passport.onekeylogin.presenter.MobileOperatorLoginPresenter;
import com.meituan.passport.onekeylogin.presenter.OperatorLoginPresenter;
import com.meituan.passport.plugins.LoginPlugins;
import com.meituan.passport.statistics.AssistantStatistics;
import com.meituan.passport.utils.DisplayUtil;
import com.meituan.passport.utils.WowDebugLog;
import com.sankuai.xm.base.util.ActivityUtils;

import java.lang.ref.WeakReference;

public class OneKeyLoginFragment extends BasePassportHalfFragment implements View.OnClickListener, LoginView {

    /**
     * Shared by all instances. It is weak so a dismissed fragment can still be collected. Both
     * show overloads read it, and it is set only after a show succeeds.
     */
    public static WeakReference<BaseDialogFragment> showingDialog;

    /**
     * Maps operatorType "0", "1" and "2" to their own term texts. Any other value, including empty
     * or null (TextUtils.equals accepts null), gets the generic text.
     */
    @StringRes
    public int getTermAgreedTextId() {
        if (TextUtils.equals(this.operatorType, "0")) {
            return R.string.passport_like_china_telecom_term_agreed;
        } else if (TextUtils.equals(this.operatorType, "1")) {
            return R.string.passport_like_china_mobile_term_agreed;
        } else if (TextUtils.equals(this.operatorType, "2")) {
            return R.string.passport_like_china_unicom_term_agreed;
        } else {
            return R.string.passport_like_login_term_agreed;
        }
    }

    /**
     * Continue action of the failure dialog: it runs the login again through the same presenter,
     * and does nothing if no presenter was created.
     */
    private void retryLogin(View v) {
        if (presenter != null) {
            presenter.triggerLogin();
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    public TextView phoneNumberView;
    public AppCompatCheckBox privacyCheckBox;
    public View privacyTipsView;
    public TextView termAgreeView;
    public TextView loginButton;
    public OperatorLoginPresenter presenter;

    /**
     * May become null when the arguments lack the key; initViews treats null and empty alike and
     * replaces either with a hint based on the page source.
     */
    public String halfTitle = "";
    public String pageSource = "";
    /**
     * Kept in saved state, but refreshSecurityPhoneView overwrites it from OperatorLoginCenter
     * each time the views are built.
     */
    public String phoneNumber;
    /**
     * Can be null after restoring from saved state; getTermAgreedTextId then returns the generic
     * text.
     */
    public String operatorType = "";

    /**
     * Dismisses this dialog first, then asks the helper to open the login page, handing it the
     * cached mobile and country code in a bundle.
     */
    public final void gotoOtherLogin() {
        dismissAllowingStateLoss();
        String mobile = LoginCacheHelper.getInstance(getActivity()).getSavedMobile();
        String countryCode = LoginCacheHelper.getInstance(getActivity()).getSavedCountryCode();
        Bundle bundle = new ArgumentBuilder()
                .setMobile(mobile)
                .setCountryCode(countryCode)
                .build();
        HalfScreenLoginHelper.getInstance().openLoginActivity(getActivity(), halfTitle, pageSource, bundle);

        String logStr = "gotoOtherLogin";
        LogUtil.reportLoganWithTag("OneKeyLoginFragment", logStr);
    }

    @Override
    public void handleLoginFail(String message, int code) {
        // Empty messages are replaced by the default text. The server's message is kept only for
        // the five codes listed below. For example, code 101190 with message "x" shows "x", and
        // the same code with an empty message shows the default; any other code shows the default
        // whatever the message.
        String defaultMessage = getResources().getString(R.string.passport_operator_login_dialog_text);
        if (TextUtils.isEmpty(message)) {
            message = defaultMessage;
        }
        // 仅这些错误码展示服务端返回的文案
        if (code != 101190
                && code != 101157
                && code != 101144
                && code != 101116
                && code != 101223) {
            message = defaultMessage;
        }
        // The dialog goes on the child fragment manager so it belongs to this fragment.
        CommonDialog.CommonDialogBuilder commonDialogBuilder = new CommonDialog.CommonDialogBuilder()
                .message(message).continueButtonText("重试")
                .cancelButtonText("其他方式登录")
                .cancelButtonClickListener(v -> gotoOtherLogin())
                .continueButtonClickListener(v -> retryLogin(v));

        CommonDialog dialog = commonDialogBuilder.build();
        dialog.show(getChildFragmentManager(), "fail");

        String logStr = "handleLoginFail message:" + message + "code:" + code;
        LogUtil.reportLoganWithTag("OneKeyLoginFragment", logStr);
    }

    @Override
    public void initVariable(Bundle savedInstanceState) {
        // Restored state wins over the hook, so a recreated fragment keeps its original operator
        // type. With no hook and no saved state, the type stays "".
        if (savedInstanceState != null) {
            operatorType = savedInstanceState.getString("operatorType");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        } else {
            if (LoginPlugins.getInstance().getOperatorHook() != null){
                operatorType = LoginPlugins.getInstance().getOperatorHook().getOperatorType();
            }
        }
        if (getArguments() != null) {
            halfTitle = getArguments().getString("halfTitle");
            pageSource = getArguments().getString("pageSource");
        }
        // Must exist before initViews, which calls refreshAppInfo on it without a null check.
        this.presenter = new MobileOperatorLoginPresenter(this, this);
        WowDebugLog.logDebugPair("OneKeyLoginFragment.initVariable", "operatorType=" + operatorType);
    }

    @Override
    public void initViews(View view) {
        FragmentActivity activity = getActivity();
        // When hosted by LoginActivity, that activity's own content is hidden so only this half
        // screen shows.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).setLoginContentVisible(false);
        }

        TextView halfTitleView = view.findViewById(R.id.half_title);
        if (TextUtils.isEmpty(halfTitle)) {
            halfTitle = UserSessionHelper.getLoginHint(pageSource);
        }
        halfTitleView.setText(halfTitle);

        LinearLayout operatorTipsLayout = view.findViewById(R.id.operator_center_tips);
        privacyCheckBox = view.findViewById(R.id.operator_checkbox);
        privacyTipsView = view.findViewById(R.id.privacy_tips);
        termAgreeView = view.findViewById(R.id.operator_tip_agree);
        // The tips row and the checkbox share one privacy listener, so tapping either one reaches
        // the same handling.
        operatorTipsLayout.setOnClickListener(privacyClickListener);
        privacyCheckBox.setOnClickListener(privacyClickListener);
        phoneNumberView = view.findViewById(R.id.phone_number);

        TextView otherLoginView = view.findViewById(R.id.other_login);
        loginButton = view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        termAgreeView.setMovementMethod(PassportLinkMovementMethod.getInstance());
        SpannableHelper.removeUnderlines(termAgreeView);

        // refreshSecurityPhoneView may dismiss this dialog at once and switch to the other login
        // page when no number is available.
        presenter.refreshAppInfo();
        refreshSecurityPhoneView();

        // 更新用户协议
        updatePassportTipTermAgree();

        otherLoginView.setOnClickListener(v -> {
            gotoOtherLogin();
            AssistantStatistics.getInstance().clickAssistantButton(this, pageSource, "其它号码登录");
        });
        View closeView = view.findViewById(R.id.login_close);
        closeView.setOnClickListener(v -> onCloseClicked(v));

        // When dismissal is blocked, the close button is removed so it cannot be used.
        if (isDismissBlocked()) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    private void onCloseClicked(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.passport_fragment_onekey, container, false);
    }

    @Override
    public void showLoading() {
        LoadingDialogs.show(getChildFragmentManager(), R.string.passport_login_loading);
    }

    @Override
    public void hideLoading() {
        LoadingDialogs.dismiss(getChildFragmentManager());
    }

    @Override
    public boolean show(Fragment fragment, String tag) {
        // Refuses to show while the last recorded instance is still visible, and logs the rejected
        // tag; the result then tells the caller to skip its view statistic.
        if (showingDialog != null && showingDialog.get() != null && showingDialog.get().isVisible()) {
            String logStr = "isShowing tag=" + tag;
            LogUtil.reportLoganWithTag("OneKeyLoginFragment", logStr);
            return false;
        }
        boolean show = super.show(fragment, tag);
        if (show) {
            showingDialog = new WeakReference<>(this);
        }
        return show;
    }

    @Override
    public boolean show(FragmentActivity activity, String tag) {
        if (showingDialog != null && showingDialog.get() != null && showingDialog.get().isVisible()) {
            String logStr = "isShowing tag=" + tag;
            LogUtil.reportLoganWithTag("OneKeyLoginFragment", logStr);
            return false;
        }
        boolean show = super.show(activity, tag);
        if (show) {
            showingDialog = new WeakReference<>(this);
        }
        return show;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // An unchecked box diverts to clickLoginWithNoPrivacy and no login starts. A null
            // checkbox, before initViews, does not block the login.
            if (privacyCheckBox != null && !privacyCheckBox.isChecked()) {
                clickLoginWithNoPrivacy(termAgreeView, privacyCheckBox);
                return;
            }
            LogUtil.reportLoganWithTag("OneKeyLoginFragment", "triggerLogin");
            presenter.triggerLogin();
            AssistantStatistics.getInstance().clickAssistantButton(this, pageSource, "一键登录");
        }
    }

    @Override
    public void onClickPrivacy(View v) {
        if (privacyCheckBox != null) {
            // A tap on the checkbox itself already toggles it. Taps on other views flip it by hand
            // and send a click accessibility event so the change is announced.
            if (!(v instanceof CompoundButton)) {
                boolean checked = privacyCheckBox.isChecked();
                privacyCheckBox.setChecked(!checked);
                privacyCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        }
    }

    @Override
    public void onActivityCreatedException() {
        // Falls back to the full login page, but only if the activity is still valid.
        if (ActivityUtils.isActivityValid(getActivity())) {
            UserCenter.getInstance().startLoginActivity(getActivity(), "passport_login_source", "wait_login");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter along with the fragment; the null check covers a destroy that
        // happens before initVariable ran.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that initVariable reads back when the fragment is recreated.
        outState.putString("operatorType", operatorType);
        outState.putString("phoneNumber", phoneNumber);
    }

    public void refreshSecurityPhoneView() {
        // The number comes from OperatorLoginCenter whatever operatorType is. An empty or null
        // result leaves the view blank and switches to the other login.
        phoneNumber = OperatorLoginCenter.INSTANCE.getChinaMobileSecurityPhone();
        if (phoneNumberView != null) {
            phoneNumberView.setText(phoneNumber);
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            gotoOtherLogin();
        }
        WowDebugLog.logDebugTriple("MobileOperatorFragment.refreshSecurityPhoneView ", "phoneNumber：" + phoneNumber,
                "operatorType is : " + operatorType);
    }

    public final void updatePassportTipTermAgree() {
        // Sets the resource text first, then rebuilds it with buildTermAgreeText using the
        // operator type and replaces it, turning the plain string into the displayed term text.
        termAgreeView.setText(getTermAgreedTextId());
        if (termAgreeView.getText() != null) {
            CharSequence charSequence = DisplayUtil.buildTermAgreeText(getContext(),
                    termAgreeView.getText().toString(), operatorType);
            termAgreeView.setText(charSequence);
        }
    }
}
