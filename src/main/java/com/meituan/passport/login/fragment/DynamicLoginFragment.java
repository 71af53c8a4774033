/*
 * SMS-code login screen. initVariable builds the request parameters from the fragment arguments
 * and creates the SMS and login requests through LoginRequestHelper. initViews fills in the phone
 * number, binds the code input to the login parameters and at once sends the first SMS. A
 * successful SMS reply starts the countdown, whose ticks lock the resend button until complete
 * unlocks it, and stores the result in the login parameters. Login is sent when the code is fully
 * entered or the login area is tapped, guarded by loggingIn. The error handlers reset the UI, and
 * login success caches the phone number.
 */
package com.meituan.passport.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.like.android.R;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.common.argument.ArgumentBuilder;
import com.meituan.passport.common.argument.ArgumentInjector;
import com.meituan.passport.common.argument.ArgumentReader;
import com.meituan.passport.common.base.BasePassportFragment;
import com.meituan.passport.common.timer.CountdownTimer;
import com.meituan.passport.country.CountryPhoneFormatter;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.login.LoginCacheHelper;
import com.meituan.passport.login.LoginRequestHelper;
import com.meituan.passport.network.converter.ApiExceptionHandler;
import com.meituan.passport.network.converter.SmsResultConverter;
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
import com.sankuai.common.utils.NumberUtils;

/**
 * 短信验证码登录页面
 */
public class DynamicLoginFragment extends BasePassportFragment implements CountdownTimer.TimerListener {

    public SmsRequest smsRequest;

    public SmsVerifyParams loginRequest;

    /**
     * Blocks repeat sends in doLogin; showLoggingIn sets it and showLoginIdle clears it.
     */
    public boolean loggingIn = false;

    /**
     * After initVariable calls init, it holds the same smsRequest and loginRequest objects as this
     * fragment.
     */
    public final LoginRequestHelper loginHelper = new LoginRequestHelper();

    public View loginContainer;

    public VerificationFrameView verificationView;

    /**
     * Created in initVariable; requestSms and doLogin call send() on them, so initVariable must
     * have run first.
     */
    public NetworkRequest<SmsRequest, SmsResult> smsService;

    public NetworkRequest<SmsVerifyParams, User> loginService;

    /**
     * Keyed by the phone number; started on SMS success and cancelled under the "sms" tag on SMS
     * error, login success and destroy.
     */
    public CountdownTimer timer;

    /**
     * Built in initViews from number and countryCode; the country code becomes "86" when empty.
     */
    public Mobile mobile;

    public String countryCode;

    public String number;

    /**
     * Current token, written into the arguments by setLoginToken and read lazily through
     * loginRequest.token.
     */
    public String loginToken;

    public TextView phoneNumberText;

    public ImageView loadingView;

    public TextView loginText;



    /**
     * Parses the country code with 86 as the parseInt default, formats the number with that
     * country's formatter and prefixes " +code ". Example: countryCode "852" selects the 852
     * formatter and yields " +852 " followed by the formatted number.
     */
    public String getFormattedPhone() {
        int code = NumberUtils.parseInt(mobile.countryCode, 86);
        String formatted = CountryPhoneFormatter.forCountryCode(code).format(mobile.number);
        return " +" + mobile.countryCode + " " + formatted;
    }

    @Override
    public int getLayoutId() {
        return R.layout.passport_fragment_dynamiclogin;
    }

    /**
     * Always reports the error code, or -1 for null. When attached it returns the button to idle
     * and returns false; codes 432 and 400 stop there, while a null exception or any other code
     * shows the retry dialog, where confirm calls doLogin again and cancel clears the entered
     * code. Returns true, with no UI work, when detached.
     */
    public final boolean handleLoginError(ApiException exception, boolean showToast) {
        LoginReport.reportVerifyCodeLoginError(exception == null ? -1 : exception.code);
        if (isAdded()) {
            showLoginIdle();
            if (exception != null) {
                switch (exception.code) {
                    case 432:
                    case 400:
                        return false;
                }
            }
            loginHelper.showVerifyFailedDialog(getChildFragmentManager(), this::onLoginClick, this::onCancelClick);
            return false;
        }
        return true;
    }

    /**
     * Unlocks the get-code button with its default label and colour; the last argument is false
     * here and true in updateCountdown.
     */
    public final void resetVerifyButton() {
        verificationView.setClickable(true);
        verificationView.updateCodeButton(getString(R.string.passport_like_get_verification), R.color.verify_code_button, false);
    }

    /**
     * While attached: idle login UI, resend button unlocked, countdown cancelled, failure hint 22
     * shown, and it returns false. When detached it returns true and does nothing else.
     */
    public final boolean handleSmsError(ApiException exception, boolean showToast) {
        if (isAdded()) {
            showLoginIdle();
            resetVerifyButton();
            if (timer != null) {
                timer.cancel("sms");
            }
            updateHintText(22);
            return false;
        }
        return true;
    }

    /**
     * Sets the expected code length (4 or 6), resets the button, sends the SMS and shows the sent
     * hint 21 right away, before any reply; a later failure replaces it with 22.
     */
    public final void requestSms() {
        if (isAdded()) {
            verificationView.setLength(loginHelper.getMaxCodeLength());
            resetVerifyButton();
            smsService.send();
            updateHintText(21);
        }
    }

    /**
     * Stores the token and, only if attached, writes it into the fragment arguments through the
     * builder's putLoginToken.
     */
    public final void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        if (isAdded()) {
            new ArgumentInjector(this) {
                @Override
                public ArgumentBuilder buildArguments(ArgumentBuilder builder) {
                    return builder.putLoginToken(loginToken);
                }

            }.injectArguments();
        }
    }

    /**
     * 21：短信已发送；22：短信发送失败
     */
    public void updateHintText(int resultCode) {
        // Any other code leaves the text unchanged.
        switch (resultCode) {
            case 21:
                phoneNumberText.setText(
                        DisplayUtil.formatText(getContext(), R.string.passport_like_sms_send_to_mobile, getFormattedPhone()));
                break;
            case 22:
                phoneNumberText.setText(
                        DisplayUtil.formatText(getContext(), R.string.passport_sms_send_fail, getFormattedPhone()));
                break;
        }
    }

    /**
     * A tick can come when verificationView is unset; it is then ignored.
     */
    public void updateCountdown(int time) {
        if (verificationView == null) {
            return;
        }
        verificationView.setClickable(false);
        verificationView.updateCodeButton(String.valueOf(time), R.color.passport_black2, true);
    }

    /**
     * loginRequest.token reads back this.loginToken, so the first step stores the current token in
     * the arguments again. After sending, the loading state sets loggingIn and blocks further
     * calls until an error, a null user or the countdown end returns to idle.
     */
    public final void doLogin() {
        if (!loggingIn) {
            setLoginToken(loginRequest.token.getValue());
            DisplayUtil.hideSoftInput(this);
            loginService.send();
            showLoggingIn();
            AssistantStatistics.getInstance().reportLoginClick(this);
        }
    }

    /**
     * Sets loggingIn, then shows the loading GIF (loaded through Glide) and the logging-in text.
     */
    public final void showLoggingIn() {
        loggingIn = true;
        loadingView.setVisibility(View.VISIBLE);
        loginText.setText(getString(R.string.passport_like_logging_in));
        loginText.setTextColor(getResources().getColor(com.horcrux.svg.R.color.black));
        com.bumptech.glide.Glide.with(getContext()).load(R.drawable.icon_loading_gif).asGif().into(loadingView);
    }

    public final void showLoginIdle() {
        loggingIn = false;
        loadingView.setVisibility(View.GONE);
        loginText.setText(getString(R.string.passport_like_login));
        loginText.setTextColor(getResources().getColor(R.color.passport_elder_sso_login_tips_color));
    }

    /**
     * smsService, loginService and loginRequest, which initViews and requestSms use, are created
     * here.
     */
    @Override
    public void initVariable(Bundle savedInstanceState) {
        DisplayUtil.initWindow(getActivity(), null);

        smsRequest = new SmsRequest();
        loginRequest = new SmsVerifyParams();

        // Without arguments, the token, number and country code stay null; initViews then falls
        // back to "86" for the country code.
        if (getArguments() != null) {
            ArgumentReader reader = new ArgumentReader(getArguments());
            loginToken = reader.getLoginToken();
            number = reader.getNumber();
            countryCode = reader.getCountryCode();
            loginRequest.extra = reader.getExtraArgument();

        }

        // needIdentifyConfirm=true is added on every path, with or without arguments.
        loginRequest.addExtraParam("needIdentifyConfirm", ParamValue.fromValue("true"));

        // init must come before the create calls, which read the helper's stored fragment and
        // parameter objects.
        loginHelper.init(this, smsRequest, loginRequest);

        smsService = loginHelper.createSmsService(smsConverter, smsCallback);

        loginService = loginHelper.createLoginService(loginConverter, loginCallback);
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        // The style switch applies only when the host is LoginActivity.
        if (context instanceof LoginActivity) {
            ((LoginActivity)context).setLikeLoginStyle(true);
        }
        phoneNumberText = view.findViewById(R.id.phone_number);
        verificationView = view.findViewById(R.id.verify_layout);
        loginContainer = view.findViewById(R.id.passport_like_login_container);
        loadingView = view.findViewById(R.id.passport_like_loading);
        loginText = view.findViewById(R.id.passport_like_login);
        // A tap logs in only after all code digits are entered.
        loginContainer.setOnClickListener(v -> {
            if (verificationView.isInputComplete()) {
                doLogin();
            }
        });
        // 由登录状态回调控制是否可点击，初始默认false
        loginContainer.setEnabled(false);
        showLoginIdle();

        mobile = new Mobile(number, countryCode);
        if (TextUtils.isEmpty(mobile.countryCode)) {
            mobile.countryCode = "86";
        }
        // token and extraFlag are providers, evaluated when the request reads them; extraFlag
        // always yields false.
        loginRequest.mobile = ParamValue.fromValue(mobile);
        loginRequest.token = ParamValue.fromProvider(this::getLoginToken);
        loginRequest.extraFlag = ParamValue.fromProvider(DynamicLoginFragment::getDefaultFalse);
        loginRequest.bindSmsRequest(smsRequest);

        // The first SMS goes out as soon as the views are bound.
        requestSms();

        // This fragment receives the timer's onTick and complete callbacks.
        timer = new CountdownTimer(mobile.number, this);

        // Finishing the code input starts login without a tap.
        verificationView.setVerifyListener(this::doLogin);

        // The code parameter is taken from the input view at send time.
        loginRequest.code = ParamValue.fromProvider(verificationView.getParamAction());
        verificationView.init();
        verificationView.setVerificationClearListener(this::showLoginIdle);
        // A resend request from the view runs requestSms again.
        verificationView.setResetCountdownListener(this::resetCountdown);
        // The login area's enabled state follows the status the view reports.
        verificationView.setLoginStatusListener(status -> this.onLoginStatusChanged(status));
    }

    @Override
    public void onTick(int leftSeconds) {
        // Ticks that arrive while detached are dropped.
        if (isAdded()) {
            updateCountdown(leftSeconds);
        }
    }

    /**
     * At countdown end, when attached: idle login state and the resend button unlocked.
     */
    @Override
    public void complete() {
        if (isAdded()) {
            showLoginIdle();
            resetVerifyButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel("sms");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DisplayUtil.hideSoftInput(this);
    }

    /**
     * Forwards permission results to the code view once it exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (verificationView != null) {
            verificationView.onPermissionResult();
        }
    }

    private String getLoginToken() {
        return this.loginToken;
    }

    /**
     * Static supplier used for extraFlag; always a boxed false.
     */
    public static Boolean getDefaultFalse() {
        return false;
    }

    private void resetCountdown(View view) {
        requestSms();
    }

    private void onLoginStatusChanged(boolean loginStatus) {
        loginContainer.setEnabled(loginStatus);
    }

    private void onLoginClick(View view) {
        doLogin();
    }

    private void onCancelClick(View view) {
        verificationView.clearCode();
    }


    /**
     * Passes on handleSmsError's result: false when attached, true when detached.
     */
    public final ApiExceptionHandler smsConverter = this::handleSmsError;


    /**
     * After the base callback, it acts only if the fragment is this type and attached: idle state,
     * countdown start, and the SMS result stored for the login request.
     */
    public final SmsResultConverter<SmsResult> smsCallback = new FragmentSuccessCallback<SmsResult>(this) {
        @Override
        public void onSuccessFragment(SmsResult smsResult, Fragment fragment) {
            super.onSuccessFragment(smsResult, fragment);
            if (!(fragment instanceof DynamicLoginFragment) || !fragment.isAdded()) {
                return;
            }
            showLoginIdle();
            timer.start("sms");
            loginRequest.setSmsResult(smsResult);
        }
    };

    /**
     * Passes on handleLoginError's result: false when attached, true when detached.
     */
    public final ApiExceptionHandler loginConverter = this::handleLoginError;

    /**
     * For a null user, it restores idle and routes a built ApiException with code 101000 through
     * handleLoginError, which shows the retry dialog because 101000 is neither 400 nor 432.
     * Otherwise it cancels the countdown and caches countryCode and number as read from the
     * arguments, not the "86" fallback held in mobile.
     */
    public final FragmentSuccessCallback<User> loginCallback = new OtherLoginSuccessCallback(this) {
        @Override
        public void onSuccessFragment(User user, Fragment fragment) {
            super.onSuccessFragment(user, fragment);
            if (!(fragment instanceof DynamicLoginFragment) || !fragment.isAdded()) {
                return;
            }
            // Shows the logging-in state only while attached.
            showLoggingIn();
            if (user == null) {
                showLoginIdle();
                handleLoginError(new ApiException("", null, 101000, "-999"), true);
                return;
            }
            if (timer != null) {
                timer.cancel("sms");
            }
            // 登录成功
            LoginCacheHelper.getInstance(ContextSingleton.getInstance()).saveLoginInfo(countryCode, number);
        }
    };
}
