/*
 * Runs a half-screen dialog for logging in with a phone number and an SMS verification code.
 * initVariable builds the SMS and login request objects and their network requests through
 * loginFlow, and initViews binds the views and wires loginRequest's mobile, token and code to the
 * fragment's state, so both must run before any send or login. Asking for a code runs sendSmsCode,
 * which fires smsCodeRequest and starts a countdown; typing the code drives updateLoginButton;
 * tapping login runs loginWithCode, which fires userLoginRequest. The network callbacks and the
 * timer listener check isAdded, then reset the buttons, cancel the countdown or show a failure
 * dialog.
 */
package com.meituan.passport.halfscreenlogin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.horcrux.svg.R;
import com.rentenia.android.toast.KLToast;
import com.meituan.android.mmpaas.Paas;
import com.meituan.android.mmpaas.PaasConfig;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.UserSessionHelper;
import com.meituan.passport.common.argument.ArgumentBuilder;
import com.meituan.passport.common.argument.ArgumentInjector;
import com.meituan.passport.common.argument.ArgumentReader;
import com.meituan.passport.common.base.BasePassportHalfFragment;
import com.meituan.passport.common.click.PassportLinkMovementMethod;
import com.meituan.passport.common.timer.CountdownTimer;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.login.LoginCacheHelper;
import com.meituan.passport.login.LoginRequestHelper;
import com.meituan.passport.manager.SpannableHelper;
import com.meituan.passport.network.converter.ApiExceptionHandler;
import com.meituan.passport.network.converter.SuccessCallback;
import com.meituan.passport.network.service.NetworkRequest;
import com.meituan.passport.network.successcallback.FragmentSuccessCallback;
import com.meituan.passport.network.successcallback.OtherLoginSuccessCallback;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.ParamValue;
import com.meituan.passport.pojo.request.SmsRequest;
import com.meituan.passport.pojo.request.SmsVerifyParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.statistics.AssistantStatistics;
import com.meituan.passport.statistics.LoginReport;
import com.meituan.passport.utils.DisplayUtil;
import com.meituan.passport.view.VerificationFrameView;

public class VerifyCodeLoginFragment extends BasePassportHalfFragment {
    public SmsRequest smsRequest;
    /**
     * Bound to smsRequest in initViews, and on a successful send smsResultCallback stores the
     * SmsResult into it so the later login call can use it.
     */
    public SmsVerifyParams loginRequest;
    public LinearLayout tipsLayout;
    public AppCompatCheckBox privacyCheckBox;
    public View privacyTipsView;
    public TextView termAgreeText;
    public EditText phoneInput;
    public View loginContainer;
    public TextView loginButton;
    public ImageView loadingView;
    public VerificationFrameView verifyCodeView;

    public Mobile mobile;
    public String phoneNumber;
    public String countryCode;
    /**
     * Starts as the token from the arguments; refreshArguments reads it back through
     * loginRequest.token, whose provider returns this same field.
     */
    public String loginToken;
    public String title = "";
    public String pageSource = "";

    /**
     * Set by showLoggingIn and cleared by resetLoginButton; while true, loginWithCode sends no
     * second login request.
     */
    public boolean loggingIn = false;
    /**
     * Replaced on every code send; the countdown runs under the "sms" tag, and that tag is what
     * every cancel call passes.
     */
    public CountdownTimer countdownTimer;
    public NetworkRequest<SmsRequest, SmsResult> smsCodeRequest;
    public NetworkRequest<SmsVerifyParams, User> userLoginRequest;
    /**
     * Supplies the expected code length, creates both network requests from smsRequest and
     * loginRequest, and shows the failure dialog.
     */
    public final LoginRequestHelper loginFlow = new LoginRequestHelper();

    /**
     * Both handlers forward to the fragment methods and return whatever those methods return.
     */
    public final ApiExceptionHandler sendCodeErrorHandler = (error, defaultHandled) -> onSendCodeFailure(error, defaultHandled);
    public final ApiExceptionHandler loginErrorHandler = (error, defaultHandled) -> onLoginFailure(error, defaultHandled);
    public final SuccessCallback<SmsResult> smsResultCallback = new FragmentSuccessCallback<SmsResult>(this) {
        @Override
        public void onSuccessFragment(SmsResult smsResult, Fragment fragment) {
            // The instanceof and isAdded check keeps a late response from touching views after the
            // fragment has left its activity.
            if ((fragment instanceof VerifyCodeLoginFragment) && fragment.isAdded()) {
                resetLoginButton();
                loginRequest.setSmsResult(smsResult);
            }
        }
    };
    public final CountdownTimer.TimerListener countdownListener = new CountdownTimer.TimerListener() {

        @Override
        public void onTick(int i) {
            // Ticks can arrive after the fragment is detached, so views are only updated while it
            // is added.
            if (isAdded()) {
                onCountdownTick(i);
            }
        }

        @Override
        public void complete() {
            if (isAdded()) {
                // When the countdown ends, the send button becomes clickable again with its normal
                // text.
                resetLoginButton();
                resetSendCodeButton();
            }
        }
    };

    public final FragmentSuccessCallback<User> userLoginCallback = new OtherLoginSuccessCallback(this) {
        @Override
        public void onSuccessFragment(User user, Fragment fragment) {
            // The shared success handling in the superclass runs before the checks below.
            super.onSuccessFragment(user, fragment);
            if ((fragment instanceof VerifyCodeLoginFragment) && fragment.isAdded()) {
                resetLoginButton();
                // Saves phoneNumber, which is the field set in sendSmsCode or read from the
                // arguments, not the text read by loginWithCode.
                LoginCacheHelper.getInstance(ContextSingleton.getInstance()).saveLoginInfo(countryCode, phoneNumber);
                if (user != null) {
                    resetSendCodeButton();
                    if (countdownTimer != null) {
                        countdownTimer.cancel("sms");
                    }
                } else {
                    resetLoginButton();
                    //此处返回的用户为null，此时的报错由内部处理，先上报
                    PaasConfig talmetiaCache = Paas.INSTANCE.getConfig("device");
                    String uuid = "";
                    if (talmetiaCache != null) {
                        uuid = (String) talmetiaCache.get("uuid", "");
                    }

                    LogUtil.reportLoganWithTag("VerifyCodeLoginFragment", "errCode=101000  uuid=" + uuid);
                    onLoginFailure(new ApiException("", null, 101000, "-999"), true);
                }
            }
        }
    };

    /**
     * Called 100 ms after the phone field takes focus in initViews; the isAdded check covers a
     * dialog closed within that delay.
     */
    private void showSoftKeyboard() {
        if (isAdded()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Without the privacy box checked, the login request is not sent; otherwise it is sent only
     * when updateLoginButton has enabled the container.
     */
    private void onLoginButtonClick(View v) {
        if (!privacyCheckBox.isChecked()) {
            clickLoginWithNoPrivacy(termAgreeText, privacyCheckBox);
        } else if (loginContainer.isEnabled()) {
            loginWithCode();
            AssistantStatistics.getInstance().clickAssistantItem(this, pageSource);
        }
    }

    /**
     * The container is enabled only when the verification view reports codeEnabled, the phone
     * number is valid and the code is exactly the helper's maximum length. For example, with a
     * length of 6, "1234" keeps it disabled with grey text, while "123456" enables it with black
     * text.
     */
    private void updateLoginButton(boolean codeEnabled) {
        String code = verifyCodeView.getParam();
        final String phoneNumber = phoneInput.getText().toString();
        boolean loginEnabled = false;
        if (codeEnabled && DisplayUtil.isValidPhoneNumber(phoneNumber)) {
            loginEnabled = (loginFlow.getMaxCodeLength() == code.length());
        }
        loginContainer.setEnabled(loginEnabled);
        if (loginEnabled) {
            loginButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            loginButton.setTextColor(getResources().getColor(com.meituan.like.android.R.color.passport_elder_sso_login_tips_color));
        }
    }

    /**
     * Reports the error code, or -1 for a null error. While attached it resets the button and,
     * unless the code is 432 or 400, shows a dialog whose confirm action retries loginWithCode and
     * whose retry action clears the typed code; it returns false. When detached it only logs and
     * returns true.
     */
    public final boolean onLoginFailure(ApiException error, boolean defaultHandled) {
        LoginReport.reportVerifyCodeLoginError(error == null ? -1 : error.code);
        if (isAdded()) {
            resetLoginButton();
            if (error == null || (error.code != 432 && error.code != 400)) {
                loginFlow.showVerifyFailedDialog(getChildFragmentManager(), v -> onLoginConfirm(v), v -> onVerifyRetry(v));
            }
            return false;
        }
        LogUtil.reportLoganWithTag("VerifyCodeLoginFragment", "loginFailure " + error);
        return true;
    }

    /**
     * Undoes onCountdownTick: the send button is clickable again and shows the "get verification"
     * text.
     */
    public final void resetSendCodeButton() {
        verifyCodeView.setClickable(true);
        verifyCodeView.showButtonText(getString(com.meituan.like.android.R.string.passport_like_get_verification), com.meituan.like.android.R.color.verify_code_button, false);
    }

    /**
     * On a failed send the countdown is cancelled at once, so the user can request a new code
     * without waiting, and a toast is shown.
     */
    public final boolean onSendCodeFailure(ApiException error, boolean defaultHandled) {
        if (isAdded()) {
            resetLoginButton();
            resetSendCodeButton();
            if (countdownTimer != null) {
                countdownTimer.cancel("sms");
            }
            KLToast.showShort(getContext(), getString(com.meituan.like.android.R.string.passport_like_mobile_send_verify_code_fail));
            return false;
        } else {
            LogUtil.reportLoganWithTag("VerifyCodeLoginFragment", "sendCodeFailed " + error);
            return true;
        }
    }

    /**
     * Rejects an empty or invalid number with a toast. Otherwise it writes the number into mobile,
     * the object given to loginRequest.mobile in initViews, and into the phoneNumber field. It
     * sets the code length, then starts the countdown right after firing the request, without
     * waiting for its result.
     */
    public void sendSmsCode() {
        if (isAdded()) {
            String phoneNumber = phoneInput != null ? phoneInput.getText().toString() : "";
            if (TextUtils.isEmpty(phoneNumber)) {
                KLToast.showShort(getContext(), "手机号码不能为空~");
                return;
            } else if (!DisplayUtil.isValidPhoneNumber(phoneNumber)) {
                KLToast.showShort(getContext(), "手机号码格式不正确~");
                return;
            }
            mobile.number = phoneNumber;
            this.phoneNumber = phoneNumber;
            verifyCodeView.setLength(loginFlow.getMaxCodeLength());
            smsCodeRequest.execute();
            startCountdown();
            LogUtil.reportLoganWithTag("VerifyCodeLoginFragment", "sendSmsCode: veriCodeLenIs6=" + PassportConfig.isVerifyCodeLength6());
        }
    }

    private String getLoginToken() {
        return loginToken;
    }

    /**
     * The token field is refreshed even when detached; only the write into the fragment arguments
     * through ArgumentInjector needs the fragment to be added.
     */
    public final void refreshArguments() {
        loginToken = loginRequest.token.getValue();
        if (!isAdded()) {
            return;
        }
        new ArgumentInjector(this) {
            @Override
            public ArgumentBuilder buildArguments(ArgumentBuilder builder) {
                return builder.withToken(loginToken);
            }
        }.injectArguments();
    }

    public final void startCountdown() {
        // The old timer is stopped first so that two timers never drive the same listener.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        // The timer is keyed by the phone number just stored in mobile.number by sendSmsCode.
        countdownTimer = new CountdownTimer(mobile.number, countdownListener);
        countdownTimer.start("sms");
    }

    public void onCountdownTick(int seconds) {
        // Returns early when the verification view has not been bound yet.
        if (verifyCodeView == null) {
            return;
        }
        verifyCodeView.setClickable(false);
        verifyCodeView.showButtonText(String.valueOf(seconds), com.meituan.like.android.R.color.passport_black2, true);
    }

    /**
     * Shows the logging-in text in black and plays the loading animation in loadingView.
     */
    public final void showLoggingIn() {
        loggingIn = true;
        loadingView.setVisibility(View.VISIBLE);
        loginButton.setText(getString(com.meituan.like.android.R.string.passport_like_logging_in));
        loginButton.setTextColor(getResources().getColor(R.color.black));
        Glide.with(getContext()).load(com.meituan.like.android.R.drawable.icon_loading_gif).asGif().into(loadingView);
    }

    /**
     * Leaves loginContainer's enabled state alone; only updateLoginButton changes that.
     */
    public final void resetLoginButton() {
        loggingIn = false;
        loadingView.setVisibility(View.GONE);
        loginButton.setText(getString(com.meituan.like.android.R.string.passport_like_login));
        loginButton.setTextColor(getResources().getColor(com.meituan.like.android.R.color.passport_elder_sso_login_tips_color));
    }

    /**
     * Validates the number the same way sendSmsCode does. It updates mobile and the token, then
     * sets loggingIn before executing the request, so a fast callback that resets the button is
     * not overwritten afterwards.
     */
    public void loginWithCode() {
        if (!loggingIn) {
            String phoneNumber = phoneInput != null ? phoneInput.getText().toString() : "";
            if (TextUtils.isEmpty(phoneNumber)) {
                KLToast.showShort(getContext(), "手机号码不能为空~");
                return;
            } else if (!DisplayUtil.isValidPhoneNumber(phoneNumber)) {
                KLToast.showShort(getContext(), "手机号码格式不正确~");
                return;
            }
            mobile.number = phoneNumber;
            refreshArguments();
            showLoggingIn();
            userLoginRequest.execute();
            LogUtil.reportLoganWithTag("VerifyCodeLoginFragment", "sendSmsCode=***");
            DisplayUtil.hideSoftInput(this);
        }
        // Runs on every call, including calls ignored because a login is already in flight.
        LogUtil.reportLoganWithTag("VerifyCodeLoginFragment", "sendSmsCode:  toVerifyLogin isLogging=" + loggingIn);
    }

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(com.meituan.like.android.R.layout.passport_fragment_verify_code, container, false);
    }

    @Override
    public void initVariable(Bundle args) {
        // New request objects are made here, so any earlier SmsResult or token state is dropped
        // when the fragment is set up again.
        DisplayUtil.prepareActivity(getActivity(), null);
        smsRequest = new SmsRequest();
        loginRequest = new SmsVerifyParams();
        if (getArguments() != null) {
            ArgumentReader reader = new ArgumentReader(getArguments());
            loginToken = reader.getToken();
            phoneNumber = reader.getPhoneNumber();
            countryCode = reader.getCountryCode();
            loginRequest.extra = reader.getExtra();
            title = getArguments().getString("halfTitle");
            pageSource = getArguments().getString("pageSource");
        }
        // Every login request carries needIdentifyConfirm set to "true".
        loginRequest.addExtraParam("needIdentifyConfirm", ParamValue.fromValue("true"));
        // The helper is initialised with both request objects before the two network requests are
        // created from it.
        loginFlow.init(this, smsRequest, loginRequest);
        smsCodeRequest = loginFlow.createSmsService(sendCodeErrorHandler, smsResultCallback);
        userLoginRequest = loginFlow.createLoginService(loginErrorHandler, userLoginCallback);
    }

    @Override
    public void initViews(View rootView) {
        View.OnClickListener listener;
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity)activity).setHalfScreenMode(true);
        }
        // Back closes this dialog and opens the one-key login with the same title and page source.
        rootView.findViewById(com.meituan.like.android.R.id.login_back).setOnClickListener(view -> {
            dismissAllowingStateLoss();
            HalfScreenLoginHelper.getInstance().openOneKeyLogin(getActivity(), title, pageSource);
        });
        listener = v -> onCloseClick(v);
        View close = rootView.findViewById(com.meituan.like.android.R.id.login_close);
        close.setOnClickListener(listener);
        // When dismissing is blocked, both back and close are hidden, so the dialog cannot be left
        // through them.
        if (isDismissBlocked()) {
            rootView.findViewById(com.meituan.like.android.R.id.login_back).setVisibility(View.GONE);
            close.setVisibility(View.GONE);
        } else {
            rootView.findViewById(com.meituan.like.android.R.id.login_back).setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
        }
        TextView titleView = (TextView) rootView.findViewById(com.meituan.like.android.R.id.half_title);
        // With no title passed in, the login hint for pageSource is used.
        if (TextUtils.isEmpty(title)) {
            title = UserSessionHelper.getLoginHint(pageSource);
        }
        titleView.setText(title);

        tipsLayout = (LinearLayout) rootView.findViewById(com.meituan.like.android.R.id.passport_center_tips);
        privacyCheckBox = (AppCompatCheckBox) rootView.findViewById(com.meituan.like.android.R.id.dynamic_checkbox);
        privacyTipsView = rootView.findViewById(com.meituan.like.android.R.id.passport_mobile_privacy_tips);
        termAgreeText = (TextView) rootView.findViewById(com.meituan.like.android.R.id.passport_index_tip_term_agree);
        // Taps on the tips row and on the checkbox both go to onClickPrivacy through the shared
        // listener.
        tipsLayout.setOnClickListener(privacyClickListener);
        privacyCheckBox.setOnClickListener(privacyClickListener);
        termAgreeText.setMovementMethod(PassportLinkMovementMethod.getInstance());
        SpannableHelper.removeUnderlines(termAgreeText);
        if (termAgreeText != null && termAgreeText.getText() != null) {
            termAgreeText.setText(DisplayUtil.buildPrivacyText(getContext(), termAgreeText.getText().toString(), "-1"));
        }
        phoneInput = (EditText) rootView.findViewById(com.meituan.like.android.R.id.phone_number);
        phoneInput.requestFocus();
        phoneInput.postDelayed(() -> showSoftKeyboard(), 100);

        verifyCodeView = (VerificationFrameView) rootView.findViewById(com.meituan.like.android.R.id.verify_code);
        loginContainer = rootView.findViewById(com.meituan.like.android.R.id.passport_like_login_container);
        loadingView = (ImageView) rootView.findViewById(com.meituan.like.android.R.id.passport_like_loading);
        loginButton = (TextView) rootView.findViewById(com.meituan.like.android.R.id.passport_like_login);
        resetLoginButton();
        // Stays disabled until the verification view first reports through updateLoginButton.
        loginContainer.setEnabled(false);
        loginContainer.setOnClickListener(view -> onLoginButtonClick(view));

        mobile = new Mobile(this.phoneNumber, this.countryCode);
        // An empty country code falls back to "86".
        if (TextUtils.isEmpty(mobile.countryCode)) {
            mobile.countryCode = "86";
        }
        loginRequest.mobile = ParamValue.fromValue(mobile);
        // Token, flag and code are providers, so their values are read when a request runs rather
        // than now.
        loginRequest.token = ParamValue.fromProvider(() -> getLoginToken());
        loginRequest.extraFlag = ParamValue.fromProvider(() -> alwaysFalse());
        loginRequest.bindSmsRequest(smsRequest);
        loginRequest.code = ParamValue.fromProvider(verifyCodeView.getParamAction());

        resetSendCodeButton();
        verifyCodeView.setEnableCutOffVerifyCode(true);
        // Clearing the code resets the login button, and the view's resend action calls
        // sendSmsCode.
        verifyCodeView.setVerificationClearListener(() -> resetLoginButton());
        verifyCodeView.setResetCountdownListener(view -> onResendClick(view));
        verifyCodeView.setLoginStatusListener(loginEnabled -> updateLoginButton(loginEnabled));
    }

    /**
     * Provider for loginRequest.extraFlag; it returns FALSE on every call.
     */
    public static Boolean alwaysFalse() {
        return Boolean.FALSE;
    }

    private void onResendClick(View v) {
        sendSmsCode();
    }

    @Override
    public void onClickPrivacy(View v) {
        // A CompoundButton has already toggled itself when clicked, so only taps on other views
        // flip the checkbox here. The click event is also sent to accessibility services.
        if (!(v instanceof CompoundButton) && privacyCheckBox != null) {
            boolean checked = privacyCheckBox.isChecked();
            privacyCheckBox.setChecked(!checked);
            privacyCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Resizing the window keeps the inputs and button above the soft keyboard.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * Confirm button of the failure dialog: sends the login again with the current code.
     */
    private void onLoginConfirm(View v) {
        loginWithCode();
    }

    /**
     * Retry button of the failure dialog: clears the typed code so the user can enter it again.
     */
    private void onVerifyRetry(View v) {
        verifyCodeView.clearCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no ticks reach the listener after the fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel("sms");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the fragment stops.
        DisplayUtil.hideSoftInput(this);
    }
}
