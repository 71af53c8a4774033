/*
 * Response body that holds one permission name and an integer status for each entry in result.
 */
package com.meituan.msi.api.authorize;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class MultiplePermissionsResponse {

    public List<PermissionResult> result;

    public static class PermissionResult {
        public String permission;
        public int status;
    }
}
