package com.sankuai.android.share.keymodule.redirectURL.redirect;

/**
 * The short-link host's answer to a redirect request (its content is read by no caller yet).
 */
public class ShareRedirectBean {
}
