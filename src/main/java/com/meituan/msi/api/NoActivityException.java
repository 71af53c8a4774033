/*
 * An MsiException built from a message alone; adds nothing else.
 */
package com.meituan.msi.api;

import com.meituan.msi.bean.MsiException;

public class NoActivityException extends MsiException {
    public NoActivityException(String message) {
        super(message);
    }
}
