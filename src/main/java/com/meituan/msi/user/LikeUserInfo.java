/*
 * Plain user profile for the page; the user id appears as a long and in two string fields.
 */
package com.meituan.msi.user;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class LikeUserInfo {
    public int gender;
    public String mobile;
    public String nickName;
    public String avatarUrl;
    public String country;
    public String language;
    public String token;
    public long userId;
    public String userIdStr;
    public String userIdString;
    public String userChannel;
}
