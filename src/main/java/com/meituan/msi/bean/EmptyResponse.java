/*
 * An answer with no fields; INSTANCE is one shared object to reuse.
 */
package com.meituan.msi.bean;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class EmptyResponse {
    public static final EmptyResponse INSTANCE = new EmptyResponse();
}
