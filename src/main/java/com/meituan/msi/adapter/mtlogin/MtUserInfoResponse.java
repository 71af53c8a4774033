/*
 * Answer of getUserInfo; it declares no fields of its own.
 */
package com.meituan.msi.adapter.mtlogin;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class MtUserInfoResponse {
}
