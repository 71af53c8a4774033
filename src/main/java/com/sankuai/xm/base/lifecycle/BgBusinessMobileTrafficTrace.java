package com.sankuai.xm.base.lifecycle;

/**
 * The name some callers use for {@link LifecycleManager}.
 */
public class BgBusinessMobileTrafficTrace extends LifecycleManager {
}
