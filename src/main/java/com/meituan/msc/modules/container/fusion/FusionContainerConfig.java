package com.meituan.msc.modules.container.fusion;

/**
 * Switches of the fusion container, copied from the rollback config when it changes.
 */
public class FusionContainerConfig {
    public static volatile boolean rollbackActivityReuse;
}
