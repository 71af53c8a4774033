package com.meituan.msc.modules.container;

/**
 * A container activity that runs in its own task (see ActivityRouteType).
 */
public abstract class ContainerTask extends MSCActivity {
}
