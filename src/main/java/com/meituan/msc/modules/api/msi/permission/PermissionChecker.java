/*
 * Answers permission checks for the MSI layer by asking its PermissionModule whether the request
 * is blocked. Blocked requests get a deny message appended and return true. Other requests go to
 * the module's permission request, using the activity of the engine's top container.
 */
package com.meituan.msc.modules.api.msi.permission;

import com.meituan.msc.modules.container.ContainerPage;
import com.meituan.msc.modules.engine.Engine;

public class PermissionChecker implements com.meituan.msi.provider.PermissionChecker {

    private static final int DENY_NONE = 0;
    public static final int DENY_SYSTEM_DENY = 1;
    public static final int DENY_CHECK = 2;
    public Engine engine;
    public PermissionModule module;

    public PermissionChecker(Engine engine, PermissionModule permissionModule) {
        this.engine = engine;
        this.module = permissionModule;
    }

    @Override
    public boolean checkPermission(String[] permissions, final String reason, StringBuilder denyMessage) {
        if (permissions == null || permissions.length <= 0 || module == null) {
            return false;
        }
        // Each call with a non-empty array advances the module's deny counter, so every check
        // counts toward the limit, even one that ends up allowed.
        int denyReason = module.checkPermissionDenied(permissions);
        switch (denyReason) {
            case DENY_SYSTEM_DENY:
            case DENY_CHECK:
                if (denyMessage != null) {
                    denyMessage.append(module.buildDenyMessage(denyReason));
                }
                return true;
            case DENY_NONE:
            default: {
                // Returns false when no container is on top, since there is then no activity to
                // request from.
                ContainerPage containerPage = engine.getContainerManager().getTopContainer();
                if (containerPage != null) {
                    return module.requestPermissions(containerPage.getActivity(), permissions, reason);
                }
                return false;
            }
        }
    }
}
