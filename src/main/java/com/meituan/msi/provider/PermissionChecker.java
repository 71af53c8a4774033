/*
 * Declares a permission check over names and a scope that also takes an error-message builder.
 */
package com.meituan.msi.provider;

public interface PermissionChecker {

    boolean checkPermission(String[] permissions, String scope, StringBuilder errorMessage);
}
