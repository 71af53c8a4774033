/*
 * Declares the logout POST, which sends a LogoutRequest body and returns a Call of ResetTokenData;
 * its use is limited to the library group.
 */
package com.meituan.passport.api;

import androidx.annotation.RestrictTo;

import com.meituan.passport.pojo.ResetTokenData;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface UserApi {
    /**
     * 登出
     *
     * @param request 登出信息请求
     * @return 登出结果
     */
    @POST(value = "/app/user/v1/auth/logout")
    Call<ResetTokenData> logout(@Body com.meituan.passport.api.LogoutRequest request);
}
