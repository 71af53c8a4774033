package com.meituan.msc.modules.api.msi.permission;

import com.meituan.msi.privacy.permission.MsiPermission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scopes a mini-program's user has allowed or refused, for this run of the app.
 */
public class PermissionStore implements MsiPermission {
    public final Map<String, Boolean> scopes = new ConcurrentHashMap<>();
}
