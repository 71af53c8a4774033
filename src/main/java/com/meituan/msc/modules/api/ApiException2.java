/*
 * A checked exception that carries only a message; the page stack's navigation calls throw it.
 */
package com.meituan.msc.modules.api;

public class ApiException2 extends Exception {
    public ApiException2(String message) {
        super(message);
    }
}
