/*
 * Receives a program type together with a map of named values.
 */
package com.meituan.msc.common.lib;

import java.util.Map;

public interface EventHandler {
    void handle(MiniProgramType type, Map<String, Object> map);
}
