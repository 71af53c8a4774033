/*
 * Login user record; toString prints only id and username, so token and mobile stay out of logs.
 */
package com.meituan.passport.pojo;

/**
 * 登录用户信息，由登录接口返回并持久化
 */
public class User {
    public long id;
    public String token;
    public String username;
    public String avatarurl;
    public String mobile;
    public int userState;
    public String userChannel;

    @Override
    public String toString() {
        return "User{id=" + id + ", username=" + username + "}";
    }
}
