package com.sankuai.meituan.abtestv2.mode;

/**
 * One extra parameter of a strategy: paramType tells the value's kind (2 int, 4 double, 5 string).
 */
public class ABTestStrategyExtraBean {
    public int paramType;
    public Object paramValue;
}
