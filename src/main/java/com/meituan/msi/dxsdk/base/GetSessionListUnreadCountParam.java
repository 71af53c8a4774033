/*
 * Request for an unread count over a list of integer session categories.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class GetSessionListUnreadCountParam {
    public List<Integer> categories;
}
