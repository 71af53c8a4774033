/*
 * Own singleton over EmotionManager; the emotion processor field is static in the parent, so
 * setting it here sets it for every entry point.
 */
package com.sankuai.xm.imui.common.processors;

/**
 * EmotionManager 的另一个入口名
 */
public class EmotionProcessorFactory extends EmotionManager {
    private static final EmotionProcessorFactory INSTANCE = new EmotionProcessorFactory();

    public static EmotionProcessorFactory getInstance() {
        return INSTANCE;
    }
}
