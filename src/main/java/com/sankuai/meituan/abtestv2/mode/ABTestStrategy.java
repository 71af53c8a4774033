package com.sankuai.meituan.abtestv2.mode;

import java.util.HashMap;

/**
 * One experiment's strategy: its extra parameters by name.
 */
public class ABTestStrategy {
    public HashMap<String, ABTestStrategyExtraBean> extraMap;
}
