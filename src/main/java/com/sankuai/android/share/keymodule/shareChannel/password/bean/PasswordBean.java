package com.sankuai.android.share.keymodule.shareChannel.password.bean;

/**
 * The share server's answer to a password request (its content is read by no caller yet).
 */
public class PasswordBean {
}
