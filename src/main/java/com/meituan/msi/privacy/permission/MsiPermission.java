package com.meituan.msi.privacy.permission;

/**
 * A container's store of the permissions its mini-program was granted.
 */
public interface MsiPermission {
}
