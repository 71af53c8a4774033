package com.meituan.msc.common.process;

import com.meituan.msc.modules.container.MSCActivity;

/**
 * The container activity of the mini-program process (see ActivityRouteType).
 */
public class MSCActivity0 extends MSCActivity {
}
