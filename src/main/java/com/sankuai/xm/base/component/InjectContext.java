package com.sankuai.xm.base.component;

/**
 * What a component factory may use while it makes a component.
 */
public class InjectContext {
}
