/*
 * Shares a single instance for link clicks in agreement text; it adds no behaviour beyond
 * LinkMovementMethod.
 */
package com.meituan.passport.common.click;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * 协议文案中链接的点击处理
 */
public class PassportLinkMovementMethod extends LinkMovementMethod {

    private static PassportLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new PassportLinkMovementMethod();
        }
        return instance;
    }
}
