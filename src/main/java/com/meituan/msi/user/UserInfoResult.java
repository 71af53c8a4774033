/*
 * Response carrying a user profile, a uuid and a read-aloud flag on top of MtUserInfoResponse.
 */
package com.meituan.msi.user;

import com.meituan.msi.adapter.mtlogin.MtUserInfoResponse;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class UserInfoResult extends MtUserInfoResponse {
    public LikeUserInfo userInfo;
    public String uuid;
    /**
     * "1" when read-aloud is on, else "0".
     */
    public String ttsEnabled;
}
