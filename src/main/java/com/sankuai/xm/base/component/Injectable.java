package com.sankuai.xm.base.component;

/**
 * A component whose fields are filled after it is made.
 */
public interface Injectable {
    void autoInject(InjectContext context);
}
