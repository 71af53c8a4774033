/*
 * Response hook that reads status and message from an already parsed JSON body. For any status
 * other than 200 it throws ApiExceptionWithData carrying the whole object, and status 203 also
 * posts a logout and toast to the main thread. A body missing either key, or with a mistyped one,
 * is reported and turned into the generic JSON-parse ApiException.
 */
package com.meituan.like.android.common.network.interceptor;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.meituan.like.android.MainApplication;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.UserCenter;
import com.meituan.passport.LoginState;
import com.sankuai.meituan.retrofit2.Interceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiExceptionInterceptor extends BaseResponseInterceptor {
    private static final String TAG = "ApiExceptionInterceptor";

    @Override
    public void handleIntercept(@NonNull Interceptor.Chain chain, JSONObject jsonObject) {
        try {
            // getInt and getString throw JSONException when a key is absent or cannot be coerced,
            // which sends control to the catch below; both keys are required even for a 200
            // status.
            int status = jsonObject.getInt(ResponseInterceptor.KEY_STATUS);
            String message = jsonObject.getString(ResponseInterceptor.KEY_MESSAGE);

            if (ApiException.isApiExceptionWithData(status)) {
                // 已在另一设备登录，退出登录
                if (status == ResponseInterceptor.ERROR_CODE_LOG_OUT) {
                    // Logout and Toast run on the main thread, and LoginState.isLoggedIn() is evaluated when the
                    // posted task runs, not at this point.
                    UIHandlerUtils.getMainHandler().post(() -> {
                        if (LoginState.isLoggedIn()) {
                            UserCenter.getInstance(MainApplication.getContext()).positiveLogout();
                            Toast.makeText(MainApplication.getContext(), "您已在另一设备登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // The log is written before the throw so every error status is recorded, including
                // 203.
                LogUtil.reportLoganWithTag(TAG, "ApiException: status = " + status + ", " + message);
                // Being unchecked, this leaves handleIntercept and the group's forEach, so hooks
                // registered after this one do not run for this response.
                throw new ApiExceptionWithData(message, jsonObject);
            }
        } catch (JSONException e) {
            // 这里一定要保证jsonObject正常，解析失败直接抛错，阻止后续拦截器流程
            final String json = String.valueOf(jsonObject);
            // The whole object is reported so the missing or mistyped field can be seen in the
            // report.
            LogUtil.reportRaptor(ApiExceptionInterceptor.class, TAG, "JSONException, jsonObject = " + json);

            throw ApiException.getJsonParseException();
        }
    }
}
