/*
 * Callback that receives one ShadowNode per call; each implementation decides what to do with it.
 */
package com.meituan.msc.uimanager.rlist;

import com.meituan.msc.uimanager.ShadowNode;

public interface ShadowNodeConsumer {
    void accept(ShadowNode shadowNode);
}
