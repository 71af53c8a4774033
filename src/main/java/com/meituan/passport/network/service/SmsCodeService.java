/*
 * Sends an SMS verification code for the inherited request and hands the outcome to the inherited
 * success callback. sendSmsCode skips the network call when the request already carries a code.
 * Otherwise it builds an exception-handler chain, encrypts the phone number into a request body
 * and runs the call through RequestLoader. The reply passes through SmsCodeSuccessCallback, which
 * forwards a SmsRequestCode to onSmsCodeReceived. That method writes the code and action back into
 * the shared request and then builds the SmsResult for the caller.
 */
package com.meituan.passport.network.service;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.api.SendVerifyCodeRequest;
import com.meituan.passport.handler.ExceptionHandlerChain;
import com.meituan.passport.handler.exception.DefaultExceptionHandler;
import com.meituan.passport.handler.exception.ErrorCodeHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.StatusCodeHandler;
import com.meituan.passport.network.ApiProvider;
import com.meituan.passport.network.converter.RequestLoader;
import com.meituan.passport.network.converter.SmsResultConverter;
import com.meituan.passport.network.successcallback.SmsCodeSuccessCallback;
import com.meituan.passport.pojo.request.SmsRequest;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.utils.EncryptUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsCodeService extends NetworkRequest<SmsRequest, SmsResult> implements LoginService.LoginListener {

    @Override
    public void sendSmsCode() {
        FragmentActivity ctx = getActivity();

        bindPresenter();
        // 尚无验证码时才请求发送
        if (TextUtils.isEmpty(request.requestCode.getValue())) {
            // Without a live activity nothing is sent and no callback fires, because the handlers
            // and the loader's fragment manager both need it.
            if (ctx != null) {
                // Handlers are added in this order: the listed error codes first, then the status
                // check against 200, then a default fallback; all three report to the same failure
                // callback.
                ExceptionHandler handler = (ExceptionHandler) ExceptionHandlerChain.ExceptionHandlerFactory
                        .create()
                        .add(new ErrorCodeHandler(
                                ctx, getFailureCallback(),
                                101012,
                                101089,
                                101090,
                                101039,
                                101040
                        ))
                        .add(new StatusCodeHandler(ctx, getFailureCallback(), 200))
                        .add(new DefaultExceptionHandler(ctx, getFailureCallback()))
                        .build();
                String mobileWithCountryCode = EncryptUtils.encryptByPublicKey(request.mobile.getValue().number);
                SendVerifyCodeRequest requestBody = new SendVerifyCodeRequest();
                requestBody.mobileEncrypt = mobileWithCountryCode;
                requestBody.mobileOSType = 2;
                // The lambda receives a country code and a mobile number from the combined stream
                // and issues the API call with the prepared body.
                Observable requestObservable = ObservableUtils.combineAndFlatMap(
                        (countryCode, mobile) -> requestSmsCode(requestBody, countryCode, mobile));

                SmsCodeSuccessCallback sendCodeCallback = new SmsCodeSuccessCallback(this::onSmsCodeReceived);

                RequestLoader.create()
                        .setExceptionHandler(handler)
                        .setFragmentManager(ctx.getSupportFragmentManager())
                        .setObservable(requestObservable)
                        .setSuccessCallback(sendCodeCallback)
                        .execute();
            }
        }
    }

    public final void bindPresenter() {
        LoginService service = (LoginService.PasswordLoginService) LoginService.create(getActivity(), request, 1);
        if (service != null) {
            service.setPresenter(this);
        }
    }

    /**
     * Returns early if the activity is gone or no data arrived, leaving the request untouched.
     */
    public final void onSmsCodeReceived(SmsRequestCode data) {
        if (getActivity() == null || data == null) {
            return;
        }

        SmsResultConverter<SmsResult> callback = getSuccessCallback();

        // Stored on the shared request, so a later sendSmsCode sees a non-empty code and does not
        // send again.
        request.requestCode.setValue(data.value);
        request.action = data.action;

        if (callback != null) {
            SmsResult result = new SmsResult();

            result.action = data.action;
            result.mobile = request.mobile.getValue().number;
            result.countryCode = request.mobile.getValue().countryCode;
            // Type 1 marks a voice code; SmsCodeSuccessCallback always sets type 2, so results
            // from that path carry isVoice false.
            result.isVoice = data.type == 1;
            result.requestCode = data.value;
            callback.onSuccess(result);
        }
    }

    public static Observable requestSmsCode(SendVerifyCodeRequest requestBody, String countryCode, String mobile) {
        return ApiProvider.getAccountApi().requestSmsCode(requestBody);
    }

    @Override
    public void setRequest(SmsRequest request) {
        super.setRequest(request);
    }
}
